package com.torneren.ads.mediation.adbanner;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.torneren.ads.mediation.AdNetworkConfig;
import com.torneren.ads.mediation.MediationContext;
import com.torneren.ads.mediation.common.ProviderUpdateAction;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Banner provider backed by AppLovin. This class is its own load and click listener.
 */
public class ProviderApplovin extends BannerProviderBase implements AppLovinAdLoadListener, AppLovinAdClickListener {
    public static final String KEY_SDK_KEY = "SDKKey";
    public static final String KEY_ZONE_ID = "zoneId";

    static boolean isProviderInstalled() {
        try {
            Class.forName("com.applovin.adview.AppLovinAdView");
        } catch (ClassNotFoundException e) {
            return false;
        }
        return true;
    }

    ProviderApplovin(MediationContext mediationContext, AdNetworkConfig adNetworkConfig, Listener listener, BannerInfoProvider bannerInfoProvider) {
        super(mediationContext, adNetworkConfig, listener, bannerInfoProvider);
    }

    private AppLovinAdView adView;

    @Override
    public void updateProviderSDK(ProviderUpdateAction action, Activity activity) {
        if (adView == null) return;

        switch (action) {
            case RESUME : {adView.resume(); break;}
            case PAUSE : {adView.pause();break;}
            case DESTROY : {adView.destroy(); adView = null; break;}
        }

    }

    @Override
    public void loadNextAd() {
        // Before init has created the view this does nothing and reports neither success nor
        // failure.
        if (adView != null) adView.loadNextAd();
    }

    @Override
    public Set<AdSize> getSupportedSizes() {
        Set<AdSize> sizes = new HashSet<>();
        sizes.add(AdSize.BANNER_300x250);
        sizes.add(AdSize.BANNER_320x50);
        sizes.add(AdSize.BANNER_728x90);
        return sizes;
    }

    AppLovinAdSize getAdSize() {
        switch(getBannerInfoProvider().getSize()) {
            case BANNER_728x90  : return AppLovinAdSize.LEADER;
            case BANNER_300x250 : return AppLovinAdSize.MREC;
            // BANNER_320x50 and any unsupported size both map to the standard banner.
            default : return AppLovinAdSize.BANNER;
        }
    }

    @Override
    void init(Context context, @Nullable String zone) {
        // The SDK and view are set up only on the first init; later calls just reload.
        if (adView == null) {
            AppLovinSdk sdk = AppLovinSdk.getInstance(getAdNetworkConfig().getCredentials().get(KEY_SDK_KEY),new AppLovinSdkSettings(context), context);
            // Initialization is started with no completion listener, so loading does not wait for
            // the SDK to be ready.
            sdk.initializeSdk((AppLovinSdk.SdkInitializationListener) null);

            Map<String, String> cfg = getCredentialsBySizeForView();
            String zoneId = cfg.get(KEY_ZONE_ID);
            // A blank or whitespace-only zone id falls back to the view without a zone.
            if (zoneId != null && zoneId.trim().length() > 0) {
                adView = new AppLovinAdView(sdk, getAdSize(), zoneId, context);
            } else {
                adView = new AppLovinAdView(sdk, getAdSize(), context);
            }
            adView.setAdLoadListener(this);
            adView.setAdClickListener(this);
        }
        loadNextAd();
    }

    @Override
    void adToView() {
        if (adView == null) return;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity=Gravity.CENTER;
        addView(adView, params);
    }

    @Override
    public void adClicked(AppLovinAd appLovinAd) {
        click();
    }

    @Override
    public void adReceived(AppLovinAd appLovinAd) {
        loadSuccess();
    }

    @Override
    public void failedToReceiveAd(int errorCode) {
        // Only the numeric error code is reported, as text.
        failLoad(""+errorCode);
    }
}
