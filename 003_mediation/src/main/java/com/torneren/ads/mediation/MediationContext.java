/*
 * Read-only view of the mediation setup that ad code queries. It exposes the SDK key, GDPR state,
 * mute, targeting values, per-format configs, per-network configs and waterfall status. The
 * format-specific getters return subtypes: interstitial, image and video return
 * InterstitialAdFormatConfig, and rewarded returns RewardAdFormatConfig. Any of them may be null
 * when the format is not configured.
 */
package com.torneren.ads.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torneren.ads.mediation.common.GDPRUserConsent;

import java.util.Map;

public interface MediationContext {

    @Nullable
    String getSdkKey();

    boolean isGDPRApplicable();

    @NonNull
    GDPRUserConsent getGdprUserConsent();

    boolean isMute();

    @Nullable
    String getTargetingParam(String name);

    @Nullable
    AdFormatConfig getAdFormatConfig(String adFormat);

    @Nullable
    AdFormatConfig getBannerAdFormatConfig();

    @Nullable
    InterstitialAdFormatConfig getImageAdFormatConfig();

    @Nullable
    InterstitialAdFormatConfig getInterstitialAdFormatConfig();

    @Nullable
    InterstitialAdFormatConfig getVideoAdFormatConfig();

    @Nullable
    RewardAdFormatConfig getRewardedAdFormatConfig();

    @Nullable
    AdFormatConfig getNativeAdFormatConfig();

    /**
     * Never null; a network with no configs gives an empty map.
     */
    @NonNull
    Map<String, AdNetworkConfig> getAdNetworkConfigForAllTypes(String adNetwork);

    @Nullable
    AdNetworkConfig getAdNetworkConfig(String adNetwork, String adFormat);

    /**
     * The argument order here is format then network, the reverse of getAdNetworkConfig.
     */
    boolean isAdNetworkDisabled(String adFormat, String adNetwork);

    /**
     * Builds a session id from the format's waterfall; the result is never null.
     */
    @NonNull
    String generateSessionId(String adFormat);

    boolean isInHouseUsed();

    boolean isWaterFallInitialized();

    boolean isModerated();
}
