package com.quavaren.wallaby.api;

import android.support.v4.app.FragmentActivity;

import com.quavaren.registration.RegistrationClient;
import com.quavaren.registration.RegistrationFeatureProvider;
import com.quavaren.wallaby.feature.Registration;

/**
 * Common interface for apis used for User Registration
 */

public interface RegistrationApi {

    /**
     * Setting key shared by every registration api. Each implementation chooses its own default
     * when the key is absent.
     */
    String SETTINGS_SHOW_ON_LAUNCH ="show_on_launch";

    /**
     * Get the registration client appropriate for the api.
     * @param activity Activity to use for registration
     * @return The registration client
     */
    RegistrationClient getClient(FragmentActivity activity,
                                 RegistrationFeatureProvider featureProvider,
                                 Registration feature);
}
