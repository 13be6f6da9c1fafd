/*
 * Describes one ad network's configuration: id, name, default and size-specific credentials, zone
 * ids keyed by ad type id, ecpm, weight and display options. Instances are made only through
 * Builder, whose build copies its field references into a new object; the non-final fields are
 * assigned only there. getCredentials(width, height) picks a size-matched credential map, falling
 * back to the defaults, and getZone looks up a zone per ad type id.
 */
package com.torneren.ads.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Scanner;

public class AdNetworkConfig {

    private final int id;
    @NonNull
    private final String name;
    @NonNull
    private Map<String, String> credentials;
    @Nullable
    private Map<String, Map<String, String>> credentialsBySizes;
    @Nullable
    private Map<String, String> zones;
    @Nullable
    private String ecpm;
    private int weight;
    @NonNull
    private Options opts;
    @Nullable
    private String options;

    /**
     * Private, so Builder.build is the only way to create instances.
     */
    private AdNetworkConfig(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    @NonNull
    public String getName() {
        return name;
    }

    public int getWeight() {
        return weight;
    }

    @Nullable
    public String getEcpm() {
        return ecpm;
    }

    @NonNull
    public Map<String, String> getCredentials() {
        return credentials;
    }

    @Nullable
    public Map<String, Map<String, String>> getCredentialsBySizes() {
        return credentialsBySizes;
    }


    @Nullable
    public Map<String, String> getZones() {
        return zones;
    }

    @NonNull
    public Options getOpts() {
        return opts;
    }

    @Nullable
    public String getOptions() {
        return options;
    }

    /**
     * Returns the first size-keyed map the requested size can hold, otherwise the default
     * credentials; with both dimensions zero or negative, or no size map, it goes straight to the
     * defaults.
     */
    public Map<String, String> getCredentials(int width, int height) {

        if ((width > 0 || height > 0) && credentialsBySizes != null) {

            for (String key : credentialsBySizes.keySet()) {
                try {
                    Map<String, String> map = credentialsBySizes.get(key);
                    // Keys are read as width x height with a lowercase x, e.g. "320x50"; a key
                    // that fails to parse, such as "320X50", throws and is skipped by the catch
                    // below.
                    Scanner scan = new Scanner(key);
                    scan.useDelimiter("x");
                    int keyWidth = Integer.parseInt(scan.next());
                    int keyHeight = Integer.parseInt(scan.next());
                    scan.close();
                    // A positive requested dimension smaller than the key's rejects that entry,
                    // and a non-positive one is ignored; e.g. for a 320x50 request, key "300x250"
                    // fails on height (50 < 250), while key "320x50" fits and is returned.
                    if ((width < keyWidth && width > 0) || (height < keyHeight && height > 0))
                        continue;
                    // The first fit in the map's iteration order wins, not the closest size.
                    return map;
                } catch (Throwable ignored) {
                }
            }
        }

        return credentials;
    }

    @Nullable
    public String getZone(String adsTypeId) {
        Map<String, String> zones = getZones();
        // Null when no zone map was set or it has no entry for this ad type id.
        if (zones == null) return null;
        return zones.get(adsTypeId);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AdNetworkConfig that = (AdNetworkConfig) o;
        // Compares every field; the nullable ones go through Objects.equals.
        return id == that.id &&
                weight == that.weight &&
                name.equals(that.name) &&
                credentials.equals(that.credentials) &&
                Objects.equals(credentialsBySizes, that.credentialsBySizes) &&
                Objects.equals(zones, that.zones) &&
                Objects.equals(ecpm, that.ecpm) &&
                opts.equals(that.opts) &&
                Objects.equals(options, that.options);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name, credentials, credentialsBySizes, zones, ecpm, weight, opts, options);
    }

    @NonNull
    @Override
    public String toString() {
        // Leaves credentials, zones and options out of the text.
        return "AdNetworkConfig {\n" +
                "id=" + id +
                "\nname='" + name + '\'' +
                "\necpm='" + ecpm + '\'' +
                "\nweight=" + weight +
                "\n}";
    }

    /**
     * Collects fields for AdNetworkConfig; id and name are fixed at construction, and the setters
     * may be called in any order and repeatedly, the last value winning.
     */
    public static class Builder {

        private final int id;
        private final String name;
        private Map<String, String> credentials;
        private Map<String, Map<String, String>> credentialsBySizes;
        private Map<String, String> zones;
        private String ecpm;
        private int weight;
        private Options opts;
        private String options;

        public Builder(int id, @NonNull String name) {
            this.id = id;
            this.name = name;

            // Defaults keep the non-null fields non-null when their setters are never called:
            // empty credentials, and opts with timeout 0 and maxShows Integer.MAX_VALUE; weight
            // defaults to 0 and the nullable fields to null.
            this.credentials = new HashMap<>();
            this.opts = new Options(0, Integer.MAX_VALUE);
        }

        @NonNull
        public Builder credentials(@NonNull Map<String, String> credentials) {
            this.credentials = credentials;
            return this;
        }

        @NonNull
        public Builder credentialsBySizes(@Nullable Map<String, Map<String, String>> credentials) {
            this.credentialsBySizes = credentials;
            return this;
        }

        @NonNull
        public Builder zones(@Nullable Map<String, String> zones) {
            this.zones = zones;
            return this;
        }


        @NonNull
        public Builder ecpm(@Nullable String ecpm) {
            this.ecpm = ecpm;
            return this;
        }

        @NonNull
        public Builder weight(int weight) {
            this.weight = weight;
            return this;
        }

        @NonNull
        public Builder opts(@NonNull Options options) {
            this.opts = options;
            return this;
        }

        @NonNull
        public Builder options(@NonNull String options) {
            this.options = options;
            return this;
        }

        @NonNull
        public AdNetworkConfig build() {

            AdNetworkConfig adNetworkConfig = new AdNetworkConfig(id, name);

            // Map references are shared, not copied, so changing a passed map afterwards changes
            // the built config.
            adNetworkConfig.credentials = credentials;
            adNetworkConfig.credentialsBySizes = credentialsBySizes;
            adNetworkConfig.zones = zones;
            adNetworkConfig.ecpm = ecpm;
            adNetworkConfig.weight = weight;
            adNetworkConfig.opts = opts;
            adNetworkConfig.options = options;

            return adNetworkConfig;
        }
    }

    /**
     * Immutable pair of an inactive timeout and a maximum show count, compared by value.
     */
    public static class Options {

        private final int inactiveTimeout;
        private final int maxShows;

        public Options(int inactiveTimeout, int maxShows) {
            this.inactiveTimeout = inactiveTimeout;
            this.maxShows = maxShows;
        }

        public int getInactiveTimeout() {
            return inactiveTimeout;
        }

        public int getMaxShows() {
            return maxShows;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Options options = (Options) o;
            return inactiveTimeout == options.inactiveTimeout &&
                    maxShows == options.maxShows;
        }

        @Override
        public int hashCode() {
            return Objects.hash(inactiveTimeout, maxShows);
        }

        @NonNull
        @Override
        public String toString() {
            return "Options {\n" +
                    "inactiveTimeout=" + inactiveTimeout +
                    "\nmaxShows=" + maxShows +
                    "\n}";
        }
    }
}
