/*
 * Loads and shows a full-screen video ad whose bid carries a VAST document. loadSuccess parses the
 * VAST, and processVast follows Wrapper redirects over HTTP until it reaches an InLine with a
 * media file. Only then does it report success to the base class, after picking the orientation
 * from that media file. When shown, the ad starts a skip timer that later marks it closable, and
 * the listener methods at the end route VASTAdView events back into the base class flow. mVast
 * holds the last VAST parsed, which click later reads for the click-through URL.
 */
package com.torneren.ads.rtb;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torneren.ads.base.SdkPlugin;
import com.torneren.ads.vast.Creative;
import com.torneren.ads.vast.InLine;
import com.torneren.ads.vast.Linear;
import com.torneren.ads.vast.MediaFile;
import com.torneren.ads.vast.VAST;
import com.torneren.ads.vast.VASTAdView;
import com.torneren.ads.vast.VASTHelper;
import com.torneren.ads.vast.VideoClicks;
import com.torneren.ads.vast.Wrapper;
import com.torneren.http.Callback;
import com.torneren.http.HttpClient;
import com.torneren.http.Request;
import com.torneren.http.Response;
import com.torneren.http.SimpleHttpClient;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class VideoAd extends InterstitialAd implements VASTAdView.VASTAdViewEventsListener {

    /**
     * Caps how many Wrapper hops processVast follows for this instance.
     */
    private static final int VAST_REDIRECT_LIMIT = 10;
    /**
     * Fallback skip delay, used when the ad's own skip value is zero or negative.
     */
    private static final int SKIP_SECONDS = 5;

    /**
     * Set only by setCanBeClosed, which is triggered by the skip timer, a click or the view's own
     * signal; canBeClosed reports it.
     */
    boolean mCanBeClosed = false;
    private int mScreenOrientation;
    @Nullable
    private VAST mVast;
    @Nullable
    private OnAdCompleted onAdCompleted;

    /**
     * Shared across recursive processVast calls. Hops raise it from 0 to 10, then the next wrapper
     * sees 10 < 10 as false and fails with "redirect limit exceeded 10".
     */
    private int vastRedirectCount = 0;

    /**
     * Both stay null except while a skip timer is pending, which is how startSkipTimer tells that
     * a timer is already running.
     */
    @Nullable
    private ScheduledExecutorService worker;
    @Nullable
    private ScheduledFuture future;

    @Nullable
    private VASTHelper vastHelper;

    @NonNull
    private VASTHelper getVastHelper() {
        if (vastHelper == null) {
            vastHelper = new VASTHelper();
        }
        return vastHelper;
    }

    /**
     * @param context - context
     * @param key     - ad key
     * @param options - options
     * @param sdkPlugin - SDK plugin {@link SdkPlugin}
     */
    public VideoAd(@NonNull final Context context,
            @NonNull final String key,
            @Nullable final String options,
            @NonNull final SdkPlugin sdkPlugin) {
        super(context, key, options, sdkPlugin);

        // Orientation starts from the screen shape: 1080x1920 pixels gives portrait, while a
        // square or wider screen gives landscape. processVast replaces it later with the media
        // file's shape.
        final DisplayMetrics metrics = new DisplayMetrics();
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);

        // get device Orientation
        final int height = metrics.heightPixels;
        final int width = metrics.widthPixels;
        if (height > width) {
            mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else {
            mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
    }

    @Override
    int getScreenOrientation() {
        return mScreenOrientation;
    }

    @Nullable
    VAST getVastAd() {
        return mVast;
    }

    @Override
    @NonNull
    RtbAdRequest.Builder createRequestBuilder(@NonNull final Context context) {
        return new RtbAdRequest.Builder("video");
    }

    @Override
    @Nullable
    View createView(@NonNull final Context context, @NonNull final OnAdCompleted onAdCompleted) {
        // The callback is kept before the VAST check so that onVideoCompleted can reach it. With
        // no VAST, the show is reported as failed and no view is made.
        this.onAdCompleted = onAdCompleted;
        if (getVastAd() == null) {
            showFailed();
            return null;
        } else {
            return new VASTAdView(context, getVastAd(), this);
        }
    }

    @Override
    void loadSuccess(final int providerId, final Ad.Ext ext) {
        // The bid's VAST text is parsed and stored before processing. A missing VAST or a parse
        // failure ends the load at once, without calling the base class's loadSuccess.
        if (getAd() != null && getAd().getVAST() != null) {
            mVast = VAST.fromXml(getAd().getVAST());
            if (mVast == null) {
                loadFailed("Video ad parsing error. VAST is invalid");
                return;
            }

            processVast(mVast, providerId, ext);
        } else {
            loadFailed("Video ad format error. VAST is null");
        }
    }

    /**
     * Fills two placeholders in a wrapper's tag URI from the winning bid. ${DOMAIN} becomes the
     * URL-encoded advertiser domain, so "a b.com" is inserted as "a+b.com", and ${AUCTION_PRICE}
     * becomes the price as text. If encoding throws, ${DOMAIN} stays in place; with no ad, the URI
     * is returned unchanged.
     */
    private String processVastMacros(String vastUri) {
        final Ad ad = getAd();
        if (ad != null) {
            if (ad.getAdomain() != null) {
                try {
                    vastUri = vastUri.replace("${DOMAIN}",
                                              URLEncoder.encode(
                                                      ad.getAdomain(),
                                                      StandardCharsets.UTF_8.toString()));
                } catch (Throwable ignored) {}
            }

            vastUri = vastUri.replace("${AUCTION_PRICE}", String.valueOf(ad.getPrice()));
        }

        return vastUri;
    }

    // recursive
    private void processVast(@NonNull final VAST vast,
                             final int providerId,
                             final Ad.Ext ext) {
        // Only the first ad in the document is used. Each failure below first reports an error for
        // the document being processed, then fails the load.
        final List<com.torneren.ads.vast.Ad> ads = vast.getAds();

        if (ads.size() == 0) {
            getVastHelper().trackVastError(vast);
            loadFailed("Video ad parsing error. VAST is invalid");
            return;
        }

        final Wrapper wrapper = ads.get(0).getWrapper();

        // A wrapper means the ad is fetched from another URI: a fresh client requests it, and the
        // result is parsed, stored in mVast and processed again by recursion. Success is therefore
        // reported from the HTTP callback rather than from this call.
        if (wrapper != null) {
            if (vastRedirectCount < VAST_REDIRECT_LIMIT) {
                vastRedirectCount++;

                final HttpClient httpClient = new SimpleHttpClient();
                final String uri = processVastMacros(wrapper.getVastAdTagUri());
                final Request request = new Request.Builder(uri).build();
                httpClient.executeAsync(request, new Callback() {
                    @Override
                    public void onSuccess(@NonNull Response response) {
                        final String vastXml = response.getText();

                        // Errors in the fetched document are tracked against this wrapper, because
                        // the next document could not be read.
                        if (vastXml == null) {
                            getVastHelper().trackVastError(vast);
                            loadFailed("VAST redirect error: Video ad parsing error. VAST is invalid");
                            return;
                        }

                        final VAST nextVast = VAST.fromXml(vastXml);

                        if (nextVast == null) {
                            getVastHelper().trackVastError(vast);
                            loadFailed("VAST redirect error: Video ad parsing error. VAST is invalid");
                            return;
                        }

                        mVast = nextVast;
                        processVast(nextVast, providerId, ext);
                    }

                    @Override
                    public void onError(@NonNull com.torneren.http.Error error) {
                        getVastHelper().trackVastError(vast);
                        loadFailed("VAST redirect error: " + error);
                    }
                });
            } else {
                getVastHelper().trackVastError(vast);
                loadFailed("VAST redirect error: redirect limit exceeded " + vastRedirectCount);
            }
        } else {
            // The path runs from InLine to the first creative, its Linear and then the first media
            // file; a gap at any level fails the load.
            final InLine inLine = ads.get(0).getInLine();
            if (inLine == null) {
                getVastHelper().trackVastError(vast);
                loadFailed("Video ad parsing error. VAST is invalid");
                return;
            }

            final List<Creative> creatives = inLine.getCreatives();

            if (creatives.size() == 0) {
                getVastHelper().trackVastError(vast);
                loadFailed("Video ad parsing error. VAST is invalid");
                return;
            }

            final Creative creative = creatives.get(0);

            final Linear linear = creative.getLinear();

            if (linear == null) {
                getVastHelper().trackVastError(vast);
                loadFailed("Video ad parsing error. VAST is invalid");
                return;
            }

            final List<MediaFile> mediaFiles = linear.getMediaFiles();

            if (mediaFiles == null || mediaFiles.size() == 0) {
                getVastHelper().trackVastError(vast);
                loadFailed("Video ad parsing error. VAST is invalid");
                return;
            }

            final MediaFile mediaFile = mediaFiles.get(0);

            // A 720x1280 file gives portrait and a 1280x720 file gives landscape; equal sides also
            // give landscape.
            if (mediaFile.getHeight() > mediaFile.getWidth()) {
                mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            } else {
                mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }

            // Success reaches the base class only here, once a media file has been found.
            super.loadSuccess(providerId, ext);
        }
    }

    @Override
    void adShow() {
        // The timer starts before the base class is told that the ad was shown.
        startSkipTimer();
        super.adShow();
    }

    /**
     * Skip delay in seconds, taken from the ad when it sets one
     */
    private int getSkipTime() {
        // An ad skip of 3 gives 3 seconds; 0 or a negative value gives SKIP_SECONDS.
        if (getAd() != null && getAd().getSkip() > 0) {
            return getAd().getSkip();
        }
        return SKIP_SECONDS;
    }

    /**
     * Starts at most one timer while one is pending. When it fires it clears both fields, so a
     * later call can schedule a new one. setCanBeClosed then runs on the executor thread, not the
     * UI thread. The executor is shut down at once, so its thread ends when the timer fires.
     */
    void startSkipTimer() {
        if (worker == null && future == null) {
            worker = Executors.newSingleThreadScheduledExecutor();
            future = worker.schedule(new Runnable() {
                @Override
                public void run() {
                    future = null;
                    worker = null;
                    setCanBeClosed();
                }
            }, getSkipTime(), TimeUnit.SECONDS);
            // Shutting down right after scheduling still lets the delayed task run under the
            // executor's default policy, while no new tasks are accepted.
            worker.shutdown();
        }
    }

    @Override
    void click() {
        // Any click allows closing first, even when no click-through is found below.
        setCanBeClosed();

        if (mVast == null) {
            return;
        }

        // The walk mirrors processVast's InLine path on the stored document. If any level is
        // missing, the method returns early and super.click is never reached, so a click is
        // reported only after a click-through URL has been opened.
        final List<com.torneren.ads.vast.Ad> ads = mVast.getAds();

        if (ads.size() == 0) {
            return;
        }

        final InLine inLine = ads.get(0).getInLine();
        if (inLine == null) {
            return;
        }

        final List<Creative> creatives = inLine.getCreatives();
        if (creatives.size() == 0) {
            return;
        }

        final Creative creative = creatives.get(0);
        final Linear linear = creative.getLinear();
        if (linear == null) {
            return;
        }

        final VideoClicks videoClicks = linear.getVideoClicks();
        if (videoClicks == null) {
            return;
        }
        openClickUrl(videoClicks.getClickThrough());

        super.click();
    }

    /**
     * Each call sets the flag and notifies the listener again, so repeated triggers give repeated
     * notifications. When the skip timer triggers it, this runs on the executor's thread.
     */
    protected void setCanBeClosed() {
        mCanBeClosed = true;
        if (mOnAdCanBeClosed != null) {
            mOnAdCanBeClosed.onAdCanBeClosed();
        }
    }

    @Override
    boolean canBeClosed() {
        return mCanBeClosed;
    }

    /**
     * These listener methods turn VASTAdView events into this class's own flow: shown starts the
     * skip timer, click opens the click-through, and can-be-closed sets the flag.
     */
    @Override
    public void onAdShown() {
        adShow();
    }

    @Override
    public void onAdShowFailed() {
        showFailed();
    }

    @Override
    public void onAdClick() {
        click();
    }

    @Override
    public void onVideoCompleted() {
        // Forwards only when createView has stored a callback; before that, completion is dropped.
        if (onAdCompleted != null) {
            onAdCompleted.onAdCompleted();
        }
    }

    @Override
    public void onAdCanBeClosed() {
        setCanBeClosed();
    }
}
