/*
 * Builds a feature that lists posts from one or more Facebook handles. The constructor reads every
 * option once from the settings JSON into fields, and the list fragment reads them back through
 * the getters. Selecting the feature opens that fragment unless the detail display type is
 * external, in which case it only logs an error.
 */
package com.quavaren.wallaby.feature;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.google.gson.JsonObject;
import com.quavaren.wallaby.FacebookPostListFragment;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ParcelCreator")
public class FacebookPosts extends Feature {

	/**
	 * Logo color used when the settings give none.
	 */
	private static final int FACEBOOK_BLUE = Color.rgb(59, 89, 152);

	private static final String SETTINGS_HANDLES = "handles";
	private static final String SETTINGS_CONTENT_DISPLAY_TYPE = "content_display_type";
	private static final String SETTINGS_LIMIT = "limit";
	private static final String SETTINGS_LOGO_COLOR = "logo_color";
	private static final String SETTINGS_LINK_COLOR = "links_color";
	private static final String SETTINGS_HAS_POSTING = "allow_posting";

	private ArrayList<String> _handles;
	private DetailDisplayType _contentDisplayType;
	private int _limit;
	private int _logoColor;
	private int _linkColor;
	private boolean _hasPosting;


	public FacebookPosts(
		int id, String name, DisplayType displayType, String image, List<String> deepLinks, String userLevel, 
		int order, DetailDisplayType detailDisplayType, int parent, JsonObject settings) {
		
		super(id, name, FeatureType.FACEBOOK_POSTS, displayType, image, deepLinks, userLevel, order, detailDisplayType,
				parent, settings);
		
		String handlesValue = getSettingString(SETTINGS_HANDLES);
		// Handles come as one comma-separated string, and each piece is trimmed, so "a, b" yields
		// "a" and "b"; split drops trailing empty pieces, but an empty string still yields one
		// empty handle.
		String[] handles = handlesValue.split(",");
		_handles = new ArrayList<String>(handles.length);
		for (String handle : handles) {
			_handles.add(handle.trim());
		}
		
		_contentDisplayType = DetailDisplayType.getForValue(getSettingInt(SETTINGS_CONTENT_DISPLAY_TYPE));
		_limit = getSettingInt(SETTINGS_LIMIT);
		_logoColor = getSettingColor(SETTINGS_LOGO_COLOR, FACEBOOK_BLUE);
		// The link color falls back to the feature's foreground color, with black as the default
		// passed to getColorOrDefault.
		int defaultLinkColor = FeatureColors.getColorOrDefault(getColors().getForeground(), Color.BLACK);
		_linkColor = getSettingColor(SETTINGS_LINK_COLOR, defaultLinkColor);
		_hasPosting = getSettingBoolean(SETTINGS_HAS_POSTING);
		
	}

	
	@Override
	public void onSelected(Context context, FeatureSupportInterface featureSupport) {
		
		if (_detailDisplayType != DetailDisplayType.EXTERNAL) {
			featureSupport.showFeatureFragment(this, FacebookPostListFragment.newInstance(this, false));
		} else {
			// Facebook Posts cannot be used with the external detail display type.
			Log.e(FacebookPosts.class.getSimpleName(), "Facebook Posts Feature cannot be used with external detail display type.");
		}
	}


	/**
	 * Unlike onSelected, this path does not check for the external display type, and it passes
	 * isInScroller on to the fragment.
	 */
	@Override
	public Fragment fragmentForContainer(Context context, FeatureSupportInterface featureSupport, boolean isInScroller) {
		return FacebookPostListFragment.newInstance(this, isInScroller);
	}


	/**
	 * Returns the field itself rather than a copy, so changes made by callers show up in this
	 * feature.
	 */
	public ArrayList<String> getHandles() {
		return _handles;
	}


	public DetailDisplayType getContentDisplayType() {
		return _contentDisplayType;
	}
	
	
	public int getLimit() {
		return _limit;
	}
	
	
	public int getLogoColor() {
		return _logoColor;
	}
	
	
	public int getLinkColor() {
		return _linkColor;
	}
	

	public boolean hasPosting() {
		return _hasPosting;
	}

}
