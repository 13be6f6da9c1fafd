/*
 * Wraps the Audience Network AdView as a banner provider. Each loadNextAd builds an AdView from
 * the size-specific placement id and loads it with this class as listener, and init only triggers
 * the first load. The listener callbacks map to loadSuccess, failLoad and click on the base class,
 * and adToView attaches whichever view is current at full parent width.
 */
package com.torneren.ads.mediation.adbanner;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;
import com.torneren.ads.mediation.AdNetworkConfig;
import com.torneren.ads.mediation.MediationContext;
import com.torneren.ads.mediation.common.ProviderUpdateAction;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ProviderFacebook extends BannerProviderBase implements AdListener {

    public static final String KEY_PLACEMENT_ID = "placementId";
    private AdView adView;

    /**
     * Reports whether the Audience Network SDK is present by loading its AdView class by name.
     */
    static boolean isProviderInstalled() {
        try {
            Class.forName("com.facebook.ads.AdView");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    ProviderFacebook(MediationContext mediationContext, AdNetworkConfig adNetworkConfig,
                     Listener listener,
                     BannerInfoProvider bannerInfoProvider) {
        super(mediationContext, adNetworkConfig, listener, bannerInfoProvider);
    }

    /**
     * The zone argument is not used. The placement id is read from the size-specific credentials
     * in loadNextAd().
     */
    @Override
    void init(Context context, @Nullable String zone) {
        this.loadNextAd();
    }

    @Override
    void adToView() {
        if (adView == null) {
            return;
        }

        // Width fills the parent and height wraps the content; the banner height itself is chosen
        // by getAdSize.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        addView(adView, layoutParams);
    }

    @Override
    public void updateProviderSDK(ProviderUpdateAction action, Activity activity) {
        if (adView == null) {
            return;
        }
        switch (action) {
            case DESTROY:
                adView.destroy();
                break;
            default:
                break;
        }
    }

    @Override
    public void loadNextAd() {

        Context context = getContext();
        // With no context the load is skipped silently, without a failLoad call.
        if (context == null) {
            return;
        }

        Map<String, String> credentials = getCredentialsBySizeForView();
        String placementId = credentials.get(KEY_PLACEMENT_ID);
        // A missing placement id fails the load and leaves any existing adView untouched.
        if (placementId == null) {
            failLoad("placementId is null");
            return;
        }
        // Each load creates a new AdView and replaces the field; the previous view is destroyed.
        if (adView != null) {
            adView.destroy();
        }
        adView = new AdView(context, placementId, getAdSize());
        // The listener is passed through the load config, so onAdLoaded, onError and onAdClicked
        // below fire for this view.
        adView.loadAd(adView.buildLoadAdConfig().withAdListener(this).build());
    }

    @Override
    public Set<AdSize> getSupportedSizes() {
        Set<AdSize> set = new HashSet<>();
        set.add(AdSize.BANNER_300x250);
        set.add(AdSize.BANNER_320x50);
        set.add(AdSize.BANNER_300x50);
        set.add(AdSize.BANNER_728x90);
        return set;
    }

    /**
     * Maps the mediation size: 320x50 and 300x50 both give BANNER_HEIGHT_50, 300x250 gives
     * RECTANGLE_HEIGHT_250, 728x90 gives BANNER_HEIGHT_90, and anything else falls back to
     * BANNER_HEIGHT_50.
     */
    private com.facebook.ads.AdSize getAdSize() {
        if (getBannerInfoProvider().getSize() == AdSize.BANNER_320x50) {
            return com.facebook.ads.AdSize.BANNER_HEIGHT_50;
        } else if (getBannerInfoProvider().getSize() == AdSize.BANNER_300x50) {
            return com.facebook.ads.AdSize.BANNER_HEIGHT_50;
        } else if (getBannerInfoProvider().getSize() == AdSize.BANNER_300x250) {
            return com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250;
        } else if (getBannerInfoProvider().getSize() == AdSize.BANNER_728x90) {
            return com.facebook.ads.AdSize.BANNER_HEIGHT_90;
        }
        return com.facebook.ads.AdSize.BANNER_HEIGHT_50;
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        // The failed view is destroyed and cleared, so adToView attaches nothing and
        // updateProviderSDK returns early until the next load creates a view.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        failLoad(adError.getErrorMessage());
    }

    @Override
    public void onAdLoaded(Ad ad) {
        loadSuccess();

    }

    @Override
    public void onAdClicked(Ad ad) {
        click();

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }
}
