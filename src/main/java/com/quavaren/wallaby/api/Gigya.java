/*
 * Pulls the key, secret, data center, redirect and show-on-launch flag out of the settings at
 * construction, filling in a default data center when none is given. getClient then hands these
 * fixed values to a new GigyaClient each time it is called.
 */
package com.quavaren.wallaby.api;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.quavaren.registration.GigyaClient;
import com.quavaren.registration.RegistrationClient;
import com.quavaren.registration.RegistrationFeatureProvider;
import com.quavaren.wallaby.feature.Registration;

public class Gigya extends Api implements RegistrationApi {

    /**
     * Fallback for a data_center setting that is missing or empty.
     */
    private static final String DEFAULT_DATA_CENTER = "us1";

    private static final String SETTINGS_KEY = "api_key";
    private static final String SETTINGS_SECRET = "api_secret";
    private static final String SETTINGS_DATA_CENTER = "data_center";
    private static final String SETTINGS_REDIRECT = "redirect";

    private final String _key;
    private final String _secret;
    private final String _dataCenter;
    private final String _redirect;
    private final boolean _showOnLaunch;

    public Gigya(JsonObject settings) {
        super(ApiType.GIGYA, settings);

        _key = getSettingString(SETTINGS_KEY);
        _secret = getSettingString(SETTINGS_SECRET);
        String dataCenter = getSettingString(SETTINGS_DATA_CENTER);
        // TextUtils.isEmpty treats both null (key absent) and "" alike, so an empty configured
        // value also falls back to the default and is not passed through.
        if (TextUtils.isEmpty(dataCenter)) {
            dataCenter = DEFAULT_DATA_CENTER;
        }
        _dataCenter = dataCenter;
        // The redirect has no default and stays null when absent.
        _redirect = getSettingString(SETTINGS_REDIRECT);
        _showOnLaunch = getSettingBoolean(SETTINGS_SHOW_ON_LAUNCH, true);
    }

    @Override
    public RegistrationClient getClient(FragmentActivity activity,
                                        RegistrationFeatureProvider featureProvider,
                                        Registration feature) {

        // The arguments go in the order key, secret, data center, redirect, flag; swapping any two
        // would hand the wrong value to the client.
        return new GigyaClient(activity, featureProvider, feature, _key, _secret, _dataCenter, _redirect, _showOnLaunch);
    }
}
