/*
 * Holds one ad request's device, network, location, consent and ad-size values, filled in through
 * the nested Builder and then read back through getters. A caller creates a Builder with the
 * required format, chains setters in any order, and calls build. Build copies every Builder field
 * into a new RtbAdRequest through its private constructor. The request itself has no setters, so
 * its values stay as they were at build time.
 */
package com.torneren.ads.rtb;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Instances come only from Builder.build, and the getters return null, 0, 0.0f or false for any
 * value the builder never set. The connection-type codes below are strings, matching the String
 * type of connectionType. Utils maps Android network types onto them; for example, an LTE mobile
 * subtype becomes CONNECTION_TYPE_4G.
 */
public class RtbAdRequest {

    // Unknown
    public static final String CONNECTION_TYPE_UNKNOWN = "0";
    // Ethernet
    public static final String CONNECTION_TYPE_ETHERNET = "1";
    // Wifi
    public static final String CONNECTION_TYPE_WIFI = "2";
    // Cellular - Unknown Generation
    public static final String CONNECTION_TYPE_CELLULAR_UNKNOWN = "3";

    // Cellular Network - 2G
    public static final String CONNECTION_TYPE_2G = "4";

    // Cellular Network - 3G
    public static final String CONNECTION_TYPE_3G = "5";

    // Cellular Network - 4G
    public static final String CONNECTION_TYPE_4G = "6";

    /**
     * The only value a request must have, fixed at construction; VideoAd, for one, passes "video".
     */
    @NonNull
    private final String format;

    @Nullable
    private String androidId;
    @Nullable
    private String osVersion;
    @Nullable
    private String model;
    private int deviceWidth;
    private int deviceHeight;
    private float ppi;
    private float pixelRatio;
    @Nullable
    private String language;
    private int linearity;
    @Nullable
    private String carrier;
    @Nullable
    private String connectionType;
    /**
     * Boxed so that null, the builder default, can stand for no location. A primitive 0.0 could
     * not be told apart from a real coordinate on the equator or prime meridian.
     */
    @Nullable
    private Double lat;
    @Nullable
    private Double lon;
    /**
     * False unless the builder's gdprConsent setter is called with true.
     */
    private boolean gdprConsent;
    @Nullable
    private String extraUrlQuery;
    private int adWidth;
    private int adHeight;
    @Nullable
    private String api;
    @Nullable
    private String request;
    @Nullable
    private String ver;

    /**
     * Private, so the nested Builder is the only way to create a request; it sets format and
     * leaves every other field for build to assign.
     */
    private RtbAdRequest(@NonNull final String format) {
        this.format = format;
    }

    @NonNull
    public String getFormat() {
        return format;
    }

    @Nullable
    public String getAndroidId() {
        return androidId;
    }

    @Nullable
    public String getOsVersion() {
        return osVersion;
    }

    @Nullable
    public String getModel() {
        return model;
    }

    public int getDeviceWidth() {
        return deviceWidth;
    }

    public int getDeviceHeight() {
        return deviceHeight;
    }

    public float getPpi() {
        return ppi;
    }

    public float getPixelRatio() {
        return pixelRatio;
    }

    @Nullable
    public String getLanguage() {
        return language;
    }

    public int getLinearity() {
        return linearity;
    }

    @Nullable
    public String getCarrier() {
        return carrier;
    }

    @Nullable
    public String getConnectionType() {
        return connectionType;
    }

    @Nullable
    public Double getLat() {
        return lat;
    }

    @Nullable
    public Double getLon() {
        return lon;
    }

    public boolean isGdprConsent() {
        return gdprConsent;
    }

    public int getAdWidth() {
        return adWidth;
    }

    public int getAdHeight() {
        return adHeight;
    }

    @Nullable
    public String getExtraUrlQuery() {
        return extraUrlQuery;
    }

    @Nullable
    public String getApi() {
        return api;
    }

    @Nullable
    public String getRequest() {
        return request;
    }

    @Nullable
    public String getVer() {
        return ver;
    }

    /**
     * Collects values one setter at a time; every setter returns this so calls chain, and unset
     * fields keep Java defaults (null, 0, 0.0f, false). Build does not reset the builder, so it
     * can be reused: a second build returns a separate request carrying any changes made in
     * between.
     */
    public static class Builder {

        @NonNull
        private final String format;

