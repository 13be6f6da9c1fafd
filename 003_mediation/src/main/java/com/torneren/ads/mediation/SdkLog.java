/*
 * One log record for a mediation event: provider ids, waterfall position, click or success flag,
 * error details, format, zone and session data. Records are created only through Builder, whose
 * build() adds a timestamp in whole seconds and a signature of that timestamp. Callers cannot set
 * either one. The getters are package-private, so code outside this package can build logs but not
 * read them.
 */
package com.torneren.ads.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torneren.toolkit.Cryptography;

import java.util.Date;

public class SdkLog {

    // region Private fields

    private int errorCode;
    private String errorText;

    private int providerId;
    private int rtbProviderId;

    private int waterfallIndex;

    private boolean isClicked;
    private boolean isOK;

    /**
     * Seconds since the epoch, set by build().
     */
    private long timestamp;
    /**
     * Signature derived from timestamp by Cryptography.signSha1; it stays consistent with
     * timestamp only because both are set together in build().
     */
    private String sk;
    private String format;
    private String zone;

    private String sessionId;
    private long sessionTime;

    // endregion

    // region Constructors

    private SdkLog() {
    }

    // endregion

    // region Public methods

    int getErrorCode() {
        return errorCode;
    }

    @Nullable
    String getErrorText() {
        return errorText;
    }

    int getProviderId() {
        return providerId;
    }

    int getRtbProviderId() {
        return rtbProviderId;
    }

    int getWaterfallIndex() {
        return waterfallIndex;
    }

    boolean isClicked() {
        return isClicked;
    }

    boolean isOK() {
        return isOK;
    }

    long getTimestamp() {
        return timestamp;
    }

    @Nullable
    String getSk() {
        return sk;
    }

    @Nullable
    String getFormat() {
        return format;
    }

    @Nullable
    String getZone() {
        return zone;
    }

    @Nullable
    String getSessionId() {
        return sessionId;
    }

    long getSessionTime() {
        return sessionTime;
    }

    // endregion

    // region Builder

    public static class Builder {

        // region Private fields

        private int errorCode;
        /**
         * Unset fields keep Java defaults (0, false, null) in the built log. For example, a
         * builder given only providerId(5) yields waterfallIndex 0 and both flags false.
         */
        private String errorText;
        private int providerId;
        private int rtbProviderId;
        private int waterfallIndex;
        private boolean isClicked;
        private boolean isOK;
        private String format;
        private String zone;
        private String sessionId;
        private long sessionTime;

        // endregion

        // region Public methods

        @NonNull
        public Builder errorCode(int errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        @NonNull
        public Builder errorText(String errorText) {
            this.errorText = errorText;
            return this;
        }

        @NonNull
        public Builder providerId(int providerId) {
            this.providerId = providerId;
            return this;
        }

        @NonNull
        public Builder rtbProviderId(int rtbProviderId) {
            this.rtbProviderId = rtbProviderId;
            return this;
        }

        @NonNull
        public Builder waterfallIndex(int waterfallIndex) {
            this.waterfallIndex = waterfallIndex;
            return this;
        }

        @NonNull
        public Builder isClicked(boolean clicked) {
            this.isClicked = clicked;
            return this;
        }

        @NonNull
        public Builder isOK(boolean isOK) {
            this.isOK = isOK;
            return this;
        }

        @NonNull
        public Builder format(String format) {
            this.format = format;
            return this;
        }

        @NonNull
        public Builder zone(String zone) {
            this.zone = zone;
            return this;
        }

        @NonNull
        public Builder sessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        @NonNull
        public Builder sessionTime(long sessionTime) {
            this.sessionTime = sessionTime;
            return this;
        }

        @NonNull
        public SdkLog build() {
            // Each call creates a new SdkLog, so one builder can produce several logs. Their
            // timestamps differ if the calls land in different seconds.
            SdkLog sdkLog = new SdkLog();
            sdkLog.errorCode = errorCode;
            sdkLog.errorText = errorText;
            sdkLog.providerId = providerId;
            sdkLog.rtbProviderId = rtbProviderId;
            sdkLog.waterfallIndex = waterfallIndex;
            sdkLog.isClicked = isClicked;
            sdkLog.isOK = isOK;
            // Milliseconds are divided down to whole seconds; for example 12,345,678 ms gives
            // 12,345.
            sdkLog.timestamp = new Date().getTime() / 1000;
            // Signed after the timestamp is assigned, so the signature matches the value stored in
            // the log.
            sdkLog.sk = Cryptography.signSha1(sdkLog.timestamp);
            sdkLog.format = format;
            sdkLog.zone = zone;
            sdkLog.sessionId = sessionId;
            sdkLog.sessionTime = sessionTime;
            return sdkLog;
        }

        // endregion
    }

    // endregion
}
