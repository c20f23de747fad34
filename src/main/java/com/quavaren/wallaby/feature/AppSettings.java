/*
 * Application-settings feature, plus the local-broadcast protocol the app uses to announce and
 * receive setting changes. A change is encoded as an intent with a fixed action, a "wbsetting:"
 * data URI holding the value, and a MIME type ending in the lower-cased SettingType name. The
 * static helpers build, filter and decode such intents. The constructor reads per-setting flags
 * from the settings JSON into an ordered list. getSettingsList must then be given a
 * FeatureSupportInterface, so that on its first call it inserts push and analytics entries
 * depending on which services exist.
 */
package com.quavaren.wallaby.feature;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.gson.JsonObject;
import com.quavaren.wallaby.AppSettingsFragment;
import com.quavaren.wallaby.R;
import com.quavaren.wallaby.api.Api;
import com.quavaren.wallaby.api.UrbanAirship;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressLint("ParcelCreator")
public class AppSettings extends Feature {

    private static final String TAG = AppSettings.class.getSimpleName();

    /**
     * Each constant carries a string resource for its title, a string resource for its
     * description, and a flag marking whether it is an on/off toggle. WEATHER_UNIT,
     * PLAYBACK_QUALITY, PUSH_SUBSCRIPTIONS, QUANTCAST_PRIVACY and NIELSEN_OPT_OUT are the ones
     * built with false. The constant names also form the broadcast MIME suffix, so renaming one
     * changes the type that receivers match.
     */
    public enum SettingType {
        PUSH_NOTIFICATIONS(R.string.feature_app_settings_name_push_notifications,
                R.string.feature_app_settings_description_push_notifications, true),
        PUSH_SUBSCRIPTIONS(R.string.feature_app_settings_name_push_subscriptions,
                R.string.feature_app_settings_description_push_subscriptions, false),
        WEATHER(R.string.feature_app_settings_name_weather,
                R.string.feature_app_settings_description_weather, true),
        WEATHER_UNIT(R.string.feature_app_settings_name_weather_unit,
                R.string.feature_app_settings_description_weather_unit, false),
        AUTOSTART(R.string.feature_app_settings_name_autostart,
                R.string.feature_app_settings_description_autostart, true),
        REMEMBER_LAST_STREAM(R.string.feature_app_settings_name_remember_last_stream,
                R.string.feature_app_settings_description_remember_last_stream, true),
        AUTOPLAY_AUDIO(R.string.feature_app_settings_name_autoplay_audio,
                R.string.feature_app_settings_description_autoplay_audio, true),
        AUTOPLAY_VIDEO(R.string.feature_app_settings_name_autoplay_video,
                R.string.feature_app_settings_description_autoplay_video, true),
        PLAYBACK_QUALITY(R.string.feature_app_settings_name_playback_quality,
                R.string.feature_app_settings_description_playback_quality, false),
        QUANTCAST_PRIVACY(R.string.feature_app_settings_name_quantcast_privacy,
                R.string.feature_app_settings_description_quantcast_privacy, false),
        GOOGLE_PRIVACY(R.string.feature_app_settings_name_google_privacy,
                R.string.feature_app_settings_description_google_privacy, true),
        NIELSEN_OPT_OUT(R.string.feature_app_settings_name_nielsen,
                R.string.feature_app_settings_description_nielsen, false);

        private final int _nameId;
        private final int _descriptionId;
        private final boolean _isOnOff;

        SettingType(int nameId, int descriptionId, boolean isOnOff) {
            _nameId = nameId;
            _descriptionId = descriptionId;
            _isOnOff = isOnOff;
        }

        public int getNameId() {
            return _nameId;
        }

        public int getDescriptionId() {
            return _descriptionId;
        }

        public boolean isOnOff() {
            return _isOnOff;
        }
    }

    /**
     * A change broadcast carries this action, data "wbsetting:<value>" and type
     * "vnd.quavaren.wbsetting/<name>". For example, AUTOSTART set to true gives data "wbsetting:on"
     * and type "vnd.quavaren.wbsetting/autostart".
     */
    public static final String ACTION_SETTING_CHANGE = "com.quavaren.wallaby.SETTING_CHANGE";
    /**
     * The scheme is required by both register methods, so only intents whose data URI uses it
     * reach those receivers.
     */
    private static final String SETTING_CHANGE_SCHEME = "wbsetting";
    /**
     * The constant name, lower-cased with Locale.US, is appended to this prefix. Using Locale.US
     * keeps the casing stable on devices whose default locale changes letters such as "i".
     */
    private static final String SETTING_MIME_TYPE = "vnd.quavaren.wbsetting/";

