/*
 * Wraps a Google Ad Manager banner view as a mediation banner provider. init initializes MobileAds
 * and starts the first load; each loadNextAd destroys the previous AdManagerAdView, builds a new
 * one from the size-specific ad unit id and size, and loads a plain AdRequest. The adListener
 * field forwards load, failure and click events to the base class, adToView attaches the view at
 * its pixel size, and updateProviderSDK forwards pause, resume and destroy.
 */
package com.torneren.ads.mediation.adbanner;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.torneren.ads.mediation.AdNetworkConfig;
import com.torneren.ads.mediation.MediationContext;
import com.torneren.ads.mediation.common.ProviderUpdateAction;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ProviderGAM extends BannerProviderBase {

    /**
     * The ad unit id is read from the credentials under this key.
     */
    public static final String KEY_PLACEMENT_ID = "AdUnitId";
    private AdManagerAdView adView;

    static boolean isProviderInstalled() {
        try {
            Class.forName("com.google.android.gms.ads.admanager.AdManagerAdView");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    ProviderGAM(MediationContext mediationContext, AdNetworkConfig adNetworkConfig, Listener listener, BannerProvider.BannerInfoProvider bannerInfoProvider) {
        super(mediationContext, adNetworkConfig, listener, bannerInfoProvider);
    }

    @Override
    void init(Context context, @Nullable String zone) {
        MobileAds.initialize(context);
        loadNextAd();
    }

    @Override
    public Set<AdSize> getSupportedSizes() {
        Set<AdSize> set = new HashSet<>();
        set.add(AdSize.BANNER_300x250);
        set.add(AdSize.BANNER_320x50);
        set.add(AdSize.BANNER_728x90);
        return set;
    }

    @Override
    public void loadNextAd() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        // The previous view is destroyed before the credential check, so a missing ad unit id
        // leaves no view at all rather than the old one.
        destroy();
        Map<String, String> credentials = getCredentialsBySizeForView();
        String placementId = credentials.get(KEY_PLACEMENT_ID);
        if (placementId == null) {
            failLoad("placementId is null");
            return;
        }
        adView = new AdManagerAdView(context);
        adView.setAdUnitId(placementId);
        adView.setAdSize(getAdSize());
        // Unit id and size are set before loadAd is called; the size comes from getAdSize.
        adView.setAdListener(adListener);

        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        AdRequest adRequest = adRequestBuilder.build();
        adView.loadAd(adRequest);

    }

    /**
     * 320x50 maps to BANNER, 300x250 to MEDIUM_RECTANGLE, 728x90 to LEADERBOARD, and any other
     * size falls back to BANNER.
     */
    private com.google.android.gms.ads.AdSize getAdSize() {
        com.google.android.gms.ads.AdSize adSize = null;
        if (getBannerInfoProvider().getSize() == AdSize.BANNER_320x50) {
            adSize = com.google.android.gms.ads.AdSize.BANNER;
        } else if (getBannerInfoProvider().getSize() == AdSize.BANNER_300x250) {
            adSize = com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE;
        } else if (getBannerInfoProvider().getSize() == AdSize.BANNER_728x90) {
            adSize = com.google.android.gms.ads.AdSize.LEADERBOARD;
        } else {
            adSize = com.google.android.gms.ads.AdSize.BANNER;
        }
        return adSize;
    }

    @Override
    public void updateProviderSDK(ProviderUpdateAction action, Activity activity) {
        if (adView == null) {
            return;
        }
        switch (action) {
            case PAUSE:
                adView.pause();
                break;
            case RESUME:
                adView.resume();
                break;
            case DESTROY:
                // DESTROY goes through destroy(), which also clears the field, so later calls to
                // this method and adToView return early.
                destroy();
                break;
            default:
                break;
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
        if (adView == null || context == null) {
            return;
        }
        LinearLayout.LayoutParams layoutParams;
        // SMART_BANNER gets wrap-content params; every fixed size is converted from dp to pixels
        // instead.
        if (adView.getAdSize().equals(com.google.android.gms.ads.AdSize.SMART_BANNER)) {
            layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            // Pixels are dp times density, truncated by the int cast: MEDIUM_RECTANGLE at density
            // 2.0 gives 600 by 500, and BANNER at 1.5 gives 480 by 75.
            final float density = context.getResources().getDisplayMetrics().density;
            layoutParams = new LinearLayout.LayoutParams(
                    (int) (adView.getAdSize().getWidth() * density),
                    (int) (adView.getAdSize().getHeight() * density)
            );
        }
        addView(adView, layoutParams);
    }

    /**
     * Forwards Ad Manager events to the base class: a load becomes loadSuccess, a failure becomes
     * failLoad with the LoadAdError's text, and a click becomes click; open and close only defer
     * to the default behaviour.
     */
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
