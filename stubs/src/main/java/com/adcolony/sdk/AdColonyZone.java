// Stand-in for the AdColony SDK: a zone.
package com.adcolony.sdk;

public class AdColonyZone {

    AdColonyZone() {
    }
}
