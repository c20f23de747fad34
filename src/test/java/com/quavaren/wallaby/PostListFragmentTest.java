/*
 * Tests the Twitter and Facebook post lists against a server started before each test and closed
 * after it. open taps a feature by its text and polls until an expected text is visible, then
 * returns every visible text; count tallies exact matches among them. The error tests change a
 * secret so that the requests are refused, either in the shared TwitterService data or by
 * reflection on the activity's Facebook api. The last test checks that a tapped tweet opens in an
 * in-app WebView, while a post from a feature built with content_display_type 1 opens through an
 * external intent.
 */
package com.quavaren.wallaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quavaren.wallaby.api.Api;
import com.quavaren.wallaby.api.Facebook;
import com.quavaren.wallaby.feature.Feature;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

import stubs.server.StandInServer;
import stubs.server.TwitterService;

@RunWith(RobolectricTestRunner.class)
public class PostListFragmentTest {

    private StandInServer _server;
    private MainActivity _activity;

    @Before
    public void setUp() throws Exception {
        _server = new StandInServer().start();
        _activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        _server.close();
    }

    private List<String> open(String feature, String awaitedText) throws InterruptedException {
        View root = _activity.getWindow().getDecorView();
        Launch.findView(root, feature).performClick();
        // Up to 400 rounds of a 25 ms sleep followed by a looper idle (about 10 s). The sleep lets
        // background loading progress and the idle delivers its results to the views.
        for (int i = 0; i < 400 && !Launch.visibleTexts(root).contains(awaitedText); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> texts = Launch.visibleTexts(root);
        // A timeout still falls through to here, so the test fails and prints whatever texts were
        // visible.
        assertTrue(texts.toString(), texts.contains(awaitedText));
        return texts;
    }

    private static int count(List<String> texts, String text) {
        int count = 0;
        for (String each : texts) {
            // Only exact matches count, so a handle label is never counted inside longer post
            // text.
            count += each.equals(text) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void twitterShowsTheNewestTweetsOfBothHandlesWithoutReplies() throws Exception {
        List<String> texts = open("Twitter", "Tonight at 8: the Kestrels live in studio B.");
        // Ten handle labels in all, five of them from the second handle, so the two handles split
        // the list five and five.
        assertEquals(10, count(texts, "@wallabyfm") + count(texts, "@wallabynews"));
        assertEquals(5, count(texts, "@wallabynews"));
        // Posts run newest first across both handles.
        assertTrue(texts.indexOf("Tonight at 8: the Kestrels live in studio B.")
                < texts.indexOf("Council approves the new park plan."));
        assertTrue(texts.indexOf("Council approves the new park plan.")
                < texts.indexOf("Traffic on the bridge is clear again."));
        // Replies are left out of the list.
        assertFalse(texts.contains("@listener Yes, the stream works on all phones."));
    }

    @Test
    public void facebookShowsThePagesNewestPostsUpToTheLimit() throws Exception {
        List<String> texts = open("Facebook", "Photos from the summer festival are up!");
        // Ten posts are shown; a post beyond that limit must be absent.
        assertEquals(10, count(texts, "wallabyfm"));
        assertTrue(texts.indexOf("Photos from the summer festival are up!")
                < texts.indexOf("Meet our new breakfast host, Sam."));
        assertTrue(texts.contains("Behind the scenes at the morning show."));
        assertFalse(texts.contains("We're hiring a producer."));
    }

    @Test
    public void aRefusedSecretShowsTheError() throws Exception {
        // TwitterService.INSTANCE keeps its data after this test ends, so the secret is saved here
        // and restored in finally even if open fails.
        JsonObject consumer = TwitterService.INSTANCE.data.getAsJsonArray("consumers").get(0).getAsJsonObject();
        String secret = consumer.get("secret").getAsString();
        consumer.addProperty("secret", "a-new-secret");
        try {
            // The awaited text is the error string, so open fails unless the refusal reaches the
            // screen.
            open("Twitter", _activity.getString(R.string.social_posts_error));
        } finally {
            consumer.addProperty("secret", secret);
        }
    }

    @Test
    public void facebookShowsTheErrorWhenThePostsAreRefused() throws Exception {
        // Facebook has no token step: the pages' posts requests themselves are refused.
        Field secret = Facebook.class.getDeclaredField("_applicationSecret");
        // The field is read and written by reflection on the activity's Facebook api object,
        // making its signed requests carry a wrong secret.
        secret.setAccessible(true);
        secret.set(_activity.getApiOfType(Api.ApiType.FACEBOOK), "a-wrong-secret");
        open("Facebook", _activity.getString(R.string.social_posts_error));
    }

    @Test
    public void aTappedTweetOpensInTheAppAndAPostOutsideAsTheirContentDisplayTypeSays() throws Exception {
        open("Twitter", "Tonight at 8: the Kestrels live in studio B.");
        Launch.tap(_activity, "Tonight at 8: the Kestrels live in studio B.");
        // A tweet tap puts a page into core_content; its WebView's last loaded URL must be the
        // tweet's status page.
        ViewGroup page = (ViewGroup) _activity.getSupportFragmentManager().findFragmentById(R.id.core_content).getView();
        assertEquals("https://twitter.com/wallabyfm/status/1700000000000", shadowOf((WebView) page.getChildAt(0)).getLastLoadedUrl());

        // Registers an https handler so that an external open can start an activity.
        Launch.installApp(Intent.ACTION_VIEW, "https");
        // The feature is built from JSON and selected directly rather than from a menu;
        // content_display_type 1 is what this test expects to open posts outside the app.
        Feature.newFeature(JsonParser.parseString("{'id':12,'type':21,'settings':{'handles':'wallabyfm','content_display_type':1}}")
                .getAsJsonObject()).onSelected(_activity, _activity);
        // Called before the tap so the post list is on screen to be tapped.
        Launch.settle(_server);
        Launch.tap(_activity, "Photos from the summer festival are up!");
        // The post starts an activity with the post's URL as its data instead of opening an in-app
        // page.
        assertEquals(Uri.parse("https://www.facebook.com/wallabyfm/posts/500"), shadowOf(_activity).getNextStartedActivity().getData());
    }
}
