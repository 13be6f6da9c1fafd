/*
 * Wraps Unity Ads banners as a provider. init starts the Unity Ads SDK with the GAME_ID credential
 * and registers this object as the banner listener. It loads straight away only if the static
 * isInitialized flag shows that an earlier initialization completed. Otherwise it reports "not
 * ready", and the first onInitializationComplete starts the load. Loading destroys any previous
 * Unity banner and requests a new one for the zone_id credential. The resulting View arrives in
 * onUnityBannerLoaded and is kept for adToView.
 */
package com.torneren.ads.mediation.adbanner;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.IUnityBannerListener;
import com.unity3d.services.banners.UnityBanners;
import com.torneren.ads.mediation.AdNetworkConfig;
import com.torneren.ads.mediation.MediationContext;
import com.torneren.ads.mediation.common.ProviderUpdateAction;

import java.util.HashSet;
import java.util.Set;

public class ProviderUnityAds extends BannerProviderBase implements IUnityAdsInitializationListener, IUnityBannerListener {

    //vars
    private static boolean isInitialized = false;
    /**
     * Set when a banner loads and cleared when it is unloaded. adToView skips while it is null.
     */
    private View bannerView;

    public static final String KEY_GAME_ID = "GAME_ID";
    public static final String KEY_ZONE_ID = "zone_id";


    //region init
    static boolean isProviderInstalled() {
        try {
            Class.forName("com.unity3d.services.banners.UnityBanners");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    ProviderUnityAds(MediationContext mediationContext,
                     AdNetworkConfig adNetworkConfig,
                     Listener listener, BannerInfoProvider bannerInfoProvider) {
        super(mediationContext, adNetworkConfig, listener, bannerInfoProvider);
    }

    @Override
    void init(Context context, @Nullable String zone) {
        // The game id comes from the general credentials, not the size-specific ones.
        String gameId = getAdNetworkConfig().getCredentials().get(KEY_GAME_ID);
        if (gameId == null) {
            failLoad("gameId is null");
            return;
        }
        UnityAds.initialize(context, gameId, this);
        // The listener is set through a static call on UnityBanners rather than on a view
        // instance.
        UnityBanners.setBannerListener(this);
        // isInitialized is static and shared by every instance. A provider created after an
        // earlier initialization completed therefore loads at once.
        if (isInitialized) {
            loadNextAd();
        } else {
            failLoad("not ready");
        }
    }

    @Override
    void adToView() {
        if (bannerView == null) {
            return;
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        addView(bannerView, layoutParams);
    }
    //endregion

    @Override
    public Set<AdSize> getSupportedSizes() {
        // Only the 320x50 size is offered.
        Set<AdSize> sizes = new HashSet<>();
        sizes.add(AdSize.BANNER_320x50);
        return sizes;
    }

    @Override
    public void updateProviderSDK(ProviderUpdateAction action, Activity activity) {
        // Only DESTROY acts: it releases the Unity banner. Other actions are ignored.
        switch (action) {
            case DESTROY:
                UnityBanners.destroy();
                break;
        }
    }

    @Override
    public void loadNextAd() {
        Context context = getContext();
        // Loading needs an Activity. With any other context, or none, the call does nothing and
        // reports nothing.
        if (context instanceof Activity) {
            String zoneId = getAdNetworkConfig().getCredentials().get(KEY_ZONE_ID);
            if (zoneId == null) {
                failLoad("zoneId is null");
                return;
            }
            // The previous Unity banner is destroyed before the new one is requested.
            UnityBanners.destroy();
            UnityBanners.loadBanner((Activity) context, zoneId);
        }
    }

    //region UnityAds.IUnityBannerListener
    @Override
    public void onUnityBannerLoaded(String placementId, View view) {
        // The delivered view is stored before success is reported, so adToView has something to
        // add.
        bannerView = view;
        loadSuccess();
    }

    @Override
    public void onUnityBannerUnloaded(String placementId) {
        bannerView = null;
    }

    @Override
    public void onUnityBannerShow(String placementId) {

    }

    @Override
    public void onUnityBannerClick(String placementId) {
        click();
    }

    @Override
    public void onUnityBannerHide(String placementId) {

    }

    @Override
    public void onUnityBannerError(String message) {
        failLoad(message);
    }
    //endregion

    //region UnityAds.IUnityAdsInitializationListener
    @Override
    public void onInitializationComplete() {
        // Only the first completion in the process triggers a load. The flag is set afterwards, so
        // later completions load nothing.
        if (!isInitialized) {
            loadNextAd();
        }
        isInitialized = true;
    }

    @Override
    public void onInitializationFailed(UnityAds.UnityAdsInitializationError unityAdsInitializationError, String message) {
        // The SDK's initialization message is passed through as the failure reason.
        failLoad(message);
    }
    //endregion
}
