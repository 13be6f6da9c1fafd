package com.torneren.ads.mediation;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Wraps the batch of logs sent in one upload; the list is kept as given, not copied.
 */
public class LogRequest {

    // region Private fields

    @NonNull
    private final List<SdkLog> sdkLogs;

    // endregion

    // region Constructors

    public LogRequest(@NonNull List<SdkLog> sdkLogs) {
        this.sdkLogs = sdkLogs;
    }

    // endregion

    // region Public methods

    @NonNull
    public List<SdkLog> getSdkLogs() {
        return sdkLogs;
    }

    // endregion
}
