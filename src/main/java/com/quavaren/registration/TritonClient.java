package com.quavaren.registration;

import android.support.v4.app.FragmentActivity;

import com.quavaren.wallaby.feature.Registration;

/**
 * Signs members in to the partner's Triton loyalty site.
 */
public class TritonClient extends SignInClient {

    private static final String BASE_URL = "https://loyalty.tritondigital.com/";

    private final String _partnerName;
    private final String _siteId;
    private final String _secret;

    public TritonClient(FragmentActivity activity, RegistrationFeatureProvider featureProvider, Registration feature,
            String partnerName, String siteId, String secret, boolean showOnLaunch) {
        super(activity, featureProvider, feature, showOnLaunch);
        _partnerName = partnerName;
        _siteId = siteId;
        _secret = secret;
    }

    @Override
    protected String getSignInUrl() {
        return BASE_URL + _siteId + "/login";
    }

    @Override
    protected String getMemberUrl() {
        return BASE_URL + _siteId + "/member";
    }

    @Override
    protected String getAppCredentials() {
        return _partnerName + ":" + _secret;
    }
}
