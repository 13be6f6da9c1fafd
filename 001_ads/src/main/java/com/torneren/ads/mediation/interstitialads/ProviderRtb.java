/*
 * Loads an RTB full-screen ad, choosing a rewarded, video or interstitial class by ad type. When a
 * GAM ad unit id is configured, it then requests a Google Ad Manager interstitial with the RTB
 * prebid targeting. init starts the RTB load and keeps the activity for GAM, onAdLoadSuccess
 * triggers loadNextGamAd, and success or failure is reported once the GAM step settles. showAd
 * shows the GAM ad while showGAMAd is set and the RTB ad otherwise; both GAM steps need the
 * activity held in mActivity.
 */
package com.torneren.ads.mediation.interstitialads;

import android.app.Activity;
import android.location.Location;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.torneren.ads.base.SdkPlugin;
import com.torneren.ads.mediation.AdMediationSDK;
import com.torneren.ads.mediation.AdNetworkConfig;
import com.torneren.ads.mediation.MediationContext;
import com.torneren.ads.mediation.common.GDPRUserConsent;
import com.torneren.ads.mediation.common.ProviderUpdateAction;
import com.torneren.ads.mediation.common.TargetingParam;
import com.torneren.ads.rtb.Ad;
import com.torneren.ads.rtb.InterstitialAd;
import com.torneren.ads.rtb.InterstitialAdEventListener;
import com.torneren.ads.rtb.RewardedVideoAd;
import com.torneren.ads.rtb.VideoAd;

import java.lang.ref.WeakReference;
import java.util.Map;

public class ProviderRtb extends InterstitialProviderBase implements InterstitialAdEventListener {

    /**
     * Returns true without any class lookup.
     */
    protected static boolean isProviderInstalled() {
        return true;
    }

    public static final String KEY_GAM_AD_UNIT_ID = "GAM_AdUnitId";


    /**
     * Weak reference, so the provider does not keep the activity alive; it starts empty and is
     * filled by initGAM.
     */
    private WeakReference<Activity> mActivity = new WeakReference<>(null);
    InterstitialAd rtbInterstitialAd;
    private AdManagerInterstitialAd gamInterstitialAd;
    private int rtbProviderId = 0;
    private boolean showGAMAd = false;
    private boolean rtbLoaded = false;
    private boolean gamLoaded = false;

    protected ProviderRtb(String adType,
                          Map<String, AdNetworkConfig> adNetworkConfigMap,
                          MediationContext mediationContext, InterstitialProvider.Listener listener) {
        super(adType, adNetworkConfigMap, mediationContext, listener);
    }

    private boolean canShowGam() {
        return getAdNetworkConfig().getCredentials().get(KEY_GAM_AD_UNIT_ID) != null;
    }

    /**
     * The RTB load starts first; GAM is requested only later, from the RTB success callback, using
     * the activity initGAM stores.
     */
    @Override
    protected void init(Activity activity, String zone) {
        initRtb(activity, zone);
        initGAM(activity, zone);
    }


    /**
     * The ad type picks the class: "reward" gives RewardedVideoAd, "video" gives VideoAd, and any
     * other value gives InterstitialAd with the type passed on. The zone is resolved through the
     * network config before loading.
     */
    private void initRtb(Activity activity, String zone) {
        SdkPlugin sdkPlugin = SdkPlugin.fromName(AdMediationSDK.pluginName());
        if (getAdType().equals("reward")) {
            rtbInterstitialAd = new RewardedVideoAd(activity, getMediationContext().getSdkKey(),
                    getAdNetworkConfig().getOptions(), sdkPlugin);
        } else if (getAdType().equals("video")) {
            rtbInterstitialAd = new VideoAd(activity, getMediationContext().getSdkKey(),
                    getAdNetworkConfig().getOptions(), sdkPlugin);
        } else {
            rtbInterstitialAd = new InterstitialAd(activity, getMediationContext().getSdkKey(),
                    getAdNetworkConfig().getOptions(), sdkPlugin, getAdType());
        }
        MediationContext mediationContext = getMediationContext();

        // set location
        String latitude = mediationContext.getTargetingParam("latitude");
        String longitude = mediationContext.getTargetingParam("longitude");
        Location location = TargetingParam.getLocation(latitude, longitude);
        if (location != null) {
            rtbInterstitialAd.setLocation(location);
        }

        // set gdpr consent
        if (mediationContext.isGDPRApplicable()) {
            rtbInterstitialAd.setGdprConsent(mediationContext.getGdprUserConsent() == GDPRUserConsent.CONSENT);
        }

        rtbInterstitialAd.setInterstitialAdEventListener(this);
        rtbInterstitialAd.load(getAdNetworkConfig().getZone(zone));
    }

    /**
     * MobileAds is initialized and muted again only when the stored activity is gone, differs from
     * the given one, or no GAM ad is held; the same activity with a held GAM ad skips this.
     */
    private void initGAM(Activity activity, String zone) {
        Activity storedActivity = mActivity.get();
        if (storedActivity == null || !storedActivity.equals(activity) || gamInterstitialAd == null) {
            mActivity = new WeakReference<>(activity);
            MobileAds.initialize(activity);
            MobileAds.setAppMuted(getMediationContext().isMute());
        }
    }

