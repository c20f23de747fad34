package com.quavaren.registration;

import android.support.v4.app.Fragment;

import com.quavaren.wallaby.feature.Feature;

/**
 * The host of the features, handed to each registration client.
 */
public interface RegistrationFeatureProvider {

    /**
     * Shows a client's screen for its feature, as the host shows a feature's own screen.
     */
    void showFeatureFragment(Feature feature, Fragment fragment);
}
