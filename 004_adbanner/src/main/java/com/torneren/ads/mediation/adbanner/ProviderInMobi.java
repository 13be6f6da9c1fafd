/*
 * Wraps an InMobi banner as a mediation banner provider. init reads account and placement ids from
 * the size-specific credentials, passes a GDPR consent object to InMobiSdk.init and sets SDK-wide
 * age, location and gender targeting. The init callback creates the single InMobiBanner once,
 * sizes it, attaches the listener and the auto-refresh setting, then calls loadNextAd, which
 * attaches and loads the view. bannerListener turns load, failure and click events into base-class
 * calls.
 */
package com.torneren.ads.mediation.adbanner;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.listeners.BannerAdEventListener;
import com.inmobi.sdk.InMobiSdk;
import com.inmobi.sdk.SdkInitializationListener;
import com.torneren.ads.mediation.AdMediationSDK;
import com.torneren.ads.mediation.AdNetworkConfig;
import com.torneren.ads.mediation.MediationContext;
import com.torneren.ads.mediation.common.GDPRUserConsent;
import com.torneren.ads.mediation.common.ProviderUpdateAction;
import com.torneren.ads.mediation.common.TargetingParam;
import com.torneren.ads.mediation.common.Utilities;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class ProviderInMobi extends BannerProviderBase {

    public static final String KEY_ACCOUNT_ID = "ACCOUNT_ID";
    public static final String KEY_PLACEMENT_ID = "PLACEMENT_ID";

    private InMobiBanner adView;

    static boolean isProviderInstalled() {
        try {
            Class.forName("com.inmobi.ads.InMobiBanner");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    ProviderInMobi(MediationContext mediationContext, AdNetworkConfig adNetworkConfig,
                   Listener listener,
                   BannerInfoProvider bannerInfoProvider) {
        super(mediationContext, adNetworkConfig, listener, bannerInfoProvider);
    }

    /**
     * Overrides the minimum Android API level reported for this provider to 15.
     */
    @Override
    public int getMinAndroidApiVer() {
        return 15;
    }


    @Override
    public Set<AdSize> getSupportedSizes() {
        Set<AdSize> set = new HashSet<>();
        set.add(AdSize.BANNER_320x50);
        set.add(AdSize.BANNER_300x250);
        set.add(AdSize.BANNER_728x90);
        return set;
    }

    @Override
    void init(Context context, @Nullable String zone) {

        if (AdMediationSDK.isLoggingEnabled()) {
            InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG);
        }
        Map<String, String> credentials = getCredentialsBySizeForView();

        final MediationContext mediationContext = getMediationContext();

        // The consent object carries gdpr_consent_available as a boolean (true only for CONSENT)
        // and gdpr as the string "1" or "0" from isGDPRApplicable; a JSONException is only
        // printed, keeping whatever keys were already set.
        JSONObject consent = new JSONObject(); // Used for GDPR
        try {
            consent.put("gdpr_consent_available", mediationContext.getGdprUserConsent() == GDPRUserConsent.CONSENT);
            consent.put("gdpr", mediationContext.isGDPRApplicable() ? "1" : "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String accountId = credentials.get(KEY_ACCOUNT_ID);
        String placementId = credentials.get(KEY_PLACEMENT_ID);
        // Both ids are required; if either is missing the load fails before SDK init and no banner
        // is ever created.
        if (accountId == null || placementId == null) {
            failLoad("accountId or placementId is null");
            return;
        }

        // The callback runs whether or not error is null; it builds the banner only while adView
        // is null, so repeated inits reuse the first view, and then always loads.
        InMobiSdk.init(context, accountId, consent, new SdkInitializationListener() {
            @Override
            public void onInitializationComplete(@Nullable Error error) {
                if (adView == null) {
                    // The placement id must be numeric; Long.parseLong throws
                    // NumberFormatException otherwise.
                    adView = new InMobiBanner(context, Long.parseLong(placementId));
                    String keywords = mediationContext.getTargetingParam("keywords");
                    if (keywords != null) {
                        adView.setKeywords(keywords);
                    }

                    RelativeLayout.LayoutParams layoutParams = newLayoutParams();
                    adView.setLayoutParams(layoutParams);
                    adView.setListener(bannerListener);
                    adView.setEnableAutoRefresh(autoRefresh);
                }
                loadNextAd();
            }
        });

        // Targeting goes to the SDK through its static setters right after init is requested, not
        // to this banner; age must parse as an int.
        String age = mediationContext.getTargetingParam("age");
        if (age != null) {
            InMobiSdk.setAge(Integer.parseInt(age));
        }
        String latitude = mediationContext.getTargetingParam("latitude");
        String longitude = mediationContext.getTargetingParam("longitude");
        if (latitude != null && longitude != null) {
            InMobiSdk.setLocation(TargetingParam.getLocation(latitude, longitude));
        }
        String gender = mediationContext.getTargetingParam("gender");
        if (gender != null) {
            // Any gender value other than exactly "male" is mapped to FEMALE.
            if (gender.equals("male")) {
                InMobiSdk.setGender(InMobiSdk.Gender.MALE);
            } else {
                InMobiSdk.setGender(InMobiSdk.Gender.FEMALE);
            }
        }
    }

    /**
     * Size in dp defaults to 320x50; BANNER_300x250 gives 300x250, otherwise tablets get 468x60.
     * Values are converted to pixels with rounding, e.g. 320x50 at density 1.5 becomes
     * (int)(480.5) = 480 by (int)(75.5) = 75. Without a context the raw 320x50 is used as pixels.
     */
    private RelativeLayout.LayoutParams newLayoutParams() {
        int width = 320;
        int height = 50;
        Context context = getContext();
        if (context != null) {
            boolean isTablet = Utilities.isTablet(context);
            if (getBannerInfoProvider().getSize() == AdSize.BANNER_300x250) {
                width = 300;
                height = 250;
            } else if (isTablet) {
                width = 468;
                height = 60;
            }

            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            width = (int) (width * metrics.density + 0.5f);
            height = (int) (height * metrics.density + 0.5f);
        }
        return new RelativeLayout.LayoutParams(width, height);
    }

    @Override
    public void loadNextAd() {
        if (adView == null) {
            return;
        }
        // The view is added with the layout params set in the init callback before each load;
        // adToView repeats the same addView call.
        addView(adView, adView.getLayoutParams());
        adView.load();
    }

    /**
     * Only DESTROY is forwarded to the InMobi view.
     */
    @Override
    public void updateProviderSDK(ProviderUpdateAction action, Activity activity) {
        if (action == ProviderUpdateAction.DESTROY && adView != null) {
            adView.destroy();
        }
    }

    @Override
    public void setAutoRefresh(boolean autoRefresh) {
        // The base class keeps the value and a live banner is updated at once; a banner created
        // later takes the value in the init callback.
        super.setAutoRefresh(autoRefresh);
        if (adView != null) {
            adView.setEnableAutoRefresh(autoRefresh);
        }
    }

    @Override
    void adToView() {
        if (adView == null) {
            return;
        }
        addView(adView, adView.getLayoutParams());
    }

    /**
     * Only load success, load failure and click reach the base class; display, dismiss,
     * leave-application, reward and payload events are ignored.
     */
    private BannerAdEventListener bannerListener = new BannerAdEventListener() {
        @Override
        public void onAdLoadSucceeded(InMobiBanner inMobiBanner) {
            loadSuccess();
        }

        @Override
        public void onAdDisplayed(InMobiBanner inMobiBanner) {

        }

        @Override
        public void onAdDismissed(InMobiBanner inMobiBanner) {


        }

        @Override
        public void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus errorCode) {
            // The failure message is the request status text from InMobi.
            failLoad(errorCode.getMessage());
        }

        @Override
        public void onAdClicked(InMobiBanner inMobiBanner, Map<Object, Object> params) {
            click();
        }

        @Override
        public void onUserLeftApplication(InMobiBanner inMobiBanner) {


        }

        @Override
        public void onRewardsUnlocked(InMobiBanner inMobiBanner, Map<Object, Object> map) {

        }

        @Override
        public void onRequestPayloadCreated(byte[] bytes) {

        }

        @Override
        public void onRequestPayloadCreationFailed(InMobiAdRequestStatus inMobiAdRequestStatus) {

        }
    };
}
