/*
 * Base class for banner ad network adapters. initializeProviderSDK checks the requested size and
 * the device API level and then calls the subclass's init; subclasses report back through
 * loadSuccess, failLoad, addView and click. initializationState is shared with subclasses, and
 * this class moves it from NOT_STARTED to STARTED, LOADED or FAILED. loadSuccess shows the ad and
 * failLoad notifies the Listener only when the BannerInfoProvider allows it. Otherwise they just
 * record the new state.
 */
package com.torneren.ads.mediation.adbanner;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torneren.ads.mediation.AdNetworkConfig;
import com.torneren.ads.mediation.MediationContext;
import com.torneren.ads.mediation.interstitialads.InitializationState;
import com.torneren.ads.mediation.logger.AdsATALog;

import java.util.Map;

public abstract class BannerProviderBase implements BannerProvider {

    @NonNull
    private final MediationContext mediationContext;
    @NonNull
    private final AdNetworkConfig adNetworkConfig;
    @NonNull
    private final Listener listener;

    /**
     * Null until initializeProviderSDK stores the context it was given.
     */
    @Nullable
    private Context context;
    // 0 - not initialized, 1 - not ready, 2 - failed, 3 - ready
    protected int initializationState = InitializationState.NOT_STARTED;
    /**
     * Set by setAutoRefresh but not read in this class; it defaults to true.
     */
    protected boolean autoRefresh = true;
    @NonNull
    private final BannerInfoProvider bannerInfoProvider;

    BannerProviderBase(@NonNull MediationContext mediationContext, @NonNull AdNetworkConfig adNetworkConfig, @NonNull Listener listener, @NonNull BannerInfoProvider bannerInfoProvider) {
        this.mediationContext = mediationContext;
        this.adNetworkConfig = adNetworkConfig;
        this.listener = listener;
        this.bannerInfoProvider = bannerInfoProvider;
    }

    @NonNull
    public MediationContext getMediationContext() {
        return mediationContext;
    }

    @NonNull
    @Override
    public AdNetworkConfig getAdNetworkConfig() {
        return adNetworkConfig;
    }

    @NonNull
    protected BannerInfoProvider getBannerInfoProvider() {
        return bannerInfoProvider;
    }

    /**
     * Turns each fixed AdSize into the width and height used for the credentials lookup, so
     * BANNER_300x250 asks for getCredentials(300, 250). Any other size, BANNER_NOT_DEFINED
     * included, falls back to the container's width and height in dp.
     */
    protected Map<String, String> getCredentialsBySizeForView() {
        if (bannerInfoProvider.getSize() == AdSize.BANNER_300x50) {
            return getAdNetworkConfig().getCredentials(300, 50);
        }
        else if (bannerInfoProvider.getSize() == AdSize.BANNER_320x50) {
            return getAdNetworkConfig().getCredentials(320, 50);
        }
        else if (bannerInfoProvider.getSize() == AdSize.BANNER_300x250) {
            return getAdNetworkConfig().getCredentials(300, 250);
        }
        else if (bannerInfoProvider.getSize() == AdSize.BANNER_728x90) {
            return getAdNetworkConfig().getCredentials(728, 90);
        }
        else
        {
            int containerWidth = bannerInfoProvider.getContainerWidthDp();
            int containerHeight = bannerInfoProvider.getContainerHeightDp();
            return getAdNetworkConfig().getCredentials(containerWidth, containerHeight);
        }
    }

    @Nullable
    public Context getContext() {
        return context;
    }

