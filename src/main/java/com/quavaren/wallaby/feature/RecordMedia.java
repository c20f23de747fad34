/*
 * Turns a record-media feature's JSON settings into typed fields once, at construction, and
 * exposes them through getters for the screen that records and sends media. The constructor passes
 * the settings to Feature and then reads each key back through the inherited getSetting helpers,
 * so those fields are fixed after creation. The button background color and drawable are instead
 * read from the settings again on every call. Both selection and container embedding build a
 * RecordMediaFragment from this object, which can then read its configuration through the getters.
 */
package com.quavaren.wallaby.feature;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.google.gson.JsonObject;
import com.quavaren.wallaby.RecordMediaFragment;

import java.util.List;

@SuppressLint("ParcelCreator")
public class RecordMedia extends Feature {
    protected static final String SETTINGS_MEDIA_TYPE = "media_type";
    protected static final String SETTINGS_DURATION = "duration_video";
    protected static final String SETTINGS_PHOTO_SAVE_COUNT = "save_photos";
    protected static final String SETTINGS_VIDEO_SAVE_COUNT = "save_videos";
    protected static final String SETTINGS_PHOTO_EXAMPLE = "example_photo";
    protected static final String SETTINGS_VIDEO_EXAMPLE = "example_video";
    protected static final String SETTINGS_ADDRESS = "email";
    protected static final String SETTINGS_SUBJECT = "subject";
    protected static final String SETTINGS_MESSAGE = "message";
    protected static final String SETTINGS_DIRECTIONS = "directions_text";
    protected static final String SETTINGS_DISCLAIMER = "disclaimer_text";

    protected static final String SETTINGS_COLOR_HEADER = "section_header";
    protected static final String SETTINGS_COLOR_FOREGROUND = "section_text";
    protected static final String SETTINGS_COLOR_BACKGROUND = "section_color";
    /**
     * These two are key prefixes rather than full keys; getDefaultButtonBackgroundColor appends
     * "normal" to the first to form button_normal.
     */
    protected static final String SETTINGS_COLOR_BUTTONS = "button_";
    protected static final String SETTINGS_COLOR_BUTTON_TEXT = "button_text_";

    /**
     * Not separate settings: both flags come from bits of the single media_type value.
     */
    protected boolean _savePhotos;
    protected boolean _saveVideos;
    protected int _duration;
    protected int _photoCount;
    protected int _videoCount;
    protected String _photoExample;
    protected String _videoExample;
    protected String _emailAddress;
    protected String _emailSubject;
    protected String _emailMessage;
    protected String _directions;
    protected String _disclaimer;
    protected int _headerColor;
    protected int _foregroundColor;
    protected int _backgroundColor;
    protected ColorStateList _buttonTextColor;

    public RecordMedia(int id, String name, Feature.DisplayType displayType, String image, List<String> deepLinks,
                       String userLevel, int order, Feature.DetailDisplayType detailDisplayType, int parent,
                       final JsonObject settings ) {
        super(id, name, Feature.FeatureType.RECORD_MEDIA, displayType, image, deepLinks, userLevel, order,
                detailDisplayType, parent, settings);

        // media_type is a bit mask where the 1 bit enables photos and the 2 bit enables videos.
        // For example, 1 gives photos only, 2 gives videos only, 3 gives both and 0 gives neither.
        int mediaType = getSettingInt(SETTINGS_MEDIA_TYPE);
        _savePhotos = (mediaType & 1) == 1;
        _saveVideos = (mediaType & 2) == 2;
        _duration = getSettingInt(SETTINGS_DURATION);
        _photoCount = getSettingInt(SETTINGS_PHOTO_SAVE_COUNT);
        _videoCount = getSettingInt(SETTINGS_VIDEO_SAVE_COUNT);
        _photoExample = getSettingString(SETTINGS_PHOTO_EXAMPLE);
        _videoExample = getSettingString(SETTINGS_VIDEO_EXAMPLE);
        _emailAddress = getSettingString(SETTINGS_ADDRESS);
        _emailSubject = getSettingString(SETTINGS_SUBJECT);
        _emailMessage = getSettingString(SETTINGS_MESSAGE);
        _directions = getSettingString(SETTINGS_DIRECTIONS);
        _disclaimer = getSettingString(SETTINGS_DISCLAIMER);

        // Black is passed as the fallback for header and text, and white for the background.
        _headerColor = getSettingColor(SETTINGS_COLOR_HEADER, Color.BLACK);
        _foregroundColor = getSettingColor(SETTINGS_COLOR_FOREGROUND, Color.BLACK);
        _backgroundColor = getSettingColor(SETTINGS_COLOR_BACKGROUND, Color.WHITE);
        _buttonTextColor = getSettingColorStateList(SETTINGS_COLOR_BUTTON_TEXT);
    }

