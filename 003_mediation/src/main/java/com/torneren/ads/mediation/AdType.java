/*
 * String ad type names, used as unqualified constants by implementing classes such as
 * AdMediationSDK.
 */
package com.torneren.ads.mediation;

public interface AdType {

    String INTERSTITIAL = "interstitial";
    String IMAGE = "image";
    String VIDEO = "video";
    String REWARDED = "reward";
    String NATIVE = "native";
    String BANNER = "banner";
    String AUDIO = "audio";
}
