/*
 * Wraps the MoPub SDK as a banner provider. init starts the shared SDK through
 * MoPubSingleSdkInitializationListener when it is not yet running, and calls
 * onInitializationFinished directly when it already is. onInitializationFinished builds one
 * MoPubView from the size-specific credentials, the chosen banner size and an optional "keywords"
 * targeting value, then requests an ad. The view's callbacks feed loadSuccess, failLoad and click,
 * and adToView places the view in the container. The moPubView field is the shared state: methods
 * that use it return early while it is null, and DESTROY releases it and clears it.
 */
package com.torneren.ads.mediation.adbanner;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.torneren.ads.mediation.AdNetworkConfig;
import com.torneren.ads.mediation.MediationContext;
import com.torneren.ads.mediation.common.ProviderUpdateAction;
import com.torneren.ads.mediation.mopub.MoPubSingleSdkInitializationListener;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ProviderMoPub extends BannerProviderBase implements MoPubView.BannerAdListener, SdkInitializationListener {

    public static final String KEY_AD_UNIT_ID = "ADUNIT_ID";

    //objects
    private MoPubView moPubView;

    //region init
    ProviderMoPub(MediationContext mediationContext,
                  AdNetworkConfig adNetworkConfig,
                  Listener listener,
                  BannerInfoProvider bannerInfoProvider) {
        super(mediationContext, adNetworkConfig, listener, bannerInfoProvider);
    }

    /**
     * Detects the SDK by loading one of its classes by name, so a missing library gives false
     * instead of a crash.
     */
    static boolean isProviderInstalled() {
        try {
            Class.forName("com.mopub.common.MoPub");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
    //endregion

    //region override
    @Override
    public Set<AdSize> getSupportedSizes() {
        // A new set is built on every call, so a caller can change it without affecting later
        // calls.
        Set<AdSize> bannerSizes = new HashSet<>();
        bannerSizes.add(AdSize.BANNER_320x50);
        bannerSizes.add(AdSize.BANNER_300x250);
        bannerSizes.add(AdSize.BANNER_300x50);
        bannerSizes.add(AdSize.BANNER_728x90);
        return bannerSizes;
    }

    @Override
    void init(Context context, @Nullable String zone) {
        // The SDK is started at most once per process. The ad unit read from the general
        // credentials only configures the SDK, while the view later reads its own unit from
        // getCredentialsBySizeForView.
        if (!MoPub.isSdkInitialized()) {
            String adUnitId = getAdNetworkConfig().getCredentials().get(KEY_AD_UNIT_ID);
            if (adUnitId == null) {
                failLoad("adUnitId is null");
                return;
            }
            SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(adUnitId)
                    .build();
            // The SDK gets the singleton listener rather than this object, and this provider is
            // added to the singleton before initialization starts, so it is registered before
            // completion can be reported.
            MoPubSingleSdkInitializationListener instance = MoPubSingleSdkInitializationListener.getInstance();
            instance.addListener(this);
            MoPub.initializeSdk(context, sdkConfiguration, instance);
        } else {
            onInitializationFinished();
        }
    }

    @Override
    public void setAutoRefresh(boolean autoRefresh) {
        // The base class keeps the flag, and onInitializationFinished reads it when it builds the
        // view. A view that already exists is updated as well, so the change applies without
        // rebuilding it.
        super.setAutoRefresh(autoRefresh);
        if (this.moPubView != null) {
            this.moPubView.setAutorefreshEnabled(autoRefresh);
        }
    }

    @Override
    void adToView() {
        // Nothing is added before onInitializationFinished has built the view, or after DESTROY
        // has cleared it.
        if (moPubView == null) {
            return;
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);


        addView(moPubView, layoutParams);
    }

    @Override
    public void updateProviderSDK(ProviderUpdateAction action, Activity activity) {
        // Only DESTROY is acted on. Clearing the field lets a later onInitializationFinished build
        // a fresh view.
        if (moPubView == null) {
            return;
        }
        switch (action) {
            case DESTROY:
                moPubView.destroy();
                moPubView = null;
                break;
        }
    }

    //endregion

    //region ad
    @Override
    public void loadNextAd() {
        // Requests made before the view exists are dropped without any failure report.
        if (moPubView != null) {
            moPubView.loadAd();
        }
    }

    //endregion


    //region MoPubView.BannerAdListener
    @Override
    public void onBannerLoaded(MoPubView banner) {
        loadSuccess();
    }

    @Override
    public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
        // The text of the SDK error code becomes the failure reason.
        failLoad(errorCode.toString());
    }

    @Override
    public void onBannerClicked(MoPubView banner) {
        click();
    }

    @Override
    public void onBannerExpanded(MoPubView banner) {}

    @Override
    public void onBannerCollapsed(MoPubView banner) {}

    //endregion

    //region SdkInitializationListener
    @Override
    public void onInitializationFinished() {
        Context context = getContext();
        // The view is built only once, and only while a context is available. A repeated callback
        // skips straight to loading.
        if (moPubView == null && context != null) {
            Map<String, String> credentials = getCredentialsBySizeForView();
            String adUnitId = credentials.get(KEY_AD_UNIT_ID);
            if (adUnitId == null) {
                failLoad("adUnitId is null");
                return;
            }
            moPubView = new MoPubView(context);
            moPubView.setBannerAdListener(this);
            moPubView.setAdUnitId(adUnitId);
            moPubView.setAutorefreshEnabled(autoRefresh);

            // MoPub sizes here give only a height: 320x50 and 300x50 both become HEIGHT_50, and
            // any size outside the four supported ones also falls back to HEIGHT_50.
            switch (getBannerInfoProvider().getSize()) {
                case BANNER_320x50:
                    moPubView.setAdSize(MoPubView.MoPubAdSize.HEIGHT_50);
                    break;
                case BANNER_300x250:
                    moPubView.setAdSize(MoPubView.MoPubAdSize.HEIGHT_250);
                    break;
                case BANNER_300x50:
                    moPubView.setAdSize(MoPubView.MoPubAdSize.HEIGHT_50);
                    break;
                case BANNER_728x90:
                    moPubView.setAdSize(MoPubView.MoPubAdSize.HEIGHT_90);
                    break;
                default:
                    moPubView.setAdSize(MoPubView.MoPubAdSize.HEIGHT_50);
                    break;
            }

            MediationContext mediationContext = getMediationContext();
            String kw = mediationContext.getTargetingParam("keywords");
            if (kw != null) {
                moPubView.setKeywords(kw);
            }
        }
        // This runs even when the view already existed, so the callback also acts as the load
        // trigger. If there was no context, the view stays null and loadNextAd does nothing.
        loadNextAd();
    }
    //endregion
}
