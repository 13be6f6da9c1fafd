package com.torneren.ads.rtb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

/**
 * Shows an InterstitialAd full screen with a Close button, which appears once the ad can be
 * closed: at once for HTML, after the skip delay for video.
 */
public class AdActivity extends Activity {

    /**
     * The ad handed from startActivity to the activity it starts.
     */
    @Nullable
    private static InterstitialAd pendingAd;

    @Nullable
    private InterstitialAd ad;
    @Nullable
    private View adView;
    @Nullable
    private Button closeButton;
    private boolean closed = false;
    private boolean paused = false;

    static void startActivity(Context context, InterstitialAd interstitialAd) {
        pendingAd = interstitialAd;
        Intent intent = new Intent(context, AdActivity.class);
        // Android requires a new task when an activity is started from a context that is not an
        // Activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taking the ad and clearing the field means a recreated activity finds null and finishes
        // instead of showing the ad twice.
        ad = pendingAd;
        pendingAd = null;
        if (ad == null) {
            finish();
            return;
        }
        // The orientation is set from the ad before its view is built.
        setRequestedOrientation(ad.getScreenOrientation());
        // VideoAd may call these from a timer thread, and more than once.
        ad.setOnAdCanBeClosed(new InterstitialAd.OnAdCanBeClosed() {
            @Override
            public void onAdCanBeClosed() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateCloseButton();
                    }
                });
            }
        });
        InterstitialAd.OnAdCompleted onAdCompleted = new InterstitialAd.OnAdCompleted() {
            @Override
            public void onAdCompleted() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeAd();
                    }
                });
            }
        };
        // The end of the ad and a dismiss from outside close it as the Close button does.
        ad.setOnDismiss(onAdCompleted);
        // The view reports the end of the ad through the same callback as a dismiss.
        adView = ad.createView(this, onAdCompleted);
        // A null view means the ad has already reported its show failure.
        if (adView == null) {
            finish();
            return;
        }

        // The Close button is added after the ad view so the FrameLayout draws it on top.
        FrameLayout root = new FrameLayout(this);
        root.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        closeButton = new Button(this);
        closeButton.setText("Close");
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards a tap that comes before the ad becomes closable.
                if (ad.canBeClosed()) {
                    closeAd();
                }
            }
        });
        root.addView(closeButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(root);
        // Sets the starting state: visible at once for HTML, hidden for video until the skip delay
        // passes.
        updateCloseButton();
    }

    private void updateCloseButton() {
        if (closeButton != null && ad != null) {
            closeButton.setVisibility(ad.canBeClosed() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The ad is told once, however the close comes.
     */
    private void closeAd() {
        // Every route finishes the activity, but only the first one calls ad.close().
        if (!closed && ad != null) {
            closed = true;
            ad.close();
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back does nothing until the ad can be closed, and it never reaches the default handler.
        if (ad != null && ad.canBeClosed()) {
            closeAd();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks the pause so the next onResume knows it follows one.
        paused = true;
        if (adView instanceof IAdView) {
            ((IAdView) adView).onPause();
        }
    }

    /**
     * Only a resume after a pause reaches the view; the first one is the start.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (paused && adView instanceof IAdView) {
            ((IAdView) adView).onResume();
        }
        paused = false;
    }
}
