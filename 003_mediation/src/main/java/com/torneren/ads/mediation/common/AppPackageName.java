/*
 * Holds one static string visible only inside this package; it is null until assigned.
 */
package com.torneren.ads.mediation.common;

class AppPackageName {
    static String value = null;
}
