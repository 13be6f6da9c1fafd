// Stand-in for the AppLovin SDK: banner sizes.
package com.applovin.sdk;

public enum AppLovinAdSize {
    BANNER, LEADER, MREC
}
