/*
 * Reads the client id, domain and show-on-launch flag from the settings once, at construction, and
 * passes them with a fixed database connection name to a new Auth0Client on each getClient call.
 */
package com.quavaren.wallaby.api;

import android.support.v4.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.quavaren.registration.Auth0Client;
import com.quavaren.registration.RegistrationClient;
import com.quavaren.registration.RegistrationFeatureProvider;
import com.quavaren.wallaby.feature.Registration;

/**
 * Api object used for Auth0 third-party services.
 *
 */

public class Auth0 extends Api implements RegistrationApi {
    /**
     * No setting overrides this connection name, so every client gets the same value.
     */
    private static final String DEFAULT_DATABASE_CONNECTION = "Username-Password-Authentication";

    private static final String SETTINGS_CLIENT_ID = "client_id";
    private static final String SETTINGS_DOMAIN = "domain";

    private final String _clientId;
    private final String _domain;
    private final boolean _showOnLaunch;

    public Auth0(JsonObject settings) {
        super(ApiType.AUTH0, settings);

        _clientId = getSettingString(SETTINGS_CLIENT_ID);
        _domain = getSettingString(SETTINGS_DOMAIN);
        // The flag defaults to true when show_on_launch is absent; a missing client_id or domain
        // leaves that field null, since getSettingString returns null for absent keys.
        _showOnLaunch = getSettingBoolean(SETTINGS_SHOW_ON_LAUNCH, true);
    }

    @Override
    public RegistrationClient getClient(FragmentActivity activity,
                                        RegistrationFeatureProvider featureProvider,
                                        Registration feature) {

        // A new client is built on every call; only the final fields fixed at construction are
        // reused.
        return new Auth0Client(activity, featureProvider, feature, _clientId, _domain, DEFAULT_DATABASE_CONNECTION, _showOnLaunch);
    }
}
