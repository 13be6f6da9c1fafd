// Stand-in for the Instreamatic voice-ad SDK (compile only): ad server regions.
package com.instreamatic.adman;

public enum Region {
    EUROPE, GLOBAL
}
