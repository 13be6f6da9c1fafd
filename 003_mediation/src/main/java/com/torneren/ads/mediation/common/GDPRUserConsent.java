/*
 * A three-state consent value in which UNDEFINED is kept apart from an explicit NOT_CONSENT.
 */
package com.torneren.ads.mediation.common;

public enum GDPRUserConsent {
    UNDEFINED,
    CONSENT,
    NOT_CONSENT
}
