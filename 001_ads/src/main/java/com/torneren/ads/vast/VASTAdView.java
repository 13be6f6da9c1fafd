/*
 * Plays a VAST video ad inside a black full-size layout, reports playback to the ad's tracking
 * URLs and tells an optional listener what happens. Once the view is attached, a main-thread task
 * picks the first media file of the first ad's first linear creative and starts it. When the video
 * is prepared, start and impression pings go out, the view counts as shown, a 500 ms timer begins
 * updating the countdown and quartile pings, and clicks become tracked. Completion stops the timer
 * and playback, while any error or missing piece of the ad goes through showFailed.
 */
package com.torneren.ads.vast;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torneren.ads.rtb.IAdView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class VASTAdView extends FrameLayout implements IAdView {

    /**
     * Once playback has been requested, the ad may be closed after this many seconds even if the
     * video never got prepared; the value is multiplied by 1000 for postDelayed.
     */
    private static final int MAX_WAIT_LOAD_TIME_SECONDS = 10;

    @NonNull
    private final ProgressBar mProgressBar;

    @NonNull
    private final VideoView mVideoView;

    @NonNull
    private final TextView mVideoTimeline;

    @NonNull
    private final Handler mHandler;

    /**
     * Created by startTimer when the video is prepared; completion and detach cancel it and set it
     * to null, so the null checks there can run more than once.
     */
    @Nullable
    private Timer mVideoTimer;

    @NonNull
    private final VAST mVAST;

    @Nullable
    private final VASTAdViewEventsListener eventsListener;

    /**
     * Created lazily; read it through getVastHelper rather than directly.
     */
    @Nullable
    private VASTHelper vastHelper;

    /**
     * Set only by fireOnAdShown, so it turns true when the video has been prepared.
     */
    private boolean isShown = false;

    public interface VASTAdViewEventsListener {
        void onAdShown();

        void onAdShowFailed();

        void onAdClick();

        void onAdCanBeClosed();

        void onVideoCompleted();
    }

    /**
     * Sends the complete ping and cancels the timer so no further countdown or quartile updates
     * run. It then releases playback and tells the listener the ad can be closed before reporting
     * that the video finished.
     */
    private final MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            getVastHelper().trackEvent(mVAST, Tracking.EVENT_COMPLETE);

            if (mVideoTimer != null) {
                mVideoTimer.cancel();
                mVideoTimer = null;
            }

            mVideoView.suspend();
            mVideoView.stopPlayback();
            fireOnAdCanBeClosed();

            fireOnVideoCompleted();
        }
    };

    /**
     * The click listener is set only here, so taps before the video is prepared are neither
     * tracked nor reported.
     */
    private final MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            mProgressBar.setVisibility(GONE);

            getVastHelper().trackEvent(mVAST, Tracking.EVENT_START);
            getVastHelper().trackImpression(mVAST);
            fireOnAdShown();
            startTimer();

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getVastHelper().trackClick(mVAST);
                    fireOnAdClick();
                }
            });
        }
    };

    /**
     * Builds three layers: the video fills the view, the countdown text sits at the bottom left,
     * and the spinner is centred on top. Nothing plays until the view is attached.
     */
    public VASTAdView(@NonNull Context context, @NonNull VAST vast, @Nullable VASTAdViewEventsListener eventsListener) {
        super(context);

        mVAST = vast;
        this.eventsListener = eventsListener;
        mHandler = new Handler(Looper.getMainLooper());

        setBackgroundColor(Color.BLACK);

        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;

        mVideoView = new VideoView(getContext());
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // The error is handled here, so VideoView's default handling does not report the
                // failed video as completed.
                showFailed();
                return true;
            }
        });
        mVideoView.setOnPreparedListener(onPreparedListener);
        mVideoView.setOnCompletionListener(onCompletionListener);
        addView(mVideoView, params);

        float density = getResources().getDisplayMetrics().density;

        params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.LEFT;
        // The arguments are left, top, right and bottom in pixels, so at density 2.0 the top and
        // right margins are 10 px each.
        params.setMargins(0, (int) (5 * density), (int) (5 * density), 0);
        mVideoTimeline = new TextView(getContext());
        mVideoTimeline.setText("buffering...");
        mVideoTimeline.setTextColor(0xff999999);
        addView(mVideoTimeline, params);

        params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        mProgressBar = new ProgressBar(getContext());
        addView(mProgressBar, params);
    }

    /**
     * Overrides View.isShown so it reports whether the video has been prepared, not whether the
     * view is visible on screen.
     */
    @Override
    public boolean isShown() {
        return isShown;
    }

    @NonNull
    private VASTHelper getVastHelper() {
        if (vastHelper == null) {
            vastHelper = new VASTHelper();
        }
        return vastHelper;
    }

    /**
     * The lookup runs as a posted task, after the attach call returns. It takes the first entry at
     * each level; a missing level ends in showFailed with nothing played.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                List<Ad> ads = mVAST.getAds();
                if (ads.size() == 0) {
                    showFailed();
                    return;
                }

                InLine inLine = ads.get(0).getInLine();
                if (inLine == null) {
                    showFailed();
                    return;
                }

                List<Creative> creatives = inLine.getCreatives();
                if (creatives.size() == 0) {
                    showFailed();
                    return;
                }

                Creative creative = creatives.get(0);
                Linear linear = creative.getLinear();
                if (linear == null) {
                    showFailed();
                    return;
                }

                MediaFile mediaFile = null;
                if (linear.getMediaFiles() != null && linear.getMediaFiles().size() > 0) {
                    mediaFile = linear.getMediaFiles().get(0);
                }
                if (mediaFile == null) {
                    showFailed();
                    return;
                }

                mVideoView.setVideoURI(Uri.parse(mediaFile.getUrl()));
                mVideoView.start();

                // Let the ad be closed if playback has not started in time
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // If preparation came first, onAdCanBeClosed is left to completion or
                        // failure instead.
                        if (!isShown()) {
                            fireOnAdCanBeClosed();
                        }
                    }
                }, MAX_WAIT_LOAD_TIME_SECONDS * 1000);
            }
        };

        mHandler.post(runnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The progress timer goes with the view.
        if (mVideoTimer != null) {
            mVideoTimer.cancel();
            mVideoTimer = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Playback position in ms at the previous tick; starts at 0 so the first tick can cross the
     * first quartile.
     */
    int prevPlaybackTime = 0;

    /**
     * Ticks every 500 ms after a 500 ms delay on the Timer thread, then moves to the UI thread
     * through the context, which must therefore be an Activity.
     */
    private void startTimer() {
        mVideoTimer = new Timer();
        mVideoTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                ((Activity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int currentTime = mVideoView.getCurrentPosition();
                        int duration = mVideoView.getDuration();
                        // Remaining time rounds up to whole seconds: duration 20000 and position
                        // 13400 give 6.6, shown as "7 seconds remaining...".
                        long time = Math.round(Math.ceil((duration - currentTime) / 1000.0F));

                        // Report each quartile once, when playback crosses it
                        if (currentTime >= duration / 4
                                && currentTime > prevPlaybackTime
                                && prevPlaybackTime < duration / 4) {
                            // With duration 20000 ms the thresholds are 5000, 10000 and 15000, so
                            // a tick moving from 4800 to 5300 reports the first quartile; the
                            // else-if chain sends at most one event per tick.
                            getVastHelper().trackEvent(mVAST, Tracking.EVENT_FIRST_QUARTILE);
                        } else if (currentTime >= duration / 2
                                && currentTime > prevPlaybackTime
                                && prevPlaybackTime < duration / 2) {
                            getVastHelper().trackEvent(mVAST, Tracking.EVENT_MIDPOINT);
                        } else if (currentTime >= duration / 4 * 3
                                && currentTime > prevPlaybackTime
                                && prevPlaybackTime < duration / 4 * 3) {
                            getVastHelper().trackEvent(mVAST, Tracking.EVENT_THIRD_QUARTILE);
                        }

                        // Stored on every tick, so a threshold counts as crossed only between two
                        // consecutive ticks.
                        prevPlaybackTime = currentTime;
                        mVideoTimeline.setText(String.format("%s seconds remaining...", time));
                    }
                });
            }
        }, 500, 500);
    }

    /**
     * Position in ms saved by onPause and restored by onResume.
     */
    private int position = 0;

    @Override
    public void onPause() {
        // The pause ping is sent on every call, whether or not the video was playing.
        getVastHelper().trackEvent(mVAST, Tracking.EVENT_PAUSE);

        position = mVideoView.getCurrentPosition();
        mVideoView.pause();
    }

    @Override
    public void onResume() {
        getVastHelper().trackEvent(mVAST, Tracking.EVENT_RESUME);

        // Seeking back to the saved position resumes from where onPause stopped.
        mVideoView.seekTo(position);
        mVideoView.start();
    }

    /**
     * Sends the error pings, then lets the ad be closed before reporting the failure, so the
     * listener gets both callbacks in that order.
     */
    private void showFailed() {
        getVastHelper().trackShowError(mVAST);

        fireOnAdCanBeClosed();
        fireOnAdShowFailed();
    }

    private void fireOnAdShown() {
        // The flag is set before the listener is called, so the listener already sees isShown()
        // return true.
        isShown = true;

        if (eventsListener != null) {
            eventsListener.onAdShown();
        }
    }

    private void fireOnAdShowFailed() {
        if (eventsListener != null) {
            eventsListener.onAdShowFailed();
        }
    }

    private void fireOnAdClick() {
        if (eventsListener != null) {
            eventsListener.onAdClick();
        }
    }

    /**
     * Each fire method does nothing when no listener was given.
     */
    private void fireOnAdCanBeClosed() {
        if (eventsListener != null) {
            eventsListener.onAdCanBeClosed();
        }
    }

    private void fireOnVideoCompleted() {
        if (eventsListener != null) {
            eventsListener.onVideoCompleted();
        }
    }

}
