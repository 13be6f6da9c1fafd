// Stand-in for the AdColony SDK: banner sizes.
package com.adcolony.sdk;

public enum AdColonyAdSize {
    BANNER, MEDIUM_RECTANGLE, LEADERBOARD
}
