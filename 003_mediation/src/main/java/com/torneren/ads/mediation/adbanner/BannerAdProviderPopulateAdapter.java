/*
 * Contract that turns ad network configs into banner providers connected to the given
 * BannerAdsManager.
 */
package com.torneren.ads.mediation.adbanner;

import com.torneren.ads.mediation.AdNetworkConfig;

import java.util.List;

public interface BannerAdProviderPopulateAdapter {

    List<BannerProvider> populate(List<AdNetworkConfig> networkConfigList, BannerAdsManager bannerAdsManager);
}
