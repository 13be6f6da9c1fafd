// Stand-in for the Instreamatic voice-ad SDK (compile only): ad types.
package com.instreamatic.adman;

public enum Type {
    VOICE
}
