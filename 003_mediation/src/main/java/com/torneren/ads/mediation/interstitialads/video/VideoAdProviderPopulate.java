/*
 * Extends the interstitial provider list for video ads: the base class fills the
 * name-to-class-name map, then this class adds one more entry that maps "Smaato" to a video
 * provider class.
 */
package com.torneren.ads.mediation.interstitialads.video;

import com.torneren.ads.mediation.MediationContext;
import com.torneren.ads.mediation.interstitialads.InterstitialAdProviderPopulateBase;

import java.util.Map;

/**
 * Facade class for global filling list of the providers
 */
public class VideoAdProviderPopulate extends InterstitialAdProviderPopulateBase {

    public VideoAdProviderPopulate(MediationContext mediationContext, String adType) {
        super(mediationContext, adType);
    }

    @Override
    protected void populateClasses(Map<String, String> providerMap) {
        // The base entries go in first, so any base entry under the same key is replaced by the
        // put below.
        super.populateClasses(providerMap);

        providerMap.put("Smaato", "com.torneren.ads.mediation.interstitialads.video.ProviderSmaato");
    }
}
