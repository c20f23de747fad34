/*
 * Checks RssFeed's feed request: items are sorted newest first, the list is cut to the configured
 * limit, and it is cached under the feature. Also checks that the static cache drops a list older
 * than three minutes. The second test reaches the private __cacheAge map through reflection to
 * backdate an entry.
 */
package com.quavaren.wallaby.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.util.SimpleArrayMap;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonParser;
import com.quavaren.volley.QuavaRenRequestQueue;
import com.quavaren.wallaby.data.FeedItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RssFeedTest {

    /**
     * Set by the listener on the main looper and polled by the test.
     */
    private List<FeedItem> _items;

    @Test
    public void theFeedRequestSortsNewestFirstKeepsTheLimitAndCachesTheList() throws Exception {
        final RssFeed feed = (RssFeed) Feature.newFeature(JsonParser.parseString("{\"id\": 90, \"name\": \"Latest\", \"type\": 11,"
                + " \"settings\": {\"feed\": \"http://feeds.wallaby.example/news.xml\", \"item_name\": \"item\", \"limit\": 2,"
                + " \"title\": {\"node_name\": \"title\"}, \"date\": {\"node_name\": \"pubDate\"}}}").getAsJsonObject());
        // The request runs and is answered while this server is open; it is closed before the
        // assertions.
        try (StandInServer server = new StandInServer().start()) {
            // The limit of 2 comes from the settings. A failure throws AssertionError from inside
            // the listener as the main looper idles.
            QuavaRenRequestQueue.getInstance(RuntimeEnvironment.getApplication()).add(feed.getFeedRequest(feed.getLimit(),
                    new Response.Listener<List<FeedItem>>() {
                        @Override
                        public void onResponse(List<FeedItem> items) {
                            _items = items;
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            throw new AssertionError(error);
                        }
                    }));
            // Up to 200 passes of 50 ms, about ten seconds, idling the main looper so the listener
            // can run.
            for (int i = 0; i < 200 && _items == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        // The feed's first item is its oldest; the limit leaves it out.
        assertEquals(2, _items.size());
        assertEquals("Wallaby News: city council approves new park", _items.get(0).getTitle());
        assertEquals("Wallaby News: snow expected this weekend", _items.get(1).getTitle());
        // The cache hands back the very list that was delivered, not a copy.
        assertSame(_items, feed.getCachedList(true));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aCachedListOlderThanThreeMinutesIsDropped() throws Exception {
        List<FeedItem> items = Collections.singletonList(new FeedItem("1", "One", null, null, null, null, null, null, null));
        RssFeed.putCachedList(91, items);
        Field field = RssFeed.class.getDeclaredField("__cacheAge");
        field.setAccessible(true);
        ((SimpleArrayMap<Integer, Long>) field.get(null)).put(91, System.currentTimeMillis() - 3 * 60 * 1000 - 1000);

        // With false the age isn't checked and the list comes back. With true the stale entry is
        // removed, so the later call with false finds nothing either.
        assertSame(items, RssFeed.getCachedList(91, false));
        assertNull(RssFeed.getCachedList(91, true));
        assertNull(RssFeed.getCachedList(91, false));
    }
}
