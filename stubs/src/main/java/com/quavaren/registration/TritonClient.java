package com.quavaren.registration;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.quavaren.wallaby.EmptyFeatureFragment;
import com.quavaren.wallaby.feature.Registration;

/**
 * Stand-in for the Triton sign-in client, a sign-in service that is not rebuilt here: its loyalty
 * screen is the REGISTRATION feature's plain placeholder.
 */
public class TritonClient implements RegistrationClient {

    private final Registration _feature;

    public TritonClient(FragmentActivity activity, RegistrationFeatureProvider featureProvider, Registration feature,
            String partnerName, String siteId, String secret, boolean showOnLaunch) {
        _feature = feature;
    }

    @Override
    public Fragment getLoyaltyFragment() {
        return EmptyFeatureFragment.newInstance(_feature);
    }
}
