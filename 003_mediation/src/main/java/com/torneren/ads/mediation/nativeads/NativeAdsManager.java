/*
 * Holds the native format configuration and the provider selector that NativeAds uses for every
 * load request. createProviderPriorityList must run first, because until it sets adFormatConfig,
 * getAdNetworkConfigs returns null and NativeAds.loadAd only logs a notice and returns without
 * calling the listener. loadAd hands the request to NativeAds. NativeAds then reads the network
 * list through getAdNetworkConfigs, builds each provider with getProvider and reports results
 * through sendLog to the LogService.
 */
package com.torneren.ads.mediation.nativeads;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torneren.ads.mediation.AdFormatConfig;
import com.torneren.ads.mediation.AdNetworkConfig;
import com.torneren.ads.mediation.LogService;
import com.torneren.ads.mediation.MediationContext;
import com.torneren.ads.mediation.SdkLog;

import java.util.List;

public class NativeAdsManager {
    @NonNull
    private final MediationContext mediationContext;
    @Nullable
    private AdFormatConfig adFormatConfig;

    @NonNull
    private final LogService logService;
    private NativeAdProviderSelectorBase providerSelector;

    public NativeAdsManager(@NonNull MediationContext mediationContext, @NonNull LogService logService) {
        this.mediationContext = mediationContext;
        this.logService = logService;
    }

    @NonNull
    public MediationContext getMediationContext() {
        return mediationContext;
    }

    /**
     * Calling this again replaces the selector and re-reads the config from the mediation context,
     * so later loads use the new list.
     */
    public void createProviderPriorityList() {
        providerSelector = new NativeAdProviderSelectorBase();
        adFormatConfig = mediationContext.getNativeAdFormatConfig();
    }

    /**
     * True only when a format config exists and it returns a non-null list. An empty list still
     * counts as initialized, and NativeAds then logs the same notice as for an uninitialized
     * manager.
     */
    public boolean isInitialized() {
        return getAdNetworkConfigs() != null;
    }

    public void loadAd(
            Context context,
            @Nullable String zone,
            int count,
            boolean random,
            boolean async,
            NativeAds.AdLoadListener adLoadListener) {
        NativeAds.loadAd(this, context, zone, count, random, async, adLoadListener);
    }

    @Nullable
    protected List<AdNetworkConfig> getAdNetworkConfigs() {
        if (adFormatConfig == null) {
            return null;
        }
        return adFormatConfig.getAdNetworksConfigs();
    }

    /**
     * The network id picks the provider implementation. The listener passed in is the NativeAds
     * request, so the provider's load callbacks go back to it.
     */
    protected NativeAdProvider getProvider(Context context, AdNetworkConfig adNetworkConfig,
                                           NativeAdProvider.OnAdLoadListener onAdLoadListener) {
        return this.providerSelector.create(context, adNetworkConfig.getId(), adNetworkConfig, this, onAdLoadListener);
    }

    void sendLog(SdkLog sdkLog) {
        logService.send(sdkLog);
    }
}
