/*
 * Builds a Twitter posts feature from its JSON settings. The constructor reads each setting once
 * into fields, and the getters hand those values to TwitterPostListFragment, which is used both
 * when the feature is selected and when it is placed in a container. Selecting it with the
 * external detail display type only logs an error and shows nothing.
 */
package com.quavaren.wallaby.feature;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.google.gson.JsonObject;
import com.quavaren.wallaby.TwitterPostListFragment;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ParcelCreator")
public class TwitterPosts extends Feature {

    private static final String SETTINGS_LINK_COLOR = "links_color";
    private static final String SETTINGS_HANDLES = "handles";
    private static final String SETTINGS_CONTENT_DISPLAY_TYPE = "content_display_type";
    private static final String SETTINGS_LIMIT = "limit";
    private static final String SETTINGS_BIRD_COLOR = "bird_color";
    private static final String SETTINGS_HAS_POSTING = "allow_posting";
    private static final String SETTINGS_SHOW_REPLIES = "include_replies";
    
    /**
     * Opaque fallback passed to getSettingColor for the bird color; Color.rgb packs it as
     * 0xFF55ACEE.
     */
    private static final int TWITTER_BLUE = Color.rgb(0x55, 0xac, 0xee);

    private ArrayList<String> _handles;
    private DetailDisplayType _contentDisplayType;
    private int _limit;
    private int _birdColor;
    private int _linkColor;
    private boolean _hasPosting;
    private boolean _showReplies;
    
    public TwitterPosts(int id, String name, DisplayType displayType,
            String image, List<String> deepLinks, String userLevel,
            int order, DetailDisplayType detailDisplayType, int parent,
            JsonObject settings) {
        super(id, name, FeatureType.TWITTER_POSTS, displayType, image, deepLinks, userLevel,
                order, detailDisplayType, parent, settings);
        
        // Handles come as one comma-separated string and each piece is trimmed, so "a, b" gives
        // ["a", "b"]; String.split drops trailing empty pieces, so "a,b," gives the same two.
        final String handles = getSettingString(SETTINGS_HANDLES);
        final String[] handlesArray = handles.split(",");
        _handles = new ArrayList<>(handlesArray.length);
        for (final String handle : handlesArray) {
            _handles.add(handle.trim());
        }
        _contentDisplayType = DetailDisplayType.getForValue(getSettingInt(SETTINGS_CONTENT_DISPLAY_TYPE));
        _limit = getSettingInt(SETTINGS_LIMIT);
        _birdColor = getSettingColor(SETTINGS_BIRD_COLOR, TWITTER_BLUE);
        // The link color falls back to the feature's foreground color, with black as the default
        // given to getColorOrDefault.
        int defaultLinks = FeatureColors.getColorOrDefault(getColors().getForeground(), Color.BLACK);
        _linkColor = getSettingColor(SETTINGS_LINK_COLOR, defaultLinks);
        _hasPosting = getSettingBoolean(SETTINGS_HAS_POSTING);
        _showReplies = getSettingBoolean(SETTINGS_SHOW_REPLIES);
    }

    @Override
    public void onSelected(Context context, FeatureSupportInterface support) {
        if (_detailDisplayType != DetailDisplayType.EXTERNAL) {
            // Shown on its own, so isInScroller is passed as false.
            support.showFeatureFragment(this, TwitterPostListFragment.newInstance(this, false));
        } else {
            Log.e(TwitterPosts.class.getSimpleName(),
                    "Twitter Posts Feature cannot be used with external detail display type.");
        }
    }

    @Override
    public Fragment fragmentForContainer(Context context,
            FeatureSupportInterface support, boolean isInScroller) {
        // Passes isInScroller through so the same list fragment works inside a scroller or on its
        // own.
        return TwitterPostListFragment.newInstance(this, isInScroller);
    }

    /**
     * Returns the stored list itself, so changes made by a caller affect this feature.
     */
    public ArrayList<String> getHandles() {
        return _handles;
    }

    public DetailDisplayType getContentDisplayType() {
        return _contentDisplayType;
    }

    public int getLimit() {
        return _limit;
    }

    public int getBirdColor() {
        return _birdColor;
    }
    
    public int getLinkColor() {
        return _linkColor;
    }

    public boolean hasPosting() {
        return _hasPosting;
    }
    
    public boolean showReplies() {
        return _showReplies;
    }
}
