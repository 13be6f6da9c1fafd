/*
 * Immutable description of a linear creative: skip offset and duration as raw strings, the media
 * file list, click data, tracking events and ad parameters. It can be created directly through the
 * public constructor or through the nested Builder, whose build() forwards every field to that
 * constructor. Nothing here parses the time strings or checks the lists.
 */
package com.torneren.ads.vast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public class Linear {
    @Nullable
    private final String skipOffset;
    @Nullable
    private final String duration;
    @Nullable
    private final List<MediaFile> mediaFiles;
    @Nullable
    private final VideoClicks videoClicks;
    @Nullable
    private final List<Tracking> trackingEvents;
    @Nullable
    private final AdParameters adParameters;

    /**
     * The Builder forwards its fields here unchanged. Any of them, duration and mediaFiles
     * included, can therefore arrive null when their setters were not called, and the getters are
     * annotated nullable accordingly.
     */
    public Linear(@Nullable String skipOffset, @NonNull String duration,
                  @NonNull List<MediaFile> mediaFiles, @Nullable VideoClicks videoClicks,
                  @Nullable List<Tracking> trackingEvents, @Nullable AdParameters adParameters) {
        this.skipOffset = skipOffset;
        this.duration = duration;
        this.mediaFiles = mediaFiles;
        this.videoClicks = videoClicks;
        this.trackingEvents = trackingEvents;
        this.adParameters = adParameters;
    }

    @Nullable
    public String getSkipOffset() {
        return skipOffset;
    }

    @Nullable
    public String getDuration() {
        return duration;
    }

    @Nullable
    public List<MediaFile> getMediaFiles() {
        return mediaFiles;
    }

    @Nullable
    public VideoClicks getVideoClicks() {
        return videoClicks;
    }

    @Nullable
    public List<Tracking> getTrackingEvents() {
        return trackingEvents;
    }

    @Nullable
    public AdParameters getAdParameters() {
        return adParameters;
    }

    /**
     * The duration and mediaFiles setters are package-private, so only code in this package can
     * set them. Code outside the package can set only skipOffset, videoClicks, trackingEvents and
     * adParameters.
     */
    public static class Builder {
        @Nullable
        private String skipOffset;
        @Nullable
        private String duration;
        @Nullable
        private List<MediaFile> mediaFiles;
        @Nullable
        private VideoClicks videoClicks;
        @Nullable
        private List<Tracking> trackingEvents;
        @Nullable
        private AdParameters adParameters;

        @NonNull
        Builder duration(@Nullable String duration) {
            this.duration = duration;
            return this;
        }

        @NonNull
        Builder mediaFiles(@Nullable List<MediaFile> mediaFiles) {
            this.mediaFiles = mediaFiles;
            return this;
        }

        @NonNull
        public Builder skipOffset(@Nullable String skipOffset) {
            this.skipOffset = skipOffset;
            return this;
        }

        @NonNull
        public Builder videoClicks(@Nullable VideoClicks videoClicks) {
            this.videoClicks = videoClicks;
            return this;
        }

        @NonNull
        public Builder trackingEvents(@Nullable List<Tracking> trackingEvents) {
            this.trackingEvents = trackingEvents;
            return this;
        }

        @NonNull
        public Builder adParameters(@Nullable AdParameters adParameters) {
            this.adParameters = adParameters;
            return this;
        }

        /**
         * Returns a new Linear on each call; the tracking and media lists are the same instances
         * this builder holds, not copies.
         */
        public Linear build() {
            return new Linear(skipOffset, duration, mediaFiles, videoClicks, trackingEvents, adParameters);
        }
    }
}
