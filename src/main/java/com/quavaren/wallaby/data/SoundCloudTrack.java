/*
 * Parses SoundCloud track JSON into immutable tracks that sort newest first and can be shared by
 * title and permalink. The nested list request fetches a JSON object holding a tracks array, drops
 * entries that fail to parse, sorts them and trims to a limit. When the network is unreachable or
 * times out, it reparses the cached response for the same URL and attaches the result to the
 * error, so the error listener can still show stale tracks.
 */
package com.quavaren.wallaby.data;

import android.util.Log;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.quavaren.volley.QuavaRenRetryPolicy;
import com.quavaren.volley.VolleyErrorWithCachedResponse;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Data Object for SoundCloudTracks
 */
public class SoundCloudTrack implements Comparable<SoundCloudTrack>, Shareable {
    // SoundCloud JSON tags
    private static final String JSON_KIND = "kind";
    private static final String JSON_ID = "id";
    private static final String JSON_TITLE = "title";
    private static final String JSON_DATE = "created_at";
    private static final String JSON_PERMALINK = "permalink_url";
    private static final String JSON_STREAM = "stream_url";
    private static final String JSON_DURATION = "duration";
    private static final String JSON_PLAYBACK_COUNT = "playback_count";
    private static final String JSON_FAVORITE_COUNT = "favoritings_count";

    private static final String EXPECTED_KIND = "track";

