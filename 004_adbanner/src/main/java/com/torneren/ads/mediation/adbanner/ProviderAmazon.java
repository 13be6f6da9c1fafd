package com.torneren.ads.mediation.adbanner;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DefaultAdListener;
import com.torneren.ads.mediation.AdNetworkConfig;
import com.torneren.ads.mediation.MediationContext;
import com.torneren.ads.mediation.common.ProviderUpdateAction;
import com.torneren.ads.mediation.logger.AdsATALog;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Banner provider backed by the Amazon ads SDK. One AdLayout is created lazily and reused for
 * later loads.
 */
public class ProviderAmazon extends BannerProviderBase {
    public static final String KEY_KEY = "key";
    private AdLayout mAdLayout;

    static boolean isProviderInstalled() {
        try {
            Class.forName("com.amazon.device.ads.AdLayout");
        } catch (ClassNotFoundException e) {
            return false;
        }
        return true;
    }

    ProviderAmazon(MediationContext mediationContext, AdNetworkConfig adNetworkConfig, Listener listener, BannerInfoProvider bannerInfoProvider) {
        super(mediationContext, adNetworkConfig, listener, bannerInfoProvider);
    }

    @Override
    public int getMinAndroidApiVer() {
        // Reports 4 as the minimum Android API level for this provider.
        return 4;
    }

    @Override
    void init(Context context, @Nullable String zone) {
        // GDPR
        MediationContext mc = getMediationContext();
        // The IAB flag is written whenever GDPR applies, whatever the user answered; it is never
        // written as "0" or removed here.
        if (mc.isGDPRApplicable()) {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            final SharedPreferences.Editor prefsEd = prefs.edit();
            prefsEd.putString("IABConsent_SubjectToGDPR", "1");
            // apply() writes asynchronously, so the value may not be on disk yet when the SDK
            // starts.
            prefsEd.apply();
        }

        // The app key is read from the credentials for the current view size, unlike AdColony,
        // which reads from the network config.
        Map<String, String> cfg = getCredentialsBySizeForView();
        String appKey = cfg.get(KEY_KEY);
        if (appKey == null) {
            failLoad("key is null");
            return;
        }
        AdRegistration.setAppKey(appKey);
        loadNextAd();
    }

    @Override
    public void updateProviderSDK(ProviderUpdateAction action, Activity activity) {
        if (mAdLayout == null) return;
        switch(action) {
            case DESTROY : {
                destroy();
                break;
            }
        }
    }

    private void destroy() {
        if (mAdLayout != null) {
            mAdLayout.destroy();
            mAdLayout = null;
        }
    }

    @Override
    public Set<AdSize> getSupportedSizes() {
        Set<AdSize> sizes = new HashSet<>();
        sizes.add(AdSize.BANNER_300x250);
        sizes.add(AdSize.BANNER_320x50);
        sizes.add(AdSize.BANNER_728x90);
        return sizes;
    }

    com.amazon.device.ads.AdSize getAdSize() {
        switch(getBannerInfoProvider().getSize()) {
            case BANNER_300x250 : return com.amazon.device.ads.AdSize.SIZE_300x250;
            case BANNER_320x50  : return com.amazon.device.ads.AdSize.SIZE_320x50;
            case BANNER_728x90  : return com.amazon.device.ads.AdSize.SIZE_728x90;
            // Any other size falls back to SIZE_AUTO rather than failing.
            default : return com.amazon.device.ads.AdSize.SIZE_AUTO;

        }
    }

    @Override
    public void loadNextAd() {
        Context context = getContext();
        // The layout is built once and reused for each later loadAd call.
        if (context != null && mAdLayout ==  null) {
            mAdLayout = new AdLayout(context, getAdSize());
            mAdLayout.setListener(adListener);
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            mAdLayout.setLayoutParams(params);
        }
        // Without a context no layout can be built. This returns without reporting a failure.
        if (mAdLayout == null) {
            return;
        }
        mAdLayout.loadAd();
    }

    @Override
    void adToView() {
        if (mAdLayout == null) return;
        // Height wraps content here, overriding the MATCH_PARENT height set when the layout was
        // created.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(mAdLayout, params);
    }

    DefaultAdListener adListener = new DefaultAdListener() {
        @Override
        public void onAdLoaded(Ad ad, AdProperties adProperties) {
            // Each callback calls super first and then reports to the mediation layer.
            super.onAdLoaded(ad, adProperties);
            loadSuccess();
        }

        @Override
        public void onAdFailedToLoad(Ad ad, AdError error) {
            super.onAdFailedToLoad(ad, error);
            failLoad(error.getMessage());
        }

        @Override
        public void onAdExpanded(Ad ad) {
            super.onAdExpanded(ad);
            AdsATALog.i("#PROVIDER =AMAZON=(Banner) AD EXPANDED");
        }

        @Override
        public void onAdCollapsed(Ad ad) {
            super.onAdCollapsed(ad);
            AdsATALog.i("#PROVIDER =AMAZON=(Banner) AD COLLAPSED");

        }

        @Override
        public void onAdDismissed(Ad ad) {
            super.onAdDismissed(ad);
            AdsATALog.i("#PROVIDER =AMAZON=(Banner) AD DISMISSED");

        }

        @Override
        public void onAdResized(Ad ad, Rect positionOnScreen) {
            super.onAdResized(ad, positionOnScreen);
            AdsATALog.i("#PROVIDER =AMAZON=(Banner) AD RESIZED");

        }

        @Override
        public void onAdExpired(Ad ad) {
            super.onAdExpired(ad);
            AdsATALog.i("#PROVIDER =AMAZON=(Banner) AD EXPIRED");
        }
    };
}
