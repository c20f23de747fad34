package com.quavaren.wallaby.api;

import com.google.gson.JsonObject;

/**
 * Api object used for Google Cast third-party functions.
 *
 */
public class GoogleCast extends Api {

    private static final String SETTINGS_APPLICATION_ID = "application_id";

    private final String _applicationId;

    /**
     * The application_id is null when absent.
     */
    public GoogleCast(JsonObject settings) {
        super(ApiType.GOOGLE_CAST, settings);

        _applicationId = getSettingString(SETTINGS_APPLICATION_ID);
    }

    /**
     * Get the Google Cast application id
     * @return The Google Cast application id
     */
    public String getApplicationId() {
        return _applicationId;
    }

}
