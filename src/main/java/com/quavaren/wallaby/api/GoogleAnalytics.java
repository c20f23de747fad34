package com.quavaren.wallaby.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonObject;

/**
 * Api object used for Google Analytics third-party services.
 *
 */
public class GoogleAnalytics extends Api {

    private static final String SETTINGS_ID = "id";
    private static final String SETTINGS_TRACK_EXCEPTIONS = "exceptions";
    private final String _id;
    private final boolean _trackExceptions;

    /**
     * The preference stores an opt-out flag, the inverse of "enabled". An absent key means
     * analytics is enabled.
     */
    private static final String PREFS_GOOGLE_ANALYTICS_OPT_OUT = "com.quavaren.wallaby.GOOGLE_ANALYTICS_OPT_OUT";

    /**
     * Determine whether Google Analytics is enabled for the app
     *
     * @param mainSharedPreferences The app's main SharedPreferences
     * @return Whether Google Analytics is enabled
     */
    public static boolean isGoogleAnalyticsEnabled(SharedPreferences mainSharedPreferences) {
        // Defaults to not opted out, so analytics stays on until the user disables it.
        return !mainSharedPreferences.getBoolean(PREFS_GOOGLE_ANALYTICS_OPT_OUT, false);
    }

    /**
     * Enable or disable Google Analytics. The setting is persisted between application restarts.
     *
     * @param context Context used to get the Google Analytics instance
     * @param mainSharedPreferences The app's main SharedPreferences
     * @param isEnabled Whether Google Analytics is enabled
     */
    public static void setGoogleAnalyticsEnabled(Context context, SharedPreferences mainSharedPreferences,
                                                 boolean isEnabled) {
        // The preference and the library are both told the inverse of isEnabled. apply() writes
        // the preference asynchronously.
        mainSharedPreferences.edit().putBoolean(PREFS_GOOGLE_ANALYTICS_OPT_OUT, !isEnabled).apply();
        // Fully qualified because this class has the same simple name as the library class.
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(context).setAppOptOut(!isEnabled);

    }


    public GoogleAnalytics(JsonObject settings) {
        super(ApiType.GOOGLE_ANALYTICS, settings);
        _id = getSettingString(SETTINGS_ID);
        // Exception tracking is off unless the setting is present and true.
        _trackExceptions = getSettingBoolean(SETTINGS_TRACK_EXCEPTIONS, false);
    }

    /**
     * Get the tracker id for Google Analytics
     * @return The Tracker id
     */
    public String getId() {
        return _id;
    }

    /**
     * Determine whether to track application exceptions for Google Analytics
     * @return Whether to track application exceptions with Google Analytics
     */
    public boolean isTrackExceptions() {
        return _trackExceptions;
    }
}
