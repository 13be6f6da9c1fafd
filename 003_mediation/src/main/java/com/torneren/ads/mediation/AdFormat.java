/*
 * Enumerates the ad formats, each carrying the same lowercase string as the matching AdType
 * constant, and maps such a string back to its constant.
 */
package com.torneren.ads.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public enum AdFormat {

    INTERSTITIAL("interstitial"),
    IMAGE("image"),
    VIDEO("video"),
    REWARDED("reward"),
    NATIVE("native"),
    BANNER("banner"),
    AUDIO("audio");

    private final String name;

    AdFormat(@NonNull String name) {
        this.name = name;
    }

    @NonNull
    public String getName() {
        return name;
    }

    @Nullable
    public static AdFormat fromName(String name) {
        if (name != null) {
            for (AdFormat format : AdFormat.values()) {
                // The match is case-insensitive on the stored string, not on the constant name:
                // "Reward" yields REWARDED, but "rewarded" yields null, as do null input and
                // unknown strings.
                if (name.equalsIgnoreCase(format.name)) {
                    return format;
                }
            }
        }

        return null;
    }
}
