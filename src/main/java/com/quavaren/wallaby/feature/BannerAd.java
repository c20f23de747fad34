/*
 * Describes a banner ad slot configured from JSON. The constructor reads the provider, the raw
 * provider-settings object, the refresh rate, the height and a content display type. The
 * provider-specific getters read keys from that nested object only when the provider matches and
 * return null or false otherwise. BannerAdFragment is the view that consumes these getters, and it
 * is reached through onSelected or fragmentForContainer.
 */
package com.quavaren.wallaby.feature;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.gson.JsonObject;
import com.quavaren.wallaby.BannerAdFragment;
import com.jacobsmedia.util.EnumConverter;
import com.jacobsmedia.util.ReverseEnumMap;

import java.util.List;

@SuppressLint("ParcelCreator")
public class BannerAd extends Feature {

	private static final String SETTINGS_CONTENT_DISPLAY_TYPE = "content_display_type";
	private static final String SETTINGS_PROVIDER_TYPE = "provider";
	private static final String SETTINGS_PROVIDER_SETTINGS = "provider_settings";
	private static final String SETTINGS_REFRESH_RATE = "refresh_rate";
	private static final String SETTINGS_HEIGHT = "height";

	private static final String GOOGLE_SETTINGS_DFP = "dfp";
	private static final String GOOGLE_SETTINGS_AD_UNIT = "ad_unit";
	private static final String OPEN_X_SETTINGS_AD_UNIT = "ad_unit";
	private static final String OPEN_X_SETTINGS_DOMAIN = "domain";
	private static final String LIVE_247_SETTINGS_LINK = "full_link";
	/**
	 * Placeholders inside the LIVE_247 link template, replaced by getLink.
	 */
	private static final String AD_RANDOM_NUMBER = "[randomNo]";
	private static final String AD_IP_ADDRESS = "[ipaddress]";
	private static final String AD_PLATFORM = "[simpleplatform]";
	private static final String AD_PLATFORM_VALUE = "Android";

	private Feature.DetailDisplayType _contentDisplayType;
	private AdProvider _adProvider;
	private JsonObject _providerSettings;
	private int _refreshRate;
	private int _height;

	public BannerAd(int id, String name, DisplayType displayType, String image, List<String> deepLinks,
					String userLevel, int order, DetailDisplayType detailDisplayType,
					int parent, JsonObject settings) {
		super(id, name, FeatureType.BANNER_AD, displayType, image, deepLinks, userLevel,
				order, detailDisplayType, parent, settings);
		// A separate setting from the feature's own detail display type, mapped through the same
		// DetailDisplayType codes.
		_contentDisplayType = Feature.DetailDisplayType.getForValue(getSettingInt(SETTINGS_CONTENT_DISPLAY_TYPE));
		_adProvider = AdProvider.getForValue(getSettingInt(SETTINGS_PROVIDER_TYPE));
		// Kept as raw JSON; each provider getter reads its key from this object on every call.
		_providerSettings = getSettingObject(SETTINGS_PROVIDER_SETTINGS);
		_refreshRate = getSettingInt(SETTINGS_REFRESH_RATE);
		// Stored unscaled; getHeight applies screen density on request.
		_height = getSettingInt(SETTINGS_HEIGHT);
	}

	@Override
	public void onSelected(Context context, FeatureSupportInterface supportInterface) {
		// With EXTERNAL, no fragment is shown and the selection is only logged.
		if (_detailDisplayType != DetailDisplayType.EXTERNAL) {
			BannerAdFragment fragment = BannerAdFragment.newInstance(this);
			supportInterface.showFeatureFragment(this, fragment);
		}
		else { // Banner Ad cannot run with external display
			Log.e(BannerAd.class.getSimpleName(), "Banner Ad Feature cannot be used with external detail display type.");
		}
	}

	@Override
	public Fragment fragmentForContainer(Context context, FeatureSupportInterface supportInterface, boolean inScroller) {
		return BannerAdFragment.newInstance(this);
	}

	public Feature.DetailDisplayType getContentDisplayType() {
		return _contentDisplayType;
	}

	public AdProvider getAdProvider() {
		return _adProvider;
	}

	public int getRefreshRate() {
		return _refreshRate;
	}

	public int getHeight(DisplayMetrics displayMetrics) {
		// With metrics, the height is multiplied by density and truncated toward zero; for
		// example, 50 at density 2.625 gives 131.25, which becomes 131. Without metrics, the raw
		// value is returned.
		return displayMetrics == null ? _height : (int)(_height * displayMetrics.density);
	}

	public boolean isDfp() {
		// Only GOOGLE reads the "dfp" flag; every other provider reports false.
		return _adProvider == AdProvider.GOOGLE ? getSettingBoolean(GOOGLE_SETTINGS_DFP, _providerSettings) : false;
	}

	public String getAdUnit() {
		// GOOGLE and OPEN_X both use the "ad_unit" key inside provider settings, while LIVE_247
		// falls through to null.
		switch (_adProvider) {
			case GOOGLE:
				return getSettingString(GOOGLE_SETTINGS_AD_UNIT, _providerSettings);
			case OPEN_X:
				return getSettingString(OPEN_X_SETTINGS_AD_UNIT, _providerSettings);
		}

		return null;
	}

	public String getDomain() {
		return _adProvider == AdProvider.OPEN_X ? getSettingString(OPEN_X_SETTINGS_DOMAIN, _providerSettings) : null;
	}

	public String getLink(String randomNumber, String ipAddress) {
		if (_adProvider == AdProvider.LIVE_247) {
			// The template's placeholders are replaced everywhere they occur. For example, with
			// randomNumber "42", each [randomNo] becomes 42 and [simpleplatform] becomes Android.
			// String.replace throws on a null replacement, so both arguments must be non-null.
			String link = getSettingString(LIVE_247_SETTINGS_LINK, _providerSettings);
			link = link.replace(AD_RANDOM_NUMBER, randomNumber);
			link = link.replace(AD_IP_ADDRESS, ipAddress);
			link = link.replace(AD_PLATFORM, AD_PLATFORM_VALUE);
			return link;
		}
		else {
			return null;
		}
	}

	/**
	 * Codes start at 1; the "provider" setting must hold 1, 2 or 3 to match a constant.
	 */
	public enum AdProvider implements EnumConverter<AdProvider, Integer> {

		GOOGLE(1),
		OPEN_X(2),
		LIVE_247(3);

		private static ReverseEnumMap<AdProvider, Integer> REVERSEMAP = new ReverseEnumMap<>(AdProvider.class);

		public static AdProvider getForValue(int value) {
			return REVERSEMAP.get(value);
		}

		private final int _value;

		private AdProvider(int value) {
			_value = value;
		}

		public int getValue() {
			return _value;
		}

		@Override
		public Integer convert() {
			return _value;
		}

		@Override
		public AdProvider convert(Integer val) {
			return REVERSEMAP.get(val);
		}

	}

}
