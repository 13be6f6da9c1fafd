/*
 * A single-method interface that supplies a string value.
 */
package com.torneren.ads.mediation.common;

public interface PluginNameProvider {
    String getValue();
}
