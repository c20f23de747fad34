/*
 * Opens the schedule, on-air, scores and events screens from the home screen while a StandInServer
 * answers the feeds, and checks what each screen shows. setUp starts the server and calls
 * Launch.countRequests before building the activity, and tearDown closes the server. The tap
 * helper follows every tap with Launch.settle, so the loads are done before the screen is read.
 * showOnNow derives the expected current show from the device clock. The events tests set a last
 * known location or type an address, and the last test swaps the feeds handler for one that fails.
 */
package com.quavaren.wallaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import stubs.server.StandInServer;

/**
 * The schedule, the show on now, the scores and the events, opened from the home screen against
 * the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleScoresEventsTest {

    /**
     * Started in setUp and closed in tearDown, so each test gets its own server.
     */
    private StandInServer _server;
    private MainActivity _activity;

    @Before
    public void setUp() throws Exception {
        _server = new StandInServer().start();
        Launch.countRequests();
        _activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        _server.close();
    }

    private void tap(String text) throws InterruptedException {
        Launch.tap(_activity, text);
        // Every tap is followed by Launch.settle with the server, so callers read the screen only
        // after it.
        Launch.settle(_server);
    }

    /** The show of the stand-in's daily lineup that is on at this hour. */
    private static String showOnNow() {
        // Uses the device's local hour, so the expected show depends on the lineup using these
        // same boundaries.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Hour bands: 0–4 The Night Shift, 5–9 Wallaby Mornings, 10–13 Midday Mix, 14–18 The Drive
        // Home, 19–23 Wallaby Nights; at 13:59 the hour is 13, which gives Midday Mix.
        return hour < 5 ? "The Night Shift" : hour < 10 ? "Wallaby Mornings" : hour < 14 ? "Midday Mix"
                : hour < 19 ? "The Drive Home" : "Wallaby Nights";
    }

    @Test
    public void theScheduleMarksTheShowOnNow() throws Exception {
        tap("Schedule");

        // Reads only the texts inside the view found by the label On now, so the current show must
        // sit in that marked section.
        List<String> texts = Launch.visibleTexts(Launch.findView(_activity.getWindow().getDecorView(), "On now"));
        assertTrue(texts.toString(), texts.contains(showOnNow()));
        // The last show of the day is also somewhere on the screen.
        assertTrue(Launch.screenTexts(_activity).contains("Wallaby Nights"));
    }

    @Test
    public void onAirNowShowsAndSharesTheCurrentShow() throws Exception {
        tap("More");
        tap("On air now");
        List<String> texts = Launch.screenTexts(_activity);
        // In screen order, the current show's title must come right after the On now label.
        assertTrue(texts.toString(), texts.indexOf("On now") + 1 == texts.indexOf(showOnNow()));

        tap("Share");
        // Share starts a chooser, and the inner intent's text is the show's title.
        Intent share = shadowOf(_activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(showOnNow(), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theScoresShowEachGame() throws Exception {
        tap("Scores");

        List<String> texts = Launch.screenTexts(_activity);
        // Game rows join their fields with three spaces, so the exact spacing is part of what is
        // checked.
        assertTrue(texts.toString(), texts.contains("Football   FINAL · Dec 13"));
        assertTrue(texts.contains("PHI EAGLES   24"));
        assertTrue(texts.contains("BOS CELTICS"));
        assertTrue(texts.contains("NJ DEVILS   2"));
    }

    @Test
    public void eventsAreSortedFromTheDeviceAndATapOpensTheLinkOrTheAddress() throws Exception {
        // Granting fine location and setting a last known GPS fix in Philadelphia makes the screen
        // sort events from the device's position.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location philadelphia = new Location(LocationManager.GPS_PROVIDER);
        philadelphia.setLatitude(39.95);
        philadelphia.setLongitude(-75.16);
        philadelphia.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) _activity.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, philadelphia);
        tap("Events near you");

        List<String> texts = Launch.screenTexts(_activity);
        // Seen from Philadelphia, the meetup sorts ahead of both other events.
        assertTrue(texts.toString(), texts.indexOf("Listener Meetup") < texts.indexOf("Wallaby Winter Jam"));
        assertTrue(texts.indexOf("Listener Meetup") < texts.indexOf("Hoboken Street Fair"));
        tap("Listener Meetup");
        // An event with an address opens a geo URI that queries the encoded address; an event with
        // a link opens that link.
        assertEquals(Uri.parse("geo:0,0?q=" + Uri.encode("526 Market St, Philadelphia, PA")),
                shadowOf(_activity).getNextStartedActivity().getData());
        tap("Wallaby Winter Jam");
        assertEquals(Uri.parse("http://www.wallaby.example/winter-jam"), shadowOf(_activity).getNextStartedActivity().getData());
    }

    @Test
    public void aTypedAddressIsGeocodedAndTheEventsSortedFromIt() throws Exception {
        tap("Events near you");
        List<String> texts = Launch.screenTexts(_activity);
        // With no permission or fix, the list is sorted from a default place where the street fair
        // comes before the meetup.
        assertTrue(texts.toString(), texts.indexOf("Hoboken Street Fair") < texts.indexOf("Listener Meetup"));
        // Within 100 miles of New York: Philadelphia (80 mi, 128 km) is in, Boston (190 mi) is not.
        assertTrue(texts.contains("Listener Meetup"));
        assertFalse(texts.contains("Boston Harbor Cruise"));

        // The address field is taken as the first child of the Find button's parent, so the layout
        // must keep it there.
        EditText address = (EditText) ((ViewGroup) Launch.findView(_activity.getWindow().getDecorView(), "Find").getParent()).getChildAt(0);
        address.setText("Liberty Bell, Philadelphia");
        tap("Find");
        texts = Launch.screenTexts(_activity);
        // A found address shows a Near label with the place and reverses the order of the two
        // events.
        assertTrue(texts.toString(), texts.contains("Near Philadelphia, PA"));
        assertTrue(texts.indexOf("Listener Meetup") < texts.indexOf("Hoboken Street Fair"));

        address.setText("Atlantis");
        tap("Find");
        // An address that cannot be geocoded shows the not-found text.
        assertTrue(Launch.screenTexts(_activity).contains("That address could not be found."));
    }

    @Test
    public void anErrorIsShownWhenAFeedFails() throws Exception {
        // HANDLERS is static and outlives this test, so the feeds handler is saved here and
        // restored in the finally block even if an assertion fails.
        StandInServer.Handler feeds = StandInServer.HANDLERS.get("feeds.wallaby.example");
        StandInServer.HANDLERS.put("feeds.wallaby.example", new StandInServer.Handler() {
            @Override
            public MockResponse handle(RecordedRequest request, String path) {
                return new MockResponse().setResponseCode(500);
            }
        });
        try {
            tap("Schedule");
            assertTrue(Launch.screenTexts(_activity).contains("The schedule could not be loaded."));
            // Going back returns to the home screen before the next feature is tapped.
            _activity.onBackPressed();
            tap("Scores");
            assertTrue(Launch.screenTexts(_activity).contains("The scores could not be loaded."));
            _activity.onBackPressed();
            tap("Events near you");
            // The events screen's failure text speaks of locations.
            assertTrue(Launch.screenTexts(_activity).contains("The locations could not be loaded."));
        } finally {
            StandInServer.HANDLERS.put("feeds.wallaby.example", feeds);
        }
    }
}
