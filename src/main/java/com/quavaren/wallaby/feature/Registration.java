/*
 * Holds a registration feature's settings and defers its screens to the RegistrationClient that
 * the host supplies through FeatureSupportInterface. The constructor reads an API type, a reason
 * text and one legal button label and link; getters expose them. When selected, the client's
 * loyalty fragment is shown, but only if a client exists and the display type is not external. For
 * container embedding, an EmptyFeatureFragment stands in, and null is returned when no client is
 * configured.
 */
package com.quavaren.wallaby.feature;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.google.gson.JsonObject;
import com.quavaren.registration.RegistrationClient;
import com.quavaren.wallaby.EmptyFeatureFragment;
import com.quavaren.wallaby.api.Api;

import java.util.List;

@SuppressLint("ParcelCreator")
public class Registration extends Feature {
    private static final String SETTINGS_API_TYPE = "api_type";
    private static final String SETTINGS_REASON_TEXT = "reason_text";
    /**
     * Only the first legal label and link pair, with the _1 suffix, is read.
     */
    private static final String SETTINGS_LEGAL_BUTTON_TEXT = "legal_name_1";
    private static final String SETTINGS_LEGAL_BUTTON_LINK = "legal_url_1";

    private Api.ApiType _apiType;
    private String _reasonText;
    private String _legalButtonText;
    private String _legalButtonLink;

    public Registration(int id, String name, Feature.DisplayType displayType, String image, List<String> deepLinks,
                        String userLevel, int order, Feature.DetailDisplayType detailDisplayType, int parent,
                        final JsonObject settings) {
        super(id, name, Feature.FeatureType.REGISTRATION, displayType, image, deepLinks, userLevel, order,
                detailDisplayType, parent, settings);

        // The setting holds an integer code, which is converted once here into an Api.ApiType.
        _apiType = Api.ApiType.getForValue(getSettingInt(SETTINGS_API_TYPE));
        _reasonText = getSettingString(SETTINGS_REASON_TEXT);
        _legalButtonText = getSettingString(SETTINGS_LEGAL_BUTTON_TEXT);
        _legalButtonLink = getSettingString(SETTINGS_LEGAL_BUTTON_LINK);
    }

    @Override
    public void onSelected(Context context, FeatureSupportInterface featureSupport) {
        RegistrationClient client = featureSupport.getRegistrationClient();
        // Both conditions must hold; if either fails, no fragment is shown and an error is logged.
        if (client != null && _detailDisplayType != Feature.DetailDisplayType.EXTERNAL) {
            featureSupport.showFeatureFragment(this, client.getLoyaltyFragment());
        } else {
            Log.e(Registration.class.getSimpleName(), "Registration Feature cannot be used with external detail display type or without a configured RegistrationClient.");
        }
    }

    @Override
    public Fragment fragmentForContainer(Context context, FeatureSupportInterface featureSupport, boolean inScroller) {
        // Remains null when no client is configured, and that null is what the method returns.
        Fragment fragment = null;

        RegistrationClient client = featureSupport.getRegistrationClient();
        if (client != null) {
            // The embedded view is this feature's placeholder fragment, not the client's loyalty
            // fragment, and the detail display type is not checked here.
            fragment = EmptyFeatureFragment.newInstance(this);
        } else {
            Log.e(Registration.class.getSimpleName(), "Registration Feature cannot be used without a configured RegistrationClient.");
        }

        return fragment;
    }

    public Api.ApiType getApiType() {
        return _apiType;
    }

    public String getReasonText() {
        return _reasonText;
    }

    public String getLegalButtonText() {
        return _legalButtonText;
    }

    public String getLegalButtonLink() {
        return _legalButtonLink;
    }
}
