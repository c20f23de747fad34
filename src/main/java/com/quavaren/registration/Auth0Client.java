/*
 * Points SignInClient at the domain's token and user-info endpoints over https, with the client id
 * and database connection joined by a colon as the app credentials, e.g. "abc" and "members" give
 * "abc:members".
 */
package com.quavaren.registration;

import android.support.v4.app.FragmentActivity;

import com.quavaren.wallaby.feature.Registration;

/**
 * Signs members in with the app's Auth0 domain, in its database connection.
 */
public class Auth0Client extends SignInClient {

    public Auth0Client(FragmentActivity activity, RegistrationFeatureProvider featureProvider, Registration feature,
            String clientId, String domain, String databaseConnection, boolean showOnLaunch) {
        super(activity, featureProvider, feature, "https://" + domain + "/oauth/token", "https://" + domain + "/userinfo",
                clientId + ":" + databaseConnection, showOnLaunch);
    }
}
