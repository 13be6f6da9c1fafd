/*
 * Sends VAST tracking pings. Each public method looks up URLs in the parsed VAST, either its
 * top-level error or the first ad's InLine and that InLine's first linear creative. It hands each
 * URL to an HttpClient as an asynchronous request. A missing level ends the method with no request
 * sent. The client is created on first use and reused by later calls on the same helper.
 */
package com.torneren.ads.vast;

import androidx.annotation.NonNull;

import com.torneren.http.HttpClient;
import com.torneren.http.Request;
import com.torneren.http.SimpleHttpClient;

import java.util.List;

public class VASTHelper {

    private HttpClient httpClient;

    /**
     * Created on first call and kept for the life of this helper.
     */
    private HttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new SimpleHttpClient();
        }
        return httpClient;
    }

    /**
     * Uses the VAST-level error URL rather than the InLine ones that trackShowError sends; a null
     * URL sends nothing.
     */
    public void trackVastError(@NonNull VAST vast) {
        String errorUrl = vast.getError();
        if (errorUrl != null) {
            getHttpClient().executeAsync(new Request.Builder(errorUrl).build());
        }
    }

    public void trackShowError(@NonNull VAST vast) {
        List<Ad> ads = vast.getAds();
        if (ads.size() == 0) {
            return;
        }

        InLine inLine = ads.get(0).getInLine();
        if (inLine == null) {
            return;
        }

        // Every listed error URL is requested, duplicates included; an InLine without Error has
        // none.
        List<String> errors = inLine.getErrors();
        if (errors == null) {
            return;
        }
        for (String errorUrl : errors) {
            getHttpClient().executeAsync(new Request.Builder(errorUrl).build());
        }
    }

    /**
     * Sends one request for each click-tracking URL of the first linear creative.
     */
    public void trackClick(@NonNull VAST vast) {
        List<Ad> ads = vast.getAds();
        if (ads.size() == 0) {
            return;
        }

        InLine inLine = ads.get(0).getInLine();
        if (inLine == null) {
            return;
        }

        List<Creative> creatives = inLine.getCreatives();
        if (creatives.size() == 0) {
            return;
        }

        Linear linear = creatives.get(0).getLinear();
        if (linear == null) {
            return;
        }

        VideoClicks videoClicks = linear.getVideoClicks();
        if (videoClicks == null) {
            return;
        }

        List<String> clickTracking = videoClicks.getClickTracking();
        if (clickTracking == null) {
            return;
        }

        for (String clickTrackUrl : clickTracking) {
            getHttpClient().executeAsync(new Request.Builder(clickTrackUrl).build());
        }
    }

    /**
     * Sends one request for each impression URL of the first ad's InLine.
     */
    public void trackImpression(@NonNull VAST vast) {
        List<Ad> ads = vast.getAds();
        if (ads.size() == 0) {
            return;
        }

        InLine inLine = ads.get(0).getInLine();
        if (inLine == null) {
            return;
        }

        List<String> impressions = inLine.getImpressions();
        for (String impUrl : impressions) {
            getHttpClient().executeAsync(new Request.Builder(impUrl).build());
        }
    }

    /**
     * Every Tracking whose event string equals the given one exactly is sent, so several URLs for
     * the same event each get their own request.
     */
    public void trackEvent(@NonNull VAST vast, @NonNull String event) {
        List<Ad> ads = vast.getAds();
        if (ads.size() == 0) {
            return;
        }

        InLine inLine = ads.get(0).getInLine();
        if (inLine == null) {
            return;
        }

        List<Creative> creatives = inLine.getCreatives();
        if (creatives.size() == 0) {
            return;
        }

        Linear linear = creatives.get(0).getLinear();
        if (linear == null) {
            return;
        }

        List<Tracking> trackingEvents = linear.getTrackingEvents();
        if (trackingEvents == null) {
            return;
        }

        for (Tracking tracking : trackingEvents) {
            if (tracking.getEvent().equals(event)) {
                String url = tracking.getValue();
                getHttpClient().executeAsync(new Request.Builder(url).build());
            }
        }
    }
}