    /**
     * Boolean settings travel as these two strings in the data URI.
     */
    private static final String SETTING_ON = "on";
    private static final String SETTING_OFF = "off";

    /**
     * JSON keys for the display flags read in the constructor. The push and analytics entries have
     * no key, because getSettingsList decides them from available services.
     */
    private static final String SETTINGS_QUAVAREN_CREDITS = "quavaren_credits";
    private static final String SETTINGS_VERSIONING      = "versioning";
    private static final String SETTINGS_WEATHER         = "weather";
    private static final String SETTINGS_WEATHER_UNIT    = "weather_unit";
    private static final String SETTINGS_AUTOSTART       = "autostart";
    private static final String SETTINGS_REMEMBER_LAST   = "remember_last";
    private static final String SETTINGS_AUTOPLAY_AUDIO  = "autoplay_audio";
    private static final String SETTINGS_AUTOPLAY_VIDEO  = "autoplay_video";
    private static final String SETTINGS_PLAYBACK_QUALITY = "playback_quality";

    /**
     * Boolean overload that maps true to "on" and false to "off", then sends through the String
     * overload.
     */
    public static void broadcastSettingChange(Context context, SettingType setting, boolean value) {
        broadcastSettingChange(context, setting, (value ? SETTING_ON : SETTING_OFF));
    }

