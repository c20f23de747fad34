/*
 * Fetches a stream's list of played songs with a GET and turns each entry into a Song stamped with
 * the stream's id and name. The listeners are handed to the JsonObjectRequest base.
 */
package com.quavaren.wallaby.volley;

import com.android.volley.Response;
import com.quavaren.media.Song;
import com.quavaren.volley.JsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks a stream's song-history service (the stream's tune_genie link) for the songs it played,
 * newest first: {"songs": [{"artist": ..., "title": ...}, ...]}.
 */
public class SongHistoryRequest extends JsonObjectRequest<List<Song>> {

    /**
     * These values are copied into every Song so that each one can be traced to its stream.
     */
    private final int _streamId;
    private final String _streamName;

    public SongHistoryRequest(String url, int streamId, String streamName,
                              Response.Listener<List<Song>> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, null, listener, errorListener);
        _streamId = streamId;
        _streamName = streamName;
    }

    @Override
    protected List<Song> createFromJsonObject(JSONObject json) throws JSONException {
        // getJSONArray and getString throw JSONException when "songs", an artist or a title is
        // missing, so one bad entry fails the whole list. The result keeps the array's order.
        JSONArray songs = json.getJSONArray("songs");
        List<Song> result = new ArrayList<>(songs.length());
        for (int i = 0; i < songs.length(); i++) {
            JSONObject song = songs.getJSONObject(i);
            result.add(new Song(song.getString("artist"), song.getString("title"), _streamId, _streamName));
        }
        return result;
    }
}
