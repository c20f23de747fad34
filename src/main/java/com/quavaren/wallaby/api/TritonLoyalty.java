/*
 * Reads the partner name, secret, site id and show-on-launch flag from the settings at
 * construction. getClient passes these fixed values to a new TritonClient on every call.
 */
package com.quavaren.wallaby.api;

import android.support.v4.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.quavaren.registration.RegistrationClient;
import com.quavaren.registration.RegistrationFeatureProvider;
import com.quavaren.registration.TritonClient;
import com.quavaren.wallaby.feature.Registration;

/**
 * Api object used for Triton Loyalty services.
 *
 */


public class TritonLoyalty extends Api implements RegistrationApi {
    private static final String SETTINGS_PARTNER_NAME = "partner_name";
    private static final String SETTINGS_SECRET = "secret";
    private static final String SETTINGS_SITE_ID = "site_id";

    private final String _partnerName;
    private final String _secret;
    private final String _siteId;
    private final boolean _showOnLaunch;

    public TritonLoyalty(JsonObject settings) {
        super(ApiType.TRITON_LOYALTY, settings);

        _partnerName = getSettingString(SETTINGS_PARTNER_NAME);
        _secret = getSettingString(SETTINGS_SECRET);
        _siteId = getSettingString(SETTINGS_SITE_ID);
        // The flag defaults to true when show_on_launch is absent; string settings that are
        // missing stay null.
        _showOnLaunch = getSettingBoolean(SETTINGS_SHOW_ON_LAUNCH, true);
    }

    @Override
    public RegistrationClient getClient(FragmentActivity activity,
                                        RegistrationFeatureProvider featureProvider,
                                        Registration feature) {
        // The site id is passed before the secret, the reverse of the field order, so reordering
        // these arguments would change which value each parameter receives.
        return new TritonClient(activity, featureProvider, feature, _partnerName, _siteId, _secret, _showOnLaunch);
    }
}
