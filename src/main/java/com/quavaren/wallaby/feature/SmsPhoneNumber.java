/*
 * Opens the device's messaging app addressed to a phone number from the feature's settings,
 * optionally with a prefilled message body. The constructor reads both values once from the
 * settings object. onSelected builds a view intent from them, and if no installed activity can
 * handle that intent it shows an alert dialog titled with the number instead.
 */
package com.quavaren.wallaby.feature;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.quavaren.wallaby.R;
import com.jacobsmedia.view.AlertDialogFragment;

import java.util.List;

@SuppressLint("ParcelCreator")
public class SmsPhoneNumber extends EmptyFeature {
    /**
     * Intent extra key under which the message text is attached; it is added only when a message
     * setting was read.
     */
    protected static final String EXTRA_SMS_BODY = "sms_body";

    protected static final String SETTINGS_PHONE_NUMBER = "number";
    protected static final String SETTINGS_MESSAGE = "message";

    protected String _phoneNumber;
    protected String _message;

    public SmsPhoneNumber(int id, String name, DisplayType displayType, String image,
                          List<String> deepLinks, String userLevel, int order,
                          DetailDisplayType detailDisplayType,
                          int parent, JsonObject settings) {
        super(id, name, FeatureType.SMS_PHONE_NUMBER, displayType, image, deepLinks, userLevel,
                order, detailDisplayType, parent, settings);

        _phoneNumber = getSettingString(SETTINGS_PHONE_NUMBER);
        _message = getSettingString(SETTINGS_MESSAGE);
    }

    public String getPhoneNumber() {
        return _phoneNumber;
    }

    public String getMessage() {
        return _message;
    }

    @Override
    public void onSelected(Context context, FeatureSupportInterface featureSupport) {
        // Builds the URI by appending the number to the sms scheme as is, so a number of 5551234
        // gives sms:5551234.
        Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + _phoneNumber));
        if (_message != null) {
            smsIntent.putExtra(EXTRA_SMS_BODY, _message);
        }

        // resolveActivity returns null when nothing can handle the intent; checking first keeps
        // startActivity from throwing ActivityNotFoundException.
        if (smsIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(smsIntent);
        }
        else {
            featureSupport.showFeatureDialogFragment(this,
                    AlertDialogFragment.newInstance(_phoneNumber,
                            context.getString(R.string.feature_sms_phone_number_no_activity),
                            false));
        }
    }
}
