/*
 * Feeds search-result JSON straight into AlbumArtLinkRequest's response parsing, and checks which
 * result's artwork link it picks for a song and how that link is rewritten.
 */
package com.quavaren.wallaby.volley;

import static org.junit.Assert.assertEquals;

import com.android.volley.NetworkResponse;
import com.quavaren.media.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class AlbumArtLinkRequestTest {

    /**
     * The request is never sent, so both listeners are null; only parseNetworkResponse runs, on
     * the body bytes wrapped in a NetworkResponse.
     */
    private static String artFor(Song song, String body) {
        return new AlbumArtLinkRequest(song, null, null)
                .parseNetworkResponse(new NetworkResponse(body.getBytes(StandardCharsets.UTF_8))).result;
    }

    @Test
    public void exactTitleWinsOverArtistOnlyAndTheArtIsEnlarged() {
        String body = "{\"results\":["
                + "{\"artistName\":\"Beatles\",\"trackName\":\"Let It Be\",\"artworkUrl100\":\"http://a/other/100x100bb.jpg\"},"
                + "{\"artistName\":\"The Beatles\",\"trackName\":\"Help!\",\"artworkUrl100\":\"http://a/help/100x100bb.jpg\"}]}";

        // The second result wins even though its artist has an extra leading The, because its
        // track matches the song title apart from case; 100x100bb in its link becomes 600x600bb.
        assertEquals("http://a/help/600x600bb.jpg", artFor(new Song("Beatles", "help!", 1, "Rock"), body));
    }

    @Test
    public void noMatchingArtistGivesAnEmptyLink() {
        String body = "{\"results\":[{\"artistName\":\"Other\",\"trackName\":\"Help!\",\"artworkUrl100\":\"http://a/1.jpg\"}]}";

        // When no result's artist matches, the link is an empty string, not null.
        assertEquals("", artFor(new Song("Beatles", "Help!", 1, "Rock"), body));
    }
}
