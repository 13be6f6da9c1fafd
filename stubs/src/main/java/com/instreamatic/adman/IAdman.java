// Stand-in for the Instreamatic voice-ad SDK: only what InstreamaticLoader needs to compile
// (nothing in the project creates that loader).
package com.instreamatic.adman;

import com.instreamatic.adman.event.EventDispatcher;
import com.instreamatic.adman.voice.AdmanVoice;

public interface IAdman {
    void bindModule(AdmanVoice module);

    EventDispatcher getDispatcher();

    void start();

    void pause();

    void play();

    boolean isPlaying();

    void skip();
}
