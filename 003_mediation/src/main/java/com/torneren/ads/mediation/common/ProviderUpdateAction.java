/*
 * Three actions that callers switching on this enum must handle: PAUSE, RESUME and DESTROY.
 */
package com.torneren.ads.mediation.common;

public enum ProviderUpdateAction {
    PAUSE,
    RESUME,
    DESTROY
}
