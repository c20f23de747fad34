/*
 * Builds an audio-player feature from its JSON settings. The constructor reads the scalar options
 * and parses the "buttons" and "streams" arrays into lists, dropping buy-song buttons on the way.
 * Both onSelected and fragmentForContainer pass this object to AudioPlayerFragment.newInstance,
 * and the fragment then reads the getters. The static helpers read and write per-user playback
 * preferences in whatever SharedPreferences the caller passes in. They are independent of any
 * feature instance.
 */
package com.quavaren.wallaby.feature;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quavaren.wallaby.AudioPlayerFragment;
import com.quavaren.wallaby.data.Stream;
import com.jacobsmedia.util.EnumConverter;
import com.jacobsmedia.util.ReverseEnumMap;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ParcelCreator")
public class AudioPlayer extends Feature {

	/**
	 * Codes compared against each button entry's "type" value; entries with type 2 are dropped
	 * while parsing, so getButtons never contains a buy-song button.
	 */
	public static final int BUTTON_TYPE_SELECT_STREAM = 1;
	public static final int BUTTON_TYPE_BUY_SONG = 2;
	public static final int BUTTON_TYPE_MUTE = 3;
	public static final int BUTTON_TYPE_INFO = 4;

	private static final String SETTINGS_PLAYER_SIZE = "size";
	private static final String SETTINGS_HAS_FAVORITE = "favorite";
	private static final String SETTINGS_HAS_SHARE = "share";
	private static final String SETTINGS_AUTOPLAY = "autoplay";
	private static final String SETTINGS_PLAY_ALIGN = "play_align";
	private static final String PLAY_ALIGN_CENTER = "center";
	private static final String SETTINGS_BUTTONS = "buttons";
	private static final String SETTINGS_BUTTONS_TYPE = "type";
	private static final String SETTINGS_BUTTONS_ICON = "icon";
	private static final String SETTINGS_ART_BACKGROUND_COLOR = "art_back_color";
	private static final String SETTINGS_STREAMS = "streams";

	public static final String PREFS_STREAM_QUALITY = "com.quavaren.wallaby.STREAM_QUALITY";

	/**
	 * Defaults to true when the key has never been written, so autostart stays allowed until the
	 * user turns it off.
	 */
	public static boolean isAutostartAllowed(SharedPreferences mainSharedPreferences) {
		return mainSharedPreferences.getBoolean("com.quavaren.wallaby.ALLOW_AUTOSTART", true);
	}
	public static void setAutostartAllowed(SharedPreferences mainSharedPreferences, boolean flag) {
		mainSharedPreferences.edit().putBoolean("com.quavaren.wallaby.ALLOW_AUTOSTART", flag).apply();
	}

	/**
	 * Also defaults to true, so the last stream is remembered unless the user disables it.
	 */
	public static boolean isRememberLastStreamEnabled(SharedPreferences mainSharedPreferences) {
		return mainSharedPreferences.getBoolean("com.quavaren.wallaby.SAVE_LAST_STREAM", true);
	}
	public static void setRememberLastStreamEnabled(SharedPreferences mainSharedPreferences, boolean flag) {
		mainSharedPreferences.edit().putBoolean("com.quavaren.wallaby.SAVE_LAST_STREAM", flag).apply();
	}

	/**
	 * The value is stored as the constant's name(); an unset key yields DEFAULT, and a stored
	 * string that is not a StreamQuality name makes valueOf throw IllegalArgumentException.
	 */
	public static StreamQuality getStreamQuality(SharedPreferences mainSharedPreferences) {
		return StreamQuality.valueOf(mainSharedPreferences.getString(PREFS_STREAM_QUALITY, StreamQuality.DEFAULT.name()));
	}
	public static void setStreamQuality(SharedPreferences mainSharedPreferences, StreamQuality streamQuality) {
		mainSharedPreferences.edit().putString(PREFS_STREAM_QUALITY, streamQuality.name()).apply();
	}

	private PlayerSize _playerSize;
	private boolean _hasFavorite;
	private boolean _hasShare;
	private boolean _isAutoplay;
	private boolean _isPlayButtonCentered;
	private int _albumArtBackgroundColor;
	private ArrayList<AudioPlayerButton> _buttons;
	private ArrayList<Stream> _streams;

