package com.quavaren.registration;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.quavaren.wallaby.EmptyFeatureFragment;
import com.quavaren.wallaby.feature.Registration;

/**
 * Stand-in for the Auth0 sign-in client, a sign-in service that is not rebuilt here: its loyalty
 * screen is the REGISTRATION feature's plain placeholder.
 */
public class Auth0Client implements RegistrationClient {

    private final Registration _feature;

    public Auth0Client(FragmentActivity activity, RegistrationFeatureProvider featureProvider, Registration feature,
            String clientId, String domain, String databaseConnection, boolean showOnLaunch) {
        _feature = feature;
    }

    @Override
    public Fragment getLoyaltyFragment() {
        return EmptyFeatureFragment.newInstance(_feature);
    }
}
