/*
 * String constants naming ad formats; callers compare them with equals, and REWARDED holds
 * "reward" rather than its constant's own name.
 */
package com.torneren.ads.base;

import androidx.annotation.NonNull;

public class AdType {

    @NonNull
    public static final String INTERSTITIAL = "interstitial";

    @NonNull
    public static final String IMAGE = "image";

    @NonNull
    public static final String VIDEO = "video";

    @NonNull
    public static final String REWARDED = "reward";

    @NonNull
    public static final String NATIVE = "native";

    @NonNull
    public static final String BANNER = "banner";

    @NonNull
    public static final String AUDIO = "audio";

}
