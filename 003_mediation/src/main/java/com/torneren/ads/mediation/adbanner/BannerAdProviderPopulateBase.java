/*
 * Builds the banner provider list from network configs. For each config it looks up a provider
 * class by the network's exact name and loads it by reflection. It asks the static
 * isProviderInstalled method whether that network is present. If so, it calls a constructor that
 * takes the context, the config and the manager twice. Names with no entry in the map, and
 * networks that mediationContext disables for "banner", are skipped. Any failure is logged and
 * only that network is dropped, so the remaining configs are still processed. The output keeps the
 * order of the input configs.
 */
package com.torneren.ads.mediation.adbanner;

import com.torneren.ads.mediation.AdNetworkConfig;
import com.torneren.ads.mediation.MediationContext;
import com.torneren.ads.mediation.logger.AdsATALog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BannerAdProviderPopulateBase implements BannerAdProviderPopulateAdapter {

    private MediationContext mediationContext;
    /**
     * Keys must match config names exactly, including case and spaces.
     */
    private Map<String, String> providerMap;

    BannerAdProviderPopulateBase(MediationContext mediationContext) {
        this.mediationContext = mediationContext;
        this.providerMap = new HashMap<>();
        // Provider classes are referenced by name so that missing network SDKs don't break loading
        this.providerMap.put("Google Admob", "com.torneren.ads.mediation.adbanner.ProviderAdMob");
        this.providerMap.put("MyTarget", "com.torneren.ads.mediation.adbanner.ProviderMyTarget");
        this.providerMap.put("StartApp", "com.torneren.ads.mediation.adbanner.ProviderStartApp");
        this.providerMap.put("Smaato", "com.torneren.ads.mediation.adbanner.ProviderSmaato");
        this.providerMap.put("Yandex", "com.torneren.ads.mediation.adbanner.ProviderYandex");
        this.providerMap.put("Amazon Mobile Ads", "com.torneren.ads.mediation.adbanner.ProviderAmazon");
        this.providerMap.put("Facebook", "com.torneren.ads.mediation.adbanner.ProviderFacebook");
        this.providerMap.put("MoPub", "com.torneren.ads.mediation.adbanner.ProviderMoPub");
        this.providerMap.put("RTB", "com.torneren.ads.mediation.adbanner.ProviderRtb");
        this.providerMap.put("Applovin", "com.torneren.ads.mediation.adbanner.ProviderApplovin");
        this.providerMap.put("UnityAds", "com.torneren.ads.mediation.adbanner.ProviderUnityAds");
        this.providerMap.put("AdColony", "com.torneren.ads.mediation.adbanner.ProviderAdColony");
        this.providerMap.put("InMobi", "com.torneren.ads.mediation.adbanner.ProviderInMobi");
        this.providerMap.put("Criteo", "com.torneren.ads.mediation.adbanner.ProviderCriteo");
        this.providerMap.put("Vungle", "com.torneren.ads.mediation.adbanner.ProviderVungle");
        this.providerMap.put("GAM", "com.torneren.ads.mediation.adbanner.ProviderGAM");
    }

    @Override
    public List<BannerProvider> populate(
        List<AdNetworkConfig> adNetworkConfigs,
        BannerAdsManager bannerAdsManager
    ){
        final List<BannerProvider> providerList = new ArrayList<>();
        for (final AdNetworkConfig adNetworkConfig : adNetworkConfigs) {
            // A name not in the map gives null and is skipped without a log line.
            final String className = providerMap.get(adNetworkConfig.getName());
            if (className != null && !mediationContext.isAdNetworkDisabled("banner", adNetworkConfig.getName())) {
                try {
                    final Class clazz = Class.forName(className);
                    // getDeclaredMethod finds only methods declared in that class itself, not
                    // inherited ones. The method is invoked with a null target, so it must be
                    // static; setAccessible lets a non-public one be called.
                    final Method m = clazz.getDeclaredMethod("isProviderInstalled");
                    m.setAccessible(true);
                    // If the method returns null, unboxing throws NullPointerException, which the
                    // Throwable branch logs as a failed instantiation.
                    final boolean installed = (Boolean) m.invoke(null);
                    if (installed) {
                        AdsATALog.i("==== Banner Provider " + adNetworkConfig.getName() + " is installed");
                        // The constructor must declare exactly these four parameter types; the
                        // manager fills both the listener and the info-provider slots.
                        BannerProvider bp = (BannerProvider) clazz
                            .getDeclaredConstructor(
                                MediationContext.class,
                                AdNetworkConfig.class,
                                BannerProvider.Listener.class,
                                BannerProvider.BannerInfoProvider.class
                            ).newInstance(
                                mediationContext,
                                adNetworkConfig,
                                bannerAdsManager,
                                bannerAdsManager
                            );
                        providerList.add(bp);
                    } else {
                        AdsATALog.i("==== Banner Provider " + adNetworkConfig.getName() + " is not installed");
                    }
                } catch (NoClassDefFoundError | ClassNotFoundException e) {
                    AdsATALog.i("==== Banner Provider " + adNetworkConfig.getName() + " is not installed");
                } catch (Throwable e) {
                    AdsATALog.e("==== Banner Provider " + adNetworkConfig.getName() + " instantiate failed: " + e.getMessage());
                }
            }
        }

        // Empty when no configs are given or no provider could be created.
        return providerList;
    }
}
