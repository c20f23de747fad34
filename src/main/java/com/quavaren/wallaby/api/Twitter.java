package com.quavaren.wallaby.api;

import com.google.gson.JsonObject;

/**
 * Api object used for Twitter third-party functions.
 *
 */
public class Twitter extends Api {

    protected static final String SETTINGS_CONSUMER_KEY = "consumer_key";
    protected static final String SETTINGS_CONSUMER_SECRET = "consumer_secret";
    protected static final String SETTINGS_CALLBACK_URL = "callback_url";

    protected String _consumerKey;
    protected String _consumerSecret;
    protected String _callbackUrl;

    /**
     * All three settings are plain strings and stay null when their key is absent. None are
     * validated here.
     */
    public Twitter(JsonObject settings) {
        super(ApiType.TWITTER, settings);

        _consumerKey = getSettingString(SETTINGS_CONSUMER_KEY);
        _consumerSecret = getSettingString(SETTINGS_CONSUMER_SECRET);
        _callbackUrl = getSettingString(SETTINGS_CALLBACK_URL);
    }

    /**
     * Get the Twitter consumer key for the instance.
     * @return The consumer key
     */
    public String getConsumerKey() {
        return _consumerKey;
    }

    /**
     * Get the Twitter consumer secret for the instance.
     * @return The consumer secret
     */
    public String getConsumerSecret() {
        return _consumerSecret;
    }

    /**
     * Get the Twitter callback url for the instance.
     * @return The callback url
     */
    public String getCallbackUrl() {
        return _callbackUrl;
    }
}
