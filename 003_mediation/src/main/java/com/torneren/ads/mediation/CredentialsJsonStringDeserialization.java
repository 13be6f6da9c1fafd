/*
 * Turns a credentials JSON text into a CredentialsResponse, building one config per top-level
 * format key and, inside each, a list of provider configs. deserialize needs a top-level "status"
 * string: malformed text or a missing status gives null. Most other missing keys fall back to
 * org.json defaults (false, 0) or to null configs. Provider parsing is tolerant, so a provider
 * entry that is not an object or has no "name" is dropped and the rest of the list is kept. Audio,
 * banner and native share the plain config, image, interstitial and video share the interstitial
 * config, and reward adds settings.
 */
package com.torneren.ads.mediation;

import androidx.annotation.Nullable;

import com.torneren.toolkit.JSONObjectExt;
import com.torneren.toolkit.JsonStringDeserialization;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class CredentialsJsonStringDeserialization implements JsonStringDeserialization<CredentialsResponse> {

    /**
     * This is the only top-level key read with getString rather than an opt method, so its absence
     * fails the whole parse.
     */
    private static final String STATUS = "status";

    private static final String IS_GDPR_APPLICABLE = "isGDPR_applicable";
    private static final String MODERATE = "moderate";
    private static final String MUTE = "mute";
    private static final String USE_INHOUSE = "use_inhouse";

    private static final String AUDIO = "audio";
    private static final String BANNER = "banner";
    private static final String IMAGE = "image";
    private static final String INTERSTITIAL = "interstitial";
    private static final String NATIVE = "native";
    private static final String REWARD = "reward";
    private static final String VIDEO = "video";

    private static final String CREDENTIALS = "credentials";
    private static final String CREDENTIALS_BY_SIZES = "credentials_by_sizes";

    private static final String PROVIDERS = "providers";

    private static final String ID = "id";
    private static final String WEIGHT = "weight";
    private static final String ECPM = "ecpm";
    private static final String NAME = "name";
    private static final String OPTS = "opts";
    private static final String MAX_SHOWS = "max_shows";
    private static final String INACTIVE_TIMEOUT = "inactive_timeout";

    private static final String SETTINGS = "settings";
    private static final String ZONES = "zones";

    private static final String CACHE_SIZE = "cache_size";
    private static final String NTHREADS0 = "nthreads0";
    private static final String NTHREADS = "nthreads";

    private static final String OPTIONS = "options";

    private static final String CALLBACK_URL = "callback_url";
    private static final String CURRENCY_AMOUNT = "currency_amount";
    private static final String CURRENCY_NAME = "currency_name";

    /**
     * Returns null for null input, for text that is not a JSON object, and when "status" is
     * missing. The top-level booleans default to false when absent, and each format whose key is
     * missing or not an object leaves its waterfall null.
     */
    @Override
    @Nullable
    public CredentialsResponse deserialize(@Nullable String text) {
        if (text == null) {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(text);
            String status = jsonObject.getString(STATUS);
            CredentialsResponse.Builder responseBuilder = new CredentialsResponse.Builder(status)
                    .isGDPRApplicable(jsonObject.optBoolean(IS_GDPR_APPLICABLE))
                    .moderate(jsonObject.optBoolean(MODERATE))
                    .mute(jsonObject.optBoolean(MUTE))
                    .useInhouse(jsonObject.optBoolean(USE_INHOUSE))
                    .audioWaterfall(parseWaterfall(jsonObject.optJSONObject(AUDIO)))
                    .bannerWaterfall(parseWaterfall(jsonObject.optJSONObject(BANNER)))
                    .imageWaterfall(parseInterstitialWaterfall(jsonObject.optJSONObject(IMAGE)))
                    .interstitialWaterfall(parseInterstitialWaterfall(jsonObject.optJSONObject(INTERSTITIAL)))
                    .nativeWaterfall(parseWaterfall(jsonObject.optJSONObject(NATIVE)))
                    .rewardWaterfall(parseRewardWaterfall(jsonObject.optJSONObject(REWARD)))
                    .videoWaterfall(parseInterstitialWaterfall(jsonObject.optJSONObject(VIDEO)));
            return responseBuilder.build();
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * A missing "providers" array yields an empty list rather than null, and a missing
     * "use_inhouse" defaults to false.
     */
    private AdFormatConfig parseWaterfall(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        return new AdFormatConfig(
                jsonObject.optBoolean(USE_INHOUSE),
                parseProviders(jsonObject.optJSONArray(PROVIDERS))
        );
    }

    /**
     * Same as parseWaterfall plus three integer keys, each defaulting to 0 when it is absent or
     * not convertible to a number.
     */
    private InterstitialAdFormatConfig parseInterstitialWaterfall(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        return new InterstitialAdFormatConfig(
                jsonObject.optBoolean(USE_INHOUSE),
                parseProviders(jsonObject.optJSONArray(PROVIDERS)),
                jsonObject.optInt(CACHE_SIZE),
                jsonObject.optInt(NTHREADS),
                jsonObject.optInt(NTHREADS0)
        );
    }

    /**
     * The "settings" object is passed on even when it is missing, so parseRewardSettings may
     * receive null.
     */
    private RewardAdFormatConfig parseRewardWaterfall(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        return new RewardAdFormatConfig(
                jsonObject.optBoolean(USE_INHOUSE),
                parseProviders(jsonObject.optJSONArray(PROVIDERS)),
                jsonObject.optInt(CACHE_SIZE),
                jsonObject.optInt(NTHREADS),
                jsonObject.optInt(NTHREADS0),
                parseRewardSettings(jsonObject.optJSONObject(SETTINGS))
        );
    }

    private RewardSettings parseRewardSettings(JSONObject jsonObject) {
        return new RewardSettings(
                JSONObjectExt.optString(jsonObject, CALLBACK_URL),
                JSONObjectExt.optString(jsonObject, CURRENCY_AMOUNT),
                JSONObjectExt.optString(jsonObject, CURRENCY_NAME)
        );
    }

    /**
     * Keeps array order and skips entries that parseProvider rejects. For [{"name":"a"}, 5,
     * {"id":2}] the result holds one config, for "a": 5 is not an object, and {"id":2} has no
     * "name".
     */
    private List<AdNetworkConfig> parseProviders(JSONArray jsonArray) {
        List<AdNetworkConfig> adNetworkConfigs = new ArrayList<>();
        if (jsonArray == null) {
            return adNetworkConfigs;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            AdNetworkConfig adNetworkConfig = parseProvider(jsonObject);
            if (adNetworkConfig != null) {
                adNetworkConfigs.add(adNetworkConfig);
            }
        }
        return adNetworkConfigs;
    }

    /**
     * "name" is mandatory, because getString throws and the provider is then dropped, while "id"
     * and "weight" default to 0. The credentials object feeds the flat credential map, the
     * per-size maps and the "options" string. That "options" string is read from inside
     * "credentials", not from the provider object itself.
     */
    private AdNetworkConfig parseProvider(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        try {
            JSONObject jsonCredentials = jsonObject.optJSONObject(CREDENTIALS);

            return new AdNetworkConfig.Builder(
                    jsonObject.optInt(ID),
                    jsonObject.getString(NAME)
            )
                    .credentials(parseCredentials(jsonCredentials))
                    .credentialsBySizes(parseCredentialsBySizes(jsonCredentials))
                    .zones(parseZones(jsonObject.optJSONObject(ZONES)))
                    .ecpm(JSONObjectExt.optString(jsonObject, ECPM))
                    .weight(jsonObject.optInt(WEIGHT))
                    .opts(parseOptions(jsonObject.optJSONObject(OPTS)))
                    .options(JSONObjectExt.optString(jsonCredentials, OPTIONS))
                    .build();
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Copies every key except "credentials_by_sizes" for which JSONObjectExt.optString returns
     * non-null. That key is excluded because parseCredentialsBySizes handles it as nested maps.
     * Returns an empty map rather than null when the object is missing.
     */
    private Map<String, String> parseCredentials(JSONObject jsonObject) {
        Map<String, String> credentials = new HashMap<>();

        if (jsonObject == null) {
            return credentials;
        }

        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (key.equals(CREDENTIALS_BY_SIZES)) {
                continue;
            }
            String value = JSONObjectExt.optString(jsonObject, key);
            if (value != null) {
                credentials.put(key, value);
            }
        }

        return credentials;
    }

    /**
     * Returns null, not an empty map, when either the credentials object or its
     * "credentials_by_sizes" child is missing. For {"320x50":{...},"bad":1} only the "320x50"
     * entry survives, because "bad" is not an object.
     */
    private Map<String, Map<String, String>> parseCredentialsBySizes(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        JSONObject jsonCredentialsBySizes = jsonObject.optJSONObject(CREDENTIALS_BY_SIZES);
        if (jsonCredentialsBySizes == null) {
            return null;
        }

        Map<String, Map<String, String>> credentials = new HashMap<>();

        Iterator<String> keys = jsonCredentialsBySizes.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONObject jsonCredentials = jsonCredentialsBySizes.optJSONObject(key);
            if (jsonCredentials != null) {
                credentials.put(key, parseCredentials(jsonCredentials));
            }
        }
        return credentials;
    }

    /**
     * Unlike parseCredentials, this returns null when "zones" is absent, and it copies every key
     * with no exclusion.
     */
    private Map<String, String> parseZones(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        Map<String, String> zones = new HashMap<>();

        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            String value = JSONObjectExt.optString(jsonObject, key);
            if (value != null) {
                zones.put(key, value);
            }
        }

        return zones;
    }

    /**
     * Within an existing "opts" object each key defaults on its own, so {"max_shows":3} gives
     * timeout 0 and max shows 3.
     */
    private AdNetworkConfig.Options parseOptions(JSONObject jsonObject) {
        // A provider without "opts" gets the same defaults as missing keys
        if (jsonObject == null) {
            return new AdNetworkConfig.Options(0, Integer.MAX_VALUE);
        }

        return new AdNetworkConfig.Options(
                jsonObject.optInt(INACTIVE_TIMEOUT),
                jsonObject.optInt(MAX_SHOWS, Integer.MAX_VALUE)
        );
    }

}
