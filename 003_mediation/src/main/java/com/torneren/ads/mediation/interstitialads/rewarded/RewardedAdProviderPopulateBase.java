/*
 * Registers the provider classes for the rewarded ad type by mapping each network name to a fully
 * qualified class name. It fills the map passed to the populateClasses hook of
 * InterstitialAdProviderPopulateBase. The constructor only hands the mediation context and ad type
 * to that base.
 */
package com.torneren.ads.mediation.interstitialads.rewarded;

import com.torneren.ads.mediation.MediationContext;
import com.torneren.ads.mediation.interstitialads.InterstitialAdProviderPopulateBase;

import java.util.Map;

public final class RewardedAdProviderPopulateBase extends InterstitialAdProviderPopulateBase {

    public RewardedAdProviderPopulateBase(MediationContext mediationContext, String adType) {
        super(mediationContext, adType);
    }

    @Override
    protected void populateClasses(Map<String, String> providers) {
        // rewarded adtype providers
        providers.put("AdColony", "com.torneren.ads.mediation.interstitialads.rewarded.ProviderAdColony");
        // Map.put replaces on a repeated key; each key here appears once, so all sixteen entries
        // remain.
        providers.put("Applovin", "com.torneren.ads.mediation.interstitialads.rewarded.ProviderAppLovin");
        providers.put("StartApp", "com.torneren.ads.mediation.interstitialads.rewarded.ProviderStartApp");
        // Seven of the sixteen entries, this one included, point into the parent interstitialads
        // package rather than the rewarded subpackage.
        providers.put("UnityAds", "com.torneren.ads.mediation.interstitialads.ProviderUnityAds");
        providers.put("Google Admob", "com.torneren.ads.mediation.interstitialads.rewarded.ProviderAdMob");
        providers.put("MyTarget", "com.torneren.ads.mediation.interstitialads.ProviderMyTarget");
        providers.put("Vungle", "com.torneren.ads.mediation.interstitialads.ProviderVungle");
        providers.put("Supersonic", "com.torneren.ads.mediation.interstitialads.rewarded.ProviderSupersonic");
        providers.put("InHouse", "com.torneren.ads.mediation.interstitialads.ProviderInHouse");
        providers.put("Smaato", "com.torneren.ads.mediation.interstitialads.rewarded.ProviderSmaato");
        providers.put("Facebook", "com.torneren.ads.mediation.interstitialads.rewarded.ProviderFacebook");
        providers.put("Tapjoy", "com.torneren.ads.mediation.interstitialads.ProviderTapjoy");
        providers.put("Ogury", "com.torneren.ads.mediation.interstitialads.rewarded.ProviderOgury");
        providers.put("InMobi", "com.torneren.ads.mediation.interstitialads.ProviderInMobi");
        providers.put("Tiktok", "com.torneren.ads.mediation.interstitialads.rewarded.ProviderTiktok");
        // Values are plain strings, so the compiler does not check that these class names exist.
        providers.put("RTB", "com.torneren.ads.mediation.interstitialads.ProviderRtb");
    }
}
