/*
 * Plays a voice-enabled audio ad through the Instreamatic Adman SDK and turns its events into four
 * simple callbacks. The owner builds the loader with a credentials map and a listener, then calls
 * load() to build and start the request. It may then drive playback with pause(), play() and
 * skip(), and it receives onLoadSuccess, onAudioAdStart, onAudioAdComplete or onLoadFailed. The
 * adman field is the shared state: load() sets it, destroy() clears it, and every control method
 * returns false while it is null. So controls act only between a successful load() and the end or
 * failure of the ad.
 */
package com.torneren.ads.rtb;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.Nullable;

import com.instreamatic.adman.Adman;
import com.instreamatic.adman.AdmanRequest;
import com.instreamatic.adman.IAdman;
import com.instreamatic.adman.Region;
import com.instreamatic.adman.Type;
import com.instreamatic.adman.event.AdmanEvent;
import com.instreamatic.adman.voice.AdmanVoice;
import com.instreamatic.adman.voice.VoiceEvent;

import java.lang.ref.WeakReference;
import java.util.Map;

@SuppressWarnings("WeakerAccess")
public class InstreamaticLoader implements AdmanEvent.Listener, VoiceEvent.Listener {

    public static final String KEY_SLOT_ID = "slotId";
    public static final String KEY_REGION = "region";
    private static final String TAG = "DemoAdmanVoice";
    private final String slotId;
    private final String region;
    /**
     * Held weakly so the loader does not keep an Activity alive; load() returns false once the
     * context has been collected.
     */
    private final WeakReference<Context> contextRef;
    private InstreamaticLoaderListener listener;
    private IAdman adman;

    /**
     * Reads the slot id and region once from credentials under KEY_SLOT_ID and KEY_REGION; both
     * must be decimal integer strings by the time load() parses them.
     */
    InstreamaticLoader(Context context, Map<String, String> credentials, InstreamaticLoaderListener listener) {
        contextRef = new WeakReference<>(context);
        slotId = credentials.get(KEY_SLOT_ID);
        region = credentials.get(KEY_REGION);
        this.listener = listener;
    }

    @Nullable
    private Context getContext() {
        return contextRef.get();
    }

    @SuppressWarnings("WeakerAccess")
    boolean load() {
        // Checks that both SDK classes are on the classpath before any of them is used, so an app
        // built without the Adman voice SDK gets false from load().
        try {
            Class.forName("com.instreamatic.adman.Adman");
            Class.forName("com.instreamatic.adman.voice.AdmanVoice");
        } catch (ClassNotFoundException e) {
            return false;
        }

        Context context = getContext();
        if (context == null) {
            return false;
        }

        String packageName = context.getApplicationContext().getPackageName();
        PackageManager pm = null;
        try {
            pm = context.getPackageManager();
        } catch (Throwable ignored) {

        }
        if (pm == null) {
            return false;
        }
        // Voice ads need the microphone, so load() returns false unless RECORD_AUDIO is already
        // granted; it does not ask the user for the permission.
        int hasPerm = pm.checkPermission(
                Manifest.permission.RECORD_AUDIO,
                packageName);

        if (hasPerm != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        // region is an index into Region.values(), not a name: for example "0" selects the first
        // constant. Integer.parseInt throws NumberFormatException for text that is not a decimal
        // integer.
        AdmanRequest request = new AdmanRequest.Builder()
                .setSiteId(Integer.parseInt(slotId))
                .setRegion(Region.values()[Integer.parseInt(region)])
                .setType(Type.VOICE)
                .build();

        adman = new Adman(context, request);
        adman.bindModule(new AdmanVoice(context));

        // Listeners are added before start() so that events raised by the started request reach
        // this loader.
        adman.getDispatcher().addListener(AdmanEvent.TYPE, this);
        adman.getDispatcher().addListener(VoiceEvent.TYPE, this);

        adman.start();
        // true only means the request was started; the outcome arrives later through onAdmanEvent.
        return true;
    }

    @SuppressWarnings("WeakerAccess")
    boolean pause() {
        if (adman == null) {
            return false;
        }

        adman.pause();
        return true;
    }

    @SuppressWarnings("WeakerAccess")
    boolean play() {
        if (adman == null) {
            return false;
        }

        adman.play();
        return true;
    }

    @SuppressWarnings("WeakerAccess")
    boolean isPlaying() {
        if (adman == null) {
            return false;
        }

        return adman.isPlaying();
    }


    @SuppressWarnings("WeakerAccess")
    boolean skip() {
        if (adman == null) {
            return false;
        }

        adman.skip();
        return true;
    }

    /**
     * Detaches this loader from the dispatcher and drops the Adman reference, after which pause(),
     * play(), skip() and isPlaying() return false. A second call returns at once because of the
     * null check.
     */
    void destroy() {
        if (adman == null) {
            return;
        }

        adman.getDispatcher().removeListener(AdmanEvent.TYPE, this);
        adman.getDispatcher().removeListener(VoiceEvent.TYPE, this);
        adman = null;
    }

    @Override
    public void onAdmanEvent(AdmanEvent admanEvent) {
        // READY and STARTED are only forwarded; the end states SKIPPED, COMPLETED, NONE and FAILED
        // also detach the loader first. Other event types are ignored.
        switch (admanEvent.getType()) {
            case READY:
                if (listener != null) {
                    listener.onLoadSuccess();
                }
                break;
            case STARTED:
                if (listener != null) {
                    listener.onAudioAdStart();
                }
                break;
            case SKIPPED:
            case COMPLETED:
                // destroy() runs before the listener is told, so a load() started from inside
                // onAudioAdComplete keeps its new Adman instead of having it cleared.
                destroy();

                if (listener != null) {
                    listener.onAudioAdComplete();
                }

                break;
            // NONE is reported to the listener the same way as FAILED.
            case NONE:
            case FAILED:
                destroy();
                if (listener != null) {
                    listener.onLoadFailed();
                }
                break;
            default:
                break;

        }
    }

    @Override
    public void onVoiceEvent(VoiceEvent voiceEvent) {
        switch (voiceEvent.getType()) {
            case UPDATE:
                Log.d(TAG, "onVoiceEvent: " + voiceEvent.getType().name() + " -- " + voiceEvent.getTranscript());
                break;
            case RESPONSE:
                Log.d(TAG, "onVoiceEvent: " + voiceEvent.getType().name() + " -- " + voiceEvent.getResponse().action);
                break;
            default:
                Log.d(TAG, "onVoiceEvent: " + voiceEvent.getType().name());
                break;
        }
    }

    /**
     * Each method is called from onAdmanEvent; onLoadFailed covers both the NONE and FAILED
     * events.
     */
    interface InstreamaticLoaderListener {
        void onLoadSuccess();

        @SuppressWarnings("SameParameterValue")
        void onLoadFailed();

        void onAudioAdStart();

        void onAudioAdComplete();
    }

}
