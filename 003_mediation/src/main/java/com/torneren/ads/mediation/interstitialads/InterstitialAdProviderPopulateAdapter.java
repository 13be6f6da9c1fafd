package com.torneren.ads.mediation.interstitialads;

import java.util.List;

/**
 * This interface is responsible for populate the list of InterstitialProvider constructed from the MediationContext configuration
 * file.
 */
public interface InterstitialAdProviderPopulateAdapter {
    /**
     * This is the main method that needs to be implemented in order to create the list of InterstitialProviders.
     * In most of the cases this will be done using actual instantiation of the necessary classes.
     * @param interstitialAdsManager The Interstitial Ads manager object that will be added as Listener to the
     *          constructed InterstitialProviders.
     * @return List of InterstitialProviders constructed and initialized.
     */
    List<InterstitialProvider> populate(InterstitialAdsManager interstitialAdsManager);
}
