// Stand-in for the Vungle SDK: the class the banner provider probes to find the SDK.
package com.vungle.warren;

public class VungleNativeAd {
}