        @Nullable
        private String androidId;
        @Nullable
        private String osVersion;
        @Nullable
        private String model;
        private int deviceWidth;
        private int deviceHeight;
        private float ppi;
        private float pixelRatio;
        @Nullable
        private String language;
        private int linearity;
        @Nullable
        private String carrier;
        @Nullable
        private String connectionType;
        @Nullable
        private Double lat;
        @Nullable
        private Double lon;
        private boolean gdprConsent;
        @Nullable
        private String extraUrlQuery;
        private int adWidth;
        private int adHeight;
        @Nullable
        private String api;
        @Nullable
        private String request;
        @Nullable
        private String ver;

        /**
         * Format is taken up front because it is the one field build hands to the request's
         * constructor rather than assigning afterwards.
         */
        public Builder(@NonNull final String format) {
            this.format = format;
        }

        @NonNull
        public Builder androidId(@Nullable final String androidId) {
            this.androidId = androidId;
            return this;
        }

        @NonNull
        public Builder osVersion(@Nullable final String osVersion) {
            this.osVersion = osVersion;
            return this;
        }

        @NonNull
        public Builder model(@Nullable final String model) {
            this.model = model;
            return this;
        }

        @NonNull
        public Builder deviceWidth(final int deviceWidth) {
            this.deviceWidth = deviceWidth;
            return this;
        }

        @NonNull
        public Builder deviceHeight(final int deviceHeight) {
            this.deviceHeight = deviceHeight;
            return this;
        }

        @NonNull
        public Builder ppi(final float ppi) {
            this.ppi = ppi;
            return this;
        }

        @NonNull
        public Builder pixelRatio(final float pixelRatio) {
            this.pixelRatio = pixelRatio;
            return this;
        }

        @NonNull
        public Builder linearity(final int linearity) {
            this.linearity = linearity;
            return this;
        }

        @NonNull
        public Builder language(@Nullable final String language) {
            this.language = language;
            return this;
        }

        @NonNull
        public Builder carrier(@Nullable final String carrier) {
            this.carrier = carrier;
            return this;
        }

        @NonNull
        public Builder connectionType(@Nullable final String connectionType) {
            this.connectionType = connectionType;
            return this;
        }

        /**
         * Passing null clears a latitude set earlier, returning it to the no-location state.
         */
        @NonNull
        public Builder lat(@Nullable final Double lat) {
            this.lat = lat;
            return this;
        }

        @NonNull
        public Builder lon(@Nullable final Double lon) {
            this.lon = lon;
            return this;
        }

        @NonNull
        public Builder gdprConsent(final boolean gdprConsent) {
            this.gdprConsent = gdprConsent;
            return this;
        }

        @NonNull
        public Builder extraUrlQuery(@Nullable final String extraUrlQuery) {
            this.extraUrlQuery = extraUrlQuery;
            return this;
        }

        @NonNull
        public Builder adWidth(final int adWidth) {
            this.adWidth = adWidth;
            return this;
        }

        @NonNull
        public Builder adHeight(final int adHeight) {
            this.adHeight = adHeight;
            return this;
        }

        @NonNull
        public Builder api(@Nullable final String api) {
            this.api = api;
            return this;
        }

        @NonNull
        public Builder request(@Nullable final String request) {
            this.request = request;
            return this;
        }

        @NonNull
        public Builder ver(@Nullable final String ver) {
            this.ver = ver;
            return this;
        }

        /**
         * Copies each field across one by one, so a field added to both classes must also get a
         * line here or the built request keeps its default.
         */
        @NonNull
        public RtbAdRequest build() {
            final RtbAdRequest rtbAdRequest = new RtbAdRequest(format);

            rtbAdRequest.androidId = androidId;
            rtbAdRequest.osVersion = osVersion;
            rtbAdRequest.model = model;
            rtbAdRequest.deviceWidth = deviceWidth;
            rtbAdRequest.deviceHeight = deviceHeight;
            rtbAdRequest.ppi = ppi;
            rtbAdRequest.pixelRatio = pixelRatio;
            rtbAdRequest.language = language;
            rtbAdRequest.linearity = linearity;
            rtbAdRequest.carrier = carrier;
            rtbAdRequest.connectionType = connectionType;
            rtbAdRequest.lat = lat;
            rtbAdRequest.lon = lon;
            rtbAdRequest.gdprConsent = gdprConsent;
            rtbAdRequest.extraUrlQuery = extraUrlQuery;
            rtbAdRequest.adWidth = adWidth;
            rtbAdRequest.adHeight = adHeight;
            rtbAdRequest.api = api;
            rtbAdRequest.request = request;
            rtbAdRequest.ver = ver;

            return rtbAdRequest;
        }
    }
}
