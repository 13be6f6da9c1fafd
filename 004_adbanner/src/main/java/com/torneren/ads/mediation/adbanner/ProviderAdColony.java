package com.torneren.ads.mediation.adbanner;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdSize;
import com.adcolony.sdk.AdColonyAdView;
import com.adcolony.sdk.AdColonyAdViewListener;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyZone;
import com.torneren.ads.mediation.AdNetworkConfig;
import com.torneren.ads.mediation.MediationContext;
import com.torneren.ads.mediation.common.ProviderUpdateAction;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Banner provider backed by the AdColony SDK. The loaded view is kept in adColonyAdView and is set
 * only when a request is filled.
 */
public class ProviderAdColony extends BannerProviderBase {
    public static final String KEY_APP_ID = "appId";
    public static final String KEY_ZONE_ID = "zoneId";
    private AdColonyAdView adColonyAdView;

    /**
     * Checks whether the AdColony SDK is on the classpath by loading a class by name, so callers
     * can skip this provider without touching any AdColony type.
     */
    static boolean isProviderInstalled() {
        try {
            Class.forName("com.adcolony.sdk.AdColonyAdView");
        } catch (ClassNotFoundException e) {
            return false;
        }
        return true;
    }

    ProviderAdColony(MediationContext mediationContext, AdNetworkConfig adNetworkConfig, Listener listener, BannerInfoProvider bannerInfoProvider) {
        super(mediationContext, adNetworkConfig, listener, bannerInfoProvider);
    }

    // Collects the main zone id and any extra zones configured for the given ad type
    private void fillZones(Map<String, AdNetworkConfig> map, List<String> list, String name) {
        // A missing ad type is skipped, so configs with only some of video, interstitial, reward
        // or banner still configure the SDK.
        AdNetworkConfig adc = map.get(name);
        if (adc != null) {
            String zoneId = adc.getCredentials().get(KEY_ZONE_ID);
            if (zoneId != null) {
                list.add(zoneId);
            }
            Map<String, String> zones = adc.getZones();
            if (zones != null) {
                // Extra zone ids are appended without de-duplication, so a zone listed twice
                // reaches configure twice.
                for (Map.Entry<String, String> entry : zones.entrySet()) {
                    list.add(entry.getValue());
                }
            }
        }
    }

    @Override
    void init(Context context, @Nullable String zone) {
        String appId = getAdNetworkConfig().getCredentials().get(KEY_APP_ID);
        // Only a missing app id stops init; an empty string passes this check.
        if (appId == null) {
            failLoad("App Id is empty");
            return;
        }
        MediationContext mc = getMediationContext();
        Map<String, AdNetworkConfig> cfgMap = mc.getAdNetworkConfigForAllTypes(getAdNetworkConfig().getName());
        List<String> zones = new ArrayList<>();
        // Zones for every ad type of this network are registered in one configure call, not just
        // the banner zone. The order here fixes the order of the array passed to the SDK.
        fillZones(cfgMap, zones, "video");
        fillZones(cfgMap, zones, "interstitial");
        fillZones(cfgMap, zones, "reward");
        fillZones(cfgMap, zones, "banner");

        // GDPR
        if (mc.isGDPRApplicable()) {
            AdColonyAppOptions options = new AdColonyAppOptions();
            String consentString = "...";
            options.setGDPRConsentString(consentString);
            // GDPR applies here, so it is required whatever the user answered.
            options.setGDPRRequired(true);
            // The context is cast to Activity, so init must receive an Activity or this throws
            // ClassCastException.
            AdColony.configure((Activity) context, options, appId, zones.toArray(new String[zones.size()]));
        } else {
            AdColony.configure((Activity) context, appId, zones.toArray(new String[zones.size()]));
        }
        loadNextAd();
    }

    private AdColonyAdSize getAdSize() {
        AdSize size = getBannerInfoProvider().getSize();
        if (size == AdSize.BANNER_320x50)   return AdColonyAdSize.BANNER;
        if (size == AdSize.BANNER_300x250)  return AdColonyAdSize.MEDIUM_RECTANGLE;
        if (size == AdSize.BANNER_728x90) return AdColonyAdSize.LEADERBOARD;
        // Sizes outside the three supported ones fall back to the standard banner.
        return AdColonyAdSize.BANNER;
    }

    @Override
    void adToView() {
        // Nothing is added until onRequestFilled has stored a view.
        if (adColonyAdView == null) return;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(adColonyAdView, params);
    }

    @Override
    public void updateProviderSDK(ProviderUpdateAction action, Activity activity) {
        switch(action) {
            case DESTROY : {
                if (adColonyAdView != null) {
                    adColonyAdView.destroy();
                }
                // The field is cleared even when it was already null, so a later adToView adds
                // nothing.
                adColonyAdView = null;
                break;
            }
        }
    }

    @Override
    public void loadNextAd() {
        Map<String, String> cfg = getCredentialsBySizeForView();
        // The zone id comes from the credentials for the current view size, not from the zones
        // collected in init.
        String zid = cfg.get(KEY_ZONE_ID);
        if (zid == null) {
            failLoad("Zone Id is empty");
            return;
        }
        AdColony.requestAdView(zid, listener, getAdSize());
    }

    @Override
    public Set<AdSize> getSupportedSizes() {
        Set<AdSize> sizes = new HashSet<>();
        sizes.add(AdSize.BANNER_320x50);
        sizes.add(AdSize.BANNER_300x250);
        sizes.add(AdSize.BANNER_728x90);
        return sizes;
    }

    private AdColonyAdViewListener listener = new AdColonyAdViewListener() {
        @Override
        public void onRequestFilled(AdColonyAdView ad) {
            // The filled view is stored before loadSuccess so adToView, if called from there,
            // finds it.
            adColonyAdView = ad;
            loadSuccess();
        }

        @Override
        public void onClicked(AdColonyAdView ad) {
            click();
        }

        @Override
        public void onRequestNotFilled(AdColonyZone zone) {
            failLoad("No fill");
        }
    };
}
