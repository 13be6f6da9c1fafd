// Stand-in for the Yandex Mobile Ads SDK: the class the banner provider probes to find the SDK.
package com.yandex.mobile.ads.common;

/**
 * Empty in this stub, unlike the SDK class, which has static methods such as initialize.
 */
public final class MobileAds {
}
