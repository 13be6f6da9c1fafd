/*
 * Result of a credentials call: the base status plus four flags and seven per-format configs, any
 * of which may be null. Outside code gets only getters. Instances come only from the nested
 * Builder, whose build copies each builder field into a fresh response through the private
 * constructor. equals, hashCode and toString all include the base class state and every field.
 */
package com.torneren.ads.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torneren.ads.base.BaseResponse;

import java.util.Objects;

public class CredentialsResponse extends BaseResponse {

    /**
     * These fields are non-final because Builder.build assigns them after construction, and
     * nothing else writes them.
     */
    private boolean isGDPRApplicable;
    private boolean moderate;
    private boolean mute;
    private boolean useInhouse;

    /**
     * A config is null when its format had no configuration. Image, interstitial and video use the
     * interstitial config type, and reward uses its own type.
     */
    private AdFormatConfig audioAdFormatConfig;
    private AdFormatConfig bannerAdFormatConfig;
    private InterstitialAdFormatConfig imageAdFormatConfig;
    private InterstitialAdFormatConfig interstitialAdFormatConfig;
    private InterstitialAdFormatConfig videoAdFormatConfig;
    private AdFormatConfig nativeAdFormatConfig;
    private RewardAdFormatConfig rewardAdFormatConfig;

    /**
     * Private so that responses come only from Builder, which passes the status on to
     * BaseResponse.
     */
    private CredentialsResponse(@NonNull String status) {
        super(status);
    }

    public boolean isGDPRApplicable() {
        return isGDPRApplicable;
    }

    public boolean isModerate() {
        return moderate;
    }

    public boolean isMute() {
        return mute;
    }

    public boolean isUseInhouse() {
        return useInhouse;
    }

    /**
     * Null means no configuration for this format, so callers must check before use.
     */
    @Nullable
    public AdFormatConfig getAudioAdFormatConfig() {
        return audioAdFormatConfig;
    }

    @Nullable
    public AdFormatConfig getBannerAdFormatConfig() {
        return bannerAdFormatConfig;
    }

    @Nullable
    public InterstitialAdFormatConfig getImageAdFormatConfig() {
        return imageAdFormatConfig;
    }

    @Nullable
    public InterstitialAdFormatConfig getInterstitialAdFormatConfig() {
        return interstitialAdFormatConfig;
    }

    @Nullable
    public InterstitialAdFormatConfig getVideoAdFormatConfig() {
        return videoAdFormatConfig;
    }

    @Nullable
    public AdFormatConfig getNativeAdFormatConfig() {
        return nativeAdFormatConfig;
    }

    @Nullable
    public RewardAdFormatConfig getRewardAdFormatConfig() {
        return rewardAdFormatConfig;
    }

