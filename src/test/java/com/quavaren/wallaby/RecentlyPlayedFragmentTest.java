/*
 * Checks the recently played screen with a StandInServer running: the test opens it from the main
 * activity, polls the window for known song titles, and checks their order and the surrounding
 * texts. It then builds a RecentlyPlayed feature from JSON with a limit of two, shows it directly
 * through showFeatureFragment, and expects the two newest songs from the first list. songsOnScreen
 * is the shared helper; it returns as soon as any listed title is visible, or an empty list once
 * its tries run out.
 */
package com.quavaren.wallaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonParser;
import com.quavaren.wallaby.feature.Feature;
import com.quavaren.wallaby.feature.RecentlyPlayed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RecentlyPlayedFragmentTest {

    /**
     * Every title the history can return; songsOnScreen ignores any other visible text, and the
     * order here is the play order that the wrap-around check below relies on.
     */
    private static final List<String> PLAYLIST = Arrays.asList("The Kangaroos - Jumping Jack",
            "Outback Echo - Red Dust Road", "Mira Lane - Harbour Lights", "The Wattles - Golden Morning",
            "Coral Sea - Undertow", "Billabong Blues Band - Still Water");

    private static List<String> songsOnScreen(MainActivity activity) throws InterruptedException {
        List<String> songs = new ArrayList<>();
        // Up to 100 rounds, each advancing the main looper by 100 ms and sleeping 50 ms so
        // background loading can finish; the loop ends after the first round that finds any listed
        // title, returning whatever that round saw.
        for (int i = 0; i < 100 && songs.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            for (String text : Launch.visibleTexts(activity.getWindow().getDecorView())) {
                if (PLAYLIST.contains(text)) {
                    songs.add(text);
                }
            }
        }
        return songs;
    }

    @Test
    public void theStreamsSongHistoryShowsNewestFirstUpToTheLimit() throws Exception {
        try (StandInServer server = new StandInServer().start()) {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            AudioPlayerFragmentTest.tap(activity, "Recently played");
            List<String> songs = songsOnScreen(activity);
            assertEquals(PLAYLIST.size(), songs.size());
            // Each song was played right after the one below it.
            for (int i = 1; i < songs.size(); i++) {
                // Newest first, so each song sits one place later in PLAYLIST than the song after
                // it, wrapping at the end: if songs[1] is index 4, songs[0] must be index 5; if
                // songs[1] is index 5, songs[0] must be (5 + 1) % 6 = 0.
                assertEquals(PLAYLIST.indexOf(songs.get(i - 1)), (PLAYLIST.indexOf(songs.get(i)) + 1) % PLAYLIST.size());
            }
            List<String> texts = Launch.visibleTexts(activity.getWindow().getDecorView());
            assertTrue(texts.contains("Wallaby FM") && texts.contains("Share") && texts.contains("Favorite"));
            assertFalse(texts.contains("Info"));

            // Type 8 with stream_id 1 and limit 2; the cast relies on Feature.newFeature building
            // a RecentlyPlayed from this JSON.
            RecentlyPlayed limited = (RecentlyPlayed) Feature.newFeature(JsonParser.parseString(
                    "{\"id\":30,\"name\":\"Last two\",\"type\":8,\"settings\":{\"stream_id\":1,\"limit\":2}}").getAsJsonObject());
            activity.showFeatureFragment(limited, RecentlyPlayedFragment.newInstance(limited, false));
            // The limited screen must show exactly the first two songs the full list showed, in
            // the same order.
            assertEquals(songs.subList(0, 2), songsOnScreen(activity));
        }
    }
}
