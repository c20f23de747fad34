package com.quavaren.wallaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.util.SimpleArrayMap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.VideoView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quavaren.media.queue.PlayQueue;
import com.quavaren.view.YTPlayerView;
import com.quavaren.wallaby.feature.Feature;
import com.quavaren.wallaby.feature.RssFeed;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import stubs.server.StandInServer;

/**
 * The feed screens of the shipped config, through MainActivity, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedScreensTest {

    /**
     * The host of the feed requests, whose handler the error test swaps in StandInServer.HANDLERS.
     */
    private static final String FEEDS_HOST = "feeds.wallaby.example";

    private StandInServer _server;
    private MainActivity _activity;

    @Before
    public void setUp() throws Exception {
        _server = new StandInServer().start();
        _activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The feed lists are cached by feature id for three minutes, across tests too.
        expireCachedLists();
    }

    @After
    public void tearDown() throws Exception {
        _server.close();
    }

    @SuppressWarnings("unchecked")
    private static void expireCachedLists() throws Exception {
        // The map is a private static field of RssFeed, so it is reached by reflection, and
        // get(null) works because the field is static.
        Field field = RssFeed.class.getDeclaredField("__cacheAge");
        field.setAccessible(true);
        SimpleArrayMap<Integer, Long> ages = (SimpleArrayMap<Integer, Long>) field.get(null);
        for (int i = 0; i < ages.size(); i++) {
            // Values are set in place, so the keys stay; when nothing has been cached yet, the
            // loop does nothing.
            ages.setValueAt(i, 0L);
        }
    }

    /** Runs the main looper until a view shows the text, for up to 10 s. */
    private View waitFor(String text) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            // Each round drains the looper before searching, so results that background loads
            // posted are on screen; the sleep gives those loads time.
            shadowOf(Looper.getMainLooper()).idle();
            View view = Launch.findView(_activity.getWindow().getDecorView(), text);
            if (view != null) {
                return view;
            }
            Thread.sleep(50);
        }
        // The failure lists what is on screen, to show what came instead.
        throw new AssertionError("Nothing shows \"" + text + "\": " + Launch.screenTexts(_activity));
    }

    private void tap(String text) throws InterruptedException {
        // Waits first, so a tap fails only when the text never shows, not because a load is slow.
        waitFor(text);
        Launch.tap(_activity, text);
    }

    private Fragment shown() {
        return _activity.getSupportFragmentManager().findFragmentById(R.id.core_content);
    }

    private String webLinkUrl() {
        assertTrue(shown() instanceof WebLinkFragment);
        // The web link fragment's root holds the WebView as its first child.
        return shadowOf((WebView) ((ViewGroup) shown().getView()).getChildAt(0)).getLastLoadedUrl();
    }

    /**
     * Depth-first in child order: the view itself if it matches, else the first match below it,
     * else null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shipped config's entry of the named feature. */
    private JsonObject configEntry(String name) throws Exception {
        // Parses config.json afresh on each call, so a test's edits to the returned entry change
        // only this copy.
        JsonObject config = JsonParser.parseReader(new InputStreamReader(_activity.getAssets().open("config.json"), "UTF-8"))
                .getAsJsonObject();
        for (com.google.gson.JsonElement feature : config.getAsJsonArray("features")) {
            if (name.equals(feature.getAsJsonObject().get("name").getAsString())) {
                return feature.getAsJsonObject();
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void newsListsItsItemsNewestFirstSharesAndOpensAnItemInTheApp() throws Exception {
        tap("News");
        waitFor("Wallaby News: city council approves new park");
        List<String> texts = Launch.screenTexts(_activity);
        // Newest first: the park item must come before the snow item in layout order.
        assertTrue(texts.toString(), texts.indexOf("Wallaby News: city council approves new park")
                < texts.indexOf("Wallaby News: snow expected this weekend"));
        assertTrue(texts.contains("Weather desk"));

        tap("Share");
        // The started intent carries the share intent as EXTRA_INTENT; its text is the title, a
        // space and the link.
        Intent share = shadowOf(_activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Wallaby News: city council approves new park http://www.wallaby.example/news/1",
                share.getStringExtra(Intent.EXTRA_TEXT));

        tap("Wallaby News: snow expected this weekend");
        assertEquals("http://www.wallaby.example/news/2", webLinkUrl());

        // Within three minutes the list comes from the cache.
        Launch.settle(_server);
        // settle first lets outstanding requests finish, so the count taken here no longer grows
        // from the first visit.
        int requests = _server.getRequestCount();
        // The first back leaves the item and the second leaves the list.
        _activity.onBackPressed();
        _activity.onBackPressed();
        tap("News");
        waitFor("Wallaby News: snow expected this weekend");
        // An unchanged count shows the second visit to News made no request.
        assertEquals(requests, _server.getRequestCount());
    }

    @Test
    public void aFeedThatCannotBeHadShowsTheError() throws Exception {
        // HANDLERS is static, so the usual handler is kept and put back in finally; otherwise the
        // 503 handler would stay for later tests.
        StandInServer.Handler files = StandInServer.HANDLERS.get(FEEDS_HOST);
        StandInServer.HANDLERS.put(FEEDS_HOST, new StandInServer.Handler() {
            @Override
            public MockResponse handle(RecordedRequest request, String path) {
                return new MockResponse().setResponseCode(503);
            }
        });
        try {
            tap("News");
            // Both News and Highlights load from the feed host, so both must show the feed error.
            waitFor(_activity.getString(R.string.feeds_error));
            _activity.onBackPressed();
            tap("Highlights");
            waitFor(_activity.getString(R.string.feeds_error));
        } finally {
            StandInServer.HANDLERS.put(FEEDS_HOST, files);
        }
    }

    @Test
    public void aPodcastPlaysAloneOrWithTheRestOfTheListWhenAudioAutoPlayIsOn() throws Exception {
        for (String url : new String[] { "http://feeds.wallaby.example/media/podcast-1.mp3", "http://feeds.wallaby.example/media/podcast-2.mp3" }) {
            // Each podcast gets a one-minute length for the fake media player.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        tap("Podcasts");
        tap("Wallaby Podcasts: snow expected this weekend");
        // With audio autoplay off, the tap plays only the tapped item, so the queue holds one.
        assertEquals("http://feeds.wallaby.example/media/podcast-2.mp3", Playback.getInstance(_activity).getItem().getUrl());
        assertEquals(1, PlayQueue.getInstance().size());

        // Turns audio autoplay on through its preference key; the next tap should then queue the
        // rest of the list after the tapped item.
        PreferenceManager.getDefaultSharedPreferences(_activity).edit().putBoolean("com.quavaren.wallaby.AUDIO_AUTO_PLAY", true).commit();
        tap("Wallaby Podcasts: city council approves new park");
        assertEquals("http://feeds.wallaby.example/media/podcast-1.mp3", Playback.getInstance(_activity).getItem().getUrl());
        // The tapped podcast plays and the other one waits next in the queue.
        assertEquals(2, PlayQueue.getInstance().size());
        assertEquals("http://feeds.wallaby.example/media/podcast-2.mp3", PlayQueue.getInstance().next().getUrl());
        Playback.getInstance(_activity).stop();
    }

    @Test
    public void withVideoAutoPlayTheFirstVideoPlaysInTheVideoViewAndATapPlaysAnother() throws Exception {
        // With video autoplay on, a video must load into the VideoView as soon as the list shows,
        // before any tap.
        PreferenceManager.getDefaultSharedPreferences(_activity).edit().putBoolean("com.quavaren.wallaby.VideoActivity.AUTO_PLAY", true).commit();
        tap("Videos");
        waitFor("Wallaby Videos: snow expected this weekend");
        VideoView video = find(shown().getView(), VideoView.class);
        assertTrue(video.isShown());
        assertEquals("http://feeds.wallaby.example/media/video-1.mp4", shadowOf(video).getVideoURIString());

        tap("Wallaby Videos: snow expected this weekend");
        assertEquals("http://feeds.wallaby.example/media/video-2.mp4", shadowOf(video).getVideoURIString());
    }

    @Test
    public void aYouTubeJsonFeedListsItsVideosNewestFirstAndPlaysThemInTheYouTubePlayer() throws Exception {
        JsonObject entry = configEntry("Video playlist");
        // With the date shown as the year alone, each item's date text is "2026" and must sit
        // right after its title.
        entry.getAsJsonObject("settings").getAsJsonObject("date").addProperty("format_out", "yyyy");
        Feature.newFeature(entry).onSelected(_activity, _activity);

        waitFor("A tour of the new studios");
        List<String> texts = Launch.screenTexts(_activity);
        // Both publishedAt forms, with and without fractions of a second, end in Z.
        assertEquals(texts.toString(), texts.indexOf("A tour of the new studios") + 1, texts.indexOf("2026"));
        assertTrue(texts.toString(), texts.indexOf("A tour of the new studios") < texts.indexOf("Studio session: The Kites"));
        // lastIndexOf finds the second item's date, which must follow that item's title.
        assertEquals(texts.indexOf("Studio session: The Kites") + 1, texts.lastIndexOf("2026"));

        tap("A tour of the new studios");
        YTPlayerView player = find(shown().getView(), YTPlayerView.class);
        assertTrue(player.isShown());
        // The YouTube player loads inline HTML into its WebView, and the tapped video's id must be
        // in the player settings it loaded.
        assertTrue(shadowOf((WebView) player.getChildAt(0)).getLastLoadData().data.contains("\"videoId\":\"wbTour00002\""));
    }

    @Test
    public void aTappedYouTubeVideoIsAskedToPlay() throws Exception {
        Feature.newFeature(configEntry("Video playlist")).onSelected(_activity, _activity);
        tap("Studio session: The Kites");
        YTPlayerView player = find(shown().getView(), YTPlayerView.class);
        // The loaded player settings must ask for autoplay.
        assertTrue(shadowOf((WebView) player.getChildAt(0)).getLastLoadData().data.contains("\"playerVars\":{\"autoplay\":\"1\"}"));
    }

    @Test
    public void highlightsShowTheirPanelsWithDotsAndOpenTheirLinksInOrOutsideTheApp() throws Exception {
        // Registers a device app for http links, so a link opened outside the app has an activity
        // to start.
        Launch.installApp(Intent.ACTION_VIEW, "http");
        tap("Highlights");
        ViewPager pager = null;
        // The panels load in the background, so this polls up to 200 rounds of 50 ms until the
        // pager exists and has its adapter.
        for (int i = 0; i < 200 && (pager == null || pager.getAdapter() == null); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            pager = find(shown().getView(), ViewPager.class);
            Thread.sleep(50);
        }
        assertEquals(2, pager.getAdapter().getCount());
        // The dots are the fragment root's second child, one per panel, with the first selected.
        ViewGroup dots = (ViewGroup) ((ViewGroup) shown().getView()).getChildAt(1);
        assertEquals(2, dots.getChildCount());
        assertTrue(dots.getChildAt(0).isSelected());

        // The second panel's link must open outside the app as a VIEW intent, and the first must
        // open in the app's web link screen.
        pager.getChildAt(1).performClick();
        assertEquals(Uri.parse("http://www.wallaby.example/concert"), shadowOf(_activity).getNextStartedActivity().getData());
        pager.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://www.wallaby.example/contest", webLinkUrl());
    }

    @Test
    public void theStationPhotoShowsItsImageAndOpensItsLink() throws Exception {
        tap("More");
        tap("Station photo");
        ImageView image = find(shown().getView(), ImageView.class);
        // The image loads in the background, so this polls for up to 200 rounds of 50 ms until it
        // has a drawable.
        for (int i = 0; i < 200 && image.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNotNull(image.getDrawable());
        // The image must be half as tall as the content area.
        assertEquals(_activity.findViewById(R.id.core_content).getHeight() / 2, image.getLayoutParams().height);

        image.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://www.wallaby.example/studio", webLinkUrl());
    }

    @Test
    public void aStationPhotoThatCannotBeHadShowsTheError() throws Exception {
        JsonObject entry = configEntry("Station photo");
        // Points the photo at a missing file on the feed host, so loading fails and the image
        // error must show.
        entry.getAsJsonObject("settings").addProperty("image", "http://" + FEEDS_HOST + "/images/missing.png");
        Feature.newFeature(entry).onSelected(_activity, _activity);
        waitFor(_activity.getString(R.string.feeds_image_error));
    }
}
