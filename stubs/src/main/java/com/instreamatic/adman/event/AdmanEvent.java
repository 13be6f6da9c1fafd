// Stand-in for the Instreamatic voice-ad SDK (compile only): playback events.
package com.instreamatic.adman.event;

public class AdmanEvent {

    public static final String TYPE = "adman";

    public enum Type {
        READY, STARTED, SKIPPED, COMPLETED, NONE, FAILED
    }

    public interface Listener {
        void onAdmanEvent(AdmanEvent event);
    }

    private final Type type;

    public AdmanEvent(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