    // SoundCloud track date format
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss Z",
        Locale.US);

    private final String _id;
    private final String _title;
    private final Date _date;
    private final String _permalinkUrl;
    private final String _streamUrl;
    private final long _duration;
    private final int _playbackCount;
    private final int _favoriteCount;

    /**
     * Constructor using a JSONObject
     *
     * @param track A SoundCloud track JSON
     */
    public SoundCloudTrack(JSONObject track) throws JSONException {
        // Throw an exception if we don't have expected values
        if (!EXPECTED_KIND.equals(track.optString(JSON_KIND)) || !track.has(JSON_STREAM)) {
            // Entries whose kind is not track, or that lack stream_url, are rejected here; the
            // list request catches this and skips the entry.
            throw new JSONException("Not a streaming SoundCloud track.");
        }

        _id = track.getString(JSON_ID);
        _title = track.getString(JSON_TITLE);

        try {
            // Tracks are parsed on the network threads, which share the one formatter.
            synchronized (DATE_FORMAT) {
                // Expects a value shaped like yyyy/MM/dd HH:mm:ss followed by a numeric zone
                // offset such as +0000; any other shape raises ParseException, rethrown as
                // JSONException.
                _date = DATE_FORMAT.parse(track.getString(JSON_DATE));
            }
        }
        catch (ParseException pe) {
            throw new JSONException("Invalid date format: " + pe.getMessage());
        }

        _permalinkUrl = track.getString(JSON_PERMALINK);
        _streamUrl = track.getString(JSON_STREAM);
        // Any missing or non-numeric field here also throws, so a track is never built with
        // partial data.
        _duration = track.getLong(JSON_DURATION);
        _playbackCount = track.getInt(JSON_PLAYBACK_COUNT);
        _favoriteCount = track.getInt(JSON_FAVORITE_COUNT);
    }

    public String getId() {
        return _id;
    }

    public String getTitle() {
        return _title;
    }

    public Date getDate() {
        return _date;
    }

    public String getPermalinkUrl() {
        return _permalinkUrl;
    }

    public String getStreamUrl() {
        return _streamUrl;
    }

    public String getStreamUrl(String clientId) {
        // Appends the client id as a query string, so a stream URL ending in /stream with id abc
        // becomes /stream?client_id=abc.
        return _streamUrl + "?client_id=" + clientId;
    }

    public long getDuration() {
        return _duration;
    }

    public int getPlaybackCount() {
        return _playbackCount;
    }

    public int getFavoriteCount() {
        return _favoriteCount;
    }

    @Override
    public int compareTo(SoundCloudTrack another) {
        // Compares the other track's date with this one's, reversing natural order so
        // Collections.sort puts the newest track first.
        return another._date.compareTo(_date);
    }

    public static class SoundCloudTrackListRequest extends Request<List<SoundCloudTrack>> {
        private static final String TAG = SoundCloudTrackListRequest.class.getSimpleName();
        private static final String JSON_TRACKS = "tracks";

        private final Response.Listener<List<SoundCloudTrack>> _listener;
        private final int _limit;
        /**
         * Captured when Volley attaches the request to a queue, so parseNetworkError can reach
         * that queue's cache.
         */
        private RequestQueue _requestQueue;

        public SoundCloudTrackListRequest(String requestUrl,
                                          int limit,
                                          Response.Listener<List<SoundCloudTrack>> listener,
                                          Response.ErrorListener errorListener) {
            super(Method.GET, requestUrl, errorListener);
            setRetryPolicy(new QuavaRenRetryPolicy());

            _listener = listener;
            _limit = limit;
        }

        @Override
        public Request<?> setRequestQueue(RequestQueue requestQueue) {
            _requestQueue = requestQueue;
            return super.setRequestQueue(requestQueue);
        }

        @Override
        protected Response<List<SoundCloudTrack>> parseNetworkResponse(NetworkResponse networkResponse) {
            try {
                String json =
                        new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers));

                // A missing tracks array or a malformed body fails the whole response with
                // ParseError, unlike a single bad track, which is only skipped.
                JSONArray jsonArray = new JSONObject(json).getJSONArray(JSON_TRACKS);
                int count = jsonArray.length();
                List<SoundCloudTrack> tracks = new ArrayList<>(count);

                for (int i = 0; i < count; i++) {
                    try {
                        tracks.add(new SoundCloudTrack(jsonArray.getJSONObject(i)));
                    }
                    catch (JSONException je) {
                        Log.w(TAG, "Exception parsing SoundCloud track: " + je.getMessage(), je);
                    }
                }

                // Sorting comes before trimming so that the limit keeps the newest tracks.
                Collections.sort(tracks);

                // A limit of zero or less keeps every track; with limit 5 and 8 parsed tracks,
                // subList(5, 8).clear() removes the three oldest.
                if (_limit > 0 && tracks.size() > _limit) {
                    tracks.subList(_limit, tracks.size()).clear();
                }

                return Response.success(tracks, HttpHeaderParser.parseCacheHeaders(networkResponse));
            }
            catch (UnsupportedEncodingException e) {
                return Response.error(new ParseError(e));
            }
            catch (JSONException je) {
                return Response.error(new ParseError(je));
            }

        }

        @Override
        protected VolleyError parseNetworkError(VolleyError volleyError) {
            // Only connection and timeout failures fall back to the cache; other errors pass
            // through unchanged.
            if (volleyError instanceof NoConnectionError || volleyError instanceof TimeoutError) {
                Cache cache = _requestQueue.getCache();
                Cache.Entry cacheEntry = cache.get(getUrl());
                if (cacheEntry != null && cacheEntry.data != null) {
                    Response<List<SoundCloudTrack>> response =
                            parseNetworkResponse(new NetworkResponse(cacheEntry.data, cacheEntry.responseHeaders));
                    // parseNetworkResponse returns a null result when the cached body fails to
                    // parse, and then the original error is returned as is.
                    if (response.result != null) {
                        volleyError = new VolleyErrorWithCachedResponse(volleyError, response.result);
                    }
                }
            }

            return volleyError;
        }

        @Override
        protected void deliverResponse(List<SoundCloudTrack> response) {
            _listener.onResponse(response);
        }
    }

    @Override
    public String getSubject() {
        // Sharing uses no subject, the title for both messages and the public permalink rather
        // than the stream URL.
        return null;
    }

    @Override
    public String getShortMessage() {
        return _title;
    }

    @Override
    public String getFullMessage() {
        return _title;
    }

    @Override
    public String getLink() {
        return _permalinkUrl;
    }

    @Override
    public boolean isBrowsable() {
        return true;
    }
}
