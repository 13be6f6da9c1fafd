/*
 * Immutable holder of reward details: a callback URL, a currency amount and a currency name, each
 * of which may be null. Equality and hashing use all three fields.
 */
package com.torneren.ads.mediation;

import androidx.annotation.Nullable;

import java.util.Objects;

public class RewardSettings {

    // region Private fields

    private final String callbackUrl;
    /**
     * The amount is kept as text and is not parsed or checked.
     */
    private final String currencyAmount;
    private final String currencyName;

    // endregion

    // region Constructors

    public RewardSettings(String callbackUrl, String currencyAmount, String currencyName) {
        this.callbackUrl = callbackUrl;
        this.currencyAmount = currencyAmount;
        this.currencyName = currencyName;
    }

    // endregion

    // region Public methods

    @Nullable
    public String getCallbackUrl() {
        return callbackUrl;
    }

    @Nullable
    public String getCurrencyAmount() {
        return currencyAmount;
    }

    @Nullable
    public String getCurrencyName() {
        return currencyName;
    }

    // endregion

    // region Object

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RewardSettings that = (RewardSettings) o;
        // Objects.equals makes each comparison null-safe, so two settings with the same null
        // fields are equal.
        return Objects.equals(callbackUrl, that.callbackUrl) &&
                Objects.equals(currencyAmount, that.currencyAmount) &&
                Objects.equals(currencyName, that.currencyName);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal settings hash alike.
        return Objects.hash(callbackUrl, currencyAmount, currencyName);
    }

    // endregion
}
