package com.quavaren.wallaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Spinner;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.quavaren.wallaby.api.Localytics;
import com.quavaren.wallaby.feature.AudioPlayer;
import com.quavaren.wallaby.feature.AudioRssFeed;
import com.quavaren.wallaby.feature.VideoRssFeed;
import com.urbanairship.UAirship;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsFragmentTest {

    private StandInServer _server;
    private MainActivity _activity;
    private SharedPreferences _preferences;

    @Before
    public void setUp() throws Exception {
        _server = new StandInServer().start();
        _activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        _preferences = PreferenceManager.getDefaultSharedPreferences(_activity);
        Launch.tap(_activity, "More");
        Launch.tap(_activity, "Settings");
    }

    @After
    public void tearDown() throws Exception {
        _server.close();
    }

    /**
     * The label's view sits two levels below its row, so the grandparent is the row holding the
     * switch and spinner; when no shown view has the label, findView returns null and this throws
     * a NullPointerException.
     */
    private View row(String name) {
        return (View) Launch.findView(_activity.getWindow().getDecorView(), name).getParent().getParent();
    }

    private void toggle(String name) {
        row(name).findViewById(R.id.settings_row_switch).performClick();
        // Runs what the click posted to the main looper, so whatever stores the setting has run
        // before a test reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void choose(String name, int position) {
        ((Spinner) row(name).findViewById(R.id.settings_row_choice)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private CharSequence weather() {
        return _activity.getSupportActionBar().getSubtitle();
    }

    @Test
    public void autostartAndRememberLastStreamAreStoredForThePlayer() {
        // Each tap flips a switch from its current state; the assertions expect both switches to
        // start on, so one tap turns each off.
        toggle("Autostart");
        toggle("Remember last stream");
        assertFalse(AudioPlayer.isAutostartAllowed(_preferences));
        assertFalse(AudioPlayer.isRememberLastStreamEnabled(_preferences));
    }

    @Test
    public void autoplayIsStoredForAudioAndVideo() {
        // The audio switch alone leaves the video setting off until its own switch is tapped.
        toggle("Autoplay audio");
        assertTrue(AudioRssFeed.isAudioAutoPlayEnabled(_preferences));
        assertFalse(VideoRssFeed.isVideoAutoPlayEnabled(_preferences));
        toggle("Autoplay video");
        assertTrue(VideoRssFeed.isVideoAutoPlayEnabled(_preferences));
    }

    @Test
    public void thePlaybackQualityChosenIsThePlayers() {
        // Position 2 of the quality spinner is expected to map to HIGH.
        choose("Playback quality", 2);
        assertEquals(AudioPlayer.StreamQuality.HIGH, AudioPlayer.getStreamQuality(_preferences));
    }

    @Test
    public void pushNotificationsTurnedOffAreOffForLocalytics() {
        toggle("Push notifications");
        assertFalse(Localytics.isLocalyticsPushEnabled(_preferences));
    }

    @Test
    public void aSubscriptionTurnedOffLeavesOnlyTheOtherTagWithUrbanAirship() {
        // Turning off one subscription should leave only the "contests" tag.
        toggle("News alerts");
        final Set<String> tags = new HashSet<>();
        // The tags are read right after this call returns, so the test expects the callback to
        // have run by then.
        UAirship.shared(new UAirship.OnReadyCallback() {
            @Override
            public void onAirshipReady(UAirship airship) {
                tags.addAll(airship.getPushManager().getTags());
            }
        });
        assertEquals(new HashSet<>(Arrays.asList("contests")), tags);
    }

    @Test
    public void googleAnalyticsTurnedOffOptsTheAppOut() {
        // Two taps: the opt-out must follow the switch both off and back on.
        toggle("Google Analytics");
        assertTrue(GoogleAnalytics.getInstance(_activity).getAppOptOut());
        toggle("Google Analytics");
        assertFalse(GoogleAnalytics.getInstance(_activity).getAppOptOut());
    }

    @Test
    public void theHomeScreenShowsTheWeatherInTheChosenUnitWhileItIsOn() throws Exception {
        // The weather loads in the background, so this polls for up to 100 rounds of 100 ms, about
        // 10 s, until the subtitle is set.
        for (int i = 0; i < 100 && weather() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // 80°F becomes (80 − 32) × 5 / 9 = 26.7°C, which is shown rounded as 27.
        assertEquals("Wallaby Bay: clear sky, 80°F", String.valueOf(weather()));
        choose("Temperature in Celsius", 1);
        assertEquals("Wallaby Bay: clear sky, 27°C", String.valueOf(weather()));
        // With the weather turned off, the subtitle must be cleared.
        toggle("Weather");
        assertNull(weather());
    }
}
