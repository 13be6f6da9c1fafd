/*
 * Immutable description of one media file. URL, delivery mode, type string and pixel size are
 * required; codec, id, three bitrate values, scalable, an aspect-ratio flag and API framework are
 * optional. The nested Delivery enum turns a delivery string into one of three constants through
 * from(). The nested Builder takes the five required values in its constructor, sets the rest
 * through chained setters and passes all thirteen values to the private constructor.
 */
package com.torneren.ads.vast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class MediaFile {
    /**
     * Type string for MP3 audio. Compare it with getType() using equals, since type is an
     * arbitrary string that nothing here normalises.
     */
    public static final String TYPE_AUDIO_MP3 = "audio/mp3";

    /**
     * Delivery mode with a string form for each constant; UNKNOWN absorbs every string that from()
     * does not recognise.
     */
    enum Delivery {
        // Not specified or unknown
        UNKNOWN(""),
        // Progressive download
        PROGRESSIVE("progressive"),
        // Streaming
        STREAMING("streaming");

        @NonNull
        private String value;

        Delivery(@NonNull String value) {
            this.value = value;
        }

        @NonNull
        public String getValue() {
            return value;
        }

        /**
         * Matching is exact and case-sensitive: from("streaming") gives STREAMING, but
         * from("Streaming") or from(" streaming") gives UNKNOWN. A null argument throws
         * NullPointerException, because a Java switch on a null String does.
         */
        public static Delivery from(@NonNull String value) {
            switch (value) {
                case "progressive":
                    return PROGRESSIVE;
                case "streaming":
                    return STREAMING;
                default:
                    return UNKNOWN;
            }
        }
    }

    @NonNull
    private final String url;
    @NonNull
    private final Delivery delivery;
    @NonNull
    private final String type;
    /**
     * Plain ints with no range check, so zero or negative sizes pass through unchanged.
     */
    private final int width;
    private final int height;
    @Nullable
    private final String codec;
    @Nullable
    private final String id;
    /**
     * Boxed so that null can mean the value was absent, as distinct from 0.0; the same holds for
     * the min and max values below. Callers must check for null before unboxing.
     */
    @Nullable
    private final Double bitrate;
    @Nullable
    private final Double minBitrate;
    @Nullable
    private final Double maxBitrate;
    @Nullable
    private final String scalable;
    /**
     * Has three states: null when not given, otherwise true or false. Unboxing null throws
     * NullPointerException, so check it first.
     */
    @Nullable
    private final Boolean maintainAspectRatio;
    @Nullable
    private final String apiFramework;

    private MediaFile(@NonNull String url, @NonNull Delivery delivery, @NonNull String type,
                      int width, int height, @Nullable String codec, @Nullable String id,
                      @Nullable Double bitrate, @Nullable Double minBitrate,
                      @Nullable Double maxBitrate, @Nullable String scalable,
                      @Nullable Boolean maintainAspectRatio, @Nullable String apiFramework) {
        this.url = url;
        this.delivery = delivery;
        this.type = type;
        this.width = width;
        this.height = height;
        this.codec = codec;
        this.id = id;
        this.bitrate = bitrate;
        this.minBitrate = minBitrate;
        this.maxBitrate = maxBitrate;
        this.scalable = scalable;
        this.maintainAspectRatio = maintainAspectRatio;
        this.apiFramework = apiFramework;
    }

    @NonNull
    public String getUrl() {
        return url;
    }

    @NonNull
    public Delivery getDelivery() {
        return delivery;
    }

    @NonNull
    public String getType() {
        return type;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Nullable
    public String getCodec() {
        return codec;
    }

    @Nullable
    public String getId() {
        return id;
    }

    @Nullable
    public Double getBitrate() {
        return bitrate;
    }

    @Nullable
    public Double getMinBitrate() {
        return minBitrate;
    }

    @Nullable
    public Double getMaxBitrate() {
        return maxBitrate;
    }

    @Nullable
    public String getScalable() {
        return scalable;
    }

    @Nullable
    public Boolean getMaintainAspectRatio() {
        return maintainAspectRatio;
    }

    @Nullable
    public String getApiFramework() {
        return apiFramework;
    }

    /**
     * The five required values are set in the constructor. The optional fields start null and
     * change only through their setters, each of which returns this for chaining.
     */
    public static class Builder {
        @NonNull
        private String url;
        @NonNull
        private Delivery delivery;
        @NonNull
        private String type;
        private int width;
        private int height;
        @Nullable
        private String codec;
        @Nullable
        private String id;
        @Nullable
        private Double bitrate;
        @Nullable
        private Double minBitrate;
        @Nullable
        private Double maxBitrate;
        @Nullable
        private String scalable;
        @Nullable
        private Boolean maintainAspectRatio;
        @Nullable
        private String apiFramework;


        /**
         * Delivery is the nested enum, so a caller holding a raw delivery string passes
         * Delivery.from(string) here.
         */
        public Builder(@NonNull String url, @NonNull Delivery delivery,
                       @NonNull String type, int width, int height) {
            this.url = url;
            this.delivery = delivery;
            this.type = type;
            this.width = width;
            this.height = height;
        }

        @NonNull
        public Builder codec(@Nullable String codec) {
            this.codec = codec;
            return this;
        }

        @NonNull
        public Builder id(@Nullable String id) {
            this.id = id;
            return this;
        }

        @NonNull
        public Builder bitrate(@Nullable Double bitrate) {
            this.bitrate = bitrate;
            return this;
        }

        @NonNull
        public Builder minBitrate(@Nullable Double minBitrate) {
            this.minBitrate = minBitrate;
            return this;
        }

        @NonNull
        public Builder maxBitrate(@Nullable Double maxBitrate) {
            this.maxBitrate = maxBitrate;
            return this;
        }

        @NonNull
        public Builder scalable(@Nullable String scalable) {
            this.scalable = scalable;
            return this;
        }

        @NonNull
        public Builder maintainAspectRatio(@Nullable Boolean maintainAspectRatio) {
            this.maintainAspectRatio = maintainAspectRatio;
            return this;
        }

        @NonNull
        public Builder apiFramework(@Nullable String apiFramework) {
            this.apiFramework = apiFramework;
            return this;
        }

        /**
         * Creates a new MediaFile from the builder's current values on each call; the builder
         * stays usable afterwards.
         */
        public MediaFile build() {
            return new MediaFile(url, delivery, type, width, height, codec, id, bitrate,
                    minBitrate, maxBitrate, scalable, maintainAspectRatio, apiFramework);
        }
    }
}
