/*
 * Represents a feature that hands a configured phone number to the device dialer. The number is
 * read from the "number" setting once, at construction. Selecting the feature builds a dial intent
 * for it and starts it if some activity can handle it. Otherwise, it shows an alert dialog through
 * the support interface.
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

/**
 * A feature that opens the dialpad with a phone number
 */
@SuppressLint("ParcelCreator")
public class CallPhoneNumber extends EmptyFeature {

    protected static final String SETTINGS_PHONE_NUMBER = "number";

    protected String _phoneNumber;

    public CallPhoneNumber(int id, String name, DisplayType displayType, String image, List<String> deepLinks,
                      String userLevel, int order, DetailDisplayType detailDisplayType,
                      int parent, JsonObject settings) {
        super(id, name, FeatureType.CALL_PHONE_NUMBER, displayType, image, deepLinks, userLevel,
                order, detailDisplayType, parent, settings);

        _phoneNumber = getSettingString(SETTINGS_PHONE_NUMBER);
    }

	public String getPhoneNumber() {
		return _phoneNumber;
	}

	@Override
	public void onSelected(Context context, FeatureSupportInterface supportInterface) {
		// ACTION_DIAL only pre-fills the dialer and does not place the call. The number is
		// concatenated unchanged, so a null setting yields "tel:null".
		Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+ _phoneNumber));
		// resolveActivity returns null when no installed app handles the intent. Checking first
		// avoids the ActivityNotFoundException that startActivity would throw.
		boolean canDial = (dialIntent.resolveActivity(context.getPackageManager()) != null);
	    if (canDial) {
		    context.startActivity(dialIntent);
	    }
		else {
			supportInterface.showFeatureDialogFragment(this, AlertDialogFragment.newInstance(
					_phoneNumber, context.getString(R.string.feature_call_phone_number_no_dial), false));
		}
	}
}
