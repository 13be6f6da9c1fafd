/*
 * Holds the inputs of a credentials request and exposes them in the form the request needs: the
 * requested format names, an open date and an optional click id.
 */
package com.torneren.ads.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Date;

public class CredentialsRequest {

    @NonNull
    protected final String[] formats;

    @NonNull
    protected final Date openDate;

    protected final String clickId;

    /**
     * The array and the Date are stored as passed, so later changes by the caller show through the
     * getters.
     */
    public CredentialsRequest(@NonNull String[] formats, @NonNull Date openDate, @Nullable String clickId) {
        this.formats = formats;
        this.openDate = openDate;
        this.clickId = clickId;
    }

    @NonNull
    String[] getFormats() {
        return formats;
    }

    @NonNull
    String getOpenDate() {
        // Integer division truncates to whole seconds, e.g. 1500000000999 ms gives 1500000000.
        long seconds = openDate.getTime() / 1000;
        return String.valueOf(seconds);
    }

    @Nullable
    String getClickId() {
        return clickId;
    }
}
