/*
 * Holds constants for each supported ad network in three parallel groups: a numeric id, a display
 * name and, for most, a fully qualified class name from that network's SDK. The groups are linked
 * only by a shared prefix, so X_ID, X and X_CLASS belong together. Two networks have an id and a
 * name but no class constant.
 */
package com.torneren.ads.mediation.common;

public class AdProvider {
    /**
     * The ids are not consecutive and leave gaps, for example 1, 3, 5, so they cannot be used as
     * dense array indexes. Any new id must not reuse an existing number.
     */
    public static final int ADCOLONY_ID = 1;
    public static final int SMAATO_ID = 3;
    public static final int STARTAPP_ID = 5;
    public static final int INMOBI_ID = 6;
    public static final int ADMOB_ID = 7;
    public static final int APPLOVIN_ID = 8;
    public static final int TAPJOY_ID = 15;
    public static final int AMAZON_ID = 16;
    public static final int VUNGLE_ID = 17;
    public static final int MOPUB_ID = 18;
    public static final int MYTARGET_ID = 21;
    public static final int UNITYADS_ID = 22;
    public static final int NATIVEX_ID = 24;
    public static final int YANDEX_ID = 26;
    public static final int SUPERSONIC_ID = 27;
    public static final int INHOUSE_ID = 30;
    public static final int FACEBOOK_ID = 31;
    public static final int OGURY_ID = 38;
    public static final int INSTREAMATIC_ID = 39;
    public static final int RTB_ID = 40;
    public static final int TIKTOK_ID = 42;
    public static final int CRITEO_ID = 43;
    public static final int GAM_ID = 48;

    /**
     * Display names such as these are what adapters pass around as their network name, so they are
     * compared as exact, case-sensitive strings.
     */
    public static final String ADCOLONY = "AdColony";
    public static final String ADMOB = "Google Admob";
    public static final String APPLOVIN = "Applovin";
    public static final String MYTARGET = "MyTarget";
    public static final String STARTAPP = "StartApp";
    public static final String INMOBI = "InMobi";
    public static final String UNITYADS = "UnityAds";
    public static final String SMAATO = "Smaato";
    public static final String YANDEX = "Yandex";
    public static final String AMAZON = "Amazon Mobile Ads";
    public static final String TAPJOY = "Tapjoy";
    public static final String SUPERSONIC = "Supersonic";
    public static final String VUNGLE = "Vungle";
    public static final String NATIVEX = "Nativex";
    public static final String FACEBOOK = "Facebook";
    public static final String INHOUSE = "InHouse";
    public static final String MOPUB = "MoPub";
    public static final String OGURY = "Ogury";
    public static final String INSTREAMATIC = "Instreamatic";
    public static final String RTB = "RTB";
    public static final String CRITEO = "Criteo";
    public static final String TIKTOK = "Tiktok";
    public static final String GAM = "GAM";

    /**
     * These classes are given as plain strings, so referring to them needs no compile-time
     * dependency on the SDKs. Each value must match a real class name exactly, or any lookup by
     * name fails.
     */
    public static final String ADCOLONY_CLASS = "com.adcolony.sdk.AdColony";
    public static final String ADMOB_CLASS = "com.google.android.gms.ads.MobileAds";
    public static final String APPLOVIN_CLASS = "com.applovin.sdk.AppLovinSdk";
    public static final String MYTARGET_CLASS = "com.my.target.ads.InterstitialAd";
    public static final String STARTAPP_CLASS = "com.startapp.sdk.adsbase.StartAppSDK";
    public static final String INMOBI_CLASS = "com.inmobi.sdk.InMobiSdk";
    public static final String UNITYADS_CLASS = "com.unity3d.ads.UnityAds";
    public static final String SMAATO_CLASS = "com.smaato.soma.AdSettings";
    public static final String YANDEX_CLASS = "com.yandex.mobile.ads.common.MobileAds";
    public static final String AMAZON_CLASS = "com.amazon.device.ads.AdRegistration";
    public static final String SUPERSONIC_CLASS = "com.ironsource.mediationsdk.IronSource";
    public static final String VUNGLE_CLASS = "com.vungle.warren.Vungle";
    public static final String NATIVEX_CLASS = "com.nativex.monetization.MonetizationManager";
    public static final String TAPJOY_CLASS = "com.tapjoy.Tapjoy";
    public static final String FACEBOOK_CLASS = "com.facebook.ads.Ad";
    public static final String INHOUSE_CLASS = "com.torneren.inhouse.InHouseAdsManager";
    public static final String MOPUB_CLASS = "com.mopub.common.MoPub";
    public static final String OGURY_CLASS = "com.ogury.sdk.Ogury";
    public static final String CRITEO_CLASS = "com.criteo.publisher.Criteo";
    public static final String TIKTOK_CLASS = "com.bytedance.sdk.openadsdk.api.init.PAGSdk";
    public static final String RTB_CLASS = "com.torneren.ads.rtb.RTBAd";
}
