// Stand-in for the Instreamatic voice-ad SDK (compile only): event listeners by event type.
package com.instreamatic.adman.event;

public class EventDispatcher {

    public void addListener(Object type, Object listener) {
    }

    public void removeListener(Object type, Object listener) {
    }
}
