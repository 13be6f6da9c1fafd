/*
 * Wraps Smaato's BannerView as a banner provider. The first init builds the view from the
 * size-specific publisherId and spaceId, the Smaato dimension chosen by getSize, and optional age,
 * location, gender, interests and keywords targeting. It then registers this object for ad results
 * and banner state and applies the auto-refresh flag. Whether init goes on to request an ad
 * depends on the base-class fields initializationState and autoRefresh. Received ads become
 * loadSuccess or failLoad according to their status, and opening the landing page counts as a
 * click. Every method skips its work while adView is null.
 */
package com.torneren.ads.mediation.adbanner;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.smaato.soma.AdDimension;
import com.smaato.soma.AdDownloaderInterface;
import com.smaato.soma.AdListenerInterface;
import com.smaato.soma.BannerStateListener;
import com.smaato.soma.BannerView;
import com.smaato.soma.BaseView;
import com.smaato.soma.ReceivedBannerInterface;
import com.smaato.soma.internal.requests.settings.UserSettings;
import com.torneren.ads.mediation.AdNetworkConfig;
import com.torneren.ads.mediation.MediationContext;
import com.torneren.ads.mediation.common.ProviderUpdateAction;
import com.torneren.ads.mediation.interstitialads.InitializationState;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class ProviderSmaato extends BannerProviderBase implements BannerStateListener, AdListenerInterface {

    //region vars
    //constants
    private boolean demoMode = false;
    public static final String KEY_PUBLISHER_ID = "publisherId";
    public static final String KEY_SPACE_ID = "spaceId";

    //objects
    private BannerView adView;
    //endregion

    //region init
    static boolean isProviderInstalled() {
        // Detects the SDK by loading its BannerView class by name, giving false when the library
        // is absent.
        try {
            Class.forName("com.smaato.soma.BannerView");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    @Override
    void init(Context context, @Nullable String zone) {
        if (adView == null) {
            Map<String, String> credentials = getCredentialsBySizeForView();
            String publisherId = credentials.get(KEY_PUBLISHER_ID);
            String spaceId = credentials.get(KEY_SPACE_ID);
            // Both ids are required. If either is missing, no view is built, so a later init tries
            // again.
            if (publisherId == null || spaceId == null) {
                failLoad("publisherId or spaceId is null");
                return;
            }
            adView = new BannerView(context);
            adView.getAdSettings().setAdDimension(getSize());
            // Outside demo mode, both ids must be decimal integer strings, because parseInt throws
            // otherwise.
            adView.getAdSettings().setPublisherId(demoMode ? 0 : Integer.parseInt(publisherId));
            adView.getAdSettings().setAdspaceId(demoMode ? 0 : Integer.parseInt(spaceId));

            //region targeting
            MediationContext mediationContext = getMediationContext();
            String ageStr = mediationContext.getTargetingParam("age");
            String interests = mediationContext.getTargetingParam("interests");
            String keywords = mediationContext.getTargetingParam("keywords");
            String gender = mediationContext.getTargetingParam("gender");
            String latitude = mediationContext.getTargetingParam("latitude");
            String longitude = mediationContext.getTargetingParam("longitude");
            // Each targeting value is optional and is applied only when present. Age must parse as
            // an integer, and latitude and longitude must parse as doubles.
            if (ageStr != null) {
                adView.getUserSettings().setAge(Integer.parseInt(ageStr));
            }
            if (latitude != null) {
                adView.getUserSettings().setLatitude(Double.parseDouble(latitude));
            }
            if (longitude != null) {
                adView.getUserSettings().setLongitude(Double.parseDouble(longitude));
            }
            // Only the exact lowercase strings "male" and "female" set a gender. Any other value
            // leaves it unset.
            if (gender != null && gender.equals("male")) {
                adView.getUserSettings().setUserGender(UserSettings.Gender.MALE);
            } else if (gender != null && gender.equals("female")) {
                adView.getUserSettings().setUserGender(UserSettings.Gender.FEMALE);
            }
            // The interests value is passed to the SDK as the search query.
            if (interests != null) {
                adView.getUserSettings().setSearchQuery(interests);
            }
            if (keywords != null) {
                adView.getUserSettings().setKeywordList(keywords);
            }
            //endregion

            adView.addAdListener(this);
            adView.setBannerStateListener(this);
            // Auto-reload copies the base flag at build time, and setAutoRefresh keeps it in sync
            // afterwards.
            adView.setAutoReloadEnabled(autoRefresh);
        }
        // A load is requested when initialization has not started or auto-refresh is off. For
        // example, with autoRefresh true and a state past NOT_STARTED, no load is requested here.
        if (initializationState == InitializationState.NOT_STARTED || !autoRefresh) {
            loadNextAd();
        }
    }

    ProviderSmaato(MediationContext mediationContext,
                   AdNetworkConfig adNetworkConfig,
                   Listener listener,
                   BannerInfoProvider bannerInfoProvider) {
        super(mediationContext, adNetworkConfig, listener, bannerInfoProvider);
    }
    //endregion

    //region override
    @Override
    public Set<AdSize> getSupportedSizes() {
        // A new set is built each call.
        Set<AdSize> bannerSizes = new HashSet<>();
        bannerSizes.add(AdSize.BANNER_300x250);
        bannerSizes.add(AdSize.BANNER_320x50);
        bannerSizes.add(AdSize.BANNER_300x50);
        bannerSizes.add(AdSize.BANNER_728x90);
        return bannerSizes;
    }

    public AdDimension getSize() {
        // 300x250 maps to MEDIUMRECTANGLE, 728x90 to LEADERBOARD, 300x50 to XLARGE and 320x50 to
        // XXLARGE. Any other size also gets XXLARGE.
        switch (getBannerInfoProvider().getSize()) {
            case BANNER_300x250:
                return AdDimension.MEDIUMRECTANGLE;
            case BANNER_728x90:
                return AdDimension.LEADERBOARD;
            case BANNER_300x50:
                return AdDimension.XLARGE;
            case BANNER_320x50:
                return AdDimension.XXLARGE;
            default:
                return AdDimension.XXLARGE;
        }
    }

    @Override
    public void loadNextAd() {
        if (adView == null) {
            return;
        }
        // The request is asynchronous, and its result arrives in onReceiveAd.
        adView.asyncLoadNewBanner();
    }

    @Override
    public void updateProviderSDK(ProviderUpdateAction action, Activity activity) {
        // Only DESTROY acts. Other actions leave the view untouched.
        if (adView == null) {
            return;
        }
        switch (action) {
            case DESTROY:
                destroy();
                break;
        }
    }

    /**
     * Auto-reload is switched off before the view is destroyed. The field is then cleared, so the
     * next init builds a new view.
     */
    private void destroy() {
        if (adView != null) {
            adView.setAutoReloadEnabled(false);
            adView.destroy();
            adView = null;
        }
    }

    @Override
    public void setAutoRefresh(boolean autoRefresh) {
        // The base flag is updated first, then the live view if one exists, so init and a later
        // rebuild see the same value.
        super.setAutoRefresh(autoRefresh);
        if (adView != null) {
            adView.setAutoReloadEnabled(autoRefresh);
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


        // The view is added at full width with its height wrapped.
        addView(adView, layoutParams);
    }
    //endregion

    //region AdListenerInterface, BannerStateListener
    @Override
    public void onReceiveAd(AdDownloaderInterface adDownloaderInterface, ReceivedBannerInterface receivedBannerInterface) {
        // Statuses other than ERROR and SUCCESS are ignored, so neither callback fires for them.
        switch (receivedBannerInterface.getStatus()) {
            case ERROR:
                failLoad(receivedBannerInterface.getErrorMessage());
                break;
            case SUCCESS:
                loadSuccess();
                break;
        }
    }

    @Override
    public void onWillOpenLandingPage(BaseView baseView) {
        // Opening the landing page is reported as a click. Closing it reports nothing.
        click();
    }

    @Override
    public void onWillCloseLandingPage(BaseView baseView) {

    }

    //endregion
}
