// Stand-in for the myTarget SDK: the class the mediation probes to list myTarget as installed.
package com.my.target.ads;

public class InterstitialAd {
}
