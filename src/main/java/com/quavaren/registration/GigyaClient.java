package com.quavaren.registration;

import android.support.v4.app.FragmentActivity;

import com.quavaren.wallaby.feature.Registration;

/**
 * Signs members in with the app's Gigya accounts, in its data center.
 */
public class GigyaClient extends SignInClient {

    private final String _key;
    private final String _secret;
    private final String _dataCenter;

    public GigyaClient(FragmentActivity activity, RegistrationFeatureProvider featureProvider, Registration feature,
            String key, String secret, String dataCenter, String redirect, boolean showOnLaunch) {
        super(activity, featureProvider, feature, showOnLaunch);
        _key = key;
        _secret = secret;
        _dataCenter = dataCenter;
    }

    @Override
    protected String getSignInUrl() {
        return "https://accounts." + _dataCenter + ".gigya.com/accounts.login";
    }

    @Override
    protected String getMemberUrl() {
        return "https://accounts." + _dataCenter + ".gigya.com/accounts.getAccountInfo";
    }

    @Override
    protected String getAppCredentials() {
        return _key + ":" + _secret;
    }
}