    /**
     * If the activity has been collected, this returns without reporting success or failure.
     */
    private void loadNextGamAd(final Map<String, String> targeting) {
        Activity activity = mActivity.get();
        if (activity == null)
            return;
        // An unshown GAM ad is never replaced: it stays the one to show, and the load succeeds.
        if (gamInterstitialAd != null) {
            successInitRTBProvider();
            return;
        }
        AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
        // The RTB prebid targeting goes into the request's custom targeting, so the GAM line items
        // can compete with the RTB bid.
        for (String key : targeting.keySet()) {
            builder.addCustomTargeting(key, targeting.get(key));
        }
        AdManagerAdRequest adRequest = builder.build();
        // Same credentials key that canShowGam checked before this call.
        String placementId = getAdNetworkConfig().getCredentials().get(KEY_GAM_AD_UNIT_ID);
        if (placementId == null) {
            loadFail("placementId is null");
            return;
        }
        AdManagerInterstitialAd.load(activity, placementId, adRequest,
                new AdManagerInterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull AdManagerInterstitialAd interstitialAd) {
                        gamLoaded = true;
                        showGAMAd = true;
                        gamInterstitialAd = interstitialAd;
                        gamInterstitialAd.setFullScreenContentCallback(
                                new FullScreenContentCallback() {
                                    @Override
                                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                        showFailed();
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // The GAM ad is single-use, so it is cleared once shown,
                                        // which allows the next load to request a new one, and
                                        // the RTB ad is the one to show until then.
                                        gamInterstitialAd = null;
                                        showGAMAd = false;
                                        start();
                                    }

                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        close();
                                    }
                                });
                        successInitRTBProvider();
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        gamInterstitialAd = null;
                        gamLoaded = false;
                        showGAMAd = false;
                        if (rtbLoaded) {
                            successInitRTBProvider();
                        } else {
                            failureInitRTBProvider(loadAdError.toString());
                        }
                    }
                });
    }

    /**
     * Availability depends only on the base check and the RTB ad being ready; the GAM ad is not
     * consulted.
     */
    @Override
    public boolean isAvailable(String zone) {
        return super.isAvailable(zone) && rtbInterstitialAd != null && rtbInterstitialAd.isReadyToShow();
    }

    @Override
    public void showAd(String zone) {
        if (showGAMAd) {
            showGamAd(zone);
        } else {
            showRtbAd(zone);
        }
    }

    private void showRtbAd(String zone) {
        if (rtbInterstitialAd == null) {
            showFailed();
            return;
        }
        rtbInterstitialAd.show();
    }

    /**
     * Reports a show failure when the activity has been collected or the GAM ad has already been
     * cleared.
     */
    private void showGamAd(String zone) {
        Activity activity = mActivity.get();
        if (activity == null || gamInterstitialAd == null) {
            showFailed();
            return;
        } else {
            gamInterstitialAd.show(activity);
        }
    }

    /**
     * Closes the RTB ad this provider showed.
     */
    @Override
    public void dismiss() {
        if (rtbInterstitialAd != null) {
            rtbInterstitialAd.dismiss();
        }
    }

    /**
     * Only DESTROY is handled, through stop; PAUSE and RESUME do nothing here.
     */
    @Override
    public void updateProviderSDK(ProviderUpdateAction action, Activity activity) {
        switch (action) {
            case DESTROY:
                stop();
                break;
        }
    }

    /**
     * Both references are dropped without dismissing anything, so a later showAd takes either path
     * and ends in showFailed.
     */
    @Override
    public void stop() {
        rtbInterstitialAd = null;
        gamInterstitialAd = null;
    }

    @Override
    public boolean isRTB() {
        return true;
    }

    public int getRtbProviderId() {
        return rtbProviderId;
    }

    /**
     * rtbLoaded is set before the GAM request so that a GAM failure can fall back to the RTB ad.
     */
    @Override
    public void onAdLoadSuccess(int providerId, Ad.Ext ext) {
        rtbProviderId = providerId;
        rtbLoaded = true;
        if (canShowGam()) {
            loadNextGamAd(ext.getPrebid().getTargeting());
        } else {
            successInitRTBProvider();
        }
    }

    /**
     * An RTB failure ends initialization at once; no GAM request is made.
     */
    @Override
    public void onAdLoadFailure(String error) {
        rtbLoaded = false;
        failureInitRTBProvider(error);
    }

    /**
     * RTB display events are forwarded one-to-one to the base class reporting methods, the same
     * ones the GAM content callback uses.
     */
    @Override
    public void onAdShow() {
        start();
    }

    @Override
    public void onAdShowFailed() {
        showFailed();
    }

    @Override
    public void onAdClick() {
        click();
    }

    @Override
    public void onAdClose() {
        close();
    }

    @Override
    public void onAdRewardComplete() {
        rewardComplete();
    }

}
