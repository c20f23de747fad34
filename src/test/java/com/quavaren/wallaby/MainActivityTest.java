/*
 * Checks MainActivity's home screen and what each feature does when tapped, using Robolectric
 * shadows to observe the results. A tap either starts an intent, read with getNextStartedActivity;
 * shows a dialog tagged "feature_dialog"; or puts a fragment into core_content. Launch.installApp
 * registers a handler for an action and scheme, so several tests compare a tap before and after
 * something can handle the intent. The last test checks the Urban Airship tags the app subscribes
 * to when it starts.
 */
package com.quavaren.wallaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.jacobsmedia.view.AlertDialogFragment;
import com.urbanairship.UAirship;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Rebuilt in setUp for every test, so started intents and dialogs never carry over between
     * tests.
     */
    private MainActivity _activity;

    @Before
    public void setUp() {
        _activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Intent nextStarted() {
        // Returns the oldest started intent not yet read, or null if there is none; each call
        // consumes one intent.
        return shadowOf(_activity).getNextStartedActivity();
    }

    private String dialogMessage() {
        // Looks the dialog up by tag; if none is shown, the call on a null dialog throws
        // NullPointerException.
        AlertDialogFragment dialog = (AlertDialogFragment) _activity.getSupportFragmentManager()
                .findFragmentByTag("feature_dialog");
        return ((TextView) dialog.getDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void homeScreenListsTheTopLevelFeaturesInOrder() {
        List<String> texts = Launch.screenTexts(_activity);
        // Home items appear in the order of the features; the list is printed as the failure
        // message.
        assertTrue(texts.toString(), texts.indexOf("Call us") < texts.indexOf("Email us"));
        assertTrue(texts.contains("More"));
        // "Open in browser" belongs under "More", so it must not be on the home screen.
        assertFalse(texts.contains("Open in browser"));
    }

    @Test
    public void callUsDialsTheNumberOrShowsItWhenNothingCanDial() throws Exception {
        Launch.tap(_activity, "Call us");
        // With nothing able to dial, no activity starts and the dialog shows its no-dial message
        // instead.
        assertNull(nextStarted());
        assertEquals(_activity.getString(R.string.feature_call_phone_number_no_dial), dialogMessage());

        // Once a dial handler for tel is registered, the same tap starts ACTION_DIAL with the
        // number as a tel Uri.
        Launch.installApp(Intent.ACTION_DIAL, "tel");
        Launch.tap(_activity, "Call us");
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals(Uri.parse("tel:+1 555 0100"), intent.getData());
    }

    @Test
    public void textTheStudioOpensSmsWithTheMessage() throws Exception {
        Launch.installApp(Intent.ACTION_VIEW, "sms");
        Launch.tap(_activity, "Text the studio");
        Intent intent = nextStarted();
        assertEquals(Uri.parse("sms:5550101"), intent.getData());
        assertEquals("Hello Wallaby FM!", intent.getStringExtra("sms_body"));
    }

    @Test
    public void emailUsOffersAChooserOverMailto() {
        Launch.tap(_activity, "Email us");
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real email intent in EXTRA_INTENT, so the mailto data and extras
        // are read from that inner intent.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals(Uri.parse("mailto:studio@wallaby.example"), email.getData());
        assertEquals("Hello from the app", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Sent from the Wallaby app", email.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void webLinksOpenInTheAppOrInABrowser() throws Exception {
        Launch.tap(_activity, "Station website");
        Fragment shown = _activity.getSupportFragmentManager().findFragmentById(R.id.core_content);
        assertTrue(shown instanceof WebLinkFragment);
        // The fragment's root holds the WebView as its first child; its last loaded URL shows
        // which page opened in the app.
        assertEquals("http://www.wallaby.example/", shadowOf((WebView) ((ViewGroup) shown.getView()).getChildAt(0)).getLastLoadedUrl());

        // Back plus an idle returns to the home screen before "More" can be tapped.
        _activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        Launch.tap(_activity, "More");
        Launch.tap(_activity, "Open in browser");
        // With no handler for http, tapping shows the no-activity message rather than starting
        // anything.
        assertEquals(_activity.getString(R.string.feature_web_link_no_activity), dialogMessage());

        Launch.installApp(Intent.ACTION_VIEW, "http");
        // After an http handler is registered, the same item starts an activity whose data is the
        // site URL.
        Launch.tap(_activity, "Open in browser");
        assertEquals(Uri.parse("http://www.wallaby.example/"), nextStarted().getData());
    }

    @Test
    public void menuContainerShowsItsChildrenAndBackReturnsHome() {
        Launch.tap(_activity, "More");
        List<String> texts = Launch.screenTexts(_activity);
        assertTrue(texts.toString(), texts.contains("Open in browser"));
        assertFalse(texts.contains("Call us"));

        _activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Launch.screenTexts(_activity).contains("Call us"));
    }

    private NetworkImageView menuImage(String name) {
        // Expects Launch.findView to return the menu item's container for the given text, with the
        // image as its first child.
        return (NetworkImageView) ((ViewGroup) Launch.findView(_activity.getWindow().getDecorView(), name)).getChildAt(0);
    }

    @Test
    public void menusShowEachFeaturesImageAsTheirSettingsSay() {
        // mUrl is the private field in which Volley's NetworkImageView keeps the URL it was given,
        // read here by reflection.
        assertEquals("http://feeds.wallaby.example/images/icon.png", ReflectionHelpers.getField(menuImage("Call us"), "mUrl"));
        assertEquals(ImageView.ScaleType.FIT_CENTER, menuImage("Call us").getScaleType());
        Launch.tap(_activity, "More");
        // The "Settings" item under "More" is drawn differently from "Call us": it uses
        // CENTER_CROP and spans the full width, following that feature's settings.
        assertEquals(ImageView.ScaleType.CENTER_CROP, menuImage("Settings").getScaleType());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, menuImage("Settings").getLayoutParams().width);
    }

    @Test
    public void theAppSubscribesToItsUrbanAirshipTagsAtStart() {
        final Set<String> tags = new HashSet<>();
        UAirship.shared(new UAirship.OnReadyCallback() {
            @Override
            public void onAirshipReady(UAirship airship) {
                // The tags are removed first, so the set read afterwards can only contain them if
                // setting up a new activity adds them back.
                airship.getPushManager().editTags().removeTag("news").removeTag("contests").apply();
                Robolectric.buildActivity(MainActivity.class).setup();
                tags.addAll(airship.getPushManager().getTags());
            }
        });
        // Passes only if the callback has run by the time shared returns, because the set is
        // filled inside it.
        assertEquals(new HashSet<>(Arrays.asList("news", "contests")), tags);
    }
}
