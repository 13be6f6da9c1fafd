/*
 * Package-private pair of a pricing model and a currency, both kept as plain strings. The
 * constructor sets both and validates neither.
 */
package com.torneren.ads.vast;

import androidx.annotation.NonNull;

class Pricing {
    @NonNull
    private final String model;
    @NonNull
    private final String currency;

    public Pricing(@NonNull String model, @NonNull String currency) {
        this.model = model;
        this.currency = currency;
    }

    @NonNull
    public String getModel() {
        return model;
    }

    @NonNull
    public String getCurrency() {
        return currency;
    }
}
