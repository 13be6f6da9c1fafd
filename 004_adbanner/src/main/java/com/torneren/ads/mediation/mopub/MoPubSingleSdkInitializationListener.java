/*
 * Lets several waiting listeners share one SDK initialization callback. getInstance lazily creates
 * the single shared object under the class lock, and addListener registers each waiter at most
 * once. onInitializationFinished notifies every waiter registered up to that moment and forgets
 * them, so each one is called once for each round it joined.
 */
package com.torneren.ads.mediation.mopub;

import androidx.annotation.NonNull;

import com.mopub.common.SdkInitializationListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The one listener passed to MoPub.initializeSdk, so that several providers can wait on one
 * initialization; each registered provider hears onInitializationFinished once.
 */
public final class MoPubSingleSdkInitializationListener implements SdkInitializationListener {

    private static MoPubSingleSdkInitializationListener instance;

    /**
     * Guarded by this object's lock; a listener that is already present, as judged by equals, is
     * not added a second time.
     */
    private final List<SdkInitializationListener> listeners = new ArrayList<>();

    private MoPubSingleSdkInitializationListener() {
    }

    @NonNull
    public static synchronized MoPubSingleSdkInitializationListener getInstance() {
        if (instance == null) {
            instance = new MoPubSingleSdkInitializationListener();
        }
        return instance;
    }

    public synchronized void addListener(@NonNull SdkInitializationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void onInitializationFinished() {
        List<SdkInitializationListener> waiting;
        // The list is copied and cleared under the lock and the callbacks run outside it, so a
        // callback that calls addListener joins a later round instead of changing the list being
        // iterated.
        synchronized (this) {
            waiting = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (SdkInitializationListener listener : waiting) {
            listener.onInitializationFinished();
        }
    }
}