    @Override
    public void onSelected(Context context, FeatureSupportInterface featureSupport) {
        // An external detail display type is rejected: nothing is shown and only an error is
        // logged.
        if (_detailDisplayType != Feature.DetailDisplayType.EXTERNAL) {
            featureSupport.showFeatureFragment(this, RecordMediaFragment.newInstance(this));
        } else {
            Log.e(RecordMedia.class.getSimpleName(), "Record Media Feature cannot be used with external detail display type.");
        }
    }

    @Override
    public Fragment fragmentForContainer(Context context, FeatureSupportInterface featureSupport, boolean inScroller) {
        // Unlike onSelected, this does not check the detail display type, and context and
        // inScroller are not used.
        return RecordMediaFragment.newInstance(this);
    }

    public boolean savePhotos() {
        return _savePhotos;
    }

    public boolean saveVideos() {
        return _saveVideos;
    }

    public int getDuration() {
        return _duration;
    }

    public int getPhotoCount() {
        return _photoCount;
    }

    public int getVideoCount() {
        return _videoCount;
    }

    public String getPhotoExample() {
        return _photoExample;
    }

    public String getVideoExample() {
        return _videoExample;
    }

    public String getEmailAddress() {
        return _emailAddress;
    }

    public String getEmailSubject() {
        return _emailSubject;
    }

    public String getEmailMessage() {
        return _emailMessage;
    }

    public String getDirections() {
        return _directions;
    }

    public String getDisclaimer() {
        return _disclaimer;
    }

    public int getHeaderColor() {
        return _headerColor;
    }

    public int getForegroundColor() {
        return _foregroundColor;
    }

    public int getBackgroundColor() {
        return _backgroundColor;
    }

    /**
     * Unlike the other colors, this is not cached: the key button_normal is looked up on each
     * call, with black as the fallback.
     */
    public int getDefaultButtonBackgroundColor() {
        return getSettingColor(SETTINGS_COLOR_BUTTONS + "normal", Color.BLACK);
    }

    /**
     * Only the button_ prefix is passed; the inherited helper is consulted on every call rather
     * than the result being stored in a field.
     */
    public StateListDrawable getButtonBackgroundDrawable() {
        return getSettingStateListDrawable(SETTINGS_COLOR_BUTTONS);
    }

    public ColorStateList getButtonTextColor() {
        return _buttonTextColor;
    }

    /**
     * Swaps the configured colors: selected or pressed views take the background color and every
     * other state takes the foreground color. ColorStateList uses the first state spec that
     * matches, so the empty catch-all spec must stay last. Otherwise it would match every state
     * and the other two entries would never apply.
     */
    public ColorStateList getInverseColorStateList() {
        final int[][] states = new int[][] {
                new int[] {android.R.attr.state_selected},
                new int[] {android.R.attr.state_pressed},
                new int[] {}
        };
        final int[] colors = new int[] {
                _backgroundColor, _backgroundColor, _foregroundColor
        };

        return new ColorStateList(states, colors);
    }
}
