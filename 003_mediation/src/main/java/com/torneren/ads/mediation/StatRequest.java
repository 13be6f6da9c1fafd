/*
 * Holds a snapshot of device details: android id, screen height, width and density, manufacturer,
 * model and coordinates. The constructor is private, so instances come only from Builder. The
 * getters are package-private, so only code in this package reads the values. Fields never set
 * stay at their defaults: 0 for the ints and null for the rest.
 */
package com.torneren.ads.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class StatRequest {
    @Nullable
    private String androidId;
    private int height;
    private int width;
    private int density;
    @Nullable
    private String manufacturer;
    @Nullable
    private String model;
    /**
     * Boxed Double, so null means no location was supplied, which is distinct from a real 0.0
     * coordinate.
     */
    @Nullable
    private Double lat;
    @Nullable
    private Double lon;

    /**
     * Private so the Builder is the only way to create a request.
     */
    private StatRequest(){}

    @Nullable String getAndroidId() { return androidId; }

    int getHeight() { return height; }

    int getWidth() { return width; }

    int getDensity() { return density; }

    @Nullable String getManufacturer() { return manufacturer; }

    @Nullable String getModel() { return model; }

    @Nullable Double getLat() { return lat; }

    @Nullable Double getLon() { return lon; }

    /**
     * Mutable collector whose setters return the same Builder for chaining; it can be reused and
     * built more than once.
     */
    public static class Builder {
        @Nullable
        private String androidId;
        private int height;
        private int width;
        private int density;
        @Nullable
        private String manufacturer;
        @Nullable
        private String model;
        @Nullable
        private Double lat;
        @Nullable
        private Double lon;

        public Builder(){}

        @NonNull
        public Builder androidId(@Nullable String androidId) {
            this.androidId = androidId;
            return this;
        }

        @NonNull
        public Builder height(int height) {
            this.height = height;
            return this;
        }

        @NonNull
        public Builder width(int width) {
            this.width = width;
            return this;
        }

        @NonNull
        public Builder density(int density) {
            this.density = density;
            return this;
        }

        /**
         * The parameter is marked non-null, but the built request still holds null if this setter
         * is never called.
         */
        @NonNull
        public Builder manufacturer(@NonNull String manufacturer) {
            this.manufacturer = manufacturer;
            return this;
        }

        @NonNull
        public Builder model(@NonNull String model) {
            this.model = model;
            return this;
        }

        /**
         * Accepts null, which leaves the built request without a latitude.
         */
        @NonNull
        public Builder lat(Double lat) {
            this.lat = lat;
            return this;
        }

        @NonNull
        public Builder lon(Double lon) {
            this.lon = lon;
            return this;
        }

        /**
         * Copies the current builder values into a new request. Setter calls made after this do
         * not change requests already built.
         */
        @NonNull
        public StatRequest build() {
            final StatRequest request = new StatRequest();
            request.androidId = this.androidId;
            request.height = this.height;
            request.width = this.width;
            request.density = this.density;
            request.manufacturer = this.manufacturer;
            request.model = this.model;
            request.lat = this.lat;
            request.lon = this.lon;
            return request;
        }
    }
}
