package com.quavaren.registration;

/**
 * The host of the features, handed to each registration client.
 */
public interface RegistrationFeatureProvider {
}
