/*
 * A final, empty subclass that exposes AdMediationSDK under this name.
 */
package com.torneren.ads.mediation;

public final class Torneren extends AdMediationSDK {
}