    public static void broadcastSettingChange(Context context, SettingType setting, String value) {
        Intent intent = new Intent(ACTION_SETTING_CHANGE);
        // The value becomes the scheme-specific part of the URI, which the decoders read back with
        // getSchemeSpecificPart.
        intent.setDataAndType(Uri.parse(SETTING_CHANGE_SCHEME + ":" + value), SETTING_MIME_TYPE + setting.name().toLowerCase(Locale.US));
        Log.d(TAG, "broadcastSettingChange: " + intent.getAction() + " " + intent.getType() + " " + intent.getDataString());
        // LocalBroadcastManager delivers only within this process, to receivers registered through
        // it, such as those added by the register methods below.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Returns the value only when both the action and the MIME type match the given setting.
     * Otherwise, and when the intent has no data URI, it returns null.
     */
    public static String getBroadcastValueForSetting(SettingType setting, Intent intent) {
        if (ACTION_SETTING_CHANGE.equals(intent.getAction())) {
            if ((SETTING_MIME_TYPE + setting.name().toLowerCase(Locale.US)).equals(intent.getType())) {
                Uri uri = intent.getData();
                if (uri != null) {
                    return uri.getSchemeSpecificPart();
                }
            }
        }
        return null;
    }

    public static Boolean getBooleanBroadcastValueForSetting(SettingType setting, Intent intent) {
        String value = getBroadcastValueForSetting(setting, intent);
        // Three results are possible: null when the intent is not a change for this setting, true
        // only for exactly "on", and false for any other value, including "off".
        return value != null ? SETTING_ON.equals(value) : null;
    }

    public static SettingType getSettingTypeFromBroadcast(Intent intent) {
        if (ACTION_SETTING_CHANGE.equals(intent.getAction())) {
            String type = intent.getType();
            if (type != null) {
                try {
                    // Strips the prefix and upper-cases the rest. For example, type
                    // "vnd.quavaren.wbsetting/weather_unit" yields WEATHER_UNIT. An unknown name
                    // makes valueOf throw IllegalArgumentException, which is logged, and then null
                    // is returned.
                    return SettingType.valueOf(type.substring(SETTING_MIME_TYPE.length()).toUpperCase(Locale.US));
                }
                catch (IllegalArgumentException e) {
                    Log.e(AppSettings.class.getSimpleName(), "Got bad MIME type: " + type, e);
                }
            }
        }
        return null;
    }

    /**
     * Unlike getBroadcastValueForSetting, this does not check the MIME type, so it returns the
     * value of whichever setting changed.
     */
    public static String getStringValueFromBroadcast(Intent intent) {
        if (ACTION_SETTING_CHANGE.equals(intent.getAction())) {
            Uri uri = intent.getData();
            if (uri != null) {
                return uri.getSchemeSpecificPart();
            }
        }
        return null;
    }

    public static Boolean getBooleanValueFromBroadcast(Intent intent) {
        String value = getStringValueFromBroadcast(intent);
        return value != null ? SETTING_ON.equals(value) : null;
    }

    public static void registerSettingChangeReceiverForSetting(Context context,
                                                               SettingType settingType,
                                                               BroadcastReceiver receiver) {
        try {
            IntentFilter filter = new IntentFilter(
                    ACTION_SETTING_CHANGE, SETTING_MIME_TYPE + (settingType == null ?
                    "*" : settingType.name().toLowerCase(Locale.US)));
            filter.addDataScheme(SETTING_CHANGE_SCHEME);
            Log.d( TAG, "registerSettingChangeReceiver: " + filter.getAction(0) + " " + filter.getDataType(0) + " " + filter.getDataScheme(0) );
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        }
        catch (IntentFilter.MalformedMimeTypeException e) {
            Log.e(TAG, "Bad MIME Type: " + SETTING_MIME_TYPE + (settingType == null ?
                    "*" : settingType.name().toLowerCase(Locale.US)), e);
        }
    }

    /**
     * Adds one data type per given setting to a single filter, so the receiver hears changes to
     * any of them. Only a null array falls back to the wildcard type.
     */
    public static void registerSettingChangeReceiverForSettings(Context context,
                                                                BroadcastReceiver receiver,
                                                                SettingType... settingTypes) {
        try {
            IntentFilter filter = new IntentFilter(ACTION_SETTING_CHANGE);
            Log.d( TAG, "registerSettingChangeReceiver action: " + ACTION_SETTING_CHANGE );
            if (settingTypes == null) {
                filter.addDataType(SETTING_MIME_TYPE + "*");
                Log.d( TAG, "registerSettingChangeReceiver dataType: " + SETTING_MIME_TYPE + "*" );
            }
            else {
                for (SettingType type : settingTypes) {
                    filter.addDataType(SETTING_MIME_TYPE + type.name().toLowerCase(Locale.US));
                    Log.d( TAG, "registerSettingChangeReceiver dataType: " + SETTING_MIME_TYPE + type.name().toLowerCase(Locale.US) );
                }
            }
            filter.addDataScheme(SETTING_CHANGE_SCHEME);
            Log.d( TAG, "registerSettingChangeReceiver dataScheme: " + SETTING_CHANGE_SCHEME );
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        }
        catch (IntentFilter.MalformedMimeTypeException e) {
            Log.e(TAG, "Bad MIME Type while registering change receiver: " + e.getMessage(), e);
        }
    }

    /**
     * Display flags copied once from the settings JSON in the constructor.
     */
    private boolean _hasCredits;
    private boolean _hasVersion;
    private boolean _hasWeather;
    private boolean _hasWeatherUnit;
    private boolean _hasAutostart;
    private boolean _hasRememberLastStream;
    private boolean _hasAutoplayAudio;
    private boolean _hasAutoplayVideo;
    private boolean _hasPlaybackQuality;

    /**
     * Guards getSettingsList so that the service-dependent entries are inserted only once.
     */
    private boolean _addedStaticSettings = false;
    /**
     * Ordered list of the settings to show. It is filled partly by the constructor and partly by
     * the first getSettingsList call.
     */
    private List<SettingType> _allSettings;

    public AppSettings(int id, String name, DisplayType displayType, String image, List<String> deepLinks, String userLevel, int order, DetailDisplayType detailDisplayType, int parent, JsonObject settings) {
        super(id, name, FeatureType.APP_SETTINGS, displayType, image, deepLinks, userLevel, order, detailDisplayType, parent, settings);
        _hasCredits = getSettingBoolean(SETTINGS_QUAVAREN_CREDITS);
        _hasVersion = getSettingBoolean(SETTINGS_VERSIONING);
        _hasWeather = getSettingBoolean(SETTINGS_WEATHER);
        _hasWeatherUnit = getSettingBoolean(SETTINGS_WEATHER_UNIT);
        _hasAutostart = getSettingBoolean(SETTINGS_AUTOSTART);
        _hasRememberLastStream = getSettingBoolean(SETTINGS_REMEMBER_LAST);
        _hasAutoplayAudio = getSettingBoolean(SETTINGS_AUTOPLAY_AUDIO);
        _hasAutoplayVideo = getSettingBoolean(SETTINGS_AUTOPLAY_VIDEO);
        _hasPlaybackQuality = getSettingBoolean(SETTINGS_PLAYBACK_QUALITY);

        // The entry count of the settings JSON only sets the initial capacity; the list grows as
        // needed.
        _allSettings = new ArrayList<>(_settings.entrySet().size());
        if (_hasWeather) {
            _allSettings.add(SettingType.WEATHER);
            // WEATHER_UNIT is listed only when WEATHER is also on, and it goes directly after it.
            // For example, weather, weather_unit and autoplay_audio set true give [WEATHER,
            // WEATHER_UNIT, AUTOPLAY_AUDIO]. hasWeatherUnit() still reports the raw flag even when
            // weather is off.
            if (_hasWeatherUnit) {
                _allSettings.add(SettingType.WEATHER_UNIT);
            }
        }
        if (_hasAutostart) {
            _allSettings.add(SettingType.AUTOSTART);
        }
        if (_hasRememberLastStream) {
            _allSettings.add(SettingType.REMEMBER_LAST_STREAM);
        }
        if (_hasAutoplayAudio) {
            _allSettings.add(SettingType.AUTOPLAY_AUDIO);
        }
        if (_hasAutoplayVideo) {
            _allSettings.add(SettingType.AUTOPLAY_VIDEO);
        }
        if (_hasPlaybackQuality) {
            _allSettings.add(SettingType.PLAYBACK_QUALITY);
        }
    }

    @Override
    public void onSelected(Context context, FeatureSupportInterface featureSupport) {
        // Can't use intent but show fragment instead.
        if (_detailDisplayType != DetailDisplayType.EXTERNAL) {
            // Unlike Alarm, no other data is gathered; the fragment reads everything from this
            // feature.
            featureSupport.showFeatureFragment(this, AppSettingsFragment.newInstance(this));
        }
        else {
            Log.e(AppSettings.class.getSimpleName(), "App Settings Feature cannot be used with external detail display type.");
        }
    }

    @Override
    public Fragment fragmentForContainer(Context context, FeatureSupportInterface featureSupport, boolean inScroller) {
        return AppSettingsFragment.newInstance(this);
    }

    public boolean hasCredits() {
        return _hasCredits;
    }

    public boolean hasVersion() {
        return _hasVersion;
    }

    public boolean hasWeather() {
        return _hasWeather;
    }

    public boolean hasWeatherUnit() {
        return _hasWeatherUnit;
    }

    public boolean hasAutostart() {
        return _hasAutostart;
    }

    public boolean hasRememberLastStream() {
        return _hasRememberLastStream;
    }

    public boolean hasAutoplayAudio() {
        return _hasAutoplayAudio;
    }

    public boolean hasAutoplayVideo() {
        return _hasAutoplayVideo;
    }

    public boolean hasPlaybackQuality() {
        return _hasPlaybackQuality;
    }

    /**
     * On the first call, push entries are inserted at the front and privacy entries are appended.
     * For example, [AUTOSTART] with push messaging, tagged push and Google Analytics becomes
     * [PUSH_NOTIFICATIONS, PUSH_SUBSCRIPTIONS, AUTOSTART, GOOGLE_PRIVACY]. Later calls ignore
     * featureSupport and return the same internal list object, so callers that modify it change
     * this feature's list.
     */
    public List<SettingType> getSettingsList(FeatureSupportInterface featureSupport) {
        if (!_addedStaticSettings) {
            if (featureSupport.hasPushMessaging()) {
                _allSettings.add(0, SettingType.PUSH_NOTIFICATIONS);
                Api api = featureSupport.getApiOfType(Api.ApiType.URBAN_AIRSHIP);
                // The cast assumes the API registered as URBAN_AIRSHIP is an UrbanAirship
                // instance. PUSH_SUBSCRIPTIONS can only take index 1 because PUSH_NOTIFICATIONS
                // was just placed at index 0.
                if (api != null && ((UrbanAirship)api).hasTags()) {
                    _allSettings.add(1, SettingType.PUSH_SUBSCRIPTIONS);
                }
            }
            if (featureSupport.getApiOfType(Api.ApiType.QUANTCAST) != null) {
                _allSettings.add(SettingType.QUANTCAST_PRIVACY);
            }
            if (featureSupport.getApiOfType(Api.ApiType.GOOGLE_ANALYTICS) != null) {
                _allSettings.add(SettingType.GOOGLE_PRIVACY);
            }
            if (featureSupport.getApiOfType(Api.ApiType.NIELSEN) != null) {
                _allSettings.add(SettingType.NIELSEN_OPT_OUT);
            }
            _addedStaticSettings = true;
        }
        return _allSettings;
    }
}
