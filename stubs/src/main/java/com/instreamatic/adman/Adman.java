// Stand-in for the Instreamatic voice-ad SDK (compile only): it never plays and sends no event.
package com.instreamatic.adman;

import android.content.Context;

import com.instreamatic.adman.event.EventDispatcher;
import com.instreamatic.adman.voice.AdmanVoice;

public class Adman implements IAdman {

    private final EventDispatcher dispatcher = new EventDispatcher();

    /**
     * Context and request are ignored here; the SDK uses the request to fetch ads.
     */
    public Adman(Context context, AdmanRequest request) {
    }

    @Override
    public void bindModule(AdmanVoice module) {
    }

    @Override
    public EventDispatcher getDispatcher() {
        return dispatcher;
    }

    @Override
    public void start() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void play() {
    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public void skip() {
    }
}
