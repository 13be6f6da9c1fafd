/*
 * Asynchronous local queue for SDK logs: save appends records, and shiftExactly takes n records
 * out. Each method reports its result through a nullable callback.
 */
package com.torneren.ads.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public interface SdkLogDatabaseService {

    void save(@NonNull List<SdkLog> sdkLogs, @Nullable OnSdkLogSaveCallback callback);

    /**
     * LogService passes its batch size as n and uploads whatever list comes back.
     */
    void shiftExactly(int n, @Nullable OnSdkLogDataLoadCallback callback);

    interface OnSdkLogSaveCallback {

        void onSdkLogSaveSucceeded();

        void onSdkLogSaveFailed(@NonNull String error);
    }

    interface OnSdkLogDataLoadCallback {

        void onSdkLogDataLoaded(@NonNull List<SdkLog> sdkLogs);

        void onSdkLogDataLoadFailed(String error);
    }
}
