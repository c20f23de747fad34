package com.quavaren.wallaby.api;

import com.google.gson.JsonObject;

/**
 * Api object used for Facebook third-party functions.
 *
 */
public class Facebook extends Api {

    /**
     * These keys must match the names in the stored settings JSON.
     */
    protected static final String SETTINGS_APPLICATION_SECRET = "secret";
    protected static final String SETTINGS_APPLICATION_ID = "application_id";

    protected String _applicationId;
    protected String _applicationSecret;

    /**
     * Absent application_id or secret keys leave the fields null.
     */
    public Facebook(JsonObject settings) {
        super(ApiType.FACEBOOK, settings);

        _applicationId = getSettingString(SETTINGS_APPLICATION_ID);
        _applicationSecret = getSettingString(SETTINGS_APPLICATION_SECRET);
    }

    /**
     * Get the Facebook application ID for the instance.
     * @return The application ID
     */
    public String getApplicationId() {
        return _applicationId;
    }

    /**
     * Get the Facebook application secret for the instance.
     * @return The application secret
     */
    public String getApplicationSecret() {
        return _applicationSecret;
    }
}
