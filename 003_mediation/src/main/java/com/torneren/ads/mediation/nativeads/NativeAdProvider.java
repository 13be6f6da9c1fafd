/*
 * Abstract base for one ad network's native adapter. NativeAdProviderSelectorBase builds
 * subclasses by reflection, so each one needs a constructor with exactly this parameter list.
 * Subclasses implement loadAd and report results to the load listener. adLoadSuccess makes the
 * provider the click listener of every delivered ad. A click on any of those ads then reaches the
 * provider's own listener as onAdClick(provider).
 */
package com.torneren.ads.mediation.nativeads;

import android.content.Context;

import androidx.annotation.Nullable;

import com.torneren.ads.mediation.AdNetworkConfig;

import java.util.ArrayList;
import java.util.List;

public abstract class NativeAdProvider implements NativeAd.OnAdClickListener {

    public interface OnAdLoadListener {
        void onLoadAdSuccess(List<NativeAd> nativeAds, NativeAdProvider adProvider);
        void onLoadAdFailed(String errorString, NativeAdProvider adProvider);
    }

    public interface OnAdClickListener{
        void onAdClick(NativeAdProvider self);
    }

    protected Context context;
    protected int providerId;
    protected NativeAdsManager nativeAdsManager;
    protected AdNetworkConfig adNetworkConfig;

    protected OnAdLoadListener onAdLoadListener;
    protected OnAdClickListener onAdClickListener;

    /**
     * providerId is an Integer to match the reflective constructor lookup. It must not be null,
     * because it is unboxed into the int field.
     */
    public NativeAdProvider(Context context, Integer providerId, AdNetworkConfig adNetworkConfig, NativeAdsManager nativeAdsManager, OnAdLoadListener onAdLoadListener){
        this.context = context;
        this.providerId = providerId;
        this.adNetworkConfig = adNetworkConfig;
        this.nativeAdsManager = nativeAdsManager;
        this.onAdLoadListener = onAdLoadListener;
    }

    public int getProviderId() {
        return providerId;
    }

    /**
     * Defaults for a provider that does not use real-time bidding; RTB subclasses may override
     * both methods.
     */
    public int getRtbProviderId(){
        return 0;
    }

    public abstract void loadAd(@Nullable String request, int size);

    public boolean isRTB(){
        return false;
    }

    /**
     * Default minimum Android API level for the adapter; subclasses may override it.
     */
    int getMinAndroidApiVer(){
        return 14;
    }

    /**
     * Wraps a single ad in a new one-element list, for adapters that load one ad at a time.
     */
    List<NativeAd> getAds(NativeAd nativeAd){
        List<NativeAd> ads = new ArrayList<NativeAd>();
        ads.add(nativeAd);
        return ads;
    }

    @Override
    public void onAdClick() {
        if (onAdClickListener != null){
            onAdClickListener.onAdClick(this);
        }
    }

    /**
     * The click listener is attached to every ad before the load listener hears of them, so clicks
     * work as soon as they are shown. onAdLoadListener must be non-null here.
     */
    void adLoadSuccess(List<NativeAd> ads){
        for (NativeAd ad : ads) {
            ad.setOnAdClickListener(this);
        }
        onAdLoadListener.onLoadAdSuccess(ads, this);
    }

    public void setOnAdClickListener(OnAdClickListener onAdClickListener) {
        this.onAdClickListener = onAdClickListener;
    }
}
