/*
 * Plays the alarm audio when the alarm broadcast arrives. It reads the time, url and name from the
 * default shared preferences and removes only the time, so a cleared alarm shows up as a zero or
 * missing time.
 */
package com.quavaren.wallaby;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.quavaren.media.queue.QueueItem;

/**
 * Fired by AlarmManager at the wake-up time that AlarmFragment set: plays the chosen audio and
 * clears the alarm.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing time reads as 0, so a broadcast with no alarm set plays nothing.
        if (preferences.getLong(AlarmFragment.PREFS_ALARM_TIME, 0) == 0) {
            return;
        }
        String name = preferences.getString(AlarmFragment.PREFS_ALARM_NAME, null);
        // The time is removed before playback starts, so a repeated delivery returns at the check
        // above.
        preferences.edit().remove(AlarmFragment.PREFS_ALARM_TIME).apply();
        Playback.getInstance(context).play(new QueueItem(preferences.getString(AlarmFragment.PREFS_ALARM_URL, null), name),
                null, null, name);
    }
}
