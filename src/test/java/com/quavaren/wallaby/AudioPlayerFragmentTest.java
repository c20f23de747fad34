/*
 * Tests the audio player screen and the now-playing bar through MainActivity under Robolectric,
 * with the device's media player faked by ShadowMediaPlayer. setUp gives the preroll url a
 * one-second length and every other source an hour. It records each shadow player as the app
 * creates it, so player() reads the newest one. It also pauses the choreographer, so frames come
 * only as frames() moves the clock. Tests tap through the screen and move the looper's clock past
 * the preroll to reach the stream. They then check the last player's data source and playing
 * state, along with what Playback reports. Other tests call the fragment's static stream url and
 * preroll rules directly.
 */
package com.quavaren.wallaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.quavaren.wallaby.data.Preroll;
import com.quavaren.wallaby.data.Stream;
import com.quavaren.wallaby.feature.AudioPlayer;
import com.quavaren.wallaby.feature.Feature;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerFragmentTest {

    /**
     * The preroll the player screen is expected to play first; only this source gets a one-second
     * length from the media info provider.
     */
    private static final String PREROLL = "http://ads.wallaby.example/preroll.mp3";

    /**
     * One shadow per MediaPlayer the app creates, in creation order, filled by the create listener
     * in setUp.
     */
    private final List<ShadowMediaPlayer> _players = new ArrayList<>();
    private MainActivity _activity;

    @Before
    public void setUp() {
        // The device's media: the preroll lasts a second, the rest an hour. Frames come as the
        // clock moves, so that the scrolling now-playing text lets the looper go idle.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                // Lengths are in milliseconds: 1000 for the preroll and 3600000, an hour, for
                // anything else, so an 1100 ms idle always ends the preroll but never a stream.
                return new ShadowMediaPlayer.MediaInfo(source.equals(DataSource.toDataSource(PREROLL)) ? 1000 : 3600000, 0);
            }
        });
        ShadowChoreographer.setPaused(true);
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                _players.add(shadow);
            }
        });
        _activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Stops the Playback instance reached through getInstance, whatever the test left playing.
        Playback.getInstance(_activity).stop();
    }

    /**
     * Lets a few frames go by, each running what its layout and drawing held back.
     */
    static void frames() {
        // Ten steps of 16 ms each, about one frame apiece at 60 frames a second, move the clock
        // 160 ms in all.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /**
     * Taps the view showing the text, then lets a few frames go by.
     */
    static void tap(MainActivity activity, String text) {
        Launch.tap(activity, text);
        frames();
    }

    private ShadowMediaPlayer player() {
        // The app's newest player; this throws if the app has created none yet.
        return _players.get(_players.size() - 1);
    }

    private void assertPlaying(String url) {
        // The source tells what was loaded, isReallyPlaying that the shadow player runs, and
        // Playback.isPlaying that the app's own state agrees.
        assertEquals(DataSource.toDataSource(url), player().getDataSource());
        assertTrue(player().isReallyPlaying());
        assertTrue(Playback.getInstance(_activity).isPlaying());
    }

    @Test
    public void playPlaysThePrerollWithItsLinkThenTheStreamAndStopStops() {
        // HIGH picks the high quality stream, so the stream url below is the "-hq" one whatever
        // the network.
        AudioPlayer.setStreamQuality(PreferenceManager.getDefaultSharedPreferences(_activity), AudioPlayer.StreamQuality.HIGH);
        tap(_activity, "Listen");
        tap(_activity, "Play");
        assertPlaying(PREROLL);
        assertTrue(Launch.screenTexts(_activity).contains("Visit our sponsor"));

        // 1100 ms passes the one-second preroll, so the player must have moved to the stream;
        // frames() then lets the screen redraw without the sponsor link.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        frames();
        assertPlaying("http://stream.wallaby.example/live-hq.aac");
        assertFalse(Launch.screenTexts(_activity).contains("Visit our sponsor"));

        tap(_activity, "Stop");
        assertFalse(Playback.getInstance(_activity).isPlaying());
        // After stop, the newest player must be in END, meaning it was released.
        assertEquals(ShadowMediaPlayer.State.END, player().getState());
        assertTrue(Launch.screenTexts(_activity).contains("Tap play to listen"));
    }

    @Test
    public void thePrerollPlaysUpToItsLimitThenTheStreamAtOnce() {
        tap(_activity, "Listen");
        // The test expects a limit of two: after two plays that start with the preroll, the third
        // play starts the stream at once.
        for (int i = 0; i < 2; i++) {
            tap(_activity, "Play");
            assertPlaying(PREROLL);
            tap(_activity, "Stop");
        }
        tap(_activity, "Play");
        // Off Wi-Fi the default quality is the low bandwidth one.
        assertPlaying("http://stream.wallaby.example/live-lq.aac");
    }

    @Test
    public void theNowPlayingBarShowsWhatPlaysAndReopensThePlayer() {
        tap(_activity, "Listen");
        tap(_activity, "Play");
        // Past the preroll, so the bar shows the stream rather than the ad.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        frames();
        _activity.onBackPressed();
        frames();
        // Back leaves the player screen while the stream plays on; tapping the stream's name in
        // the bar must bring the player back.
        assertFalse(_activity.getSupportFragmentManager().findFragmentById(R.id.core_content) instanceof AudioPlayerFragment);

        tap(_activity, "Wallaby FM live");
        assertTrue(_activity.getSupportFragmentManager().findFragmentById(R.id.core_content) instanceof AudioPlayerFragment);
        tap(_activity, "Stop");
        // After stop and back, the bar must return to its idle prompt.
        _activity.onBackPressed();
        frames();
        assertTrue(Launch.screenTexts(_activity).contains("Tap play to listen"));
    }

    /**
     * Builds an audio player feature of type 10 with one stream whose preroll is the given JSON,
     * so a test can vary the preroll without the shipped config.
     */
    private AudioPlayer player(String preroll) {
        return (AudioPlayer) Feature.newFeature(JsonParser.parseString("{\"id\":40,\"name\":\"Ads\",\"type\":10,"
                + "\"settings\":{\"streams\":[{\"id\":7,\"stream_hq\":\"http://stream.wallaby.example/x.mp3\","
                + "\"preroll\":" + preroll + "}]}}").getAsJsonObject());
    }

    @Test
    public void anXmlPrerollPlaysTheFeedsFirstAdAndOutsideAdServicesGoStraightToTheStream() throws Exception {
        try (StandInServer server = new StandInServer().start()) {
            AudioPlayer xml = player("{\"id\":7,\"type\":5,\"settings\":{\"feed_url\":\"http://feeds.wallaby.example/prerolls.xml\","
                    + "\"item_name\":\"preroll\",\"audio_link\":{\"node_name\":\"audio\"},\"web_link\":{\"node_name\":\"link\"},"
                    + "\"web_text\":{\"node_name\":\"text\"}}}");
            _activity.showFeatureFragment(xml, AudioPlayerFragment.newInstance(xml));
            frames();
            tap(_activity, "Play");
            // The feed loads in the background, so this waits up to 100 rounds, each of ten frames
            // and a 50 ms sleep, until the app creates a player.
            for (int i = 0; i < 100 && _players.isEmpty(); i++) {
                frames();
                Thread.sleep(50);
            }
            // The ad's audio and text come from the feed's nodes named in the preroll settings.
            assertPlaying("http://ads.wallaby.example/spring-sale.mp3");
            assertTrue(Launch.screenTexts(_activity).contains("Spring sale"));
            tap(_activity, "Stop");
        }
        // A type 2 preroll linking to an outside ad service is expected to be skipped, so play
        // starts the feature's stream at once.
        AudioPlayer vast = player("{\"id\":8,\"type\":2,\"settings\":{\"link\":\"http://ads.example/vast.xml\"}}");
        _activity.showFeatureFragment(vast, AudioPlayerFragment.newInstance(vast));
        frames();
        tap(_activity, "Play");
        assertPlaying("http://stream.wallaby.example/x.mp3");
    }

    /**
     * The app with an autoplay player.
     */
    public static class AutoplayApp extends MainActivity {
        /**
         * Replaces only the audio player features with one set to autoplay, holding streams with
         * ids 1 and 2; every other type still comes from MainActivity.
         */
        @Override
        public List<Feature> getFeaturesOfType(Feature.FeatureType type) {
            return type != Feature.FeatureType.AUDIO_PLAYER ? super.getFeaturesOfType(type) : Collections.singletonList(
                    Feature.newFeature(JsonParser.parseString("{\"id\":41,\"name\":\"Auto\",\"type\":10,\"settings\":{\"autoplay\":true,"
                    + "\"streams\":[{\"id\":1,\"stream_hq\":\"http://stream.wallaby.example/one.mp3\"},"
                    + "{\"id\":2,\"stream_hq\":\"http://stream.wallaby.example/two.mp3\"}]}}").getAsJsonObject()));
        }
    }

    @Test
    public void anAutoplayPlayerStartsTheLastStreamWhenTheAppOpensUnlessAutostartIsOff() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(_activity);
        // Stores stream id 2 as the last one played, so an autostart should pick two.mp3.
        preferences.edit().putInt("com.quavaren.wallaby.LAST_STREAM", 2).apply();
        AudioPlayer.setAutostartAllowed(preferences, false);
        // A fresh activity reads the same preferences; with autostart off, nothing may start
        // playing.
        Robolectric.buildActivity(AutoplayApp.class).setup();
        frames();
        assertFalse(Playback.getInstance(_activity).isPlaying());

        AudioPlayer.setAutostartAllowed(preferences, true);
        Robolectric.buildActivity(AutoplayApp.class).setup();
        frames();
        assertPlaying("http://stream.wallaby.example/two.mp3");
    }

    @Test
    public void theNowPlayingBarShowsTheSongThePlayerFound() throws Exception {
        try (StandInServer server = new StandInServer().start()) {
            tap(_activity, "Listen");
            tap(_activity, "Play");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
            // Launch.settle waits until the looper, the app's requests and the network have been
            // quiet, so the song has been looked up and shown.
            Launch.settle(server);
            String song = ((TextView) _activity.findViewById(R.id.audio_player_now_playing)).getText().toString();
            // The song text must contain " - "; the failure message shows what the view held
            // instead.
            assertTrue(song, song.contains(" - "));
            _activity.onBackPressed();
            frames();
            // Back on the previous screen, the bar must show the same song text.
            assertTrue(Launch.screenTexts(_activity).contains(song));
        }
    }

    private static Stream stream(String json) {
        return new Stream(JsonParser.parseString(json).getAsJsonObject());
    }

    @Test
    public void theStreamUrlFollowsTheQualityAndPrefersAac() {
        // A stream with all four urls, so only the quality and the boolean decide the pick.
        Stream all = stream("{\"stream_hq\":\"hq\",\"stream_lq\":\"lq\",\"stream_aac_hq\":\"aac-hq\",\"stream_aac_lq\":\"aac-lq\"}");
        // HIGH gives aac-hq and LOW gives aac-lq whatever the boolean; DEFAULT follows the
        // boolean, true giving aac-hq and false aac-lq.
        assertEquals("aac-hq", AudioPlayerFragment.getStreamUrl(all, AudioPlayer.StreamQuality.HIGH, false));
        assertEquals("aac-lq", AudioPlayerFragment.getStreamUrl(all, AudioPlayer.StreamQuality.LOW, true));
        assertEquals("aac-hq", AudioPlayerFragment.getStreamUrl(all, AudioPlayer.StreamQuality.DEFAULT, true));
        assertEquals("aac-lq", AudioPlayerFragment.getStreamUrl(all, AudioPlayer.StreamQuality.DEFAULT, false));

        // With no AAC urls, the plain urls are used: LOW gives "lq".
        Stream mp3 = stream("{\"stream_hq\":\"hq\",\"stream_lq\":\"lq\"}");
        assertEquals("lq", AudioPlayerFragment.getStreamUrl(mp3, AudioPlayer.StreamQuality.LOW, false));
        // An empty AAC url counts as absent, and with no low url LOW falls back to the high one,
        // "hq".
        Stream highOnly = stream("{\"stream_hq\":\"hq\",\"stream_aac_hq\":\"\"}");
        assertEquals("hq", AudioPlayerFragment.getStreamUrl(highOnly, AudioPlayer.StreamQuality.LOW, false));
    }

    @Test
    public void aWifiOnlyPrerollWaitsForWifiAndNoLimitMeansAlways() {
        // A type 1 preroll marked wifionly, with no limit set.
        Preroll wifiOnly = stream("{\"preroll\":{\"id\":5,\"type\":1,\"wifionly\":true}}").getPreroll();
        // On fresh preferences the boolean alone decides: false blocks this preroll and true lets
        // it play.
        assertFalse(AudioPlayerFragment.isPrerollAllowed(wifiOnly, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()), false));
        assertTrue(AudioPlayerFragment.isPrerollAllowed(wifiOnly, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()), true));
    }
}
