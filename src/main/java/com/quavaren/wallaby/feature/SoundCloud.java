/*
 * Describes a SoundCloud content feature whose display parameters all come from its settings
 * object. The constructor reads them once, and the getters expose them. Selecting the feature
 * opens a SoundCloudFragment unless the detail display type is EXTERNAL, in which case it only
 * logs an error. Embedding the feature in a container also builds that fragment and passes along
 * whether it sits inside a scroller. Two static helpers keep a global audio auto-play flag in
 * shared preferences, independent of any feature instance.
 */
package com.quavaren.wallaby.feature;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.google.gson.JsonObject;
import com.quavaren.wallaby.SoundCloudFragment;
import com.jacobsmedia.util.EnumConverter;
import com.jacobsmedia.util.ReverseEnumMap;

import java.util.List;

@SuppressLint("ParcelCreator")
public class SoundCloud extends Feature {
    private static final String SETTINGS_PERMALINK = "permalink";
    private static final String SETTINGS_CLIENT_ID = "client_id";
    private static final String SETTINGS_CLIENT_SECRET = "client_secret";
    private static final String SETTINGS_CONTENT_DISPLAY_TYPE = "content_display_type";
    private static final String SETTINGS_LIMIT = "limit";
    private static final String SETTINGS_LOGO_COLOR = "logo_color";
    private static final String SETTINGS_PLAYER_TYPE = "player_type";
    private static final String SETTINGS_HAS_SET_INFO = "show_setinfo";
    private static final String SETTINGS_HAS_DATE = "display_date";
    private static final String SETTINGS_HAS_SHARE = "share";

    /**
     * Returns false when the preference has never been written.
     */
    public static boolean isAudioAutoPlayEnabled(SharedPreferences mainSharedPreferences) {
        return mainSharedPreferences.getBoolean("com.quavaren.wallaby.AUDIO_AUTO_PLAY", false);
    }

    /**
     * apply updates the in-memory preferences at once, so getBoolean sees the new value
     * immediately, while the disk write happens later in the background.
     */
    public static void setAudioAutoPlayEnabled(SharedPreferences mainSharedPreferences, boolean isEnabled) {
        mainSharedPreferences.edit().putBoolean("com.quavaren.wallaby.AUDIO_AUTO_PLAY", isEnabled).apply();
    }

    /**
     * Passed as the default to getSettingColor for the logo colour.
     */
    private static final int SOUNDCLOUD_ORANGE = Color.rgb(0xff, 0x3a, 0x00);

    /**
     * Integer codes for the player placement setting; getForValue and convert map a code back to
     * its constant through ReverseEnumMap.
     */
    public enum PlayerType implements EnumConverter<PlayerType, Integer> {
        ERROR (0),
        BOTTOM (1),
        TOP (2);
        private final int _value;
        PlayerType(int value) { _value = value; }
        public int getValue() { return _value; }

        /**
         * As a static field of the enum, this map is initialised after all three constants exist,
         * so the map can see every constant.
         */
        private static ReverseEnumMap<PlayerType, Integer> REVERSEMAP = new ReverseEnumMap<>(PlayerType.class);
        public static PlayerType getForValue(int value) { return REVERSEMAP.get(value); }

        @Override public Integer convert() { return _value; }

        @Override
        public PlayerType convert(Integer val) { return REVERSEMAP.get(val);
        }
    }

    private String _permalink;
    private String _clientId;
    private String _clientSecret;
    private Feature.DetailDisplayType _contentDisplayType;
    private int _limit;
    private int _logoColor;
    private PlayerType _playerType;
    private boolean _hasSetInfo;
    private boolean _hasDate;
    private boolean _hasShare;

    public SoundCloud(int id, String name, DisplayType displayType, String image,
                      List<String> deepLinks, String userLevel, int order,
                      DetailDisplayType detailDisplayType,
                      int parent, JsonObject settings) {
        super(id, name, FeatureType.SOUNDCLOUD, displayType, image, deepLinks, userLevel, order,
                detailDisplayType, parent, settings);

        _permalink = getSettingString(SETTINGS_PERMALINK);
        _clientId = getSettingString(SETTINGS_CLIENT_ID);
        _clientSecret = getSettingString(SETTINGS_CLIENT_SECRET);
        // The content display type setting is an integer, so it is translated through
        // DetailDisplayType.getForValue and the field holds the enum constant rather than the raw
        // number.
        _contentDisplayType = Feature.DetailDisplayType.getForValue(getSettingInt(SETTINGS_CONTENT_DISPLAY_TYPE));
        _limit = getSettingInt(SETTINGS_LIMIT);
        _logoColor = getSettingColor(SETTINGS_LOGO_COLOR, SOUNDCLOUD_ORANGE);
        // Same translation for the player type, using this class's own PlayerType codes.
        _playerType = PlayerType.getForValue(getSettingInt(SETTINGS_PLAYER_TYPE));
        _hasSetInfo = getSettingBoolean(SETTINGS_HAS_SET_INFO);
        _hasDate = getSettingBoolean(SETTINGS_HAS_DATE);
        _hasShare = getSettingBoolean(SETTINGS_HAS_SHARE);
    }

    @Override
    public void onSelected(Context context, FeatureSupportInterface featureSupport) {
        // EXTERNAL detail display is not supported for this feature, so that case only logs and
        // shows nothing.
        if (_detailDisplayType != DetailDisplayType.EXTERNAL) {
            featureSupport.showFeatureFragment(this, SoundCloudFragment.newInstance(this, false));
        }
        else {
            Log.e(SoundCloud.class.getSimpleName(),
                    "SoundCloud Feature cannot be used with external detail display type.");
        }
    }

    @Override
    public Fragment fragmentForContainer(Context context, FeatureSupportInterface featureSupport,
                                         boolean isInScroller) {
        // This path skips the detail display type check and forwards isInScroller, where
        // onSelected always passes false.
        return SoundCloudFragment.newInstance(this, isInScroller);
    }

    public String getPermalink() {
        return _permalink;
    }

    public String getClientId() {
        return _clientId;
    }

    public String getClientSecret() {
        return _clientSecret;
    }

    public Feature.DetailDisplayType getContentDisplayType() {
        return _contentDisplayType;
    }

    public int getLimit() {
        return _limit;
    }

    public int getLogoColor() {
        return _logoColor;
    }

    public PlayerType getPlayerType() {
        return _playerType;
    }

    public boolean hasSetInfo() {
        return _hasSetInfo;
    }

    public boolean hasDate() {
        return _hasDate;
    }

    public boolean hasShare() {
        return _hasShare;
    }
}
