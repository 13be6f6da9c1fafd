package com.torneren.ads.mediation.adbanner;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.torneren.ads.mediation.AdNetworkConfig;
import com.torneren.ads.mediation.MediationContext;
import com.torneren.ads.mediation.common.ProviderUpdateAction;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Banner provider backed by Google Mobile Ads. Each load builds a fresh AdView.
 */
public final class ProviderAdMob extends BannerProviderBase {
    public static final String KEY_PLACEMENT_ID = "placementId";
    private AdView adView;

    static boolean isProviderInstalled() {
        try {
            Class.forName("com.google.android.gms.ads.AdView");
        } catch (ClassNotFoundException e) {
            return false;
        }
        return true;
    }

    ProviderAdMob(MediationContext mediationContext, AdNetworkConfig adNetworkConfig, Listener listener, BannerInfoProvider bannerInfoProvider) {
        super(mediationContext, adNetworkConfig, listener, bannerInfoProvider);
    }

    @Override
    void init(Context context, @Nullable String zone) {
        MobileAds.initialize(context);
        loadNextAd();
    }

    @Override
    public Set<AdSize> getSupportedSizes() {
        Set<AdSize> sizes = new HashSet<>();
        sizes.add(AdSize.BANNER_300x250);
        sizes.add(AdSize.BANNER_320x50);
        sizes.add(AdSize.BANNER_728x90);
        return sizes;
    }

    @Override
    public void loadNextAd() {
        Context context = getContext();
        if (context == null) return;

        // The previous AdView is destroyed before a new one is created, so only one AdView is held
        // at a time.
        destroy();

        Map<String, String> cfg = getCredentialsBySizeForView();
        String placementId = cfg.get(KEY_PLACEMENT_ID);
        // A missing placement id fails the load after the old view was already destroyed, leaving
        // adView null.
        if (placementId == null) {
            failLoad("placementId is null");
            return;
        }
        adView = new AdView(context);
        adView.setAdUnitId(placementId);
        adView.setAdSize(getAdSize());
        adView.setAdListener(adListener);
        MediationContext mc = getMediationContext();
        // These return values are not used, so the request carries no location.
        mc.getTargetingParam("latitude");
        mc.getTargetingParam("longitude");
        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest adRequest = builder.build();
        adView.loadAd(adRequest);
    }

    private com.google.android.gms.ads.AdSize getAdSize() {
        AdSize size = getBannerInfoProvider().getSize();
        if (size == AdSize.BANNER_320x50)   return com.google.android.gms.ads.AdSize.BANNER;
        if (size == AdSize.BANNER_300x250)  return com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE;
        if (size == AdSize.BANNER_728x90) return com.google.android.gms.ads.AdSize.LEADERBOARD;
        return com.google.android.gms.ads.AdSize.BANNER;
    }

    @Override
    public void updateProviderSDK(ProviderUpdateAction action, Activity activity) {
        // Lifecycle calls before the first load, or after DESTROY, are ignored.
        if (adView == null) return;
        switch (action) {
            case PAUSE : {adView.pause();break;}
            case RESUME : {adView.resume(); break;}
            case DESTROY : {destroy(); break;}
        }
    }

    private void destroy() {
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }

    @Override
    void adToView() {
        Context context = getContext();
        if (adView == null || context == null) return;
        LinearLayout.LayoutParams params;
        // A smart banner has no fixed size, so it wraps its content. Other sizes are converted
        // from dp to pixels.
        if (adView.getAdSize().equals(com.google.android.gms.ads.AdSize.SMART_BANNER)) {
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        } else {
            float density = context.getResources().getDisplayMetrics().density;
            // Example: 320x50 at density 2.0 gives 640x100 pixels; the cast truncates fractional
            // pixels.
            int width = (int) (adView.getAdSize().getWidth() * density);
            int height = (int) (adView.getAdSize().getHeight() * density);
            params = new LinearLayout.LayoutParams(width, height);
        }
        addView(adView, params);
    }

    AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            loadSuccess();
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            failLoad(loadAdError.toString());
        }

        @Override
        public void onAdClicked() {
            click();
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
        }
    };
}
