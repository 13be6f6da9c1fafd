/*
 * Immutable record of an inline ad's content: system and title strings, impression and creative
 * lists, and optional description, advertiser, survey and error lists, pricing and a
 * string-to-string extensions map. The nested Builder demands the four required values in its
 * constructor and fills the six optional ones through chained setters that default to null.
 * build() passes all ten values to the private constructor. Lists and the map are stored as the
 * same instances the caller supplied, so the getters hand back those objects, not copies.
 */
package com.torneren.ads.vast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.Map;

public class InLine {
    /**
     * Fixed key strings for reading entries out of the extensions map. This class never reads or
     * checks them itself, so handling a key that is absent, or a map that is null, is left to the
     * caller.
     */
    public static final String EXTENSION_START_TIME = "startTime";
    public static final String EXTENSION_SKIP_TIME = "skipTime";
    public static final String EXTENSION_SKIP_TIME2 = "skipTime2";

    public static final String EXTENSION_LINK_TXT = "linkTxt";
    public static final String EXTENSION_IS_CLICKABLE = "isClickable";

    public static final String EXTENSION_TYPE = "type";

    @NonNull
    private final String adSystem;
    @NonNull
    private final String adTitle;
    /**
     * Required and annotated non-null, but it may be empty: neither the builder nor the
     * constructor checks its size.
     */
    @NonNull
    private final List<String> impressions;
    @NonNull
    private final List<Creative> creatives;
    @Nullable
    private final String description;
    @Nullable
    private final String advertiser;
    @Nullable
    private final List<String> surveys;
    @Nullable
    private final List<String> errors;
    @Nullable
    private final Pricing pricing;
    /**
     * Null when the builder's extensions setter was never called, which is distinct from an empty
     * map; readers must handle both cases before looking up keys.
     */
    @Nullable
    private final Map<String, String> extensions;

    private InLine(@NonNull String adSystem,
                   @NonNull String adTitle,
                   @NonNull List<String> impressions,
                   @NonNull List<Creative> creatives,
                   @Nullable String description,
                   @Nullable String advertiser,
                   @Nullable List<String> surveys,
                   @Nullable List<String> errors,
                   @Nullable Pricing pricing,
                   @Nullable Map<String, String> extensions) {
        this.adSystem = adSystem;
        this.adTitle = adTitle;
        this.impressions = impressions;
        this.creatives = creatives;
        this.description = description;
        this.advertiser = advertiser;
        this.surveys = surveys;
        this.errors = errors;
        this.pricing = pricing;
        this.extensions = extensions;
    }

    @NonNull
    public String getAdSystem() {
        return adSystem;
    }

    @NonNull
    public String getAdTitle() {
        return adTitle;
    }

    @NonNull
    public List<String> getImpressions() {
        return impressions;
    }

    @NonNull
    public List<Creative> getCreatives() {
        return creatives;
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    @Nullable
    public String getAdvertiser() {
        return advertiser;
    }

    @Nullable
    public List<String> getSurveys() {
        return surveys;
    }

    @Nullable
    public List<String> getErrors() {
        return errors;
    }

    @Nullable
    public Pricing getPricing() {
        return pricing;
    }

    @Nullable
    public Map<String, String> getExtensions() {
        return extensions;
    }

    public static class Builder {
        @NonNull
        private final String adSystem;
        @NonNull
        private final String adTitle;
        @NonNull
        private final List<String> impressions;
        @NonNull
        private final List<Creative> creatives;
        @Nullable
        private String description = null;
        @Nullable
        private String advertiser = null;
        @Nullable
        private List<String> surveys = null;
        @Nullable
        private List<String> errors = null;
        @Nullable
        private Pricing pricing = null;
        @Nullable
        private Map<String, String> extensions = null;

        /**
         * The four required parts are fixed here and cannot be replaced later, because the
         * matching builder fields are final; only the optional parts have setters.
         */
        public Builder(@NonNull String adSystem, @NonNull String adTitle, @NonNull List<String> impressions, @NonNull List<Creative> creatives) {
            this.adSystem = adSystem;
            this.adTitle = adTitle;
            this.impressions = impressions;
            this.creatives = creatives;
        }

        @NonNull
        public Builder description(@Nullable String description) {
            this.description = description;
            return this;
        }

        @NonNull
        public Builder advertiser(@Nullable String advertiser) {
            this.advertiser = advertiser;
            return this;
        }

        @NonNull
        public Builder surveys(@Nullable List<String> surveys) {
            this.surveys = surveys;
            return this;
        }

        @NonNull
        public Builder errors(@Nullable List<String> errors) {
            this.errors = errors;
            return this;
        }

        @NonNull
        public Builder pricing(@Nullable Pricing pricing) {
            this.pricing = pricing;
            return this;
        }

        /**
         * The parameter name differs from the field. The whole map replaces any earlier one rather
         * than being merged into it.
         */
        @NonNull
        public Builder extensions(@Nullable Map<String, String> extension) {
            this.extensions = extension;
            return this;
        }

        /**
         * Can be called more than once; each InLine built this way shares the same list and map
         * instances held by this builder.
         */
        @NonNull
        public InLine build() {
            return new InLine(adSystem, adTitle, impressions, creatives,
                    description, advertiser, surveys, errors, pricing, extensions);
        }
    }
}
