/*
 * Builds a time feed from JSON settings whose feed URL points at a local MockWebServer, serves it
 * one XML schedule per fetch, and checks where the parsed start and stop times fall and which
 * items the before and after limits keep. setUp fixes the default zone to UTC, so the expected
 * times from today and the shows written by showsAt use the same clock as the feed; tearDown puts
 * the previous zone back. In showsAt each title is the show's index, so a list of titles shows
 * which items a limit kept.
 */
package com.quavaren.wallaby.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonParser;
import com.quavaren.wallaby.data.TimeItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * Where TimeFeed places the feed's times (day codes, time zones) and which items its limits keep.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeFeedTest {

    /**
     * One hour in milliseconds, used for offsets from now and for the gaps between times.
     */
    private static final long HOUR = 3600000;
    /**
     * Settings shared by the limit tests: each show carries its date in a day element, read with
     * the yyyy-MM-dd pattern.
     */
    private static final String DATED = "'time_format':{'day_code':3,'day_tag':{'node_name':'day','format_in':'yyyy-MM-dd'}},";

    private final MockWebServer _server = new MockWebServer();
    /**
     * The default zone found before setUp, restored after each test so that UTC does not stay set
     * for other tests.
     */
    private TimeZone _zone;

    @Before
    public void setUp() throws Exception {
        _zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        _server.start();
    }

    @After
    public void tearDown() throws Exception {
        _server.shutdown();
        TimeZone.setDefault(_zone);
    }

    /** The items of the feed of <show> items, read with the given settings. */
    private List<TimeItem> fetch(String settings, String shows) throws InterruptedException {
        // Each call queues exactly one response, and the single feed request below consumes it, so
        // fetch can be called several times in one test.
        _server.enqueue(new MockResponse().setBody("<schedule>" + shows + "</schedule>"));
        // The JSON uses single quotes, which Gson's lenient parsing accepts; each show's title
        // comes from its title element and its start from its start element, read as HH:mm.
        TimeFeed feed = (TimeFeed) Feature.newFeature(JsonParser.parseString("{'id':5,'type':13,'settings':{"
                + "'feed':'" + _server.url("/schedule.xml") + "','item_name':'show','title':{'node_name':'title'},"
                + "'start_time':{'node_name':'start','format_in':'HH:mm'}," + settings + "}}").getAsJsonObject());
        Delivery<List<TimeItem>> delivery = new Delivery<>();
        // The same Delivery object is passed for both arguments of the request, and await hands
        // back the item list.
        return delivery.await(feed.getFeedRequest(delivery, delivery));
    }

    /**
     * Today's date at the given hour, with minutes and all smaller fields cleared, in the default
     * zone, which is UTC while these tests run.
     */
    private static Calendar today(int hour) {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, hour);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    private static List<String> titles(List<TimeItem> items) {
        List<String> titles = new ArrayList<>();
        for (TimeItem item : items) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    /** Shows starting at the given offsets from now, each with its date in a day tag. */
    private static String showsAt(long... offsetsFromNow) {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SimpleDateFormat start = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        StringBuilder shows = new StringBuilder();
        for (int i = 0; i < offsetsFromNow.length; i++) {
            // Each offset is added to the current time, so a show three hours back carries
            // yesterday's date when the test runs just after midnight UTC.
            Date time = new Date(System.currentTimeMillis() + offsetsFromNow[i]);
            shows.append("<show><title>").append(i).append("</title><day>").append(day.format(time))
                    .append("</day><start>").append(start.format(time)).append("</start></show>");
        }
        return shows.toString();
    }

    @Test
    public void aTimeZoneValueMovesTheTimesOfTodayAndAStopMayBeAbsent() throws Exception {
        List<TimeItem> items = fetch("'stop_time':{'node_name':'stop','format_in':'HH:mm'},"
                        + "'timezone_format':{'value':'GMT+02:00'}",
                "<show><title>A</title><start>10:00</start><stop>12:00</stop></show>"
                        + "<show><title>B</title><start>12:00</start></show>");

        assertEquals(2, items.size());
        // With GMT+02:00, a 10:00 start is 08:00 UTC, and the 12:00 stop is 10:00 UTC.
        assertEquals(today(8).getTime(), items.get(0).getStartTime());
        assertEquals(today(10).getTime(), items.get(0).getStopTime());
        assertNull(items.get(1).getStopTime());
    }

    @Test
    public void anEtmZoneIsAnIndexReadFromEachItem() throws Exception {
        // Both shows start at 09:00 in their own zones, and the item with tz -3 lands three hours
        // after the item with 0.
        List<TimeItem> items = fetch("'timezone_format':{'in_item':true,'etm_flag':true,'tag':{'node_name':'tz'}}",
                "<show><title>East</title><start>09:00</start><tz>0</tz></show>"
                        + "<show><title>West</title><start>09:00</start><tz>-3</tz></show>");

        assertEquals(3 * HOUR, items.get(1).getStartTime().getTime() - items.get(0).getStartTime().getTime());
    }

    @Test
    public void aWeekdayTagPlacesTheTimeOnItsNextDayTodayIncluded() throws Exception {
        List<TimeItem> items = fetch("'time_format':{'day_code':4,'day_tag':{'node_name':'day','format_in':'EEE'}}",
                "<show><title>Friday</title><day>Fri</day><start>08:00</start></show>");

        Calendar friday = today(8);
        // Moves forward one day at a time until Friday, and takes no step when today is already
        // Friday.
        while (friday.get(Calendar.DAY_OF_WEEK) != Calendar.FRIDAY) {
            friday.add(Calendar.DATE, 1);
        }
        assertEquals(friday.getTime(), items.get(0).getStartTime());
    }

    @Test
    public void countLimitsKeepTheCurrentItemAndAZeroLimitKeepsItsSide() throws Exception {
        // Titles 0 to 4; the current item is 2, the last one to start before now.
        String shows = showsAt(-3 * HOUR, -2 * HOUR, -HOUR, HOUR, 2 * HOUR);
        String byCount = DATED;

        // A limit counts the current item: before 2 keeps items 1 and 2, and after 2 keeps items 2
        // and 3.
        assertEquals("[1, 2, 3]", titles(fetch(byCount + "'limit_before':2,'limit_after':2", shows)).toString());
        // A zero after-limit keeps every later item.
        assertEquals("[1, 2, 3, 4]", titles(fetch(byCount + "'limit_before':2,'limit_after':0", shows)).toString());
        // A zero before-limit keeps every earlier item, while after 1 keeps only the current one.
        assertEquals("[0, 1, 2]", titles(fetch(byCount + "'limit_before':0,'limit_after':1", shows)).toString());
    }

    @Test
    public void dayLimitsCountWholeDaysFromToday() throws Exception {
        // Milliseconds since today's UTC midnight; subtracting this from now gives midnight, so
        // each show below is placed relative to it.
        long sinceMidnight = System.currentTimeMillis() - today(0).getTimeInMillis();
        // Show 0 starts yesterday at 01:00, show 1 today at 01:00, and show 2 tomorrow at 01:00.
        String shows = showsAt(-sinceMidnight - 23 * HOUR, -sinceMidnight + HOUR, -sinceMidnight + 25 * HOUR);
        String byDay = DATED + "'limit_by_day':true,";

        // A day limit of 1 on each side keeps only today's show.
        assertEquals("[1]", titles(fetch(byDay + "'limit_before':1,'limit_after':1", shows)).toString());
        // A zero before-limit also keeps yesterday's show, while after 1 still stops at today.
        assertEquals("[0, 1]", titles(fetch(byDay + "'limit_before':0,'limit_after':1", shows)).toString());
    }
}
