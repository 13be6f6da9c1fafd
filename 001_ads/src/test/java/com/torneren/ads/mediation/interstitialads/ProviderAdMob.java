package com.torneren.ads.mediation.interstitialads;

import android.app.Activity;

import com.torneren.ads.mediation.AdNetworkConfig;
import com.torneren.ads.mediation.MediationContext;
import com.torneren.ads.mediation.common.ProviderUpdateAction;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * For the tests' mixed waterfalls, a cached network provider in the name the populate step looks
 * up: each load is counted and finds no fill.
 */
public class ProviderAdMob extends InterstitialProviderBase {

    /**
     * Static, so it counts loads across every instance and every test. Tests reset it before use.
     */
    public static final AtomicInteger LOADS = new AtomicInteger();

    /**
     * Always installed, so the populate step keeps this provider in the waterfall.
     */
    protected static boolean isProviderInstalled() {
        return true;
    }

    protected ProviderAdMob(String adType, Map<String, AdNetworkConfig> adNetworkConfigMap,
                            MediationContext mediationContext, InterstitialProvider.Listener listener) {
        super(adType, adNetworkConfigMap, mediationContext, listener);
    }

    @Override
    protected void init(Activity activity, String zone) {
        // Each load is counted, then fails at once with no fill.
        LOADS.incrementAndGet();
        loadFail("no fill");
    }

    /**
     * Nothing to show, because a load never succeeds.
     */
    @Override
    public void showAd(String zone) {
    }

    @Override
    public void updateProviderSDK(ProviderUpdateAction action, Activity activity) {
    }

    @Override
    public void stop() {
    }
}
