/*
 * Extends the RSS feed feature for video. getFileType decides once, from the video_options
 * settings, whether the feed is plain, YouTube or YouTube JSON. getFeedRequest uses that choice to
 * pick either a YouTubeJsonRequest or the inherited RSS request. Results of the JSON request pass
 * through ListenerWrapper, which caches them under the feature id before the caller sees them. Two
 * static helpers keep the video auto-play preference in shared preferences.
 */
package com.quavaren.wallaby.feature;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.JsonObject;
import com.quavaren.volley.QuavaRenRetryPolicy;
import com.quavaren.wallaby.VideoRssFeedFragment;
import com.quavaren.wallaby.YouTubeJsonRequest;
import com.quavaren.wallaby.data.FeedItem;

import java.util.List;

@SuppressLint("ParcelCreator")
public class VideoRssFeed extends RssFeed {

    /**
     * Values of file_type inside video_options; any other number, or no video_options object,
     * means FileType.NORMAL.
     */
    protected static final int FILE_TYPE_YOUTUBE = 1;
    protected static final int FILE_TYPE_YOUTUBE_JSON = 2;
    protected static final String SETTINGS_VIDEO_OPTIONS = "video_options";
    protected static final String SETTINGS_VIDEO_OPTIONS_FILE_TYPE = "file_type";

    /**
     * Auto-play stays off until setVideoAutoPlayEnabled stores true under this same key.
     */
    public static boolean isVideoAutoPlayEnabled(SharedPreferences mainSharedPreferences) {
        return mainSharedPreferences.getBoolean("com.quavaren.wallaby.VideoActivity.AUTO_PLAY", false);
    }

    public static void setVideoAutoPlayEnabled(SharedPreferences mainSharedPreferences, boolean enabled) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so an immediate read already sees the new value.
        mainSharedPreferences.edit().putBoolean("com.quavaren.wallaby.VideoActivity.AUTO_PLAY", enabled).apply();
    }

    public enum FileType { NORMAL, YOUTUBE, YOUTUBE_JSON }

    /**
     * Null until getFileType first runs, so read it through getFileType rather than directly.
     */
    protected FileType _fileType;

    public VideoRssFeed(int id, String name, DisplayType displayType, String image,
                        List<String> deepLinks, String userLevel, int order, DetailDisplayType detailDisplayType,
                        int parent, JsonObject settings) {
        super(id, name, displayType, image, deepLinks, userLevel, order, detailDisplayType, parent, settings);
    }

    @Override
    protected Fragment createContentFragment(boolean isInScroller) {
        return VideoRssFeedFragment.newInstance(this, isInScroller);
    }

    @Override
    public Request<?> getFeedRequest(int limit, final Response.Listener<List<FeedItem>> resultListener, Response.ErrorListener errorListener) {
        Request<?> request;
        // Only YOUTUBE_JSON changes the request; YOUTUBE and NORMAL both use the RSS request from
        // the superclass.
        if (getFileType() == FileType.YOUTUBE_JSON) {
            request = new YouTubeJsonRequest(_feed, limit, new ListenerWrapper(resultListener), errorListener);
            request.setRetryPolicy(new QuavaRenRetryPolicy());
        } else {
            request = super.getFeedRequest(limit, resultListener, errorListener);
        }
        return request;
    }

    public FileType getFileType() {
        // Settings are read only on the first call: video_options {"file_type": 2} gives
        // YOUTUBE_JSON, and later calls return that cached value.
        if (_fileType == null) {
            JsonObject videoOptions = getSettingObject(SETTINGS_VIDEO_OPTIONS);
            if (videoOptions != null) {
                switch (getSettingInt(SETTINGS_VIDEO_OPTIONS_FILE_TYPE, videoOptions)) {
                    case FILE_TYPE_YOUTUBE:
                        _fileType = FileType.YOUTUBE;
                        break;
                    case FILE_TYPE_YOUTUBE_JSON:
                        _fileType = FileType.YOUTUBE_JSON;
                        break;
                    default:
                        _fileType = FileType.NORMAL;
                        break;
                }
            } else {
                _fileType = FileType.NORMAL;
            }
        }
        return _fileType;
    }

    private class ListenerWrapper implements Response.Listener<List<FeedItem>> {

        private final Response.Listener<List<FeedItem>> _listener;

        public ListenerWrapper(final Response.Listener<List<FeedItem>> listener) {
            _listener = listener;
        }
        @Override
        public void onResponse(List<FeedItem> response) {
            // The list is cached before the callback, so the listener and anything it triggers can
            // already read it from the cache.
            RssFeed.putCachedList(_id, response);
            _listener.onResponse(response);
        }
    }
}
