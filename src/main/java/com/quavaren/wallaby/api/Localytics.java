package com.quavaren.wallaby.api;

import android.content.SharedPreferences;

import com.google.gson.JsonObject;

/**
 * Api object used for Localytics third-party services.
 *
 */
public class Localytics extends Api {

    private static final String SETTINGS_KEY = "key";
    private static final String SETTINGS_TIMEOUT = "timeout";

    /**
     * Stores a "disabled" flag, so an absent key means push notifications are enabled.
     */
    private static final String PREFS_LOCALYTICS_PUSH_DISABLED = "com.quavaren.wallaby.LOCALYTICS_PUSH_DISABLED";

    /**
     * Determine whether Localytics push notifications are enabled for the app
     *
     * @param mainSharedPreferences The app's main SharedPreferences
     * @return Whether Localytics push notifications are enabled
     */
    public static boolean isLocalyticsPushEnabled(SharedPreferences mainSharedPreferences) {
        return !mainSharedPreferences.getBoolean(PREFS_LOCALYTICS_PUSH_DISABLED, false);
    }

    /**
     * Enable or disable Localytics push notifications. The setting is persisted between application restarts.
     *
     * @param mainSharedPreferences The app's main SharedPreferences
     * @param isEnabled Whether Localytics push notifications are enabled
     */
    public static void setLocalyticsPushEnabled(SharedPreferences mainSharedPreferences, boolean isEnabled) {
        // Persists the inverse of isEnabled first, then passes the same inverse to the SDK. The
        // SDK class is fully qualified because of the name clash.
        mainSharedPreferences.edit().putBoolean(PREFS_LOCALYTICS_PUSH_DISABLED, !isEnabled).apply();
        com.localytics.android.Localytics.setNotificationsDisabled(!isEnabled);
    }

    private final String _key;
    private final int _timeout;

    public Localytics(JsonObject settings) {
        super(ApiType.LOCALYTICS, settings);

        _key = getSettingString(SETTINGS_KEY);
        // The timeout is 0 when absent. No unit is defined here.
        _timeout = getSettingInt(SETTINGS_TIMEOUT);
    }

    /**
     * Get the key for Localytics
     * @return The key
     */
    public String getKey() {
        return _key;
    }

    /**
     * Get the timeout for Localytics
     * @return An integer timeout value
     */
    public int getTimeout() {
        return _timeout;
    }
}
