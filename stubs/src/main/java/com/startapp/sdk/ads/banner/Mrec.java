// Stand-in for the StartApp SDK: the 300x250 banner.
package com.startapp.sdk.ads.banner;

import android.content.Context;

import com.startapp.sdk.ads.banner.bannerstandard.BannerStandard;
import com.startapp.sdk.adsbase.model.AdPreferences;

public class Mrec extends BannerStandard {

    public Mrec(Context context, AdPreferences preferences, BannerListener listener) {
        super(context, "StartApp MREC", preferences, listener);
    }
}
