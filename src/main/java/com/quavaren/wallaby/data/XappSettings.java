/*
 * Holds four settings strings, each read from a Gson object through Feature.getSettingString and
 * compared by value. equals and hashCode both use all four fields and treat null fields as equal
 * to null, so equal objects always hash the same. getConfig passes only the api and app keys on to
 * a new Config; the two dfp values are not copied into it.
 */
package com.quavaren.wallaby.data;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;
import com.quavaren.wallaby.feature.Feature;

import vallelin.sdk.Config;

public class XappSettings {
    private static final String JSON_API_KEY = "api_key";
    private static final String JSON_APP_KEY = "app_key";
    private static final String JSON_DFP_NETWORK = "dfp_network";
    private static final String JSON_DFP_AD_UNIT = "dfp_adunit";

    public final String apiKey;
    public final String appKey;
    public final String dfpNetwork;
    public final String dfpAdUnit;

    public XappSettings(@NonNull JsonObject jsonObject) {
        apiKey = Feature.getSettingString(JSON_API_KEY, jsonObject);
        appKey = Feature.getSettingString(JSON_APP_KEY, jsonObject);
        dfpNetwork = Feature.getSettingString(JSON_DFP_NETWORK, jsonObject);
        dfpAdUnit = Feature.getSettingString(JSON_DFP_AD_UNIT, jsonObject);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        XappSettings that = (XappSettings) o;

        // Each field matches when both sides are null or when the strings are equal.
        return (apiKey != null ? apiKey.equals(that.apiKey) : that.apiKey == null)
                && (appKey != null ? appKey.equals(that.appKey) : that.appKey == null)
                && (dfpNetwork != null ? dfpNetwork.equals(that.dfpNetwork) : that.dfpNetwork == null)
                && (dfpAdUnit != null ? dfpAdUnit.equals(that.dfpAdUnit) : that.dfpAdUnit == null);

    }

    @Override
    public int hashCode() {
        // Combines the four hashes with the usual multiplier of 31, and a null field adds 0, in
        // the same field order that equals checks.
        int result = (apiKey != null ? apiKey.hashCode() : 0);
        result = 31 * result + (appKey != null ? appKey.hashCode() : 0);
        result = 31 * result + (dfpNetwork != null ? dfpNetwork.hashCode() : 0);
        result = 31 * result + (dfpAdUnit != null ? dfpAdUnit.hashCode() : 0);
        return result;
    }

    /**
     * Builds a fresh Config on each call, so changes made to one result do not reach later calls.
     */
    public Config getConfig() {
        Config config = new Config();
        config.apiKey(apiKey);
        config.appKey(appKey);
        return config;
    }
}
