/*
 * Adds a player pane to the list built by RssFeedFragment. onCreateView lets the base class build
 * its LinearLayout and inserts a black frame holding both a YTPlayerView and a VideoView, hidden
 * until something plays. onItemSelected runs for a tap and for auto play from showItems; it shows
 * just one of the two players and starts the item's media link in it.
 */
package com.quavaren.wallaby;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.quavaren.view.YTPlayerView;
import com.quavaren.wallaby.data.FeedItem;
import com.quavaren.wallaby.feature.RssFeed;
import com.quavaren.wallaby.feature.VideoRssFeed;

import java.util.Collections;
import java.util.List;

/**
 * The list of a video feed with a player above it (below it when the media display type is
 * bottom). A tap plays the item: YouTube videos in a YTPlayerView, other videos in a VideoView.
 * With video auto play on, the first item plays as soon as the list is in.
 */
public class VideoRssFeedFragment extends RssFeedFragment {

    /**
     * Height of the player pane in dp.
     */
    private static final int PLAYER_DP = 200;

    private FrameLayout _player;
    private YTPlayerView _youTubePlayer;
    private VideoView _videoPlayer;

    public static VideoRssFeedFragment newInstance(VideoRssFeed feature, boolean inScroller) {
        return withArguments(new VideoRssFeedFragment(), feature, inScroller);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _player = new FrameLayout(getActivity());
        _player.setBackgroundColor(Color.BLACK);
        // Kept gone so the list has all the room until the first item is selected.
        _player.setVisibility(View.GONE);
        _youTubePlayer = new YTPlayerView(getActivity());
        _player.addView(_youTubePlayer);
        _videoPlayer = new VideoView(getActivity());
        // Both players share the frame, and onItemSelected shows only one of them at a time.
        _player.addView(_videoPlayer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The cast requires the base class to return a LinearLayout.
        LinearLayout layout = (LinearLayout) super.onCreateView(inflater, container, savedInstanceState);
        // Index getChildCount() appends the player after the list for the bottom display type; any
        // other type puts it first.
        layout.addView(_player, _feature.getMediaDisplayType() == RssFeed.MEDIA_DISPLAY_BOTTOM ? layout.getChildCount() : 0,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(getActivity(), PLAYER_DP)));
        return layout;
    }

    @Override
    protected void showItems(List<FeedItem> items) {
        super.showItems(items);
        // Runs after the base class has filled _items, and only when the list is not empty so that
        // index 0 exists; the auto play preference is read on every load.
        if (!_items.isEmpty() && VideoRssFeed.isVideoAutoPlayEnabled(PreferenceManager.getDefaultSharedPreferences(getActivity()))) {
            onItemSelected(0);
        }
    }

    @Override
    protected void onItemSelected(int position) {
        String link = _items.get(position).getMediaLink();
        // Treated as YouTube when the file type is anything but NORMAL, or when the media type is
        // YouTube; otherwise the VideoView plays the link.
        boolean isYouTube = ((VideoRssFeed) _feature).getFileType() != VideoRssFeed.FileType.NORMAL
                || _feature.getMediaType() == RssFeed.MEDIA_TYPE_YOUTUBE;
        _player.setVisibility(View.VISIBLE);
        _youTubePlayer.setVisibility(isYouTube ? View.VISIBLE : View.GONE);
        _videoPlayer.setVisibility(isYouTube ? View.GONE : View.VISIBLE);
        // Every selection stops the VideoView first, including when the next item goes to the
        // YouTube player.
        _videoPlayer.stopPlayback();
        if (isYouTube) {
            // autoplay=1 is passed so the video starts without a second tap.
            _youTubePlayer.loadVideoWithUrl(link, Collections.singletonMap("autoplay", "1"));
        } else {
            _videoPlayer.setVideoURI(Uri.parse(link));
            _videoPlayer.start();
        }
    }
}
