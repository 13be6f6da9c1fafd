// Stand-in for the Yandex Mobile Ads SDK: banner sizes.
package com.yandex.mobile.ads.banner;

public final class AdSize {

    public static final AdSize BANNER_320x50 = new AdSize();
    public static final AdSize BANNER_300x250 = new AdSize();
    public static final AdSize BANNER_728x90 = new AdSize();

    private AdSize() {
    }

    public static AdSize flexibleSize() {
        return new AdSize();
    }
}
