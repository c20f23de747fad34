/*
 * Reads a record audio feature's settings once in the constructor and shows RecordAudioFragment
 * for it, whether it is selected directly or placed in a container. Selection with an external
 * display type only logs an error. Text and numeric settings and the section colors are stored in
 * fields, with black header and text on white when a color is missing. Button colors work
 * differently: text colors are read once as a ColorStateList under the button_text_ prefix, while
 * the background color and drawable are looked up from the button_ settings on every call.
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
import com.quavaren.wallaby.RecordAudioFragment;

import java.util.List;

@SuppressLint("ParcelCreator")
public class RecordAudio extends Feature {

    protected static final String SETTINGS_SAVE_COUNT = "save_recordings";
    protected static final String SETTINGS_DURATION = "duration";
    protected static final String SETTINGS_EXAMPLE = "example";
    protected static final String SETTINGS_ADDRESS = "email";
    protected static final String SETTINGS_SUBJECT = "subject";
    protected static final String SETTINGS_MESSAGE = "message";
    protected static final String SETTINGS_DIRECTIONS = "directions_text";
    protected static final String SETTINGS_DISCLAIMER = "disclaimer_text";
    protected static final String SETTINGS_COLOR_HEADER = "section_header";
    protected static final String SETTINGS_COLOR_FOREGROUND = "section_text";
    protected static final String SETTINGS_COLOR_BACKGROUND = "section_color";
    /**
     * A prefix, not a full key. getDefaultButtonBackgroundColor appends "normal", and
     * getButtonBackgroundDrawable passes the prefix whole.
     */
    protected static final String SETTINGS_COLOR_BUTTONS = "button_";
    /**
     * Also a prefix, read once into _buttonTextColor. It begins with button_ as well.
     */
    protected static final String SETTINGS_COLOR_BUTTON_TEXT = "button_text_";

    /**
     * The fields are protected, so subclasses can read the parsed settings directly.
     */
    protected final int _saveCount;
    protected final int _duration;
    protected final String _exampleUrl;
    protected final String _emailAddress;
    protected final String _emailSubject;
    protected final String _emailMessage;
    protected final String _directions;
    protected final String _disclaimer;
    protected final int _headerColor;
    protected final int _foregroundColor;
    protected final int _backgroundColor;
    protected final ColorStateList _buttonTextColor;

    public RecordAudio(int id, String name, DisplayType displayType, String image, List<String> deepLinks, String userLevel, int order, DetailDisplayType detailDisplayType, int parent, JsonObject settings) {
        super(id, name, FeatureType.RECORD_AUDIO, displayType, image, deepLinks, userLevel, order, detailDisplayType, parent, settings);

        // save_recordings and duration come from getSettingInt without an explicit default.
        _saveCount = getSettingInt(SETTINGS_SAVE_COUNT);
        _duration = getSettingInt(SETTINGS_DURATION);
        _exampleUrl = getSettingString(SETTINGS_EXAMPLE);
        _emailAddress = getSettingString(SETTINGS_ADDRESS);
        _emailSubject = getSettingString(SETTINGS_SUBJECT);
        _emailMessage = getSettingString(SETTINGS_MESSAGE);
        _directions = getSettingString(SETTINGS_DIRECTIONS);
        _disclaimer = getSettingString(SETTINGS_DISCLAIMER);
        _headerColor = getSettingColor(SETTINGS_COLOR_HEADER, Color.BLACK);
        _foregroundColor = getSettingColor(SETTINGS_COLOR_FOREGROUND, Color.BLACK);
        _backgroundColor = getSettingColor(SETTINGS_COLOR_BACKGROUND, Color.WHITE);
        // The only button setting stored at construction. The background settings are read again
        // on each call.
        _buttonTextColor = getSettingColorStateList(SETTINGS_COLOR_BUTTON_TEXT);
    }

    @Override
    public void onSelected(Context context, FeatureSupportInterface featureSupportInterface) {
        if (_detailDisplayType != DetailDisplayType.EXTERNAL) {
            featureSupportInterface.showFeatureFragment(this, RecordAudioFragment.newInstance(this));
        } else {
            Log.e(RecordAudio.class.getSimpleName(), "Record Audio Feature cannot be used with external detail display type.");
        }
    }

    @Override
    public Fragment fragmentForContainer(Context context,
                                         FeatureSupportInterface featureSupportInterface,
                                         boolean inScroller) {
        // inScroller is ignored, and the same fragment is created either way.
        return RecordAudioFragment.newInstance(this);
    }

    public int getSaveCount() {
        return _saveCount;
    }

    public int getDuration() {
        return _duration;
    }

    public String getExampleUrl() {
        return _exampleUrl;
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

    public int getDefaultButtonBackgroundColor() {
        // Reads the key button_normal and falls back to black when it is missing.
        return getSettingColor(SETTINGS_COLOR_BUTTONS + "normal", Color.BLACK);
    }

    public StateListDrawable getButtonBackgroundDrawable(){
        // Not stored in a field, so every call goes through getSettingStateListDrawable again.
        return getSettingStateListDrawable(SETTINGS_COLOR_BUTTONS);
    }

    public ColorStateList getButtonTextColor() {
        return _buttonTextColor;
    }
}
