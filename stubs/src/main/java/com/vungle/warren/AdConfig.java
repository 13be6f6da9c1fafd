// Stand-in for the Vungle SDK: ad settings, which the stand-in does not use.
package com.vungle.warren;

public class AdConfig {

    public enum AdSize {
        BANNER, BANNER_SHORT, BANNER_LEADERBOARD, VUNGLE_MREC
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setMuted(boolean muted) {
    }
}
