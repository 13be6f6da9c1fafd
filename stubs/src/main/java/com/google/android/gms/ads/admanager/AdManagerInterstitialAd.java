// Stand-in for Google Ad Manager: an interstitial. load answers later on the main thread (loaded
// for a non-empty ad unit id); show puts up a plain dialog, and dismissing it closes the ad.
package com.google.android.gms.ads.admanager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.torneren.stubs.StandInAdView;

public final class AdManagerInterstitialAd {

    private final String adUnitId;
    private FullScreenContentCallback callback;

    private AdManagerInterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdManagerAdRequest request,
                            AdManagerInterstitialAdLoadCallback loadCallback) {
        StandInAdView.later(() -> {
            // Any non-empty ad unit id fills here; the context and request are ignored.
            if (StandInAdView.isEmpty(adUnitId)) {
                loadCallback.onAdFailedToLoad(new LoadAdError(1, "Invalid ad unit id"));
            } else {
                loadCallback.onAdLoaded(new AdManagerInterstitialAd(adUnitId));
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /**
     * A plain dialog stands in for the ad, and no failure to show is ever reported.
     */
    public void show(Activity activity) {
        Dialog dialog = new Dialog(activity);
        TextView text = new TextView(activity);
        text.setText("Ad Manager interstitial " + adUnitId);
        dialog.setContentView(text);
        dialog.setOnDismissListener(d -> {
            if (callback != null) {
                callback.onAdDismissedFullScreenContent();
            }
        });
        dialog.show();
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
        }
    }
}
