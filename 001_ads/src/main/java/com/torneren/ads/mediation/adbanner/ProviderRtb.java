/*
 * Loads an RTB banner and, when a GAM ad unit id is configured, follows it with a Google Ad
 * Manager request that carries the RTB prebid targeting, then decides which of the two views to
 * display. The flow is init, then initRtb and loadNextAd, then onAdLoad, then loadGAMAd, then
 * gamAdListener, then findWebViewAndCheckRtbWin. The last step searches the loaded GAM view for a
 * WebView and asks its page whether the RTB bid won inside GAM. The flags showGAMBanner and
 * rtbLoaded are shared by these callbacks, and adToView reads showGAMBanner to add exactly one
 * banner view.
 */
package com.torneren.ads.mediation.adbanner;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.torneren.ads.base.SdkPlugin;
import com.torneren.ads.mediation.AdMediationSDK;
import com.torneren.ads.mediation.AdNetworkConfig;
import com.torneren.ads.mediation.MediationContext;
import com.torneren.ads.mediation.common.GDPRUserConsent;
import com.torneren.ads.mediation.common.ProviderUpdateAction;
import com.torneren.ads.mediation.common.TargetingParam;
import com.torneren.ads.rtb.Ad;
import com.torneren.ads.rtb.BannerAdEventListener;
import com.torneren.ads.rtb.BannerAdView;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ProviderRtb
        extends BannerProviderBase implements BannerAdEventListener {
    /**
     * Looks up both the Ad Manager view class and the RTB ad class by reflection; if either is
     * absent, ClassNotFoundException is caught and the provider reports itself as not installed
     * instead of failing at first use.
     */
    static boolean isProviderInstalled() {
        try {
            Class.forName("com.google.android.gms.ads.admanager.AdManagerAdView");
            Class.forName("com.torneren.ads.rtb.RTBAd");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Credentials key whose presence turns on the GAM step; canShowGam reads it from the general
     * credentials and loadGAMAd from the size-specific ones.
     */
    public static final String KEY_GAM_AD_UNIT_ID = "GAM_AdUnitId";

    @Nullable
    private AdManagerAdView gamAdView;
    /**
     * GAM's own load result is not final here: the banner is shown only when the page inside it
     * does not report an RTB win. On a win or a GAM failure, the RTB banner is used if it loaded,
     * otherwise the whole load fails.
     */
    private AdListener gamAdListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            // gamAdView is read when this callback runs; if it has been destroyed and nulled by
            // then, the search treats the null view as no RTB win.
            findWebViewAndCheckRtbWin(gamAdView, new RtbWinCallback() {
                @Override
                public void onRtbWin(boolean rtbWin) {
                    if (!rtbWin) {
                        gamLoaded = true;
                        showGAMBanner = true;
                        loadSuccess();
                    } else {
                        gamLoaded = false;
                        showGAMBanner = false;
                        if (rtbLoaded) {
                            loadSuccess();
                        } else {
                            failLoad("Failed to load Google Ad Manager Banner");
                        }
                    }
                }
            });
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
        }

        // Because onAdLoad sets rtbLoaded before GAM is ever requested, a GAM failure normally
        // still ends in loadSuccess with the RTB banner.
        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            gamLoaded = false;
            showGAMBanner = false;
            if (rtbLoaded) {
                loadSuccess();
            } else {
                failLoad(loadAdError.toString());
            }
        }

        @Override
        public void onAdClicked() {
            click();
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
        }
    };
    @Nullable
    private BannerAdView rtbBannerAdView;
    /**
     * Provider id from the most recent successful RTB load; it stays 0 until onAdLoad runs.
     */
    private int rtbProviderId = 0;
    @Nullable
    private String zone = null;
    /**
     * Decides which view adToView adds: true only after GAM loaded and its page reported no RTB
     * win.
     */
    private boolean showGAMBanner = false;
    private boolean rtbLoaded = false;
    private boolean gamLoaded = false;
    ProviderRtb(@NonNull MediationContext mediationContext, @NonNull AdNetworkConfig adNetworkConfig,
                @NonNull BannerProvider.Listener listener, @NonNull BannerProvider.BannerInfoProvider bannerInfoProvider) {
        super(mediationContext, adNetworkConfig, listener, bannerInfoProvider);
    }

    /**
     * GAM is attempted only when the general credentials contain the GAM ad unit key, whatever its
     * value.
     */
    private boolean canShowGam() {
        return getAdNetworkConfig().getCredentials().get(KEY_GAM_AD_UNIT_ID) != null;
    }

    /**
     * Only DESTROY affects the RTB view, and it just drops the reference; PAUSE and RESUME leave
     * the RTB view untouched.
     */
    private void updateRtbProviderSDK(ProviderUpdateAction action) {
        if (rtbBannerAdView == null)
            return;
        if (action == ProviderUpdateAction.DESTROY) {
            rtbBannerAdView = null;
        }
    }

    private void updateGAMProviderSDK(ProviderUpdateAction action) {
        if (gamAdView == null)
            return;
        switch (action) {
            case PAUSE:
                gamAdView.pause();
                break;
            case RESUME:
                gamAdView.resume();
                break;
            case DESTROY:
                destroyGAM();
                break;
        }
    }

    /**
     * Safe to call repeatedly, because the view is nulled after destroy and a second call finds
     * nothing to destroy.
     */
    private void destroyGAM() {
        if (gamAdView != null) {
            gamAdView.destroy();
            gamAdView = null;
        }
    }

    @Override
    public void updateProviderSDK(ProviderUpdateAction action, Activity activity) {
        updateRtbProviderSDK(action);
        updateGAMProviderSDK(action);
    }

    /**
     * Reloads with the zone saved by initRtb; before initRtb has created the view, this does
     * nothing.
     */
    @Override
    public void loadNextAd() {
        if (rtbBannerAdView == null)
            return;
        rtbBannerAdView.load(zone);
    }

    /**
     * Runs after a successful RTB load. It returns silently when there is no context, so neither
     * success nor failure is reported in that case.
     */
    private void loadGAMAd(final Map<String, String> targeting) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        // for safe destroy
        destroyGAM();

        // The ad unit id is read from the size-specific credentials here, while canShowGam checks
        // the general credentials; without one, the loaded RTB banner is shown as on a GAM failure.
        Map<String, String> credentialsBySizeForView = getCredentialsBySizeForView();
        String adUnitId = credentialsBySizeForView.get(KEY_GAM_AD_UNIT_ID);
        if (adUnitId == null) {
            showGAMBanner = false;
            if (rtbLoaded) {
                loadSuccess();
            } else {
                failLoad("AdUnitId is null");
            }
            return;
        }
        // A fresh AdManagerAdView is built for each request, but the listener is the shared field,
        // so its callbacks always act on whichever gamAdView is current.
        gamAdView = new AdManagerAdView(context);
        gamAdView.setAdUnitId(adUnitId);
        gamAdView.setAdSize(getGAMAdSize());
        gamAdView.setAdListener(gamAdListener);

        AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
        // RTB prebid targeting keys go into the request's custom targeting, which is how the GAM
        // line items can compete with the RTB bid. An empty map adds nothing.
        if (targeting.size() > 0) {
            for (String key : targeting.keySet()) {
                builder.addCustomTargeting(key, targeting.get(key));
            }
        }
        AdManagerAdRequest adRequest = builder.build();
        gamAdView.loadAd(adRequest);
    }

    /**
     * MobileAds is initialized before the RTB load starts, because a successful RTB load can lead
     * straight into a GAM request.
     */
    void init(Context context, @Nullable String zone) {
        MobileAds.initialize(context);
        initRtb(context, zone);
    }

    /**
     * Location is applied only when both targeting params yield a Location, and GDPR consent is
     * set only when GDPR applies, as true for CONSENT alone. The load is started last, so size,
     * key and listener are all in place first.
     */
    private void initRtb(Context context, @Nullable String zone) {
        this.zone = zone;
        MediationContext mediationContext = getMediationContext();
        rtbBannerAdView = new BannerAdView(context);

        // set location
        String latitude = mediationContext.getTargetingParam("latitude");
        String longitude = mediationContext.getTargetingParam("longitude");
        Location location = TargetingParam.getLocation(latitude, longitude);
        if (location != null) {
            rtbBannerAdView.setLocation(location);
        }

        // set gdpr consent
        if (mediationContext.isGDPRApplicable()) {
            rtbBannerAdView.setGdprConsent(mediationContext.getGdprUserConsent() == GDPRUserConsent.CONSENT);
        }

        // init rtb sdk
        SdkPlugin sdkPlugin = SdkPlugin.fromName(AdMediationSDK.pluginName());
        rtbBannerAdView.setSize(getRtbAdSize());
        rtbBannerAdView.setKey(mediationContext.getSdkKey(), getAdNetworkConfig().getOptions(), sdkPlugin);
        rtbBannerAdView.setBannerAdEventListener(this);
        loadNextAd();
    }

    /**
     * Maps the mediation size to a GAM size, for example BANNER_728x90 to LEADERBOARD; any
     * unmatched size falls back to BANNER.
     */
    private com.google.android.gms.ads.AdSize getGAMAdSize() {
        AdSize size = getBannerInfoProvider().getSize();
        if (size == AdSize.BANNER_320x50) {
            return com.google.android.gms.ads.AdSize.BANNER;
        } else if (size == AdSize.BANNER_300x250) {
            return com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE;
        } else if (size == AdSize.BANNER_728x90) {
            return com.google.android.gms.ads.AdSize.LEADERBOARD;
        }
        return com.google.android.gms.ads.AdSize.BANNER;
    }

    /**
     * Only BANNER_300x250 gets its own RTB size; every other size, including BANNER_728x90, is
     * requested from RTB as 320x50.
     */
    BannerAdView.BannerSize getRtbAdSize() {
        AdSize size = getBannerInfoProvider().getSize();
        switch (size) {
            case BANNER_300x250:
                return new BannerAdView.BannerSize(300, 250);
            default:
                return new BannerAdView.BannerSize(320, 50);
        }
    }


    private void addRtbBannerToView() {
        if (rtbBannerAdView == null)
            return;
        // The RTB view takes the full width and a fixed height in pixels from the banner info
        // provider.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, getBannerInfoProvider().getContainerHeightPx());
        addView(rtbBannerAdView, params);
    }

    private void addGAMBannerToView() {
        Context context = getContext();
        if (gamAdView == null || context == null)
            return;
        LinearLayout.LayoutParams params;
        // SMART_BANNER wraps its content. Other sizes are converted from dp to pixels; for
        // example, 320x50 at density 2.0 gives 640x100, with the float product truncated to int.
        if (gamAdView.getAdSize().equals(com.google.android.gms.ads.AdSize.SMART_BANNER)) {
            params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        } else {
            float density = context.getResources().getDisplayMetrics().density;
            params = new LinearLayout.LayoutParams((int) (gamAdView.getAdSize().getWidth() * density),
                    (int) (gamAdView.getAdSize().getHeight() * density));
        }
        addView(gamAdView, params);
    }

    /**
     * Exactly one of the two views is added, chosen by showGAMBanner as set by the last GAM
     * outcome.
     */
    @Override
    void adToView() {
        if (showGAMBanner) {
            addGAMBannerToView();
        } else {
            addRtbBannerToView();
        }
    }

    public int getRtbProviderId() {
        return rtbProviderId;
    }

    /**
     * Builds a new set on each call with the same three sizes.
     */
    @Override
    public Set<AdSize> getSupportedSizes() {
        Set<AdSize> supportedSizes = new HashSet<>();
        supportedSizes.add(AdSize.BANNER_300x250);
        supportedSizes.add(AdSize.BANNER_320x50);
        supportedSizes.add(AdSize.BANNER_728x90);
        return supportedSizes;
    }

    /**
     * rtbLoaded is set before GAM is requested so that every GAM outcome can fall back to the RTB
     * banner; the prebid targeting from this bid becomes GAM's custom targeting.
     */
    @Override
    public void onAdLoad(int providerId, Ad.Ext ext) {
        rtbProviderId = providerId;
        rtbLoaded = true;
        if (canShowGam()) {
            loadGAMAd(ext.getPrebid().getTargeting());
        } else {
            loadSuccess();
        }
    }

    /**
     * An RTB failure ends the load at once; GAM is only ever requested after an RTB success.
     */
    @Override
    public void onAdFailedToLoad(String error) {
        rtbLoaded = false;
        failLoad(error);
    }

    @Override
    public void onAdClicked() {
        click();
    }

    /**
     * Holds the child-search step; nested groups overwrite it. Every instance's find uses only its
     * arguments, though, so continuing through the overwritten field still moves to the correct
     * next sibling.
     */
    private FindChildWebViewRunnable checkRtbWinInChild = null;

    /**
     * Depth-first, asynchronous search. A null view or a view that is not a ViewGroup answers
     * false, a WebView is asked through JavaScript, and any other group tries its children in
     * order. The search stops at the first child whose subtree reports a win.
     */
    private void findWebViewAndCheckRtbWin(@Nullable View view,
                                           RtbWinCallback rtbWinCallback) {
        if (view == null) {
            rtbWinCallback.onRtbWin(false);
            return;
        }
        if (!(view instanceof ViewGroup)) {
            rtbWinCallback.onRtbWin(false);
            return;
        }
        ViewGroup viewGroup = (ViewGroup) view;
        // WebView is itself a ViewGroup subclass, so it passes the check above and is handled in
        // the else branch.
        if (!(viewGroup instanceof WebView)) {
            checkRtbWinInChild = new FindChildWebViewRunnable() {
                @Override
                public void find(final ViewGroup viewGroup, final int index,
                                 final RtbWinCallback rtbWinCallback) {
                    // Each step recurses into one child and advances only from that child's
                    // callback. For example, with children [ImageView, WebView], index 0 answers
                    // false, find runs again with index 1, and the WebView's answer becomes the
                    // result; past the last child, the answer is false.
                    if (index < viewGroup.getChildCount()) {
                        View childAt = viewGroup.getChildAt(index);
                        findWebViewAndCheckRtbWin(childAt, new RtbWinCallback() {
                            @Override
                            public void onRtbWin(boolean rtbWin) {
                                if (rtbWin) {
                                    rtbWinCallback.onRtbWin(true);
                                } else {
                                    if (checkRtbWinInChild != null) {
                                        checkRtbWinInChild.find(viewGroup, index + 1, rtbWinCallback);
                                    }
                                }
                            }
                        });


                    } else {
                        rtbWinCallback.onRtbWin(false);
                    }
                }
            };
            checkRtbWinInChild.find(viewGroup, 0, rtbWinCallback);
        } else {
            final WebView webView = (WebView) viewGroup;
            // The script yields the page's onPrebidSdkWin value when it is defined, else false.
            // The callback gets the result as a JSON string, so only the exact text "true" counts
            // as a win.
            webView.evaluateJavascript("if (typeof onPrebidSdkWin !== 'undefined') onPrebidSdkWin; else false;",
                    new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            rtbWinCallback.onRtbWin(value.equals("true"));
                        }
                    });
        }
    }

    /**
     * Receives a single yes-or-no answer once a subtree search finishes.
     */
    private interface RtbWinCallback {
        void onRtbWin(boolean rtbWin);
    }

    /**
     * One step of a child scan: it checks the child at index and continues with index + 1 on a
     * negative answer.
     */
    private interface FindChildWebViewRunnable {
        void find(final ViewGroup viewGroup, final int index,
                  final RtbWinCallback rtbWinCallback);
    }
}
