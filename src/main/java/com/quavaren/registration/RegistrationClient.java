package com.quavaren.registration;

import android.support.v4.app.Fragment;

/**
 * A sign-in service's client, created by a registration Api for the REGISTRATION feature.
 */
public interface RegistrationClient {

    /**
     * The screen a REGISTRATION feature shows.
     */
    Fragment getLoyaltyFragment();
}
