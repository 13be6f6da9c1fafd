/*
 * Parses the "ad" object of an RTB reply into final fields, all set once in the constructor. Ext
 * and Prebid mirror the ext.prebid nesting. If ext, prebid or targeting is missing, the result is
 * still an Ext holding a Prebid with an empty targeting map, so
 * getExt().getPrebid().getTargeting() is never null.
 */
package com.torneren.ads.rtb;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torneren.toolkit.JSONObjectExt;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The "ad" object of an RTB reply. Keys: provider_id (int), format, html, vast, adomain,
 * click_url, zero_offsets (bool), price (number), skip (seconds), impression, and ext.prebid.targeting
 * (an object of strings). A missing text field is null, a missing number 0.
 */
public class Ad {

    private final int providerId;
    @NonNull
    private final String format;
    @Nullable
    private final String html;
    @Nullable
    private final String vast;
    @Nullable
    private final String adomain;
    @Nullable
    private final String clickUrl;
    private final boolean zeroOffsets;
    private final double price;
    private final int skip;
    @Nullable
    private final String impression;
    @NonNull
    private final Ext ext;

    Ad(@NonNull JSONObject json) {
        providerId = json.optInt("provider_id");
        // format uses the plain org.json optString, so a missing key gives an empty string rather
        // than null, which keeps its @NonNull promise.
        format = json.optString("format");
        html = JSONObjectExt.optString(json, "html");
        vast = JSONObjectExt.optString(json, "vast");
        adomain = JSONObjectExt.optString(json, "adomain");
        clickUrl = JSONObjectExt.optString(json, "click_url");
        zeroOffsets = json.optBoolean("zero_offsets");
        // The explicit fallback is 0; a value that cannot be read as a number also yields 0.
        price = json.optDouble("price", 0);
        // org.json coerces a numeric string, so "5" reads as 5; a missing or unreadable value
        // gives 0.
        skip = json.optInt("skip");
        impression = JSONObjectExt.optString(json, "impression");
        JSONObject ext = json.optJSONObject("ext");
        // Each level is null-checked, so a reply without ext, or with an ext that has no prebid,
        // still builds Ext and Prebid.
        JSONObject prebid = ext == null ? null : ext.optJSONObject("prebid");
        this.ext = new Ext(new Prebid(prebid == null ? null : prebid.optJSONObject("targeting")));
    }

    public int getProviderId() {
        return providerId;
    }

    @NonNull
    public Ext getExt() {
        return ext;
    }

    @Nullable
    public String getHTML() {
        return html;
    }

    @Nullable
    public String getVAST() {
        return vast;
    }

    @Nullable
    public String getAdomain() {
        return adomain;
    }

    @Nullable
    public String getClickUrl() {
        return clickUrl;
    }

    @Nullable
    public String getImpression() {
        return impression;
    }

    @NonNull
    public String getFormat() {
        return format;
    }

    public boolean getZeroOffsets() {
        return zeroOffsets;
    }

    public double getPrice() {
        return price;
    }

    public int getSkip() {
        return skip;
    }

    public static class Ext {
        @NonNull
        private final Prebid prebid;

        Ext(@NonNull Prebid prebid) {
            this.prebid = prebid;
        }

        @NonNull
        public Prebid getPrebid() {
            return prebid;
        }
    }

    public static class Prebid {
        @NonNull
        private final Map<String, String> targeting = new HashMap<>();

        Prebid(@Nullable JSONObject targeting) {
            if (targeting != null) {
                for (Iterator<String> keys = targeting.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // Every targeting key is kept, and each value is stored as its string form,
                    // e.g. a number 1.5 becomes "1.5".
                    this.targeting.put(key, targeting.optString(key));
                }
            }
        }

        @NonNull
        public Map<String, String> getTargeting() {
            // Returns the map itself, not a copy, so changes a caller makes are seen by later
            // readers of this Ad.
            return targeting;
        }
    }
}
