// Stand-in for the Instreamatic voice-ad SDK (compile only): the voice module.
package com.instreamatic.adman.voice;

import android.content.Context;

public class AdmanVoice {

    public AdmanVoice(Context context) {
    }
}
