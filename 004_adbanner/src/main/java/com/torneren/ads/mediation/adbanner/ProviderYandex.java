/*
 * Wraps the Yandex banner SDK as one banner provider of the mediation layer, and this class
 * receives the banner events. init turns the requested size into a Yandex ad size held in mAdSize
 * and then calls loadNextAd. loadNextAd replaces any old BannerAdView with a new one, builds a
 * request with optional interest and location targeting, and loads it. adToView places the loaded
 * view, and updateProviderSDK destroys it; mAdView and mAdSize are the state these steps share.
 */
package com.torneren.ads.mediation.adbanner;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torneren.ads.mediation.AdNetworkConfig;
import com.torneren.ads.mediation.MediationContext;
import com.torneren.ads.mediation.common.ProviderUpdateAction;
import com.torneren.ads.mediation.common.TargetingParam;
import com.yandex.mobile.ads.banner.BannerAdEventListener;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ProviderYandex extends BannerProviderBase implements BannerAdEventListener {
    public static final String KEY_BLOCK_ID = "BLOCK_ID";
    public static final String KEY_API_KEY = "API_KEY";

    /**
     * Reflection probe, so this provider is used only when the Yandex library is on the classpath.
     */
    static boolean isProviderInstalled(){
        try{
            Class.forName("com.yandex.mobile.ads.common.MobileAds");
            return true;
        }
        catch (ClassNotFoundException e){
            return false;
        }
    }

    ProviderYandex(MediationContext mediationContext,
                   AdNetworkConfig adNetworkConfig,
                   Listener listener,
                   BannerInfoProvider bannerInfoProvider) {
        super(mediationContext, adNetworkConfig, listener, bannerInfoProvider);
    }

    @Override
    public Set<AdSize> getSupportedSizes() {
        Set<AdSize> adSizes = new HashSet<>();
        adSizes.add(AdSize.BANNER_300x250);
        adSizes.add(AdSize.BANNER_320x50);
        adSizes.add(AdSize.BANNER_728x90);
        return adSizes;
    }

    @Override
    void init(Context context, @Nullable String zone) {
        // Sizes outside the three listed cases map to flexibleSize, the same value mAdSize starts
        // with.
        switch (getBannerInfoProvider().getSize()){
            case BANNER_300x250:{
                mAdSize = com.yandex.mobile.ads.banner.AdSize.BANNER_300x250;
                break;
            }
            case BANNER_320x50:{
                mAdSize = com.yandex.mobile.ads.banner.AdSize.BANNER_320x50;
                break;
            }
            case BANNER_728x90:{
                mAdSize = com.yandex.mobile.ads.banner.AdSize.BANNER_728x90;
                break;
            }
            default:{
                mAdSize = com.yandex.mobile.ads.banner.AdSize.flexibleSize();
                break;
            }
        }
        loadNextAd();
    }

    @Override
    public void updateProviderSDK(ProviderUpdateAction action, Activity activity) {
        if(mAdView == null){
            return;
        }
        if (action == ProviderUpdateAction.DESTROY){
            destroy();
        }
    }

    private void destroy(){
        if (mAdView != null){
            mAdView.destroy();
            mAdView= null;
        }
    }

    private BannerAdView mAdView;
    /**
     * This default is used if loadNextAd runs before init has set a size.
     */
    private com.yandex.mobile.ads.banner.AdSize mAdSize = com.yandex.mobile.ads.banner.AdSize.flexibleSize();

    @Override
    public void loadNextAd() {
        Context context = getContext();
        // With no context the call returns quietly, without failLoad, so no result reaches the
        // listener.
        if (context == null){
            return;
        }
        Map<String,String> credentials = getCredentialsBySizeForView();
        String blockId = credentials.get(KEY_BLOCK_ID);
        if (blockId == null){
            failLoad("blockId is null");
            return;
        }

        // The old view is destroyed before the new one is built, so a reload never leaves two live
        // views.
        destroy();
        mAdView = new BannerAdView(context);
        mAdView.setBlockId(blockId);
        mAdView.setAdSize(mAdSize);

        MediationContext mediationContext = getMediationContext();
        // Targeting values are read from the mediation context under the keys "interests",
        // "latitude" and "longitude"; interests, when present, become the context query.
        String interests = mediationContext.getTargetingParam("interests");
        String latitude = mediationContext.getTargetingParam("latitude");
        String longitude = mediationContext.getTargetingParam("longitude");

        final AdRequest.Builder imageAdRequestBuilder = new AdRequest.Builder();
        if (interests != null){
            imageAdRequestBuilder.setContextQuery(interests);
        }
        Location location = TargetingParam.getLocation(latitude, longitude);
        // The location is added only when TargetingParam.getLocation yields one from the two
        // strings.
        if (location != null){
            imageAdRequestBuilder.setLocation(location);
        }
        final AdRequest imageAdRequest = imageAdRequestBuilder.build();

        // The listener is set before loadAd, so the outcome reaches onAdLoaded or
        // onAdFailedToLoad.
        mAdView.setBannerAdEventListener(this);
        mAdView.loadAd(imageAdRequest);
    }

    @Override
    void adToView() {
        if (mAdView == null){
            return;
        }
        // Unlike the fixed-size Vungle wrapper, this view is added directly with wrap-content
        // params.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(mAdView,layoutParams);
    }

    @Override
    public void onAdLoaded() {
        loadSuccess();
    }

    @Override
    public void onAdFailedToLoad(@NonNull AdRequestError adRequestError) {
        failLoad(adRequestError.getDescription());
    }

    @Override
    public void onLeftApplication() {
        // Leaving the app is the event this provider reports as a click.
        click();
    }

    @Override
    public void onReturnedToApplication() {
        //do nothing
    }

}
