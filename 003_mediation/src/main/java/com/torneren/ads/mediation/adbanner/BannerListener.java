package com.torneren.ads.mediation.adbanner;

/**
 * Receives banner events on the main thread.
 */
public interface BannerListener {
    /*
     notify external that a banner of the ad network is shown
     */
    void onBannerLoad(String adNetwork);

    /*
     notify external that no network of the waterfall could load a banner
     @param error - any error details like "No fill"
     */
    void onBannerFailLoad(String error);

    /*
     notify external about a click on the shown banner
     */
    void onBannerClicked(String adNetwork);
}
