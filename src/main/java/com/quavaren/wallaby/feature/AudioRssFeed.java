/*
 * Extends RssFeed so that feed items can be played as audio: it swaps the content fragment for
 * AudioRssFeedFragment and adds audio-specific options. The "exclude_from_auto" flag is read
 * eagerly in the constructor, while the player type is resolved lazily from the nested
 * "audio_options" object on the first getPlayerType call and then cached. A static helper keeps a
 * per-user auto-play preference in caller-supplied SharedPreferences.
 */
package com.quavaren.wallaby.feature;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;

import com.google.gson.JsonObject;
import com.quavaren.wallaby.AudioRssFeedFragment;
import com.jacobsmedia.util.EnumConverter;
import com.jacobsmedia.util.ReverseEnumMap;

import java.util.List;

@SuppressLint("ParcelCreator")
public class AudioRssFeed extends RssFeed {
	protected static final String SETTINGS_AUDIO_OPTIONS = "audio_options";
	protected static final String SETTINGS_AUDIO_OPTIONS_PLAYER_TYPE = "player_type";
	protected static final String SETTINGS_EXCLUDE_FROM_AUTO = "exclude_from_auto";

	/**
	 * Defaults to false, so audio auto-play is off until the user enables it.
	 */
	public static boolean isAudioAutoPlayEnabled(SharedPreferences mainSharedPreferences) {
		return mainSharedPreferences.getBoolean("com.quavaren.wallaby.AUDIO_AUTO_PLAY", false);
	}
	public static void setAudioAutoPlayEnabled(SharedPreferences mainSharedPreferences, boolean flag) {
		mainSharedPreferences.edit().putBoolean("com.quavaren.wallaby.AUDIO_AUTO_PLAY", flag).apply();
	}

	/**
	 * Stays null until getPlayerType first resolves it.
	 */
	protected PlayerType _playerType;
	protected boolean _excludeFromAuto;

	public AudioRssFeed(int id, String name, DisplayType displayType, String image, List<String> deepLinks,
						String userLevel, int order, DetailDisplayType detailDisplayType,
						int parent, JsonObject settings) {
		super(id, name, displayType, image, deepLinks, userLevel, order, detailDisplayType,
				parent, settings);

		_excludeFromAuto = getSettingBoolean(SETTINGS_EXCLUDE_FROM_AUTO, false); // Default is to include
	}

	@Override
	protected Fragment createContentFragment(boolean inScroller) {
		// inScroller is forwarded, so the fragment can adapt to being embedded in a scroller.
		return AudioRssFeedFragment.newInstance(this, inScroller);
	}

	public PlayerType getPlayerType() {
		// The cache check is on null, so a lookup that yields null would be retried on the next
		// call.
		if (_playerType == null) {
			JsonObject audioOptions = getSettingObject(SETTINGS_AUDIO_OPTIONS);
			if (audioOptions != null) {
				// player_type is read from the nested audio_options object, not the top-level
				// settings; for example, {"audio_options":{"player_type":3}} gives BOTTOM.
				_playerType = PlayerType.getForValue(getSettingInt(SETTINGS_AUDIO_OPTIONS_PLAYER_TYPE, audioOptions));
			}
			else {
				// Without audio_options the type becomes ERROR (code 0) and stays cached.
				_playerType = PlayerType.ERROR;
			}
		}
		return _playerType;
	}

	public boolean excludeFromAuto() {
		return _excludeFromAuto;
	}

	/**
	 * Code 0 is reserved for ERROR, the value used when no audio options exist.
	 */
	public enum PlayerType implements EnumConverter<PlayerType, Integer> {

		ERROR(0),
		FULLSCREEN(1),
		TOP(2),
		BOTTOM(3);

		private static ReverseEnumMap<PlayerType, Integer> REVERSEMAP = new ReverseEnumMap<>(PlayerType.class);

		public static PlayerType getForValue(int value) {
			return REVERSEMAP.get(value);
		}

		private final int _value;

		private PlayerType(int value) {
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
		public PlayerType convert(Integer val) {
			return REVERSEMAP.get(val);
		}

	}

}
