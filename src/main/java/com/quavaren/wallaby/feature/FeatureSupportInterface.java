package com.quavaren.wallaby.feature;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.quavaren.registration.RegistrationClient;
import com.quavaren.wallaby.api.Api;

import java.util.List;

/**
 * What the host activity offers the features.
 */
public interface FeatureSupportInterface {

    /**
     * Shows the feature's fragment in the content area.
     */
    void showFeatureFragment(Feature feature, Fragment fragment);

    void showFeatureDialogFragment(Feature feature, DialogFragment fragment);

    List<Feature> getFeaturesOfType(Feature.FeatureType type);

    List<Feature> getFeaturesWithParent(int parentId);

    /**
     * The height in pixels of the area the feature fragments are shown in.
     */
    int getContentAreaHeight();

    /**
     * The client of the configured sign-in service, or null.
     */
    RegistrationClient getRegistrationClient();

    boolean hasPushMessaging();

    /**
     * The configured Api of that type, or null.
     */
    Api getApiOfType(Api.ApiType type);
}
