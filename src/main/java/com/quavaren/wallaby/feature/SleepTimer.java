package com.quavaren.wallaby.feature;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.google.gson.JsonObject;
import com.quavaren.wallaby.SleepTimerDialogFragment;
import com.quavaren.wallaby.SleepTimerReceiver;

import java.util.List;

/**
 * Sleep Timer feature.
 */
@SuppressLint("ParcelCreator")
public class SleepTimer extends EmptyFeature {

    /** Sleep Timer off. */
    public static final int SETTING_OFF = 0;
    /** Sleep Timer set to 15 minutes. */
    public static final int SETTING_15 = 1;
    /** Sleep Timer set to 30 minutes. */
    public static final int SETTING_30 = 2;
    /** Sleep Timer set to 60 minutes. */
    public static final int SETTING_60 = 3;
    /** Sleep Timer set to 90 minutes. */
    public static final int SETTING_90 = 4;
    /** Sleep Timer set to 120 minutes. */
    public static final int SETTING_120 = 5;

    /** Sleep Timer setting preference key. */
    private static final String PREFS_SLEEP_TIMER_SETTING =
            "com.quavaren.wallaby.SLEEP_TIMER_SETTING";
    /** Sleep Timer expiration time preference key. */
    private static final String PREFS_SLEEP_TIMER_EXPIRATION =
            "com.quavaren.wallaby.SLEEP_TIMER_EXPIRATION";

    /**
     * Get the current sleep timer setting.
     *
     * @param mainSharedPreferences The app's shared preferences.
     * @return {@link #SETTING_OFF} if the sleep timer is off.
     */
    public static int getSetting(SharedPreferences mainSharedPreferences) {
        // Returns SETTING_OFF when no setting has been stored yet.
        return mainSharedPreferences.getInt(PREFS_SLEEP_TIMER_SETTING, SETTING_OFF);
    }

    /**
     * Set the sleep timer.
     *
     * @param context Context.
     * @param mainSharedPreferences The app's shared preferences.
     * @param setting One of the setting options (eg, {@link #SETTING_120})
     */
    public static void setSleepTimer(@NonNull Context context,
                                     SharedPreferences mainSharedPreferences,
                                     int setting) {
        // Turning off stores an expiration of 0, which any later remaining-time check treats as
        // already expired.
        if (setting == SETTING_OFF) {
            mainSharedPreferences.edit()
                    .putInt(PREFS_SLEEP_TIMER_SETTING, SETTING_OFF)
                    .putLong(PREFS_SLEEP_TIMER_EXPIRATION, 0)
                    .apply();
            // The notification is cleared only on this path; setting a new time leaves it to the
            // receiver.
            SleepTimerReceiver.clearNotification(context);
        }
        else {
            // The expiration is an absolute wall-clock time in milliseconds. For example,
            // SETTING_30 chosen at 1,000,000 stores 1,000,000 + 1,800,000 = 2,800,000. The largest
            // offset, 120 * 60000 = 7,200,000, fits in an int.
            long expiration = System.currentTimeMillis();
            switch (setting) {
                case SETTING_15: expiration += 15 * 60000; break;
                case SETTING_30: expiration += 30 * 60000; break;
                case SETTING_60: expiration += 60 * 60000; break;
                case SETTING_90: expiration += 90 * 60000; break;
                case SETTING_120: expiration += 120 * 60000; break;
            }
            // apply() updates the in-memory preferences at once and writes to disk later. The
            // receiver broadcast below therefore already sees the new setting and expiration.
            mainSharedPreferences.edit()
                    .putInt(PREFS_SLEEP_TIMER_SETTING, setting)
                    .putLong(PREFS_SLEEP_TIMER_EXPIRATION, expiration)
                    .apply();
            // Sent only after the preferences are written, so the receiver must not run before the
            // new values exist.
            context.sendBroadcast(new Intent(context, SleepTimerReceiver.class));
        }
    }

    /**
     * Get the number of seconds remaining before the Sleep Tiemr will fire. If the Sleep Timer
     * expired already, it will be set to SETTING_OFF.
     *
     * @param context Context.
     * @param mainSharedPreferences The app's shared preferences.
     * @return The number of seconds remaining or 0 if the Sleep Timer is off or already expired.
     */
    public static int getSecondsRemaining(Context context, SharedPreferences mainSharedPreferences) {
        // A missing expiration reads as 0 and is handled the same as an expired timer.
        long expiration = mainSharedPreferences.getLong(PREFS_SLEEP_TIMER_EXPIRATION, 0);
        long remaining = expiration - System.currentTimeMillis();
        if (remaining > 0) {
            // Integer division truncates, so 1,999 ms left reports 1 second and 999 ms reports 0.
            return (int)(remaining / 1000);
        }
        else {
            // It's already expired, set the preference to OFF.
            setSleepTimer(context, mainSharedPreferences, SETTING_OFF);
            return 0;
        }
    }

    /**
     * Get the number of milliseconds remaining before the Sleep Tiemr will fire.
     *
     * @param mainSharedPreferences The app's shared preferences.
     * @return The number of milliseconds remaining.
     */
    public static long getTimeRemaining(SharedPreferences mainSharedPreferences) {
        long expiration = mainSharedPreferences.getLong(PREFS_SLEEP_TIMER_EXPIRATION, 0);
        // This is negative once the timer has expired or when it is off, because the expiration is
        // then 0. Unlike getSecondsRemaining, it never resets the setting.
        return expiration - System.currentTimeMillis();
    }

    /**
     * The feature type is always SLEEP_TIMER, and the settings are passed through without being
     * read here.
     */
    public SleepTimer(int id, String name, DisplayType displayType, String image,
                      List<String> deepLinks, String userLevel, int order,
                      DetailDisplayType detailDisplayType, int parent,
                      JsonObject settings) {
        super(id, name, FeatureType.SLEEP_TIMER, displayType, image, deepLinks, userLevel, order,
                detailDisplayType, parent, settings);
    }

    @Override
    public void onSelected(Context context, FeatureSupportInterface featureSupport) {
        // Selecting this feature only shows the dialog and does not change the timer itself.
        featureSupport.showFeatureDialogFragment(this, new SleepTimerDialogFragment());
    }

}
