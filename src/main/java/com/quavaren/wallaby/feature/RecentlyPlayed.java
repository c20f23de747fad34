/*
 * Holds the settings of a recently played feature, read once from its JSON settings in the
 * constructor, and opens RecentlyPlayedFragment either on selection or inside a container. Display
 * flags cover image, share, favorite, info and stream name, and purchase stays off because _hasBuy
 * is fixed to false. The stream id, item limit and alternate share link are only passed on through
 * getters.
 */
package com.quavaren.wallaby.feature;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.google.gson.JsonObject;
import com.quavaren.wallaby.RecentlyPlayedFragment;

import java.util.List;

/**
 * Suppresses the lint warning for a Parcelable class without its own CREATOR field.
 */
@SuppressLint("ParcelCreator")
public class RecentlyPlayed extends Feature {

    private static final String SETTINGS_HAS_IMAGE = "image";
    private static final String SETTINGS_HAS_SHARE = "share";
    private static final String SETTINGS_HAS_FAVORITE = "favorite";
    private static final String SETTINGS_HAS_INFO = "tune_genie";
    private static final String SETTINGS_INCLUDE_STREAM_NAME = "include_name";
    private static final String SETTINGS_STREAM_ID = "stream_id";
    private static final String SETTINGS_LIMIT = "limit";
    private static final String SETTINGS_SHARE_LINK = "share_link";

    private final boolean _hasImage;
    private final boolean _hasShare;
    private final boolean _hasFavorite;
    private final boolean _hasInfo;
    private final boolean _hasBuy;
    private final boolean _hasName;
    private final int _streamId;
    private final int _limit;
    private final String _alternateShareLink;

    public RecentlyPlayed(int id, String name, DisplayType displayType, String image, List<String> deepLinks, String userLevel, int order, DetailDisplayType detailDisplayType, int parent, JsonObject settings) {
        super(id, name, FeatureType.RECENTLY_PLAYED, displayType, image, deepLinks, userLevel, order, detailDisplayType, parent, settings);
        _hasImage = getSettingBoolean(SETTINGS_HAS_IMAGE);
        _hasShare = getSettingBoolean(SETTINGS_HAS_SHARE);
        _hasFavorite = getSettingBoolean(SETTINGS_HAS_FAVORITE);
        _hasInfo = getSettingBoolean(SETTINGS_HAS_INFO);
        _hasBuy = false;
        // Defaults to true when include_name is absent. The other flags use getSettingBoolean's
        // own default.
        _hasName = getSettingBoolean(SETTINGS_INCLUDE_STREAM_NAME, true);
        // Stream id and limit come from getSettingInt without an explicit default.
        _streamId = getSettingInt(SETTINGS_STREAM_ID);
        _limit = getSettingInt(SETTINGS_LIMIT);
        _alternateShareLink = getSettingString(SETTINGS_SHARE_LINK);
    }

    @Override
    public void onSelected(Context context, FeatureSupportInterface featureSupportInterface) {
        if (_detailDisplayType != DetailDisplayType.EXTERNAL) {
            // Opened as a full fragment, never inside a scroller. External display only logs.
            featureSupportInterface.showFeatureFragment(this, RecentlyPlayedFragment.newInstance(this, false));
        } else {
            Log.e(RecentlyPlayed.class.getSimpleName(), "Recently Played Feature cannot be used with external detail display type.");
        }
    }

    @Override
    public Fragment fragmentForContainer(Context context,
                                         FeatureSupportInterface featureSupportInterface,
                                         boolean inScroller) {
        // When the fragment is embedded in a container, the caller says whether it sits in a
        // scroller.
        return RecentlyPlayedFragment.newInstance(this, inScroller);
    }

    public boolean hasImage() {
        return _hasImage;
    }

    public boolean hasShare() {
        return _hasShare;
    }

    public boolean hasFavorite() {
        return _hasFavorite;
    }

    public boolean hasInfo() {
        return _hasInfo;
    }

    public boolean hasBuy() {
        return _hasBuy;
    }

    public boolean hasName() {
        return _hasName;
    }

    public int getStreamId() {
        return _streamId;
    }

    public int getLimit() {
        return _limit;
    }

    public String getAlternateShareLink() {
        return _alternateShareLink;
    }
}
