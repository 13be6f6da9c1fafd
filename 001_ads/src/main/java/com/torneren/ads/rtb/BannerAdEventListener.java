/*
 * Callbacks for a banner's load success, load failure and click.
 */
package com.torneren.ads.rtb;

public interface BannerAdEventListener {

    void onAdLoad(int providerId, Ad.Ext ext);

    void onAdFailedToLoad(String error);

    void onAdClicked();
}
