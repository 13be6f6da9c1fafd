/*
 * Acts as a singleton-per-subclass event hub: load results fan out to many registered listeners,
 * and show events go to a single listener. getInstance finds or creates the instance through the
 * subclass's own static instance field. Subclasses such as ListenerAdapter turn network callbacks
 * into the protected loadSuccess, loadFail, start, close, click, rewardComplete and showFailed
 * methods. All listeners are held through weak references, so registering does not keep them
 * alive, and cleared entries are dropped during notification. show() sets the show listener and
 * close() clears it.
 */
package com.torneren.ads.mediation.interstitialads;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class SingleListenerAdapterBase {
    protected static SingleListenerAdapterBase instance = null;

    /*
     * Be protected. External use getInstance() method.
     */
    protected SingleListenerAdapterBase() {
    }

    /**
     * getDeclaredField does not search superclasses, so the instance field must be declared on
     * classType itself or null is returned. A null field gets a new instance from the no-argument
     * constructor, which is stored; if construction throws, null is returned.
     */
    public static <T extends SingleListenerAdapterBase> T getInstance(Class<T> classType) {
        SingleListenerAdapterBase inst;
        try {
            Field f = classType.getDeclaredField("instance");
            inst = (SingleListenerAdapterBase) f.get(null);
            if (inst == null) {
                try {
                    inst = classType.newInstance();
                    f.set(null, inst);
                } catch (InstantiationException | IllegalAccessException ignored) {
                }
            }
            return (T) inst;
        } catch (NoSuchFieldException e) {
            return null;
        } catch (IllegalAccessException e) {
            return null;
        }
    }

    private List<WeakReference<OnSingleListenerLoadEvents>> onLoadEventsListeners = new ArrayList<>();
    private WeakReference<OnSingleListenerShowEvents> onSingleListenerShowEventsWeakReference;

    public void addLoadEventsListener(OnSingleListenerLoadEvents onLoadEventsListener) {
        // Adding is skipped when a live reference already holds an equal listener; cleared
        // references do not count as duplicates.
        for (int i = 0; i < onLoadEventsListeners.size(); i++) {
            WeakReference<OnSingleListenerLoadEvents> refLsnr = onLoadEventsListeners.get(i);
            OnSingleListenerLoadEvents lsnr = refLsnr.get();
            if (lsnr != null && lsnr.equals(onLoadEventsListener)) {
                return;
            }
        }
        onLoadEventsListeners.add(new WeakReference<OnSingleListenerLoadEvents>(onLoadEventsListener));
    }

    public void removeLoadEventsListener(OnSingleListenerLoadEvents onLoadEventsListener) {
        // Only the first live equal entry is removed; addLoadEventsListener keeps live entries
        // unique.
        for (int i = 0; i < onLoadEventsListeners.size(); i++) {
            WeakReference<OnSingleListenerLoadEvents> refLsnr = onLoadEventsListeners.get(i);
            OnSingleListenerLoadEvents lsnr = refLsnr.get();
            if (lsnr != null && lsnr.equals(onLoadEventsListener)) {
                onLoadEventsListeners.remove(refLsnr);
                return;
            }
        }
    }

    public void show(OnSingleListenerShowEvents onSingleListenerShowEvents) {
        // Replaces any previous show listener and holds it weakly, so the caller must keep its own
        // reference until the ad closes.
        onSingleListenerShowEventsWeakReference = new WeakReference<OnSingleListenerShowEvents>(onSingleListenerShowEvents);
    }

    protected void notifyLoadEventsListeners(OnNotifyLoadEvents action) {
        // Locked on the instance so two notifications do not prune the list at the same time.
        synchronized (this) {
            List<Integer> idxForDelete = new ArrayList<>();
            for (int i = 0; i < onLoadEventsListeners.size(); i++) {
                WeakReference<OnSingleListenerLoadEvents> refLsnr = onLoadEventsListeners.get(i);
                OnSingleListenerLoadEvents lsnr = refLsnr.get();
                if (lsnr != null) {
                    action.onNotifyLoadEvents(lsnr);
                } else {
                    idxForDelete.add(i);
                }
            }

            // Drop collected references, highest index first so earlier indices stay valid
            for (int i = idxForDelete.size() - 1; i >= 0; i--) {
                // Example: with cleared entries at 1 and 3 in a five-element list, index 3 is
                // removed before 1; the size check skips any index a listener callback has made
                // out of range.
                int idx = idxForDelete.get(i);
                if (idx < onLoadEventsListeners.size()) {
                    onLoadEventsListeners.remove(idx);
                }
            }
        }
    }

    protected void loadSuccess() {
        notifyLoadEventsListeners(new OnNotifyLoadEvents() {
            @Override
            public void onNotifyLoadEvents(SingleListenerAdapterBase.OnSingleListenerLoadEvents listener) {
                listener.onLoadSuccess();
            }
        });
    }

    protected void loadFail(final String message) {
        notifyLoadEventsListeners(new OnNotifyLoadEvents() {
            @Override
            public void onNotifyLoadEvents(SingleListenerAdapterBase.OnSingleListenerLoadEvents listener) {
                listener.onLoadFail(message);
            }
        });
    }

    protected void start() {
        // Show events go nowhere if show() has not been called since the last close, or if its
        // listener was collected.
        if (onSingleListenerShowEventsWeakReference == null) {
            return;
        }
        OnSingleListenerShowEvents lsnr = onSingleListenerShowEventsWeakReference.get();
        if (lsnr == null) {
            return;
        }
        lsnr.onStart();
    }

    protected void close() {
        if (onSingleListenerShowEventsWeakReference == null) {
            return;
        }
        OnSingleListenerShowEvents lsnr = onSingleListenerShowEventsWeakReference.get();
        if (lsnr != null) {
            lsnr.onClose();
        }
        // Cleared after closing, so a later start or click does not reach the previous show
        // listener until show() is called again.
        onSingleListenerShowEventsWeakReference = null;
    }

    protected void click() {
        if (onSingleListenerShowEventsWeakReference == null) {
            return;
        }
        OnSingleListenerShowEvents lsnr = onSingleListenerShowEventsWeakReference.get();
        if (lsnr == null) {
            return;
        }
        lsnr.onClick();
    }

    protected void rewardComplete() {
        if (onSingleListenerShowEventsWeakReference == null) {
            return;
        }
        OnSingleListenerShowEvents lsnr = onSingleListenerShowEventsWeakReference.get();
        if (lsnr == null) {
            return;
        }
        lsnr.onRewardComplete();
    }

    protected void showFailed() {
        if (onSingleListenerShowEventsWeakReference == null) {
            return;
        }
        OnSingleListenerShowEvents lsnr = onSingleListenerShowEventsWeakReference.get();
        if (lsnr == null) {
            return;
        }
        lsnr.onShowFailed();
    }

    /**
     * Receivers of load results; any number can be registered.
     */
    public interface OnSingleListenerLoadEvents {
        void onLoadSuccess();

        void onLoadFail(String message);
    }

    public interface OnSingleListenerShowEvents {
        void onStart();

        void onClose();

        void onClick();

        void onRewardComplete();

        void onShowFailed();
    }

    /**
     * Applied to each live load listener by notifyLoadEventsListeners, so loadSuccess and loadFail
     * share one pruning loop.
     */
    interface OnNotifyLoadEvents {
        void onNotifyLoadEvents(OnSingleListenerLoadEvents listener);
    }

}
