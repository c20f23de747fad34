package com.quavaren.registration;

import android.support.v4.app.FragmentActivity;

import com.quavaren.wallaby.feature.Registration;

/**
 * Signs members in with the app's Auth0 domain, in its database connection.
 */
public class Auth0Client extends SignInClient {

    private final String _clientId;
    private final String _domain;
    private final String _databaseConnection;

    public Auth0Client(FragmentActivity activity, RegistrationFeatureProvider featureProvider, Registration feature,
            String clientId, String domain, String databaseConnection, boolean showOnLaunch) {
        super(activity, featureProvider, feature, showOnLaunch);
        _clientId = clientId;
        _domain = domain;
        _databaseConnection = databaseConnection;
    }

    @Override
    protected String getSignInUrl() {
        return "https://" + _domain + "/oauth/token";
    }

    @Override
    protected String getMemberUrl() {
        return "https://" + _domain + "/userinfo";
    }

    @Override
    protected String getAppCredentials() {
        return _clientId + ":" + _databaseConnection;
    }
}
