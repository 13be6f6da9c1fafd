/*
 * Converts ad type names to single-bit flags and back, either as strings or as AdFormat values.
 * All three conversions share one bit layout, image 0x01 through audio 0x40.
 */
package com.torneren.ads.mediation.common;

import com.torneren.ads.mediation.AdFormat;

import java.util.ArrayList;
import java.util.List;

public class TypeConverter {
    /**
     * Matching is case-sensitive. An unknown name returns 0, so it adds nothing when OR-ed, and a
     * null name throws NullPointerException from the switch.
     */
    public static int getMaskForType(String type) {
        switch (type) {
            case "image":
                return 0x01;
            case "video":
                return 0x02;
            case "interstitial":
                return 0x04;
            case "reward":
                return 0x08;
            case "native":
                return 0x10;
            case "banner":
                return 0x20;
            case "audio":
                return 0x40;
            default:
                return 0;
        }
    }

    /**
     * The flags are OR-ed together, so ("video", "banner") gives 0x02 | 0x20 = 0x22. Duplicates
     * are harmless, and no arguments give 0.
     */
    public static int getMaskFromTypes(String... types) {
        int r = 0;
        for (String s : types)
            r |= getMaskForType(s);

        return r;
    }

    /**
     * The output order comes from the order of the checks, with banner (0x20) before native
     * (0x10), so 0x30 gives ["banner", "native"]. Bits outside the seven known ones, such as 0x80,
     * are ignored.
     */
    public static String[] getTypesFromMask(int types) {
        List<String> adtypes = new ArrayList<>();
        if ((types & 0x01) == 0x01)
            adtypes.add("image");
        if ((types & 0x02) == 0x02)
            adtypes.add("video");
        if ((types & 0x04) == 0x04)
            adtypes.add("interstitial");
        if ((types & 0x08) == 0x08)
            adtypes.add("reward");
        if ((types & 0x20) == 0x20)
            adtypes.add("banner");
        if ((types & 0x10) == 0x10)
            adtypes.add("native");
        if ((types & 0x40) == 0x40)
            adtypes.add("audio");

        String[] a = new String[adtypes.size()];
        return adtypes.toArray(a);
    }

    /**
     * Uses the same bits and order as getTypesFromMask, but 0x08 maps to AdFormat.REWARDED where
     * the string list uses "reward".
     */
    public static AdFormat[] getAdTypeListFromMask(int types) {
        List<AdFormat> adtypes = new ArrayList<>();
        if ((types & 0x01) == 0x01)
            adtypes.add(AdFormat.IMAGE);
        if ((types & 0x02) == 0x02)
            adtypes.add(AdFormat.VIDEO);
        if ((types & 0x04) == 0x04)
            adtypes.add(AdFormat.INTERSTITIAL);
        if ((types & 0x08) == 0x08)
            adtypes.add(AdFormat.REWARDED);
        if ((types & 0x20) == 0x20)
            adtypes.add(AdFormat.BANNER);
        if ((types & 0x10) == 0x10)
            adtypes.add(AdFormat.NATIVE);
        if ((types & 0x40) == 0x40)
            adtypes.add(AdFormat.AUDIO);

        AdFormat[] a = new AdFormat[adtypes.size()];
        return adtypes.toArray(a);
    }
}
