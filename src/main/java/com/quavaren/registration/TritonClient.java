/*
 * Points SignInClient at one site's login and member endpoints under BASE_URL, with the partner
 * name and secret joined by a colon as the app credentials.
 */
package com.quavaren.registration;

import android.support.v4.app.FragmentActivity;

import com.quavaren.wallaby.feature.Registration;

/**
 * Signs members in to the partner's Triton loyalty site.
 */
public class TritonClient extends SignInClient {

    private static final String BASE_URL = "https://loyalty.tritondigital.com/";

    public TritonClient(FragmentActivity activity, RegistrationFeatureProvider featureProvider, Registration feature,
            String partnerName, String siteId, String secret, boolean showOnLaunch) {
        // For example, siteId "42" gives BASE_URL + "42/login" and BASE_URL + "42/member".
        super(activity, featureProvider, feature, BASE_URL + siteId + "/login", BASE_URL + siteId + "/member",
                partnerName + ":" + secret, showOnLaunch);
    }
}
