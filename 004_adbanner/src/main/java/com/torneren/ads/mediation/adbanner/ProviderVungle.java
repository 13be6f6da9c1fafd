/*
 * Wraps the Vungle SDK as one banner provider of the mediation layer, and this object is its own
 * init, load and play callback. init either starts the SDK once, applying GDPR consent and the
 * appId credential, or goes straight to loadNextAd; onSuccess also leads to loadNextAd. loadNextAd
 * asks Banners to preload the placement for the current size, and the onAdLoad callback moves on
 * to onLoadBanner, which swaps in a fresh banner view and reports success or "NO FILL". adToView
 * then places that view, and the adView field is the state these steps share.
 */
package com.torneren.ads.mediation.adbanner;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.vungle.warren.AdConfig;
import com.vungle.warren.BannerAdConfig;
import com.vungle.warren.Banners;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.VungleBanner;
import com.vungle.warren.error.VungleException;
import com.torneren.ads.mediation.AdNetworkConfig;
import com.torneren.ads.mediation.MediationContext;
import com.torneren.ads.mediation.common.GDPRUserConsent;
import com.torneren.ads.mediation.common.ProviderUpdateAction;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ProviderVungle extends BannerProviderBase implements InitCallback, PlayAdCallback, LoadAdCallback {

    private final String TEST_APP_ID = "5ae0db55e2d43668c97bd65e";

    private final String TEST_MREC_PLACEMENT_ID = "MREC-2191415";
    private final String TEST_BANNER_PLACEMENT_ID = "BANNER-5454585";

    public static final String KEY_APP_ID = "appId";

    public static final String KEY_PLACEMENT_ID = "placementId";

    /**
     * Probes for an SDK class by reflection, so Vungle can be skipped when its library is not in
     * the app instead of failing on class loading.
     */
    static boolean isProviderInstalled(){
        try{
            Class.forName("com.vungle.warren.VungleNativeAd");
            return true;
        }
        catch (ClassNotFoundException e){
            return false;
        }
    }

    ProviderVungle(MediationContext mediationContext,
                   final AdNetworkConfig adNetworkConfig,
                   Listener listener,
                   BannerInfoProvider bannerInfoProvider) {
        super(mediationContext, adNetworkConfig, listener, bannerInfoProvider);
    }

    /**
     * Banner view returned by Banners.getBanner; adToView and updateProviderSDK do nothing while
     * it is null.
     */
    private View adView;

    @Override
    void init(Context context, @Nullable String zone) {
        // The SDK's own initialized flag picks the path: when it is already set, no second init is
        // made and loading starts at once.
        if (!Vungle.isInitialized()){
            MediationContext mediationContext = getMediationContext();

            // Consent is passed before Vungle.init is called; CONSENT maps to OPTED_IN, and any
            // other value, null included, maps to OPTED_OUT.
            if(mediationContext.isGDPRApplicable()){
                Vungle.updateConsentStatus((mediationContext.getGdprUserConsent() == GDPRUserConsent.CONSENT)?
                        Vungle.Consent.OPTED_IN:Vungle.Consent.OPTED_OUT,"");
            }

            String appId = getAdNetworkConfig().getCredentials().get(KEY_APP_ID);
            if (appId == null){
                failLoad("appId is null");
                return;
            }

            // The result comes back through onSuccess, which starts loadNextAd, or through
            // onError(VungleException), which calls failLoad.
            Vungle.init(appId, context.getApplicationContext(), this);
        }
        else {
            loadNextAd();
        }
    }

    @Override
    void adToView() {
        Context context = getContext();
        if (adView == null || context == null){
            return;
        }

        // Banner sizes are in dp and are turned into pixels with the screen density, truncated by
        // the int cast: 320x50 at density 1.5 gives 480x75 px, and at 2.0 gives 640x100 px.
        float density = context.getResources().getDisplayMetrics().density;
        int height = getBannerInfoProvider().getSize().getHeight();
        int width = getBannerInfoProvider().getSize().getWidth();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (width * density),
                        (int) (height * density));
        params.gravity = Gravity.CENTER;

        // The banner sits in its own RelativeLayout, and that wrapper, not the banner, gets the
        // centered fixed-size params.
        RelativeLayout rl = new RelativeLayout(context);
        rl.addView(adView);

        addView(rl, params);

    }

    @Override
    public void updateProviderSDK(ProviderUpdateAction action, Activity activity) {
        if (adView == null || !(adView instanceof VungleBanner)){
            return;
        }

        switch (action){
            case DESTROY:{
                ((VungleBanner)adView).finishAd();
                ((VungleBanner)adView).destroyAd();
            }

            default:{
                //do nothing
            }
        }

    }

    @Override
    public void loadNextAd() {
        Map<String,String> credentials = getCredentialsBySizeForView();
        String placementId = credentials.get(KEY_PLACEMENT_ID);
        if (placementId == null){
            failLoad("placementId is null");
            return;
        }
        BannerAdConfig bannerAdConfig = new BannerAdConfig();
        bannerAdConfig.setAdSize(getVungleAdSize(getBannerInfoProvider().getSize()));
        // Only preloads; the banner view itself is created later in onLoadBanner, which the
        // onAdLoad callback on this object calls.
        Banners.loadBanner(placementId,bannerAdConfig,this);
    }

    /**
     * For example BANNER_300x250 becomes VUNGLE_MREC and BANNER_728x90 becomes BANNER_LEADERBOARD;
     * any size outside the four cases falls back to BANNER.
     */
    private AdConfig.AdSize getVungleAdSize(AdSize adSize){
        switch (adSize){
            case BANNER_300x250:{
                return AdConfig.AdSize.VUNGLE_MREC;
            }

            case BANNER_320x50:{
                return  AdConfig.AdSize.BANNER;
            }

            case BANNER_728x90:{
                return  AdConfig.AdSize.BANNER_LEADERBOARD;
            }
            case BANNER_300x50:{
                return  AdConfig.AdSize.BANNER_SHORT;
            }

            default:{
                return AdConfig.AdSize.BANNER;
            }
        }
    }

    @Override
    public Set<AdSize> getSupportedSizes(){
        Set<AdSize> adSizes = new HashSet<>();
        adSizes.add(AdSize.BANNER_300x250);
        adSizes.add(AdSize.BANNER_300x50);
        adSizes.add(AdSize.BANNER_320x50);
        adSizes.add(AdSize.BANNER_728x90);
        return adSizes;
    }

    private void onLoadBanner(){
        // The previous banner is finished and destroyed before a new one is fetched, so this
        // provider holds at most one Vungle banner.
        if (adView != null && adView instanceof VungleBanner){
            ((VungleBanner)adView).finishAd();
            ((VungleBanner)adView).destroyAd();
            adView = null;
        }
        Map<String,String> credentials = getCredentialsBySizeForView();
        String placementId = credentials.get(KEY_PLACEMENT_ID);
        if (placementId == null){
            failLoad("placementId is null");
            return;
        }

        AdConfig.AdSize vungleAdSize = getVungleAdSize(getBannerInfoProvider().getSize());
        BannerAdConfig bannerAdConfig = new BannerAdConfig();
        bannerAdConfig.setMuted(true);
        bannerAdConfig.setAdSize(vungleAdSize);
        // canPlayAd guards getBanner: a cached ad for this placement and size becomes the view and
        // loadSuccess is reported; otherwise the attempt fails with "NO FILL".
        if (Banners.canPlayAd(placementId,vungleAdSize)){
            adView = Banners.getBanner(placementId,bannerAdConfig,this);
            loadSuccess();
        }
        else {
            failLoad("NO FILL");
        }

    }

    @Override
    public void onAdClick(String placementId) {
        click();
    }

    @Override
    public void onAdEnd(String placementId) {
        //do nothing
    }

    @Override
    public void onAdEnd(String placementId, boolean completed, boolean isCTAClicked) {
        //do nothing
    }

    @Override
    public void onAdLeftApplication(String placementId) {
        //do nothing
    }

    @Override
    public void onAdRewarded(String placementId) {
        //do nothing
    }

    @Override
    public void onAdStart(String placementId) {
        //do nothing
    }

    @Override
    public void onAdViewed(String placementId) {
        //do nothing
    }

    @Override
    public void creativeId(String creativeId) {
        //do nothing
    }

    @Override
    public void onError(String placementId, VungleException exception) {
        failLoad(exception.getLocalizedMessage());
    }

    @Override
    public void onAdLoad(String placementId) {
        onLoadBanner();
    }

    @Override
    public void onAutoCacheAdAvailable(String placementId) {
        //do nothing
    }

    @Override
    public void onSuccess() {
        // Runs once SDK init completes and joins the same loading path used when the SDK was
        // already initialized.
        loadNextAd();
    }

    @Override
    public void onError(VungleException throwable) {
        failLoad(throwable.getMessage());
    }
}
