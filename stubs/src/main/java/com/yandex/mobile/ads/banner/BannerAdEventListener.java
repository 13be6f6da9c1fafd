// Stand-in for the Yandex Mobile Ads SDK: the banner listener; leaving the app is the click.
package com.yandex.mobile.ads.banner;

import com.yandex.mobile.ads.common.AdRequestError;

public interface BannerAdEventListener {
    void onAdLoaded();

    void onAdFailedToLoad(AdRequestError error);

    void onLeftApplication();

    void onReturnedToApplication();
}
