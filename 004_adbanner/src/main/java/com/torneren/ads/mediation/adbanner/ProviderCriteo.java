/*
 * Wraps the Criteo SDK as a banner provider for the mediation layer. init reads the ad unit and
 * publisher id from the size-specific credentials, registers the banner unit (plus an interstitial
 * unit when one is configured for the same network) with the SDK, builds one CriteoBannerView and
 * starts the first load. The view's listener callbacks on this class become loadSuccess, failLoad
 * and click on the base class.
 */
package com.torneren.ads.mediation.adbanner;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.criteo.publisher.Criteo;
import com.criteo.publisher.CriteoBannerAdListener;
import com.criteo.publisher.CriteoBannerView;
import com.criteo.publisher.CriteoErrorCode;
import com.criteo.publisher.model.AdUnit;
import com.criteo.publisher.model.BannerAdUnit;
import com.criteo.publisher.model.InterstitialAdUnit;
import com.torneren.ads.mediation.AdNetworkConfig;
import com.torneren.ads.mediation.MediationContext;
import com.torneren.ads.mediation.common.ProviderUpdateAction;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProviderCriteo extends BannerProviderBase implements CriteoBannerAdListener {
    public static final String KEY_AD_UNIT = "adUnit";
    public static final String KEY_PUBLISHER_ID = "publisherId";

    private CriteoBannerView bannerView;
    private BannerAdUnit bannerAdUnit;

    /**
     * Detects the Criteo SDK by loading its banner view class by name; a missing class yields
     * false rather than an error.
     */
    static boolean isProviderInstalled() {
        try {
            Class.forName("com.criteo.publisher.CriteoBannerView");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    ProviderCriteo(MediationContext mediationContext, AdNetworkConfig adNetworkConfig, Listener listener, BannerInfoProvider bannerInfoProvider) {
        super(mediationContext, adNetworkConfig, listener, bannerInfoProvider);
    }

    @Override
    void init(Context context, @Nullable String zone) {
        MediationContext mediationContext = getMediationContext();
        // Fetches this network's configs for every ad type by network name; only the
        // "interstitial" entry is used below, to register that unit in the same SDK init.
        Map<String, AdNetworkConfig> adNetworkConfigs = mediationContext.getAdNetworkConfigForAllTypes(getAdNetworkConfig().getName());

        // Prepare list of supported ad units from mediation configuration
        // (the banner unit plus the interstitial unit, if configured)

        List<AdUnit> adUnitList = new ArrayList<>();

        Map<String, String> credentials = getCredentialsBySizeForView();
        String adUnitId = credentials.get(KEY_AD_UNIT);
        // Without an ad unit, init returns before the SDK and view are set up, so bannerView stays
        // null and later loadNextAd calls report failure with an empty message.
        if (adUnitId == null) {
            failLoad("adUnit is null");
            return;
        }

        this.bannerAdUnit = new BannerAdUnit(adUnitId, getAdSize());
        adUnitList.add(bannerAdUnit);

        AdNetworkConfig interstitialAdNetworkConfig = adNetworkConfigs.get("interstitial");
        if (interstitialAdNetworkConfig != null) {
            adUnitId = interstitialAdNetworkConfig.getCredentials().get(KEY_AD_UNIT);
            if (adUnitId != null) {
                adUnitList.add(new InterstitialAdUnit(adUnitId));
            }
        }

        String publisherId = credentials.get(KEY_PUBLISHER_ID);
        // The publisher id is checked only after the units are collected; a missing id also stops
        // before SDK init and leaves bannerView null.
        if (publisherId == null) {
            failLoad("publisherId is null");
            return;
        }

        // The builder takes an Application, hence the cast of the application context; any
        // Throwable thrown here is swallowed, so the banner view is still created and loaded if
        // SDK init fails.
        try {
            // Initialize the Criteo SDK with all collected ad units
            new Criteo.Builder((Application) context.getApplicationContext(),
                            publisherId)
                    .adUnits(adUnitList)
                    .init();
        } catch (Throwable ignored) {
        }

        // The view is bound to the banner unit registered above and reports to this class, so the
        // callbacks at the end drive the base class state.
        bannerView = new CriteoBannerView(context, bannerAdUnit);
        bannerView.setCriteoBannerAdListener(this);

        loadNextAd();
    }

    /**
     * Maps the mediation size to a Criteo size: BANNER_300x250 becomes 300x250, while
     * BANNER_320x50 and any other size become 320x50.
     */
    private com.criteo.publisher.model.AdSize getAdSize() {
        AdSize adSize = getBannerInfoProvider().getSize();
        com.criteo.publisher.model.AdSize adSizeResult = null;

        if (adSize == AdSize.BANNER_320x50) {
            adSizeResult = new com.criteo.publisher.model.AdSize(320, 50);
        } else if (adSize == AdSize.BANNER_300x250) {
            adSizeResult = new com.criteo.publisher.model.AdSize(300, 250);
        } else {
            adSizeResult = new com.criteo.publisher.model.AdSize(320, 50);
        }

        return adSizeResult;
    }

    @Override
    void adToView() {
        if (bannerView == null) {
            return;
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(bannerView, layoutParams);
    }

    @Override
    public void updateProviderSDK(ProviderUpdateAction action, Activity activity) {
        if (bannerView == null) {
            return;
        }
        // Only DESTROY is acted on, and bannerView keeps its reference afterwards; other actions
        // are ignored.
        switch (action) {
            case DESTROY:
                bannerView.destroy();
                break;
            default:
                break;
        }

    }

    @Override
    public void loadNextAd() {
        if (bannerView == null) {
            failLoad("");
            return;
        }
        bannerView.loadAd();
    }

    @Override
    public Set<AdSize> getSupportedSizes() {
        Set<AdSize> set = new HashSet<>();
        set.add(AdSize.BANNER_320x50);
        set.add(AdSize.BANNER_300x250);
        return set;
    }

    @Override
    public void onAdFailedToReceive(CriteoErrorCode criteoErrorCode) {
        // The Criteo error code's text becomes the failure message passed to the base class.
        failLoad(criteoErrorCode.toString());
    }

    @Override
    public void onAdLeftApplication() {

    }

    @Override
    public void onAdClicked() {
        click();
    }

    @Override
    public void onAdReceived(@NonNull CriteoBannerView criteoBannerView) {
        loadSuccess();
    }
}
