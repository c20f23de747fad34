/*
 * When selected, opens the system chooser with a mailto intent whose address, subject and body
 * come from the feature's settings.
 */
package com.quavaren.wallaby.feature;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.quavaren.wallaby.R;

import java.util.List;

@SuppressLint("ParcelCreator")
public class SendEmail extends EmptyFeature {

	/**
	 * Each value is read once by the field initializers below, which run after the EmptyFeature
	 * constructor returns.
	 */
	protected static final String SETTINGS_ADDRESS = "email";
	protected static final String SETTINGS_SUBJECT = "subject";
	protected static final String SETTINGS_MESSAGE = "message";

	protected String _address = getSettingString(SETTINGS_ADDRESS);
	protected String _subject = getSettingString(SETTINGS_SUBJECT);
	protected String _message = getSettingString(SETTINGS_MESSAGE);

	public SendEmail(int id, String name, DisplayType displayType, String image, List<String> deepLinks, String userLevel,
			int order, DetailDisplayType detailDisplayType, int parent, JsonObject settings) {
		super(id, name, FeatureType.SEND_EMAIL, displayType, image, deepLinks, userLevel, order, detailDisplayType, parent, settings);
	}
	
	public String getAddress() {
		return _address;
	}

	public String getSubject() {
		return _subject;
	}

	public String getMessage() {
		return _message;
	}
	
	@Override
	public void onSelected(Context context, FeatureSupportInterface featureSupport) {
		// ACTION_SENDTO with a mailto URI limits matches to apps that handle that scheme.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + _address));
		// Subject and body extras are added only when the setting is non-null; an absent value
		// leaves the extra out.
		if (_subject != null) {
			intent.putExtra(Intent.EXTRA_SUBJECT, _subject);
		}
		if (_message != null) {
			intent.putExtra(Intent.EXTRA_TEXT, _message);
		}
		// The chooser shows a picker, titled from the feature_send_email_choose string, on every
		// selection.
		context.startActivity(Intent.createChooser(intent, context.getString(R.string.feature_send_email_choose)));
	}
}
