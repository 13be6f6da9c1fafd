/*
 * Top-level parse result holding a version string, the list of ads and an optional error string.
 */
package com.torneren.ads.vast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public class VAST {
    @NonNull
    private final String version;
    @NonNull
    private final List<Ad> ads;
    @Nullable
    private final String error;

    /**
     * Package-private, so only code in this package can create a VAST.
     */
    VAST(@NonNull String version, @NonNull List<Ad> ads, @Nullable String error) {
        this.version = version;
        this.ads = ads;
        this.error = error;
    }

    @NonNull
    public String getVersion() {
        return version;
    }

    @NonNull
    public List<Ad> getAds() {
        return ads;
    }

    @Nullable
    public String getError() {
        return error;
    }


    /**
     * Makes a new VASTParser for each call and returns its result, which may be null.
     */
    @Nullable
    public static VAST fromXml(@NonNull String xmlString) {
        return new VASTParser().parse(xmlString);
    }
}
