package com.quavaren.wallaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.quavaren.media.queue.QueueItem;
import com.quavaren.wallaby.feature.SleepTimer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SleepTimerTest {

    private MainActivity _activity;

    @After
    public void tearDown() {
        Playback.getInstance(_activity).stop();
    }

    @Test
    public void theTimerStopsPlaybackAtItsExpiryAndClearsItsNotification() {
        _activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(_activity);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://stream.wallaby.example/live-lq.aac"),
                new ShadowMediaPlayer.MediaInfo(10000000, 0));
        Playback.getInstance(_activity).play(new QueueItem("http://stream.wallaby.example/live-lq.aac", "Live"), null, null, null);
        AudioPlayerFragmentTest.tap(_activity, "More");
        AudioPlayerFragmentTest.tap(_activity, "Sleep timer");
        AudioPlayerFragmentTest.tap(_activity, "30 minutes");

        assertEquals(SleepTimer.SETTING_30, SleepTimer.getSetting(preferences));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) _activity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm expiry = alarms.peekNextScheduledAlarm();
        assertEquals(System.currentTimeMillis() + 30 * 60000, expiry.getTriggerAtMs(), 1000);
        NotificationManager notifications = (NotificationManager) _activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());

        // Thirty minutes on: the expiry has passed.
        preferences.edit().putLong("com.quavaren.wallaby.SLEEP_TIMER_EXPIRATION", System.currentTimeMillis() - 1).apply();
        alarms.fireAlarm(expiry);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Playback.getInstance(_activity).isPlaying());
        assertEquals(SleepTimer.SETTING_OFF, SleepTimer.getSetting(preferences));
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void eachSettingAddsItsMinutesAndOffClearsTheExpiry() {
        _activity = Robolectric.buildActivity(MainActivity.class).get();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(_activity);
        int[] minutes = {15, 30, 60, 90, 120};
        for (int setting = SleepTimer.SETTING_15; setting <= SleepTimer.SETTING_120; setting++) {
            SleepTimer.setSleepTimer(_activity, preferences, setting);
            assertEquals(minutes[setting - 1] * 60000L, SleepTimer.getTimeRemaining(preferences), 1000);
            assertEquals(minutes[setting - 1] * 60, SleepTimer.getSecondsRemaining(_activity, preferences), 1);
        }
        SleepTimer.setSleepTimer(_activity, preferences, SleepTimer.SETTING_OFF);
        assertTrue(SleepTimer.getTimeRemaining(preferences) < 0);
        assertEquals(0, SleepTimer.getSecondsRemaining(_activity, preferences));
        assertEquals(SleepTimer.SETTING_OFF, SleepTimer.getSetting(preferences));
    }
}
