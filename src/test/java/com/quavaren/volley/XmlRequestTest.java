/*
 * Sends XmlRequests through the app's request queue to a local MockWebServer. The items
 * GenericXmlItemHandler extracts must reach the success listener, and a malformed body must reach
 * the error listener as a ParseError. Each test starts and shuts down its own server. fetch blocks
 * by polling until one of the two listeners has run, so each test reads _result or _error only
 * afterwards.
 */
package com.quavaren.volley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavaren.xml.GenericXmlItemHandler;
import com.quavaren.xml.ValueIdentifier;
import com.quavaren.xml.XmlItemHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class XmlRequestTest {

    /**
     * Names the value read from each item: the title element. The false flag is passed as it
     * stands.
     */
    private static final ValueIdentifier TITLE = new ValueIdentifier("title", false);

    private final MockWebServer _server = new MockWebServer();
    /**
     * Set by the listeners. fetch stops waiting once either one is non-null.
     */
    private List<String> _result;
    private VolleyError _error;

    @Before
    public void setUp() throws Exception {
        _server.start();
    }

    @After
    public void tearDown() throws Exception {
        _server.shutdown();
    }

    /** Sends a titles request for the body through the app's queue and waits for its answer. */
    private void fetch(String body) throws InterruptedException {
        _server.enqueue(new MockResponse().setBody(body));
        // The anonymous subclass turns the handler's parsed items into a list of their titles, in
        // document order.
        Request<List<String>> request = new XmlRequest<List<String>>(Request.Method.GET, _server.url("/feed").toString(),
                new GenericXmlItemHandler("item", Collections.singletonList(TITLE)),
                new Response.Listener<List<String>>() {
                    @Override
                    public void onResponse(List<String> response) {
                        _result = response;
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        _error = error;
                    }
                }) {
            @Override
            protected List<String> createFromXmlHandler(XmlItemHandler handler) {
                List<String> titles = new ArrayList<>();
                // handler.size() is the number of items found, 2 for the feed in
                // deliversTheParsedItems.
                for (int i = 0; i < handler.size(); i++) {
                    titles.add(handler.getValueForIndex(i, TITLE));
                }
                return titles;
            }
        };
        // Caching is off, so each request is answered by the response just enqueued on this
        // server.
        request.setShouldCache(false);
        QuavaRenRequestQueue.getInstance(RuntimeEnvironment.getApplication()).add(request);
        // Waits up to 500 rounds of 10 ms, about 5 s. Each round idles the main looper so the
        // queue's delivery can run and set _result or _error. If neither arrives in time, the loop
        // simply ends and the assertions fail.
        for (int i = 0; i < 500 && _result == null && _error == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void deliversTheParsedItems() throws Exception {
        fetch("<rss><channel><item><title>One</title></item><item><title>Two</title></item></channel></rss>");

        assertEquals(2, _result.size());
        // Index 1 holds the second item's title, which shows that item order is kept.
        assertEquals("Two", _result.get(1));
    }

    @Test
    public void aBodyThatIsNotXmlIsAParseError() throws Exception {
        // The title is closed by </item> instead of </title>, so the body is not well-formed XML.
        fetch("<rss><item><title>One</item>");

        assertTrue(_error instanceof ParseError);
    }
}