    /**
     * The context is stored before any check, so getContext works even after an early failure. The
     * size check is skipped for BANNER_NOT_DEFINED. An unsupported size, or an API level below
     * getMinAndroidApiVer, goes through failLoad and init is never called.
     */
    @Override
    public void initializeProviderSDK(Context context, @Nullable String zone) {
        this.context = context;

        if (bannerInfoProvider.getSize() != AdSize.BANNER_NOT_DEFINED) {
            if (!getSupportedSizes().contains(bannerInfoProvider.getSize())) {
                failLoad(bannerInfoProvider.getSize() + " not supported");
                return;
            }
        }

        if (Build.VERSION.SDK_INT < getMinAndroidApiVer()) {
            failLoad(String.format("%s support only android api %s or higher",
                    getAdNetworkConfig().getName(), String.valueOf(getMinAndroidApiVer())));
            return;
        }

        try {
            init(context, zone);
            // Only NOT_STARTED is promoted, so a state that init already set, for example through
            // loadSuccess or failLoad, is kept.
            if (initializationState == InitializationState.NOT_STARTED) {
                initializationState = InitializationState.STARTED;
            }
            AdsATALog.i(String.format("#PROVIDER =%s=(Banner) INSTANTIATED", getAdNetworkConfig().getName()));
        }
        catch (Throwable e) {
            System.gc();
            AdsATALog.e(String.format("#PROVIDER =%s=(Banner) INSTANTIATE FAILED: %s", getAdNetworkConfig().getName(), e.getMessage()));

            // firstTime is false when an earlier attempt, including a failLoad, already left the
            // state FAILED, so the listener can tell a repeat from a first failure.
            boolean firstTime = initializationState != InitializationState.FAILED;
            initializationState = InitializationState.FAILED;
            listener.onInitializationFailed(firstTime, getAdNetworkConfig().getName());
        }
    }

    /**
     * Subclasses start their SDK here. Anything thrown counts as an initialization failure.
     */
    abstract void init(Context context, @Nullable String zone);

    @Override
    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    @Override
    public int getInitializationState() {
        return initializationState;
    }

    /**
     * loadSuccess calls this only when this network is active or has the highest eCPM; subclasses
     * can hand the view on through addView.
     */
    abstract void adToView();

    // Gives WebViews a nearly transparent background, searching view groups recursively
    private void patchWebView(View view) {
        if (view instanceof WebView) {
            WebView webView = (WebView) view;
            webView.setBackgroundColor(Color.argb(1, 0, 0, 0));
        }
        else if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View v = viewGroup.getChildAt(i);
                patchWebView(v);
            }
        }
    }

    @Override
    public int getRtbProviderId() {
        return 0;
    }

    /**
     * WebViews inside the view are patched first, so the listener receives the modified tree.
     */
    protected void addView(View view, ViewGroup.LayoutParams params) {
        patchWebView(view);
        listener.onLoadSuccess(getAdNetworkConfig().getName(), view, params);
    }

    /**
     * The state becomes LOADED even when the ad is not shown. An inactive provider still shows its
     * ad if it has the highest eCPM.
     */
    void loadSuccess() {
        initializationState = InitializationState.LOADED;
        if (!bannerInfoProvider.isProviderActive(getAdNetworkConfig().getName())) {
            if (!bannerInfoProvider.isProviderHighestECPM(getAdNetworkConfig().getName()))
                return;
        }

        adToView();
    }

    /**
     * The state becomes FAILED in every case. An inactive provider returns without logging,
     * without clearing BannerAdsManager.isBannerAvailable and without calling onLoadFailed.
     */
    void failLoad(String error) {
        initializationState = InitializationState.FAILED;

        if (!bannerInfoProvider.isProviderActive(getAdNetworkConfig().getName()))
            return;

        BannerAdsManager.isBannerAvailable = false;
        AdsATALog.i(String.format("#PROVIDER =%s=(Banner) Error: %s", getAdNetworkConfig().getName(), error));
        AdsATALog.i(String.format("#PROVIDER =%s=(Banner) AD UNAVAILABLE. SWITCHING TO THE NEXT PROVIDER...", getAdNetworkConfig().getName()));
        listener.onLoadFailed();
    }

    void click() {
        listener.onClick();
    }

    /**
     * Default floor that initializeProviderSDK compares with Build.VERSION.SDK_INT; subclasses can
     * override it to require a newer API.
     */
    @Override
    public int getMinAndroidApiVer() {
        return 14;
    }
}
