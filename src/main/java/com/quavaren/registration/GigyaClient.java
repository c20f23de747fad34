/*
 * Points SignInClient at the login and account-info endpoints of the given data center; the host
 * is built from dataCenter, and key and secret are joined by a colon to form the Basic app
 * credentials.
 */
package com.quavaren.registration;

import android.support.v4.app.FragmentActivity;

import com.quavaren.wallaby.feature.Registration;

/**
 * Signs members in with the app's Gigya accounts, in its data center.
 */
public class GigyaClient extends SignInClient {

    public GigyaClient(FragmentActivity activity, RegistrationFeatureProvider featureProvider, Registration feature,
            String key, String secret, String dataCenter, String redirect, boolean showOnLaunch) {
        super(activity, featureProvider, feature, "https://accounts." + dataCenter + ".gigya.com/accounts.login",
                "https://accounts." + dataCenter + ".gigya.com/accounts.getAccountInfo", key + ":" + secret, showOnLaunch);
    }
}
