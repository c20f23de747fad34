/*
 * Looks up cover art for a song by sending a GET search with artist and title as the query, then
 * picking an image link out of the JSON "results" array. parseNetworkResponse runs a cascade of
 * three matchers, from strict to loose: exact title, title substring, then artist only. Each
 * matcher is tried first with the artist as given and then with "The " in front of it. The first
 * link found gets its size token enlarged. An empty string is delivered when nothing matches.
 */
package com.quavaren.wallaby.volley;

import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.quavaren.media.Song;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumArtLinkRequest extends JsonRequest<String> {
    /**
     * String.replace swaps every occurrence, so a link such as ".../100x100bb.jpg" is delivered as
     * ".../600x600bb.jpg"; links without the token pass through unchanged.
     */
    private final static String SIZE_MATCH = "100x100";
    private final static String SIZE_REPLACE = "600x600";
    private final static Uri ALBUM_ART_URI =
            Uri.parse("http://ax.phobos.apple.com.edgesuite.net/WebObjects/MZStoreServices.woa/wa/wsSearch?entity=song&limit=5");
    private final static String ALBUM_ART_SEARCH_PARAM = "term";

    private final String _artist;
    private final String _title;
    private final Song _song;

    public AlbumArtLinkRequest(String artist, String title, int streamId, String streamName,
                               Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // appendQueryParameter encodes the value, so the term for artist "Abba" and title
        // "Waterloo" is sent as "Abba Waterloo" with the space escaped.
        super(Method.GET,
                ALBUM_ART_URI.buildUpon()
                        .appendQueryParameter(ALBUM_ART_SEARCH_PARAM, artist + " " +title)
                        .build().toString(), null,
                listener, errorListener);
        _artist = artist;
        _title = title;
        // A Song is built here so getSong returns one for both constructors.
        _song = new Song(artist, title, streamId, streamName);
    }

    public AlbumArtLinkRequest(Song song, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.GET,
                ALBUM_ART_URI.buildUpon()
                        .appendQueryParameter(ALBUM_ART_SEARCH_PARAM, song.getArtistName() + " " +song.getTitle())
                        .build().toString(), null,
                listener, errorListener);
        _artist = song.getArtistName();
        _title = song.getTitle();
        _song = song;
    }

    public Song getSong() {
        return _song;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        Response<String> parsedResponse;
        try {
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            JSONArray results = new JSONObject(jsonString).getJSONArray("results");
            // Running all six passes in this order lets a stricter match win even when a looser
            // one sits earlier in the array; for example, "The Beatles" plus the exact title beats
            // an earlier entry that only has the same artist.
            String retval = tryExactMatch(results, false);
            if (retval == null) {
                retval = tryExactMatch(results, true);
            }
            if (retval == null) {
                retval = trySubstringMatch(results, false);
            }
            if (retval == null) {
                retval = trySubstringMatch(results, true);
            }
            if (retval == null) {
                retval = tryArtistMatch(results, false);
            }
            if (retval == null) {
                retval = tryArtistMatch(results, true);
            }
            // A miss is still a success, so the listener receives "" rather than the error
            // listener firing.
            if (retval == null) {
                retval = "";
            }

            parsedResponse = Response.success(retval.replace(SIZE_MATCH, SIZE_REPLACE),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            parsedResponse = Response.error(new ParseError(e));
        } catch (JSONException e) {
            parsedResponse = Response.error(new ParseError(e));
        }

        return parsedResponse;
    }

    private String tryExactMatch(JSONArray results, boolean addThe) throws JSONException {
        String artist = addThe ? "The " + _artist : _artist;
        for (int i = 0; i < results.length(); i++) {
            JSONObject object = results.getJSONObject(i);
            if (artist.equalsIgnoreCase(object.optString("artistName"))) {
                // Either the plain or the censored track name may match, both compared ignoring
                // case.
                if (_title.equalsIgnoreCase(object.optString("trackName")) ||
                        _title.equalsIgnoreCase(object.optString("trackCensoredName"))) {
                    return object.getString("artworkUrl100");
                }
            }
        }

        return null;
    }

    private String trySubstringMatch(JSONArray results, boolean addThe) throws JSONException {

        String artist = addThe ? "The " + _artist : _artist;
        // Lower-casing both sides with a fixed locale makes contains case-insensitive, so title
        // "Yesterday" matches "YESTERDAY (Remastered)".
        String track = _title.toLowerCase(Locale.US);
        for (int i = 0; i < results.length(); i++) {
            JSONObject object = results.getJSONObject(i);
            if (artist.equalsIgnoreCase(object.optString("artistName"))) {
                if (object.optString("trackName").toLowerCase(Locale.US).contains(track) ||
                        object.optString("trackCensoredName").toLowerCase(Locale.US).contains(track)) {
                    return object.getString("artworkUrl100");
                }
            }
        }

        return null;
    }

    private String tryArtistMatch(JSONArray results, boolean addThe) throws JSONException {

        String artist = addThe ? "The " + _artist : _artist;
        for (int i = 0; i < results.length(); i++) {
            JSONObject object = results.getJSONObject(i);
            if (artist.equalsIgnoreCase(object.optString("artistName"))) {
                // Returns the first entry by this artist, whatever its title.
                return object.getString("artworkUrl100");
            }
        }

        return null;
    }
}
