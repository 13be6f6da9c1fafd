// Stand-in for the myTarget SDK: the banner view. A load answers later on the main thread: onLoad
// for a slot id other than 0, onNoAd for 0; a click is the banner's click.
package com.my.target.ads;

import android.content.Context;

import com.my.target.common.CustomParams;
import com.torneren.stubs.StandInAdView;

public class MyTargetView extends StandInAdView {

    public interface MyTargetViewListener {
        void onLoad(MyTargetView banner);

        void onNoAd(String reason, MyTargetView banner);

        void onShow(MyTargetView banner);

        void onClick(MyTargetView banner);
    }

    private final CustomParams customParams = new CustomParams();
    private int slotId;
    private MyTargetViewListener listener;

    public MyTargetView(Context context) {
        super(context, "myTarget", 0xFFE53935);
        setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(this);
            }
        });
    }

    public CustomParams getCustomParams() {
        return customParams;
    }

    /**
     * Keeps only the slot id; myTarget also uses adSize and isRefreshAd.
     */
    public void init(int slotId, int adSize, boolean isRefreshAd) {
        this.slotId = slotId;
    }

    public void setListener(MyTargetViewListener listener) {
        this.listener = listener;
    }

    public void load() {
        later(() -> {
            if (isDestroyed() || listener == null) {
                return;
            }
            if (slotId == 0) {
                listener.onNoAd("Invalid slot id", this);
            } else {
                listener.onLoad(this);
            }
        });
    }
}