	public AudioPlayer(int id, String name, DisplayType displayType, String image, List<String> deepLinks,
					   String userLevel, int order, DetailDisplayType detailDisplayType, int parent,
					   JsonObject settings) {
		super(id, name, FeatureType.AUDIO_PLAYER, displayType, image, deepLinks, userLevel,
				order, detailDisplayType, parent, settings);
		// The numeric "size" code is mapped through PlayerSize's reverse map; for example, 3 gives
		// MEDIUM_WITH_ALBUM_ART.
		_playerSize = PlayerSize.getForValue(getSettingInt(SETTINGS_PLAYER_SIZE));

		_hasFavorite = getSettingBoolean(SETTINGS_HAS_FAVORITE);
		_hasShare = getSettingBoolean(SETTINGS_HAS_SHARE);
		_isAutoplay = getSettingBoolean(SETTINGS_AUTOPLAY);
		// Only the exact string "center" centres the button. Calling equals on the constant means
		// a null setting gives false instead of throwing.
		_isPlayButtonCentered = PLAY_ALIGN_CENTER.equals(getSettingString(SETTINGS_PLAY_ALIGN));
		// The feature's background colour from getColors() is passed as the fallback when no art
		// background colour is configured.
		_albumArtBackgroundColor = getSettingColor(SETTINGS_ART_BACKGROUND_COLOR, getColors().getBackground());

		JsonArray buttons = getSettingArray(SETTINGS_BUTTONS);
		if (buttons != null) {
			// Capacity is the raw entry count; the list can end up shorter because buy-song
			// entries are skipped.
			_buttons = new ArrayList<>(buttons.size());
			for (JsonElement buttonElement : buttons) {
				JsonObject buttonObj = buttonElement.getAsJsonObject();
				// Each element must be a JSON object, or getAsJsonObject throws. A missing "type"
				// makes get return null and getAsInt throw. A missing "icon" defaults to 1.
				AudioPlayerButton button = new AudioPlayerButton(buttonObj.get(SETTINGS_BUTTONS_TYPE).getAsInt(),
						buttonObj.has(SETTINGS_BUTTONS_ICON) ? buttonObj.get(SETTINGS_BUTTONS_ICON).getAsInt() : 1);
				if (button.type != BUTTON_TYPE_BUY_SONG) { // Buy button is left out
					_buttons.add(button);
				}
			}
		} else {
			// An empty list rather than null, so getButtons callers can iterate without a null
			// check.
			_buttons = new ArrayList<>(0);
		}

		JsonArray streams = getSettingArray(SETTINGS_STREAMS);
		if (streams != null) {
			_streams = new ArrayList<>(streams.size());
			for (JsonElement streamElement : streams) {
				// Each entry is parsed by Stream's JSON constructor, and the configured order is
				// kept.
				_streams.add(new Stream(streamElement.getAsJsonObject()));
			}
		} else {
			_streams = new ArrayList<>(0);
		}
	}

	@Override
	public void onSelected(Context context, FeatureSupportInterface supportInterface) {
		// The player fragment only opens for non-external display types; with EXTERNAL, selecting
		// the feature just logs an error and shows nothing.
		if (_detailDisplayType != DetailDisplayType.EXTERNAL) {
			AudioPlayerFragment fragment = AudioPlayerFragment.newInstance(this);
			supportInterface.showFeatureFragment(this, fragment);
		}
		else { // Player cannot run with external display
			Log.e(AudioPlayer.class.getSimpleName(), "Audio Stream Player Feature cannot be used with external detail display type.");
		}
	}

	@Override
	public Fragment fragmentForContainer(Context context, FeatureSupportInterface supportInterface, boolean inScroller) {
		// Unlike onSelected, this skips the display-type check and ignores inScroller, always
		// building a new player fragment.
		return AudioPlayerFragment.newInstance(this);
	}

	public PlayerSize getPlayerSize() {
		return _playerSize;
	}

	public boolean hasFavorite() {
		return _hasFavorite;
	}

	public boolean hasShare() {
		return _hasShare;
	}

	public boolean isAutoplay() {
		return _isAutoplay;
	}

	public boolean isPlayButtonCentered() {
		return _isPlayButtonCentered;
	}

	public int getAlbumArtBackgroundColor() {
		return _albumArtBackgroundColor;
	}

	/**
	 * Returns the internal list itself, so changes made by a caller are seen by this feature and
	 * its fragment.
	 */
	public ArrayList<AudioPlayerButton> getButtons() {
		return _buttons;
	}

	public ArrayList<Stream> getStreams() {
		return _streams;
	}

	/**
	 * Immutable type/icon pair; the private constructor means only AudioPlayer's parsing creates
	 * instances.
	 */
	public static class AudioPlayerButton {

		public final int type;
		public final int icon;

		private AudioPlayerButton(int type, int icon) {
			this.type = type;
			this.icon = icon;
		}
	}

	/**
	 * The codes 0 to 8 are the values accepted in the "size" setting.
	 */
	public enum PlayerSize implements EnumConverter<PlayerSize, Integer> {

		SMALL(0),
		SMALL_WITH_BUTTONS(1),
		SMALL_WITH_ALBUM_ART(2),
		MEDIUM_WITH_ALBUM_ART(3),
		LARGE_WITH_ALBUM_ART(4),
		MEDIUM_WITH_ALBUM_ART_ON_TOP(5),
		LARGE_WITH_ALBUM_ART_ON_TOP(6),
		MEDIUM_NO_ALBUM_ART(7),
		LARGE_NO_ALBUM_ART(8);

		/**
		 * This map is shared by getForValue and convert(Integer), so both lookups always agree.
		 */
		private static ReverseEnumMap<PlayerSize, Integer> REVERSEMAP = new ReverseEnumMap<>(PlayerSize.class);

		public static PlayerSize getForValue(int value) {
			return REVERSEMAP.get(value);
		}

		private final int _value;

		private PlayerSize(int value) {
			_value = value;
		}

		/**
		 * convert() gives the numeric code and convert(Integer) maps it back through the same map,
		 * so the two round-trip.
		 */
		public Integer convert() { return _value; }
		public PlayerSize convert(Integer val) { return REVERSEMAP.get(val); }

	}

	/**
	 * Persisted by name(), so renaming a constant would make previously stored preferences fail in
	 * valueOf.
	 */
	public enum StreamQuality {
		DEFAULT,
		LOW,
		HIGH
	}

}
