/*
 * Queues SDK logs in a local database and uploads them in batches. send stores the log first; if
 * that works, tryResendRequest pulls a batch of up to LIMIT_TO_SEND from the store and uploads it.
 * If storing fails, the single log is uploaded directly. An upload that fails puts its logs back
 * into the store. The isRetryInProgress flag keeps a second batch from being pulled while one is
 * still loading or uploading. The public constants are codes and waterfall indexes that callers
 * put into the logs they build.
 */
package com.torneren.ads.mediation;

import androidx.annotation.NonNull;

import com.torneren.ads.base.BaseResponse;
import com.torneren.ads.base.WebServiceCallback;
import com.torneren.ads.base.WebServiceError;
import com.torneren.ads.mediation.logger.AdsATALog;

import java.util.Collections;
import java.util.List;

public final class LogService {

    /*
     * Error codes.
     */
    public static final int ERROR_PROVIDER_CACHING_NOT_STARTED = 72411;
    public static final int ERROR_PROVIDER_CACHING_NOT_FINISHED = 72412;
    public static final int ERROR_PROVIDER_CACHING_TIMED_OUT = 72413;
    public static final int ERROR_PROVIDER_NOT_SHOWN = 72414;
    public static final int ERROR_PROVIDER_INTERNAL = 72415;
    public static final int ERROR_PROVIDER_EMPTY_QUEUE = 72416;
    public static final int ERROR_SDK_NOT_STARTED = 72417;
    public static final int ERROR_PROVIDER_NOT_INITIALIZED = 72418;

    public static final int PSEUDOERROR_BANNER_LOAD = 92785;
    public static final int PSEUDOERROR_BANNER_FAILED_TO_LOAD = 92786;

    public static final int ERROR_SDK_SESSION = 73628; // Error which is associated with new session of the SDK.

    /*
     * Waterfall indexes.
     */
    public static final int WF_INDEX_ALL_PROVIDERS_FAILED_WILL_RETRY = -1;
    public static final int WF_INDEX_ALL_PROVIDERS_FAILED_AFTER_RETRY = -2;
    public static final int WF_INDEX_PROVIDER_FAILED_TO_INITIALIZE = -3;
    public static final int WF_SESSION = -91; // Waterfall index which is associated with new session of the SDK.

    /**
     * Batch size passed to shiftExactly for each resend.
     */
    private static final int LIMIT_TO_SEND = 50;

    // region Private fields

    @NonNull
    private final SdkLogWebService sdkLogWebService;
    @NonNull
    private final SdkLogDatabaseService sdkLogDatabaseService;

    /**
     * Set only in tryResendRequest. It is cleared when the upload succeeds or fails, or when
     * loading fails. If it stayed set, no further batches would be pulled.
     */
    private volatile boolean isRetryInProgress;

    // endregion

    // region Constructors

    public LogService(@NonNull SdkLogWebService sdkLogWebService,
                      @NonNull SdkLogDatabaseService sdkLogDatabaseService) {
        this.sdkLogWebService = sdkLogWebService;
        this.sdkLogDatabaseService = sdkLogDatabaseService;
    }

    // endregion

    // region Public methods

    public void send(SdkLog sdkLog) {
        final List<SdkLog> logs = Collections.singletonList(sdkLog);
        sdkLogDatabaseService.save(logs, new SdkLogDatabaseService.OnSdkLogSaveCallback() {
            @Override
            public void onSdkLogSaveSucceeded() {
                AdsATALog.d("Log was added to queue");
                // Each successful save triggers a resend attempt. Attempts made while one is in
                // flight return at once, and those logs wait in the store for a later send.
                tryResendRequest();
            }

            @Override
            public void onSdkLogSaveFailed(@NonNull String error) {
                AdsATALog.d("Log upload start");
                upload(logs);
            }
        });
    }

    // endregion

    // region Private methods

    private void upload(@NonNull final List<SdkLog> logs) {
        final LogRequest request = new LogRequest(logs);
        sdkLogWebService.sendLog(request, new WebServiceCallback<BaseResponse>() {
            @Override
            public void onSuccess(@NonNull BaseResponse response) {
                isRetryInProgress = false;
            }

            @Override
            public void onError(@NonNull WebServiceError error) {
                isRetryInProgress = false;
                // The logs are stored again with no callback, so this failure does not start
                // another resend. They go out with the batch pulled after the next successful
                // send.
                sdkLogDatabaseService.save(logs, null);
            }
        });
    }

    private void tryResendRequest() {
        // Check-then-set on the flag lets at most one load or upload cycle run per call chain.
        if (isRetryInProgress) {
            return;
        }
        isRetryInProgress = true;
        sdkLogDatabaseService.shiftExactly(LIMIT_TO_SEND, new SdkLogDatabaseService.OnSdkLogDataLoadCallback() {
            @Override
            public void onSdkLogDataLoaded(@NonNull List<SdkLog> logs) {
                upload(logs);
            }

            @Override
            public void onSdkLogDataLoadFailed(String error) {
                isRetryInProgress = false;
                AdsATALog.e("Log: " + error);
            }
        });
    }

    // endregion
}
