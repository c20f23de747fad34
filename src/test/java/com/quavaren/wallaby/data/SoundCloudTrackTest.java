/*
 * Checks that SoundCloudTrack reads the hour in created_at on a twenty-four hour clock. An hour of
 * 12 must come out as 12:30, which a twelve-hour pattern without a marker would read as 00:30.
 */
package com.quavaren.wallaby.data;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class SoundCloudTrackTest {

    @Test
    public void theDateIsReadOnTheTwentyFourHourClock() throws Exception {
        SoundCloudTrack track = new SoundCloudTrack(new JSONObject("{\"kind\":\"track\",\"id\":7,\"title\":\"Noon\","
                + "\"created_at\":\"2026/12/16 12:30:00 +0000\",\"permalink_url\":\"https://soundcloud.com/a/noon\","
                + "\"stream_url\":\"https://api.soundcloud.com/tracks/7/stream\",\"duration\":1000,"
                + "\"playback_count\":1,\"favoritings_count\":0}"));
        // The input carries +0000 and the output is formatted in UTC, so the check doesn't depend
        // on the machine's time zone.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        assertEquals("2026-12-16 12:30", utc.format(track.getDate()));
    }
}
