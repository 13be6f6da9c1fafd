/*
 * Builds the list of interstitial providers for one ad type from the mediation configuration. The
 * constructor fills a map from network name to provider class name through populateClasses.
 * populate then walks the networks configured for the ad type and skips names that are missing
 * from the map or disabled. For each remaining network it loads the class by reflection and asks
 * its static isProviderInstalled whether the SDK is present. If so, and the network has config for
 * this ad type, it builds the provider with the manager as its listener.
 */
package com.torneren.ads.mediation.interstitialads;

import com.torneren.ads.mediation.AdFormatConfig;
import com.torneren.ads.mediation.AdNetworkConfig;
import com.torneren.ads.mediation.MediationContext;
import com.torneren.ads.mediation.logger.AdsATALog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Interstitial Ad Provider Populate base implementation
 */
public class InterstitialAdProviderPopulateBase implements InterstitialAdProviderPopulateAdapter {
    private MediationContext mediationContext;
    private String adType;
    /**
     * Keys must equal AdNetworkConfig.getName() exactly, since lookup is a case-sensitive HashMap
     * get; values are fully qualified class names resolved with Class.forName.
     */
    private Map<String, String> providerMap;

    /**
     * Constructor for provider populate class.
     *
     * @param mediationContext the mediation context holding the configuration
     * @param adType the ad type the providers are created for
     */
    public InterstitialAdProviderPopulateBase(MediationContext mediationContext, String adType) {
        this.mediationContext = mediationContext;
        this.adType = adType;
        providerMap = new HashMap<>();

        // This runs from the constructor, so an override must not rely on fields of a subclass,
        // which are not yet initialized at this point.
        populateClasses(providerMap);
    }

    /**
     * Populates the hash table with the adapters classes.
     *
     * @param providerMap map from provider name to provider class name
     */
    protected void populateClasses(Map<String, String> providerMap) {
        // A configured network with no entry here is skipped silently in populate; putting an
        // existing key again replaces its class name.
        providerMap.put("Google Admob", "com.torneren.ads.mediation.interstitialads.ProviderAdMob");
        providerMap.put("AdColony", "com.torneren.ads.mediation.interstitialads.ProviderAdColony");
        providerMap.put("Applovin", "com.torneren.ads.mediation.interstitialads.ProviderAppLovin");
        providerMap.put("MyTarget", "com.torneren.ads.mediation.interstitialads.ProviderMyTarget");
        providerMap.put("StartApp", "com.torneren.ads.mediation.interstitialads.ProviderStartApp");
        providerMap.put("UnityAds", "com.torneren.ads.mediation.interstitialads.ProviderUnityAds");
        providerMap.put("Smaato", "com.torneren.ads.mediation.interstitialads.ProviderSmaato");
        providerMap.put("Yandex", "com.torneren.ads.mediation.interstitialads.ProviderYandex");
        providerMap.put("Amazon Mobile Ads", "com.torneren.ads.mediation.interstitialads.ProviderAmazon");
        providerMap.put("Vungle", "com.torneren.ads.mediation.interstitialads.ProviderVungle");
        providerMap.put("Supersonic", "com.torneren.ads.mediation.interstitialads.ProviderSupersonic");
        providerMap.put("Facebook", "com.torneren.ads.mediation.interstitialads.ProviderFacebook");
        providerMap.put("InHouse", "com.torneren.ads.mediation.interstitialads.ProviderInHouse");
        providerMap.put("MoPub", "com.torneren.ads.mediation.interstitialads.ProviderMoPub");
        providerMap.put("RTB", "com.torneren.ads.mediation.interstitialads.ProviderRtb");
        providerMap.put("Tapjoy", "com.torneren.ads.mediation.interstitialads.ProviderTapjoy");
        providerMap.put("Ogury", "com.torneren.ads.mediation.interstitialads.ProviderOgury");
        providerMap.put("InMobi", "com.torneren.ads.mediation.interstitialads.ProviderInMobi");
        providerMap.put("Criteo", "com.torneren.ads.mediation.interstitialads.ProviderCriteo");

        providerMap.put("Tiktok", "com.torneren.ads.mediation.interstitialads.ProviderTiktok");
        providerMap.put("GAM", "com.torneren.ads.mediation.interstitialads.ProviderGAM");
    }

    /**
     * This is the main method that needs to be implemented in order to create the list of InterstitialProviders.
     * In most of the cases this will be done using actual instantiation of the necessary classes.
     * @param interstitialAdsManager The Interstitial Ads manager object that will be added as Listener to the
     *          constructed InterstitialProviders.
     * @return List of InterstitialProviders constructed and initialized.
     */
    @Override
    public List<InterstitialProvider> populate(InterstitialAdsManager interstitialAdsManager) {
        // An ad type with no format config yields this empty list rather than null.
        List<InterstitialProvider> providerList = new ArrayList<InterstitialProvider>();

        AdFormatConfig adFormatConfig = mediationContext.getAdFormatConfig(adType);
        if (adFormatConfig == null) {
            return providerList;
        }

        // The returned list keeps the order in which networks appear in the configuration.
        for (AdNetworkConfig adNetworkConfig: adFormatConfig.getAdNetworksConfigs()) {
            String provider = adNetworkConfig.getName();

            String providerClass = providerMap.get(provider);
            if (providerClass == null || mediationContext.isAdNetworkDisabled(adType, provider)) {
                continue;
            }

            try {
                // If the provider class is not packaged this throws ClassNotFoundException, which
                // is logged below as "not installed" rather than as an error.
                Class<?> clazz = Class.forName(providerClass);

                Method isProviderInstalled = clazz.getDeclaredMethod("isProviderInstalled");
                isProviderInstalled.setAccessible(true);
                // invoke(null) only works for a static method; the cast unboxes the Boolean
                // result, so a null return would throw and land in the Throwable branch.
                boolean isInstalled = (boolean) isProviderInstalled.invoke(null);

                if (isInstalled) {
                    AdsATALog.i(String.format("==== %s Provider %s is installed", adType, provider));
                    // The provider receives its config for every ad type, but it is only created
                    // when an entry exists for the current one.
                    Map<String, AdNetworkConfig> adNetworkConfigMap = mediationContext.getAdNetworkConfigForAllTypes(provider);
                    if (adNetworkConfigMap.get(adType) != null){
                        // The constructor must match exactly (String, Map, MediationContext,
                        // InterstitialProvider.Listener); any other signature throws
                        // NoSuchMethodException, which is logged as an instantiate error.
                        InterstitialProvider interstitialProvider = (InterstitialProvider) clazz.getDeclaredConstructor(new Class[] {String.class, Map.class, MediationContext.class, InterstitialProvider.Listener.class})
                                .newInstance(adType, adNetworkConfigMap, mediationContext, interstitialAdsManager);

                        providerList.add(interstitialProvider);
                    }
                } else {
                    AdsATALog.i(String.format("==== %s Provider %s is not installed", adType, provider));
                }
            } catch (NoClassDefFoundError | ClassNotFoundException e) {
                AdsATALog.i(String.format("==== %s Provider %s is not installed", adType, provider));
            } catch (Throwable t) {
                // Any other failure is logged and the loop moves on, so one broken provider does
                // not stop the others from being built.
                AdsATALog.e(String.format("==== %s Provider %s instantiate error: %s", adType, provider, t.getMessage()));
            }
        }

        return providerList;
    }
}
