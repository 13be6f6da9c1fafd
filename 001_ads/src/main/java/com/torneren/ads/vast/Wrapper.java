/*
 * Holds a VAST Wrapper ad: the ad system, the impression URLs and the VAST ad tag URI, plus
 * optional creatives, error URLs and extensions keyed by type. It is created either with the
 * public constructor or with the package-level Builder that VASTParser uses. The Builder takes the
 * three required values up front and the rest through chained setters. Fields are final, but
 * collections are stored as given, not copied, so later changes the caller makes to them stay
 * visible.
 */
package com.torneren.ads.vast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.Map;

public class Wrapper {

    @NonNull
    private final String adSystem, vastAdTagUri;
    @NonNull
    private final List<String> impressions;
    @Nullable
    private final List<Creative> creatives;
    @Nullable
    private final List<String> errors;
    @Nullable
    private final Map<String, String> extensions;

    /**
     * The parameter order differs from the field grouping: impressions comes before vastAdTagUri,
     * and Builder.build passes the values in that order.
     */
    public Wrapper(@NonNull final String adSystem, @NonNull final List<String> impressions,
                   @NonNull final String vastAdTagUri, @Nullable final List<Creative> creatives,
                   @Nullable final List<String> errors,
                   @Nullable final Map<String, String> extensions) {
        this.adSystem = adSystem;
        this.impressions = impressions;
        this.vastAdTagUri = vastAdTagUri;
        this.creatives = creatives;
        this.errors = errors;
        this.extensions = extensions;
    }

    @NonNull
    public String getAdSystem() {
        return adSystem;
    }

    @NonNull
    public List<String> getImpressions() {
        return impressions;
    }

    @NonNull
    public String getVastAdTagUri() {
        return vastAdTagUri;
    }

    @Nullable
    public List<Creative> getCreatives() {
        return creatives;
    }

    @Nullable
    public List<String> getErrors() {
        return errors;
    }

    @Nullable
    public Map<String, String> getExtensions() {
        return extensions;
    }

    static class Builder {
        @NonNull
        private final String adSystem, vastAdTagUri;
        @NonNull
        private final List<String> impressions;
        /**
         * The optional values start as null, so creatives, errors and extensions read back as null
         * unless a setter supplies them. This matches what VASTParser passes when those elements
         * are absent.
         */
        @Nullable
        private List<Creative> creatives = null;
        @Nullable
        private List<String> errors = null;
        @Nullable
        private Map<String, String> extensions = null;

        public Builder(@NonNull String adSystem, @NonNull List<String> impressions,
                       @NonNull String vastAdTagUri) {
            this.adSystem = adSystem;
            this.impressions = impressions;
            this.vastAdTagUri = vastAdTagUri;
        }

        @NonNull
        Builder creatives(@Nullable List<Creative> creatives) {
            this.creatives = creatives;
            return this;
        }

        @NonNull
        Builder errors(List<String> errors) {
            this.errors = errors;
            return this;
        }

        @NonNull
        Builder extensions(Map<String, String> extensions) {
            this.extensions = extensions;
            return this;
        }

        Wrapper build() {
            return new Wrapper(adSystem, impressions, vastAdTagUri, creatives, errors, extensions);
        }
    }
}
