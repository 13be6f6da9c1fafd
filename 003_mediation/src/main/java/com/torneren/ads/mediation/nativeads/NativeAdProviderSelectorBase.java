/*
 * Maps provider ids to adapter class names and builds adapters by reflection, so an adapter is
 * only used when its class can be loaded at runtime. create() returns null in several cases: the
 * id is unknown, the network is disabled for "native" in the mediation context, the class's
 * isProviderInstalled reports false, or loading or construction fails. Each of the last three
 * outcomes is logged.
 */
package com.torneren.ads.mediation.nativeads;

import android.content.Context;

import com.torneren.ads.mediation.AdNetworkConfig;
import com.torneren.ads.mediation.MediationContext;
import com.torneren.ads.mediation.common.AdProvider;
import com.torneren.ads.mediation.logger.AdsATALog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class NativeAdProviderSelectorBase {

    /**
     * Fixed in the constructor; keys are AdProvider ids.
     */
    private Map<Integer, String> providerMap;

    NativeAdProviderSelectorBase() {
        providerMap = new HashMap<Integer, String>();

        providerMap.put(AdProvider.MYTARGET_ID, "com.torneren.ads.mediation.nativeads.MyTargetNativeAdProvider");
        providerMap.put(AdProvider.SMAATO_ID, "com.torneren.ads.mediation.nativeads.SmaatoNativeAdProvider");
        providerMap.put(AdProvider.ADMOB_ID, "com.torneren.ads.mediation.nativeads.AdMobNativeAdProvider");
        providerMap.put(AdProvider.STARTAPP_ID, "com.torneren.ads.mediation.nativeads.StartAppNativeAdProvider");
        providerMap.put(AdProvider.FACEBOOK_ID, "com.torneren.ads.mediation.nativeads.FacebookNativeAdProvider");
        providerMap.put(AdProvider.MOPUB_ID, "com.torneren.ads.mediation.nativeads.MoPubNativeAdProvider");
        providerMap.put(AdProvider.INMOBI_ID, "com.torneren.ads.mediation.nativeads.InMobiNativeAdProvider");
        providerMap.put(AdProvider.RTB_ID, "com.torneren.ads.mediation.nativeads.RtbNativeAdProvider");
    }

    /**
     * Checks run in order: known id, then the network's disabled flag, then the installed check,
     * then construction. Any of them can end with null, so callers must handle a null result.
     */
    protected NativeAdProvider create(Context context,
                                      int providerId,
                                      AdNetworkConfig adNetworkConfig,
                                      NativeAdsManager nativeAdsManager, NativeAdProvider.OnAdLoadListener onAdLoadListener) {

        MediationContext mediationContext = nativeAdsManager.getMediationContext();

        String providerName = adNetworkConfig.getName();

        String providerClassName = providerMap.get(providerId);
        if (providerClassName == null) {
            return null;
        }

        // The disabled check uses the config's name, not the numeric id.
        if (mediationContext.isAdNetworkDisabled("native", providerName)) {
            return null;
        }

        try {
            Class<?> cls = Class.forName(providerClassName);

            // The class itself must declare a static no-argument isProviderInstalled, because
            // getDeclaredMethod does not search superclasses. setAccessible allows it to be
            // private, and invoke(null) works because the method is static.
            Method method = cls.getDeclaredMethod("isProviderInstalled");
            method.setAccessible(true);
            boolean isInstalled = (Boolean) method.invoke(null);

            if (isInstalled) {
                AdsATALog.i("==== Native Provider " + adNetworkConfig.getName() + " is installed");

                // This signature must match NativeAdProvider's constructor exactly, including the
                // boxed Integer; providerId is autoboxed when passed.
                Constructor<?> constructor = cls.getDeclaredConstructor(
                        Context.class,
                        Integer.class,
                        AdNetworkConfig.class,
                        NativeAdsManager.class,
                        NativeAdProvider.OnAdLoadListener.class
                );

                return (NativeAdProvider) constructor.newInstance(context, providerId, adNetworkConfig, nativeAdsManager, onAdLoadListener);
            } else {
                AdsATALog.i("==== Native Provider " + adNetworkConfig.getName() + " is not installed");
            }
        }catch (NoClassDefFoundError|ClassNotFoundException e){
            AdsATALog.i("==== Native Provider " + adNetworkConfig.getName() + " is not installed");
        }catch(Throwable e){
            AdsATALog.e("==== Native Provider " + adNetworkConfig.getName() + " instantiate error: " +e.getMessage());
        }

        return null;
    }
}
