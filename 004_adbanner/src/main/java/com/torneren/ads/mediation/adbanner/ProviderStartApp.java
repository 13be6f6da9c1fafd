/*
 * Wraps StartApp SDK banners as a provider. init checks the size-specific developerId and appId,
 * records GDPR consent when GDPR applies, starts the SDK with the context used as an Activity,
 * switches off splash and automatic interstitial ads, and then loads. Each loadNextAd builds a new
 * Banner or Mrec with fresh targeting preferences and adds it to the container immediately, and
 * adView holds the most recent one. updateProviderSDK shows or hides that view on RESUME and
 * PAUSE. Results reach loadSuccess, failLoad and click through the BannerListener callbacks.
 */
package com.torneren.ads.mediation.adbanner;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.startapp.sdk.ads.banner.Banner;
import com.startapp.sdk.ads.banner.BannerListener;
import com.startapp.sdk.ads.banner.Mrec;
import com.startapp.sdk.ads.banner.bannerstandard.BannerStandard;
import com.startapp.sdk.adsbase.SDKAdPreferences;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;
import com.startapp.sdk.adsbase.model.AdPreferences;
import com.torneren.ads.mediation.AdNetworkConfig;
import com.torneren.ads.mediation.MediationContext;
import com.torneren.ads.mediation.common.GDPRUserConsent;
import com.torneren.ads.mediation.common.ProviderUpdateAction;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class ProviderStartApp extends BannerProviderBase implements BannerListener {

    //region vars
    public static final String KEY_APP_ID = "appId";
    public static final String KEY_DEVELOPER_ID = "developerId";

    //objects
    private BannerStandard adView;
    //endregion

    //region init
    ProviderStartApp(MediationContext mediationContext,
                     AdNetworkConfig adNetworkConfig,
                     Listener listener,
                     BannerInfoProvider bannerInfoProvider) {
        super(mediationContext, adNetworkConfig, listener, bannerInfoProvider);
    }

    static boolean isProviderInstalled() {
        try {
            Class.forName("com.startapp.sdk.ads.banner.Banner");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
    //endregion

    //region override
    @Override
    void init(Context context, @Nullable String zone) {
        Map<String, String> credentials = getCredentialsBySizeForView();
        String developerId = credentials.get(KEY_DEVELOPER_ID);
        String appId = credentials.get(KEY_APP_ID);
        // Both ids are required. Without them the SDK is not started and nothing is loaded.
        if (developerId == null || appId == null) {
            failLoad("developerId or appId is null");
            return;
        }

        //region gdpr
        MediationContext mediationContext = getMediationContext();
        // The same consent value is recorded under four keys, each stamped with the current time.
        // Any answer other than CONSENT counts as refused.
        if (mediationContext.isGDPRApplicable()) {
            GDPRUserConsent gdprUserConsent = mediationContext.getGdprUserConsent();
            boolean consent = gdprUserConsent == GDPRUserConsent.CONSENT;
            StartAppSDK.setUserConsent(context, "ACCESS_FINE_LOCATION", System.currentTimeMillis(), consent);
            StartAppSDK.setUserConsent(context, "ACCESS_COARSE_LOCATION", System.currentTimeMillis(), consent);
            StartAppSDK.setUserConsent(context, "EULA", System.currentTimeMillis(), consent);
            StartAppSDK.setUserConsent(context, "pas", System.currentTimeMillis(), consent);
        }
        //endregion

        StartAppSDK.init((Activity) context, developerId, appId, false);
        // Splash and automatic interstitial ads are switched off before the first banner is
        // requested.
        StartAppAd.disableSplash();
        StartAppAd.disableAutoInterstitial();
        loadNextAd();
    }

    @Override
    public void loadNextAd() {
        // a previous banner whose container is no longer attached cannot be reloaded
        if (adView != null) {
            // Only a view that has a parent is checked. If that parent is detached, the load ends
            // with an empty failure reason and no new view is built.
            if (adView.getParent() != null) {
                View parent = (View) adView.getParent();
                if (!ViewCompat.isAttachedToWindow(parent)) {
                    failLoad("");
                    return;
                }
            }
        }
        MediationContext mediationContext = getMediationContext();
        Context context = getContext();
        // Without a context no view can be created, so the request is dropped without reporting a
        // failure.
        if (context == null) {
            return;
        }

        String ageStr = mediationContext.getTargetingParam("age");
        String keywords = mediationContext.getTargetingParam("keywords");
        String gender = mediationContext.getTargetingParam("gender");
        String latitude = mediationContext.getTargetingParam("latitude");
        String longitude = mediationContext.getTargetingParam("longitude");

        // Preferences are rebuilt on each load from the current targeting values. Latitude and
        // longitude must parse as doubles, while age is passed as the raw string.
        AdPreferences adPreferences = new AdPreferences();
        if (latitude != null) {
            adPreferences.setLatitude(Double.parseDouble(latitude));
        }
        if (longitude != null) {
            adPreferences.setLongitude(Double.parseDouble(longitude));
        }
        if (ageStr != null) {
            adPreferences.setAge(ageStr);
        }
        if (keywords != null) {
            adPreferences.setKeywords(keywords);
        }
        if (gender != null && gender.equals("male")) {
            adPreferences.setGender(SDKAdPreferences.Gender.MALE);
        } else if (gender != null && gender.equals("female")) {
            adPreferences.setGender(SDKAdPreferences.Gender.FEMALE);
        }

        // Only 300x250 uses the Mrec view. Every other size, including 728x90, uses the standard
        // Banner.
        if (getBannerInfoProvider().getSize() == AdSize.BANNER_300x250) {
            adView = new Mrec(context, adPreferences, this);
        } else {
            adView = new Banner(context, adPreferences, this);
        }

        // The new view takes the container's exact pixel size and is centred, unlike adToView,
        // which uses full width and wrapped height.
        int containerWidthPx = getBannerInfoProvider().getContainerWidthPx();
        int containerHeightPx = getBannerInfoProvider().getContainerHeightPx();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(containerWidthPx, containerHeightPx);
        layoutParams.gravity = Gravity.CENTER;
        addView(adView, layoutParams);
    }

    @Override
    public Set<AdSize> getSupportedSizes() {
        Set<AdSize> bannerSizes = new HashSet<>();
        bannerSizes.add(AdSize.BANNER_320x50);
        bannerSizes.add(AdSize.BANNER_300x250);
        bannerSizes.add(AdSize.BANNER_300x50);
        bannerSizes.add(AdSize.BANNER_728x90);
        return bannerSizes;
    }

    @Override
    public void updateProviderSDK(ProviderUpdateAction action, Activity activity) {
        if (adView == null) {
            return;
        }
        // RESUME shows the current view and PAUSE hides it. DESTROY and any other action are
        // ignored.
        switch (action) {
            case RESUME:
                adView.showBanner();
                break;
            case PAUSE:
                adView.hideBanner();
                break;
        }
    }

    @Override
    void adToView() {
        if (adView == null) {
            return;
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // Adds the current view at full width with wrapped height, and does nothing before the
        // first load.
        addView(adView, layoutParams);
    }

    //endregion

    //region BannerListener
    @Override
    public void onClick(View view) {
        click();
    }

    @Override
    public void onFailedToReceiveAd(View view) {
        // The callback gives no reason, so the failure is reported with an empty string.
        failLoad("");
    }

    @Override
    public void onImpression(View view) {
    }

    @Override
    public void onReceiveAd(View view) {
        loadSuccess();
    }
    //endregion
}
