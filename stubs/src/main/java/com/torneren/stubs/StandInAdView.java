// Shared by the SDK stand-ins: their ad views are coloured strips with the network's name that
// remember being paused or destroyed, and their loads answer later on the main thread, as an SDK
// does.
package com.torneren.stubs;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class StandInAdView extends FrameLayout {

    private boolean paused;
    private boolean destroyed;

    public StandInAdView(Context context, String network, int color) {
        super(context);
        setBackgroundColor(color);
        TextView label = new TextView(context);
        label.setText(network + " ad");
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    /**
     * A destroyed view answers no load that is still pending.
     */
    public void destroy() {
        destroyed = true;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    /**
     * Runs the answer later on the main thread.
     */
    public static void later(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    /**
     * A stand-in load fails for an empty id and only then.
     */
    public static boolean isEmpty(String id) {
        return id == null || id.isEmpty();
    }
}
