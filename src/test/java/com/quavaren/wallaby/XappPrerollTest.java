/*
 * Drives the main activity through choosing the second stream and pressing Play, while an ad
 * server from TestAds answers the ad request. It checks that the ad request carried the app's API
 * key and that the ad flow reaches speech recognition. It then checks that, once recognition
 * fails, the newest media player holds the stream url and is playing. setUp gives the ad's cue
 * files a 100 ms duration and anything else an hour, and records every ShadowMediaPlayer as it is
 * created. tearDown stops Playback and shuts the server.
 */
package com.quavaren.wallaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.mockwebserver.MockWebServer;
import vallelin.sdk.TestAds;

@RunWith(RobolectricTestRunner.class)
public class XappPrerollTest {
    /**
     * Filled by the create listener in creation order, so the last entry is the most recently made
     * player.
     */
    private final List<ShadowMediaPlayer> _players = new ArrayList<>();
    private MockWebServer _adServer;
    private MainActivity _activity;

    @Before
    public void setUp() throws Exception {
        _adServer = TestAds.adServer();
        // The ad's audio lasts a tenth of a second, the stream an hour.
        final Set<DataSource> ad = new HashSet<>();
        // Each cue name becomes a data source at the ad server's /audio/ path. Only these exact
        // sources get the 100 ms duration; the stream url, or any other source, gets 3600000 ms.
        for (String cue : Arrays.asList("introductoryCue", "prompt", "listeningStartCue", "listeningEndCue",
                "recognitionFailureCue")) {
            ad.add(DataSource.toDataSource(_adServer.url("/audio/" + cue + ".wav").toString()));
        }
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(ad.contains(source) ? 100 : 3600000, 0);
            }
        });
        ShadowChoreographer.setPaused(true);
        // The listener is installed before the activity is built, so players created during setup
        // are recorded as well.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                _players.add(shadow);
            }
        });
        _activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        Playback.getInstance(_activity).stop();
        _adServer.shutdown();
    }

    @Test
    public void xappPrerollPlaysTheSdksAdThenTheStream() throws Exception {
        AudioPlayerFragmentTest.tap(_activity, "Listen");
        AudioPlayerFragmentTest.tap(_activity, "Streams");
        ListView streams = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position 1 is the second entry in the stream list.
        streams.performItemClick(null, 1, 1);
        AudioPlayerFragmentTest.tap(_activity, "Play");
        // Polls up to 100 times until a speech recognizer exists. Each pass sleeps 50 ms and
        // advances the main looper by 100 ms, so the ad flow gets up to about 10 s of looper time.
        for (int i = 0; i < 100 && ShadowSpeechRecognizer.getLatestSpeechRecognizer() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Requests come back in arrival order: the first must carry the API key in its JSON body,
        // and the second is the fetch of /ad.
        assertTrue(_adServer.takeRequest().getBody().readUtf8().contains("\"apiKey\":\"wallaby-api\""));
        assertEquals("/ad", _adServer.takeRequest().getPath());

        // A no-match error ends recognition. The second of looper time that follows lets playback
        // move on from the ad.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The stream's player is expected to be the newest one created.
        ShadowMediaPlayer stream = _players.get(_players.size() - 1);
        assertEquals(DataSource.toDataSource("http://stream.wallaby.example/talk-lq.mp3"), stream.getDataSource());
        assertTrue(stream.isReallyPlaying());
    }
}
