/*
 * Abstract base for one loaded native ad. Subclasses supply the content fields and the click and
 * impression URLs. The base sends impression requests through a lazily created HTTP client. It
 * handles a click by opening the click URL in an external browser and then telling the click
 * listener, which NativeAdProvider sets. Expiry runs on a timer that posts onAdExpired to the main
 * thread. NativeAdView drives the flow by calling trackImpression, attachToView, detachFromView
 * and displayAndHandleClick.
 */
package com.torneren.ads.mediation.nativeads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.torneren.ads.mediation.logger.AdsATALog;
import com.torneren.http.HttpClient;
import com.torneren.http.Request;
import com.torneren.http.SimpleHttpClient;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public abstract class NativeAd {

    public interface OnAdExpiredListener{
        void onAdExpired(NativeAd nativeAd);
    }

    public interface OnAdClickListener{
        void onAdClick();
    }

    /**
     * Creation time, taken in the constructor and printed by toString.
     */
    protected Date timeStamp;
    protected Context context;
    /**
     * Null means no expiry was set, and isExpired then stays false; expiredFuture holds the
     * pending timer for the current date.
     */
    private Date expiredDate;
    private ScheduledFuture expiredFuture;

    private OnAdExpiredListener onAdExpiredListener;
    private OnAdClickListener onAdClickListener;

    /**
     * Created on the first trackImpression and reused for later ones.
     */
    private HttpClient httpClient;

    public NativeAd(Context context) {
        this.context = context;
        timeStamp = Calendar.getInstance().getTime();
    }

    public abstract String getTitle();

    public abstract String getDescriptionText();

    public abstract String getIconUrl();

    public abstract float getIconWidth();

    public abstract float getIconHeight();

    public abstract String getImageUrl();

    public abstract float getImageWidth();

    public abstract float getImageHeight();

    public abstract String getCtaText();

    /**
     * When this returns null, a click only logs a message and opens nothing.
     */
    abstract String getClickUrl();

    /**
     * When this returns null, trackImpression sends nothing.
     */
    abstract String getImpressionTrackingUrl();

    public abstract float getStarRaiting();

    public boolean isVideo(){
        return false;
    }

    Date getTimeStamp(){
        return timeStamp;
    }

    /**
     * Sends the tracking request without waiting for the reply. Every call sends again, so showing
     * the same ad twice counts two impressions.
     */
    public void trackImpression() {
        if (getImpressionTrackingUrl() == null){
            return;
        }

        if (httpClient == null){
            httpClient = new SimpleHttpClient();
        }

        httpClient.executeAsync(new Request.Builder(getImpressionTrackingUrl()).build());
    }
    /**
     * Hooks that do nothing by default; NativeAdView calls them when an ad is set on it or
     * replaced.
     */
    void attachToView(NativeAdView nativeAdView) {}
    void detachFromView() {}

    /**
     * The click listener is told even when the click URL was null and no browser opened.
     */
    public void displayAndHandleClick(Context context){
        openInExternalBrowser(context);
        if (onAdClickListener != null){
            onAdClickListener.onAdClick();
        }
    }

    protected void openInExternalBrowser(Context context){
        if(getClickUrl() != null){
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getClickUrl()));
            // Required when starting an activity from a context that is not an Activity, such as
            // the application context.
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(browserIntent);
        }else {
            AdsATALog.i("#NativeAds: Can't display ad. Click URL is empty");
        }
    }

    /**
     * True only once the current time has passed the set date.
     */
    public boolean isExpired(){
        return expiredDate != null && expiredDate.before(new Date());
    }

    /**
     * Setting the same date again does nothing. A new date cancels the previous timer without
     * interrupting it if it is already running, then schedules a fresh one. The date must not be
     * null, because its time is read below.
     */
    protected void setExpiredDate(Date date){
        if (expiredDate == null || !expiredDate.equals(date)){
            expiredDate = date;

            if (expiredFuture != null){
                expiredFuture.cancel(false);
                expiredFuture = null;
            }

            final NativeAd self = this;

            long diff = expiredDate.getTime() - new Date().getTime();
            // diff is a long, so the division truncates before rounding. For example, 2999 ms
            // gives 2 seconds. A date in the past gives a negative delay, so the task runs at
            // once.
            int expiredInSeconds = Math.round(diff / 1000);

            // Each call creates a new single-thread executor, shut down at once, so its thread
            // ends when the timer's time has come.
            ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
            expiredFuture = worker.schedule(new Runnable() {
                @Override
                public void run() {
                    // The listener is read when the timer fires, so one set after setExpiredDate
                    // is still used; if none is set then, nothing is posted.
                    final OnAdExpiredListener listener = onAdExpiredListener;
                    if (listener != null) {
                        // Posting to the main looper makes onAdExpired run on the UI thread, not
                        // on the timer thread.
                        new Handler(context.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onAdExpired(self);
                            }
                        });
                    }
                }
            }, expiredInSeconds, TimeUnit.SECONDS);
            worker.shutdown();
        }
    }

    public void setOnAdExpiredListener(OnAdExpiredListener onAdExpiredListener) {
        this.onAdExpiredListener = onAdExpiredListener;
    }

    /**
     * Package-private; NativeAdProvider.adLoadSuccess sets itself here for each ad it delivers.
     */
    void setOnAdClickListener(OnAdClickListener onAdClickListener) {
        this.onAdClickListener = onAdClickListener;
    }

    /**
     * Calls every abstract getter, so subclasses must answer them without failing even before
     * their content is ready.
     */
    @Override
    public String toString(){

        StringBuilder sb = new StringBuilder();

        sb.append(super.toString()).append("\n");
        sb.append("Title:                 ").append(getTitle()).append("\n");
        sb.append("DescriptionText:       ").append(getDescriptionText()).append("\n");
        sb.append("IconUrl:               ").append(getIconUrl()).append("\n");
        sb.append("IconWidth:             ").append(getIconWidth()).append("\n");
        sb.append("IconHeight:            ").append(getIconHeight()).append("\n");
        sb.append("ImageUrl:              ").append(getImageUrl()).append("\n");
        sb.append("ImageWidth:            ").append(getImageWidth()).append("\n");
        sb.append("ImageHeight:           ").append(getImageHeight()).append("\n");
        sb.append("CtaText:               ").append(getCtaText()).append("\n");
        sb.append("ClickUrl:              ").append(getClickUrl()).append("\n");
        sb.append("ImpressionTrackingUrl: ").append(getImpressionTrackingUrl()).append("\n");
        sb.append("StarRaiting:           ").append(getStarRaiting()).append("\n");
        sb.append("TimeStamp:             ").append(getTimeStamp()).append("\n");

        return sb.toString();
    }
}
