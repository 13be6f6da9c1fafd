/*
 * Loads one native ad through the RTB client and turns its content into the mediation's NativeAd
 * type. loadAd builds a new com.torneren.ads.rtb.NativeAd from the mediation context's SDK key,
 * the network config's options and the plugin name. It applies the context's location and GDPR
 * consent, registers this provider as the event listener and loads for the zone that the config
 * maps. The client then calls onAdLoad or onAdFailedToLoad. On success the content is wrapped in
 * RtbNativeAd and passed through getAds to adLoadSuccess; on failure the error goes straight to
 * the load listener.
 */
package com.torneren.ads.mediation.nativeads;

import android.content.Context;
import android.location.Location;

import androidx.annotation.Nullable;

import com.torneren.ads.base.SdkPlugin;
import com.torneren.ads.mediation.AdMediationSDK;
import com.torneren.ads.mediation.AdNetworkConfig;
import com.torneren.ads.mediation.MediationContext;
import com.torneren.ads.mediation.common.GDPRUserConsent;
import com.torneren.ads.mediation.common.TargetingParam;
import com.torneren.ads.rtb.NativeAdContent;
import com.torneren.ads.rtb.NativeAdEventListener;

/**
 * Native provider that loads one RTB native ad and hands its content on as a NativeAd.
 */
public class RtbNativeAdProvider extends NativeAdProvider implements NativeAdEventListener {

    /**
     * Returns true unconditionally; no library presence check is made for this provider.
     */
    static boolean isProviderInstalled() {
        return true;
    }

    public RtbNativeAdProvider(Context context, Integer providerId, AdNetworkConfig adNetworkConfig,
                               NativeAdsManager nativeAdsManager, OnAdLoadListener onAdLoadListener) {
        super(context, providerId, adNetworkConfig, nativeAdsManager, onAdLoadListener);
    }

    @Override
    public boolean isRTB() {
        return true;
    }

    /**
     * An RTB request gives one ad, whatever size asks for.
     */
    @Override
    public void loadAd(@Nullable String zone, int size) {
        MediationContext mediationContext = nativeAdsManager.getMediationContext();
        // Each call builds its own client object, so listener and settings never carry over from
        // an earlier load.
        com.torneren.ads.rtb.NativeAd nativeAd = new com.torneren.ads.rtb.NativeAd(context,
                mediationContext.getSdkKey(), adNetworkConfig.getOptions(),
                SdkPlugin.fromName(AdMediationSDK.pluginName()));

        // set location
        String latitude = mediationContext.getTargetingParam("latitude");
        String longitude = mediationContext.getTargetingParam("longitude");
        // Only a non-null result is set on the client; otherwise setLocation is never called.
        Location location = TargetingParam.getLocation(latitude, longitude);
        if (location != null) {
            nativeAd.setLocation(location);
        }

        // set gdpr consent
        if (mediationContext.isGDPRApplicable()) {
            // The consent flag is set only when GDPR applies, and it is true only for exactly
            // CONSENT, so any other GDPRUserConsent value is sent as a refusal. When GDPR does not
            // apply, setGdprConsent is not called at all.
            nativeAd.setGdprConsent(mediationContext.getGdprUserConsent() == GDPRUserConsent.CONSENT);
        }

        // The listener has to be in place before load is called, so that the result has a
        // receiver.
        nativeAd.setNativeAdEventListener(this);
        // The zone is passed through the network config's mapping, as for the interstitials.
        nativeAd.load(adNetworkConfig.getZone(zone));
    }

    @Override
    public void onAdLoad(NativeAdContent nativeAdContent) {
        // Each success yields exactly one RtbNativeAd, whatever size loadAd was given; getAds
        // turns it into the form that adLoadSuccess takes.
        adLoadSuccess(getAds(new RtbNativeAd(context, nativeAdContent)));
    }

    @Override
    public void onAdFailedToLoad(String error) {
        // The error text is passed on unchanged, with this provider named as its source.
        onAdLoadListener.onLoadAdFailed(error, this);
    }

    /**
     * The content gives no call-to-action text and no rating.
     */
    static class RtbNativeAd extends NativeAd {

        /**
         * Every getter below reads from this content; nothing is copied out at construction.
         */
        private final NativeAdContent content;

        RtbNativeAd(Context context, NativeAdContent content) {
            super(context);
            this.content = content;
        }

        @Override
        public String getTitle() {
            return content.getTitle();
        }

        @Override
        public String getDescriptionText() {
            return content.getDescription();
        }

        @Override
        public String getIconUrl() {
            return content.getIconUrl();
        }

        @Override
        public float getIconWidth() {
            return content.getIconWidth();
        }

        @Override
        public float getIconHeight() {
            return content.getIconHeight();
        }

        @Override
        public String getImageUrl() {
            return content.getImageUrl();
        }

        @Override
        public float getImageWidth() {
            return content.getImageWidth();
        }

        @Override
        public float getImageHeight() {
            return content.getImageHeight();
        }

        @Override
        public String getCtaText() {
            return null;
        }

        @Override
        String getClickUrl() {
            return content.getClickUrl();
        }

        @Override
        String getImpressionTrackingUrl() {
            // Maps the content's impression URL; the tests expect a GET to it once the ad is bound
            // to a NativeAdView.
            return content.getImpressionUrl();
        }

        @Override
        public float getStarRaiting() {
            return 0;
        }
    }
}
