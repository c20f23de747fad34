package com.quavaren.wallaby;

import com.android.volley.Response;
import com.quavaren.volley.JsonObjectRequest;
import com.quavaren.wallaby.data.FeedItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Fetches a YouTube Data API list of playlist items (such as a channel's uploads) and turns each
 * video into a feed item whose link and media link are the video's watch page: newest first, cut
 * to the limit when it is above zero.
 */
public class YouTubeJsonRequest extends JsonObjectRequest<List<FeedItem>> {

    private static final String WATCH_URL = "https://www.youtube.com/watch?v=";
    /**
     * publishedAt is ISO 8601 with or without fractions of a second; FeedItem's own patterns read
     * the form with them.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";
    private static final String THUMBNAIL = "high";

    private final int _limit;

    public YouTubeJsonRequest(String feedUrl, int limit, Response.Listener<List<FeedItem>> listener,
            Response.ErrorListener errorListener) {
        super(Method.GET, feedUrl, null, listener, errorListener);
        _limit = limit;
    }

    @Override
    protected List<FeedItem> createFromJsonObject(JSONObject json) throws JSONException {
        JSONArray videos = json.getJSONArray("items");
        List<FeedItem> items = new ArrayList<>(videos.length());
        for (int i = 0; i < videos.length(); i++) {
            JSONObject snippet = videos.getJSONObject(i).getJSONObject("snippet");
            String videoId = snippet.getJSONObject("resourceId").getString("videoId");
            JSONObject thumbnails = snippet.optJSONObject("thumbnails");
            JSONObject thumbnail = thumbnails != null ? thumbnails.optJSONObject(THUMBNAIL) : null;
            String link = WATCH_URL + videoId;
            items.add(new FeedItem(videoId, snippet.optString("title", null), link, DATE_FORMAT,
                    snippet.optString("publishedAt", null), snippet.optString("channelTitle", null), null,
                    snippet.optString("description", null), thumbnail != null ? thumbnail.optString("url", null) : null,
                    link));
        }
        Collections.sort(items);
        if (_limit > 0 && items.size() > _limit) {
            items.subList(_limit, items.size()).clear();
        }
        return items;
    }
}
