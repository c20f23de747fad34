package com.quavaren.wallaby.api;

import com.google.gson.JsonObject;

/**
 * Api object used for Splunk Mint third-party services.
 *
 */
public class SplunkMint extends Api {

    private static final String SETTINGS_ID = "id";

    private final String _id;

    /**
     * The value is read from the "id" key and is null when absent.
     */
    public SplunkMint(JsonObject settings) {
        super(ApiType.SPLUNK_MINT, settings);
        _id = getSettingString(SETTINGS_ID);
    }

    /**
     * Get the API key for Splunk Mint
     * @return The api key
     */
    public String getId() {
        return _id;
    }
}
