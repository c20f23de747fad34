/*
 * Tests the SoundCloud screen with a StandInServer running. It covers the track list's order and
 * limit, playing a track with the list queued, favoriting that first connects the account in a web
 * view, refreshing an expired token, errors for a refused client id or secret, and saved tracks
 * shown offline. setUp starts the server and builds the activity, and tearDown stops playback and
 * closes the server. The screen loads in the background, so waitForText polls until a text
 * appears, and favorite finds a track's row and taps its button. The account token is kept in
 * default shared preferences under TOKEN as JSON.
 */
package com.quavaren.wallaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quavaren.media.queue.PlayQueue;
import com.quavaren.wallaby.feature.Feature;
import com.quavaren.wallaby.feature.SoundCloud;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStreamReader;
import java.net.ProxySelector;
import java.util.List;

import stubs.server.SoundCloudService;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SoundCloudFragmentTest {

    /**
     * Preference key for the account token, stored as a JSON string whose fields include
     * access_token, refresh_token and expires_at in milliseconds.
     */
    private static final String TOKEN = "com.quavaren.wallaby.SOUNDCLOUD_TOKEN";

    private StandInServer _server;
    private MainActivity _activity;
    private SharedPreferences _preferences;

    @Before
    public void setUp() throws Exception {
        _server = new StandInServer().start();
        _activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        _preferences = PreferenceManager.getDefaultSharedPreferences(_activity);
    }

    @After
    public void tearDown() throws Exception {
        Playback.getInstance(_activity).stop();
        _server.close();
    }

    private View root() {
        return _activity.getWindow().getDecorView();
    }

    private List<String> waitForText(String text) throws InterruptedException {
        // Polls up to 400 times, sleeping 25 ms and then idling the main looper, so it waits about
        // ten seconds at most; the assert that follows fails with every screen text if the text
        // never appeared.
        for (int i = 0; i < 400 && !Launch.screenTexts(_activity).contains(text); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> texts = Launch.screenTexts(_activity);
        assertTrue(texts.toString(), texts.contains(text));
        return texts;
    }

    /** Taps the Favorite button of the track's row. */
    private void favorite(String title) {
        // The title's grandparent is taken as the row, so this depends on the title sitting two
        // levels inside it; the Favorite label is then looked up only within that row.
        View row = (View) Launch.findView(root(), title).getParent().getParent();
        Launch.findView(row, _activity.getString(R.string.soundcloud_favorite)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tracksAreListedNewestFirstUpToTheLimit() throws Exception {
        Launch.tap(_activity, "SoundCloud");
        List<String> texts = waitForText("Morning Show Highlights");
        // Uploaded at 12:30 the same day, it is the newest; the two oldest are past the limit of 10.
        assertTrue(texts.toString(), texts.indexOf("Morning Show Highlights") < texts.indexOf("Drive Time Mix"));
        assertTrue(texts.indexOf("Drive Time Mix") < texts.indexOf("Studio Session: The Kestrels"));
        assertTrue(texts.contains("Summer Festival Recap"));
        assertFalse(texts.contains("Classic Hits Marathon"));
        assertFalse(texts.contains("Station ID Remix"));
    }

    @Test
    public void aTapPlaysTheTrackWithTheListQueuedWhenAutoPlayIsOn() throws Exception {
        // Every data source reports a 180-second length, so the shadow player can prepare any
        // track URL.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(180000, 0);
            }
        });
        // With auto-play on, a tap plays the track and queues the whole list.
        SoundCloud.setAudioAutoPlayEnabled(_preferences, true);
        Launch.tap(_activity, "SoundCloud");
        waitForText("Drive Time Mix");
        Launch.tap(_activity, "Drive Time Mix");

        // The stream URL is built from the tapped track's id and the configured client id.
        assertEquals("https://api.soundcloud.com/tracks/104/stream?client_id=wallaby-client",
                Playback.getInstance(_activity).getItem().getUrl());
        // The queue holds all ten listed tracks, with the tapped one, second in the list, at
        // position 1.
        assertEquals(10, PlayQueue.getInstance().size());
        assertEquals(1, PlayQueue.getInstance().getPosition());
        // next() moves to the track listed after it.
        assertEquals("Studio Session: The Kestrels", PlayQueue.getInstance().next().getTitle());
    }

    @Test
    public void favoritingConnectsTheAccountInTheWebViewFirst() throws Exception {
        Launch.tap(_activity, "SoundCloud");
        waitForText("Weekend Countdown");
        favorite("Weekend Countdown");
        // Favoriting without a token opens the connect web view, and following its redirects
        // completes the sign-in.
        Launch.followWebViewRedirects(root());

        List<String> texts = waitForText(_activity.getString(R.string.soundcloud_favorited));
        // Once favorited, the Connect label is gone, the service records the track's id as a
        // favorite, and the stored token carries a refresh token.
        assertFalse(texts.contains(_activity.getString(R.string.soundcloud_connect)));
        assertTrue(SoundCloudService.INSTANCE.favorites.contains("101"));
        assertTrue(new JSONObject(_preferences.getString(TOKEN, null)).has("refresh_token"));
    }

    @Test
    public void anExpiredTokenIsRefreshedBeforeTheFavorite() throws Exception {
        Launch.tap(_activity, "SoundCloud");
        waitForText("Local Bands Special");
        Launch.tap(_activity, _activity.getString(R.string.soundcloud_connect));
        Launch.followWebViewRedirects(root());
        waitForText(_activity.getString(R.string.soundcloud_connected));
        JSONObject token = new JSONObject(_preferences.getString(TOKEN, null));
        // Backdating expires_at by one second makes the stored token expired without waiting.
        token.put("expires_at", System.currentTimeMillis() - 1000);
        _preferences.edit().putString(TOKEN, token.toString()).apply();

        favorite("Local Bands Special");
        waitForText(_activity.getString(R.string.soundcloud_favorited));
        JSONObject refreshed = new JSONObject(_preferences.getString(TOKEN, null));
        // A new access token with a future expiry, plus the favorite reaching the service, shows
        // the refresh ran before the favorite was sent.
        assertNotEquals(token.getString("access_token"), refreshed.getString("access_token"));
        assertTrue(refreshed.getLong("expires_at") > System.currentTimeMillis());
        assertTrue(SoundCloudService.INSTANCE.favorites.contains("111"));
    }

    @Test
    public void aRefusedClientIdOrSecretShowsTheError() throws Exception {
        JsonObject entry = null;
        // Reads the app's config.json asset and keeps the last feature whose name is SoundCloud.
        for (JsonElement feature : JsonParser.parseReader(new InputStreamReader(_activity.getAssets().open("config.json"),
                "UTF-8")).getAsJsonObject().getAsJsonArray("features")) {
            entry = "SoundCloud".equals(feature.getAsJsonObject().get("name").getAsString()) ? feature.getAsJsonObject() : entry;
        }
        // A secret the service does not know: the tracks come, the connection is refused.
        entry.getAsJsonObject("settings").addProperty("client_secret", "a-wrong-secret");
        // A new feature built from the edited entry is selected, so the changed secret takes
        // effect.
        Feature.newFeature(entry).onSelected(_activity, _activity);
        waitForText("Drive Time Mix");
        Launch.tap(_activity, _activity.getString(R.string.soundcloud_connect));
        Launch.followWebViewRedirects(root());
        waitForText(_activity.getString(R.string.soundcloud_connect_error));

        // A client id the service does not know: the tracks are refused.
        _activity.onBackPressed();
        // The wrong client id is added on top of the wrong secret, and now the track list itself
        // is refused.
        entry.getAsJsonObject("settings").addProperty("client_id", "a-wrong-client");
        Feature.newFeature(entry).onSelected(_activity, _activity);
        waitForText(_activity.getString(R.string.soundcloud_tracks_error));
    }

    @Test
    public void savedTracksAreShownWhenOffline() throws Exception {
        Launch.tap(_activity, "SoundCloud");
        waitForText("Morning Show Highlights");
        _activity.onBackPressed();
        // The network is down: the stand-in's proxies stay in place but no longer answer.
        ProxySelector proxies = ProxySelector.getDefault();
        _server.close();
        ProxySelector.setDefault(proxies);

        Launch.tap(_activity, "SoundCloud");
        // The offline message appears together with the tracks saved from the first load.
        List<String> texts = waitForText(_activity.getString(R.string.soundcloud_offline));
        assertTrue(texts.toString(), texts.contains("Morning Show Highlights"));
    }
}
