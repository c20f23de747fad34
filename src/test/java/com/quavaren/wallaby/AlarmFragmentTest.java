/*
 * Drives MainActivity under Robolectric through the alarm screen. One test checks that the
 * scheduled trigger time equals getNextTime for the chosen clock time, and that firing the alarm
 * plays the chosen audio. The other traces getNextTime with fixed times around 7:00. tearDown
 * stops Playback so audio started by one test does not keep playing into the next.
 */
package com.quavaren.wallaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.TimePicker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmFragmentTest {

    private MainActivity _activity;

    @After
    public void tearDown() {
        Playback.getInstance(_activity).stop();
    }

    @Test
    public void theAlarmStartsTheChosenAudioAtTheWakeUpTime() {
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // Records the shadow of every MediaPlayer created, so the first one can be inspected after
        // the alarm fires.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(shadow);
            }
        });
        // Registers media info for the morning stream, with a duration of 3600000 ms (one hour),
        // so the shadow player can prepare and play that source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://stream.wallaby.example/morning.mp3"),
                new ShadowMediaPlayer.MediaInfo(3600000, 0));
        _activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AudioPlayerFragmentTest.tap(_activity, "More");
        AudioPlayerFragmentTest.tap(_activity, "Alarm");
        // The player's stream first, then the feature's additional audio.
        List<String> texts = Launch.visibleTexts(_activity.getWindow().getDecorView());
        // The player's stream label must appear above the extra audio in the visible texts. The
        // full list is the failure message.
        assertTrue(texts.toString(), texts.indexOf("Wallaby FM") < texts.indexOf("Morning show"));

        TimePicker time = _activity.findViewById(R.id.alarm_time);
        time.setCurrentHour(6);
        time.setCurrentMinute(30);
        AudioPlayerFragmentTest.tap(_activity, "Morning show");
        AudioPlayerFragmentTest.tap(_activity, "Set alarm");

        ShadowAlarmManager alarms = shadowOf((AlarmManager) _activity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The expected time is computed from the current clock and the picker's 6:30, the same
        // inputs the fragment had when it scheduled.
        assertEquals(AlarmFragment.getNextTime(System.currentTimeMillis(), 6, 30), alarm.getTriggerAtMs());
        alarms.fireAlarm(alarm);
        // Idling the main looper runs the work the fired alarm posts, including starting playback.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DataSource.toDataSource("http://stream.wallaby.example/morning.mp3"), players.get(0).getDataSource());
        // isReallyPlaying shows the shadow actually entered the playing state, beyond just having
        // the source set.
        assertTrue(players.get(0).isReallyPlaying());
    }

    @Test
    public void theWakeUpTimeIsTheNextOneOnTheClock() {
        Calendar calendar = Calendar.getInstance();
        // A fixed day at 07:00:00.000 local time, the clock for the three cases below.
        calendar.set(2026, Calendar.DECEMBER, 17, 7, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long seven = calendar.getTimeInMillis();
        // 8:30 is still ahead, so it is the same day, 90 minutes on.
        assertEquals(seven + 90 * 60000, AlarmFragment.getNextTime(seven, 8, 30));
        // 6:00 has passed, so it is the next day: 24 h minus 60 min, 23 hours on.
        assertEquals(seven + 24 * 3600000 - 60 * 60000, AlarmFragment.getNextTime(seven, 6, 0));
        // A time equal to now counts as passed, so 7:00 gives exactly 24 hours later.
        assertEquals(seven + 24 * 3600000, AlarmFragment.getNextTime(seven, 7, 0));
    }
}
