/*
 * Immutable description of one creative: optional identifiers, a sequence number and up to three
 * optional content parts, namely Linear, NonLinear and CompanionAds. The constructor is private,
 * so instances come only from the nested Builder. Every Builder setter accepts null and chains by
 * returning the builder.
 */
package com.torneren.ads.vast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class Creative {
    @Nullable
    private final String id;
    /**
     * Zero when the builder's sequence setter was never called, because that is the default of an
     * int field.
     */
    private final int sequence;
    @Nullable
    private final String adId;
    @Nullable
    private final String apiFramework;
    @Nullable
    private final Linear linear;
    @Nullable
    private final NonLinear nonLinear;
    @Nullable
    private final CompanionAds companionAds;

    private Creative(@Nullable String id, int sequence, @Nullable String adId, @Nullable String apiFramework,
                     @Nullable Linear linear, @Nullable NonLinear nonLinear, @Nullable CompanionAds companionAds) {
        this.id = id;
        this.sequence = sequence;
        this.adId = adId;
        this.apiFramework = apiFramework;
        this.linear = linear;
        this.nonLinear = nonLinear;
        this.companionAds = companionAds;
    }

    @Nullable
    public String getId() {
        return id;
    }

    public int getSequence() {
        return sequence;
    }

    @Nullable
    public String getAdId() {
        return adId;
    }

    @Nullable
    public String getApiFramework() {
        return apiFramework;
    }

    @Nullable
    public Linear getLinear() {
        return linear;
    }

    @Nullable
    public NonLinear getNonLinear() {
        return nonLinear;
    }

    @Nullable
    public CompanionAds getCompanionAds() {
        return companionAds;
    }

    /**
     * Unlike Ad.Builder, this builder has no required constructor arguments, so build() may run
     * with every field unset: all references are then null and sequence is 0. Nothing here
     * requires that any of linear, nonLinear or companionAds is present.
     */
    public static class Builder {
        @Nullable
        private String id;
        private int sequence;
        @Nullable
        private String adId;
        @Nullable
        private String apiFramework;
        @Nullable
        private Linear linear;
        @Nullable
        private NonLinear nonLinear;
        @Nullable
        private CompanionAds companionAds;


        @NonNull
        public Builder id(@Nullable String id) {
            this.id = id;
            return this;
        }

        @NonNull
        public Builder sequence(int sequence) {
            this.sequence = sequence;
            return this;
        }

        @NonNull
        public Builder adId(@Nullable String adId) {
            this.adId = adId;
            return this;
        }

        @NonNull
        public Builder apiFramework(@Nullable String apiFramework) {
            this.apiFramework = apiFramework;
            return this;
        }

        @NonNull
        public Builder linear(@Nullable Linear linear) {
            this.linear = linear;
            return this;
        }

        @NonNull
        public Builder nonLinear(@Nullable NonLinear nonLinear) {
            this.nonLinear = nonLinear;
            return this;
        }

        @NonNull
        public Builder companionAds(@Nullable CompanionAds companionAds) {
            this.companionAds = companionAds;
            return this;
        }

        /**
         * Each call makes a fresh Creative from the fields as they stand. Later setter calls on
         * the same builder do not alter Creatives already built.
         */
        @NonNull
        public Creative build() {
            return new Creative(id, sequence, adId, apiFramework, linear, nonLinear, companionAds);
        }
    }
}