    /**
     * Requires identical runtime classes, so a subclass instance never equals a plain
     * CredentialsResponse. It defers to BaseResponse.equals before comparing the flags and
     * configs, and Objects.equals treats two null configs as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        CredentialsResponse that = (CredentialsResponse) o;
        return isGDPRApplicable == that.isGDPRApplicable &&
                moderate == that.moderate &&
                mute == that.mute &&
                useInhouse == that.useInhouse &&
                Objects.equals(audioAdFormatConfig, that.audioAdFormatConfig) &&
                Objects.equals(bannerAdFormatConfig, that.bannerAdFormatConfig) &&
                Objects.equals(imageAdFormatConfig, that.imageAdFormatConfig) &&
                Objects.equals(interstitialAdFormatConfig, that.interstitialAdFormatConfig) &&
                Objects.equals(videoAdFormatConfig, that.videoAdFormatConfig) &&
                Objects.equals(nativeAdFormatConfig, that.nativeAdFormatConfig) &&
                Objects.equals(rewardAdFormatConfig, that.rewardAdFormatConfig);
    }

    /**
     * Hashes the same fields that equals compares, plus the base hash, so equal responses keep
     * equal hash codes.
     */
    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), isGDPRApplicable, moderate, mute, useInhouse, audioAdFormatConfig, bannerAdFormatConfig, imageAdFormatConfig, interstitialAdFormatConfig, videoAdFormatConfig, nativeAdFormatConfig, rewardAdFormatConfig);
    }

    /**
     * Prints one field per line, and each config entry relies on that config's own toString.
     */
    @NonNull
    @Override
    public String toString() {
        return "CredentialsResponse {" + '\n' +
                "isGDPRApplicable=" + isGDPRApplicable + '\n' +
                "moderate=" + moderate + '\n' +
                "mute=" + mute + '\n' +
                "useInhouse=" + useInhouse + '\n' +
                "audioAdFormatConfig=" + audioAdFormatConfig + '\n' +
                "bannerAdFormatConfig=" + bannerAdFormatConfig + '\n' +
                "imageAdFormatConfig=" + imageAdFormatConfig + '\n' +
                "interstitialAdFormatConfig=" + interstitialAdFormatConfig + '\n' +
                "videoAdFormatConfig=" + videoAdFormatConfig + '\n' +
                "nativeAdFormatConfig=" + nativeAdFormatConfig + '\n' +
                "rewardAdFormatConfig=" + rewardAdFormatConfig + '\n' +
                '}';
    }

    /**
     * Collects the status plus optional flags and configs. Flags left unset stay false and configs
     * left unset stay null, and each setter returns this for chaining.
     */
    public static class Builder {

        private final String status;

        private boolean isGDPRApplicable;
        private boolean moderate;
        private boolean mute;
        private boolean useInhouse;

        private AdFormatConfig audioAdFormatConfig;
        private AdFormatConfig bannerAdFormatConfig;
        /**
         * These fields are named after the waterfall setters rather than the response fields.
         * build maps imageWaterfall, interstitialWaterfall, videoWaterfall and rewardWaterfall
         * onto the matching response config fields.
         */
        private InterstitialAdFormatConfig imageWaterfall;
        private InterstitialAdFormatConfig interstitialWaterfall;
        private InterstitialAdFormatConfig videoWaterfall;
        private AdFormatConfig nativeAdFormatConfig;
        private RewardAdFormatConfig rewardWaterfall;

        /**
         * The status is the only required value and cannot be changed after construction.
         */
        public Builder(@NonNull String status) {
            this.status = status;
        }

        @NonNull
        public Builder isGDPRApplicable(boolean isGDPRApplicable) {
            this.isGDPRApplicable = isGDPRApplicable;
            return this;
        }

        @NonNull
        public Builder moderate(boolean moderate) {
            this.moderate = moderate;
            return this;
        }

        @NonNull
        public Builder mute(boolean mute) {
            this.mute = mute;
            return this;
        }

        @NonNull
        public Builder useInhouse(boolean useInhouse) {
            this.useInhouse = useInhouse;
            return this;
        }

        @NonNull
        public Builder audioWaterfall(@Nullable AdFormatConfig audioAdFormatConfig) {
            this.audioAdFormatConfig = audioAdFormatConfig;
            return this;
        }

        @NonNull
        public Builder bannerWaterfall(@Nullable AdFormatConfig bannerAdFormatConfig) {
            this.bannerAdFormatConfig = bannerAdFormatConfig;
            return this;
        }

        @NonNull
        public Builder imageWaterfall(@Nullable InterstitialAdFormatConfig imageWaterfall) {
            this.imageWaterfall = imageWaterfall;
            return this;
        }

        @NonNull
        public Builder interstitialWaterfall(@Nullable InterstitialAdFormatConfig interstitialWaterfall) {
            this.interstitialWaterfall = interstitialWaterfall;
            return this;
        }

        @NonNull
        public Builder videoWaterfall(@Nullable InterstitialAdFormatConfig videoWaterfall) {
            this.videoWaterfall = videoWaterfall;
            return this;
        }

        @NonNull
        public Builder nativeWaterfall(@Nullable AdFormatConfig nativeAdFormatConfig) {
            this.nativeAdFormatConfig = nativeAdFormatConfig;
            return this;
        }

        @NonNull
        public Builder rewardWaterfall(@Nullable RewardAdFormatConfig rewardWaterfall) {
            this.rewardWaterfall = rewardWaterfall;
            return this;
        }

        /**
         * Each call makes a new response from the builder's current values, so one builder can
         * produce several responses. The config objects are shared by reference between them.
         */
        @NonNull
        public CredentialsResponse build() {
            CredentialsResponse response = new CredentialsResponse(status);
            response.isGDPRApplicable = isGDPRApplicable;
            response.moderate = moderate;
            response.mute = mute;
            response.useInhouse = useInhouse;
            response.audioAdFormatConfig = audioAdFormatConfig;
            response.bannerAdFormatConfig = bannerAdFormatConfig;
            response.imageAdFormatConfig = imageWaterfall;
            response.interstitialAdFormatConfig = interstitialWaterfall;
            response.videoAdFormatConfig = videoWaterfall;
            response.nativeAdFormatConfig = nativeAdFormatConfig;
            response.rewardAdFormatConfig = rewardWaterfall;
            return response;
        }

    }

}
