/*
 * Asks a music search service for up to five song results matching an artist and title, and turns
 * the JSON reply into one artwork image link. Volley calls parseNetworkResponse with the reply,
 * which tries match rules from strictest to loosest, each first with the artist as given and then
 * with "The " prepended, and keeps the first hit. The chosen link has its 100x100 size token
 * swapped for 600x600, and an empty string stands for no match.
 */
package com.quavaren.media.volley;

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
    private static final String ALBUM_ART_SEARCH_PARAM = "term";
    private static final Uri ALBUM_ART_URI = Uri.parse("http://ax.phobos.apple.com.edgesuite.net/WebObjects/MZStoreServices.woa/wa/wsSearch?entity=song&limit=5");
    private static final String SIZE_MATCH = "100x100";
    private static final String SIZE_REPLACE = "600x600";
    /**
     * Artist and title as searched; both constructors set them, and each match rule compares
     * results against them.
     */
    private final String _artist;
    private final Song _song;
    private final String _title;

    public AlbumArtLinkRequest(String artist, String title, int sourceId, String source, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // A GET with no body. The term is encoded, e.g. artist "Foo" and title "Bar" give
        // term=Foo%20Bar.
        super(Method.GET, ALBUM_ART_URI.buildUpon().appendQueryParameter(ALBUM_ART_SEARCH_PARAM, artist + " " + title).build().toString(), null, listener, errorListener);
        this._artist = artist;
        this._title = title;
        this._song = new Song(artist, title, sourceId, source);
    }

    /**
     * Runs the same search as the other constructor but keeps the given Song instead of building a
     * new one.
     */
    public AlbumArtLinkRequest(Song song, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.GET, ALBUM_ART_URI.buildUpon().appendQueryParameter(ALBUM_ART_SEARCH_PARAM, song.getArtistName() + " " + song.getTitle()).build().toString(), null, listener, errorListener);
        this._artist = song.getArtistName();
        this._title = song.getTitle();
        this._song = song;
    }

    public Song getSong() {
        return this._song;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        Response<String> result;
        try {
            // The charset comes from the response headers; a reply with no "results" array throws
            // JSONException, which becomes a ParseError.
            JSONArray results = new JSONObject(new String(response.data, HttpHeaderParser.parseCharset(response.headers))).getJSONArray("results");
            String artworkUrl = tryExactMatch(results, false);
            if (artworkUrl == null) {
                artworkUrl = tryExactMatch(results, true);
            }
            if (artworkUrl == null) {
                artworkUrl = trySubstringMatch(results, false);
            }
            if (artworkUrl == null) {
                artworkUrl = trySubstringMatch(results, true);
            }
            if (artworkUrl == null) {
                artworkUrl = tryArtistMatch(results, false);
            }
            if (artworkUrl == null) {
                artworkUrl = tryArtistMatch(results, true);
            }
            // When no rule matched, a success is still delivered, with an empty link, so listeners
            // must check for empty rather than expect an error.
            if (artworkUrl == null) {
                artworkUrl = "";
            }
            // String.replace swaps every occurrence of 100x100; the cache headers parsed from the
            // response let Volley cache this result.
            result = Response.success(artworkUrl.replace(SIZE_MATCH, SIZE_REPLACE), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (JSONException e) {
            result = Response.error(new ParseError(e));
        }
        return result;
    }

    private String tryExactMatch(JSONArray jsonArray, boolean withThe) throws JSONException {
        // withThe lets artist "Foo" match a result artist "The Foo"; the comparison ignores case.
        String artist = withThe ? "The " + this._artist : this._artist;
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject r = jsonArray.getJSONObject(i);
            // The title must equal the track name or its censored form, ignoring case; optString
            // reads a missing field as an empty string, while getString throws if the matched
            // result has no artworkUrl100, failing the whole parse.
            if (artist.equalsIgnoreCase(r.optString("artistName")) && (this._title.equalsIgnoreCase(r.optString("trackName")) || this._title.equalsIgnoreCase(r.optString("trackCensoredName")))) {
                return r.getString("artworkUrl100");
            }
        }
        return null;
    }

    private String trySubstringMatch(JSONArray array, boolean withThe) throws JSONException {
        String artist = withThe ? "The " + this._artist : this._artist;
        // Lowercased once with Locale.US so case folding does not depend on the device locale; a
        // result title "Bar (Live)" contains "bar" and matches title "Bar".
        String title = this._title.toLowerCase(Locale.US);
        for (int i = 0; i < array.length(); i++) {
            JSONObject r = array.getJSONObject(i);
            if (artist.equalsIgnoreCase(r.optString("artistName")) && (r.optString("trackName").toLowerCase(Locale.US).contains(title) || r.optString("trackCensoredName").toLowerCase(Locale.US).contains(title))) {
                return r.getString("artworkUrl100");
            }
        }
        return null;
    }

    /**
     * The loosest rule takes the first result by the artist, whatever the track, so the art may
     * come from another song.
     */
    private String tryArtistMatch(JSONArray array, boolean withThe) throws JSONException {
        String artist = withThe ? "The " + this._artist : this._artist;
        for (int i = 0; i < array.length(); i++) {
            JSONObject r = array.getJSONObject(i);
            if (artist.equalsIgnoreCase(r.optString("artistName"))) {
                return r.getString("artworkUrl100");
            }
        }
        return null;
    }
}
