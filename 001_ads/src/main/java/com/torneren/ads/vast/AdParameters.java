/*
 * Holds an ad-parameters string exactly as given, with a flag saying whether it is XML-encoded;
 * nothing here decodes or checks it.
 */
package com.torneren.ads.vast;

import androidx.annotation.NonNull;

public class AdParameters {
    private final boolean xmlEncoded;
    @NonNull
    private final String value;


    public AdParameters(boolean xmlEncoded, @NonNull String value) {
        this.xmlEncoded = xmlEncoded;
        this.value = value;
    }

    public boolean isXmlEncoded() {
        return xmlEncoded;
    }

    @NonNull
    public String getValue() {
        return value;
    }
}
