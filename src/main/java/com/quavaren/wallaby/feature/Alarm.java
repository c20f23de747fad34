/*
 * Alarm feature that reads four display colors and an optional list of extra alarm audio from its
 * settings JSON. When it is selected or embedded, it builds an AlarmFragment. Both onSelected and
 * fragmentForContainer go through prepareFragment, so the stream list is rebuilt on each call from
 * whatever AUDIO_PLAYER features featureSupport reports at that moment.
 */
package com.quavaren.wallaby.feature;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quavaren.wallaby.AlarmFragment;
import com.quavaren.wallaby.data.AlarmAudio;
import com.quavaren.wallaby.data.Stream;

import java.util.ArrayList;
import java.util.List;

public class Alarm extends Feature {

    /**
     * Keys looked up in this feature's settings JSON by the constructor.
     */
    protected static final String SETTINGS_COLOR_HIGHLIGHT = "highlight_color";
    protected static final String SETTINGS_COLOR_HEADER = "section_header";
    protected static final String SETTINGS_COLOR_FOREGROUND = "section_text";
    protected static final String SETTINGS_COLOR_BACKGROUND = "section_color";
    protected static final String SETTINGS_ADDITIONAL_AUDIO = "additional_audio";

    protected int _highlightColor;
    protected int _headerColor;
    protected int _foregroundColor;
    protected int _backgroundColor;
    protected ArrayList<AlarmAudio> _additionalAudio;

    public Alarm(int id, String name, DisplayType displayType, String image, List<String> deepLinks, String userLevel, int order, DetailDisplayType detailDisplayType, int parent, JsonObject settings) {
        super(id, name, FeatureType.ALARM, displayType, image, deepLinks, userLevel, order, detailDisplayType, parent, settings);
        // Color.BLACK is passed as the default for the highlight, header and text colors, while
        // the background gets Color.WHITE.
        _highlightColor = getSettingColor(SETTINGS_COLOR_HIGHLIGHT, Color.BLACK);
        _headerColor = getSettingColor(SETTINGS_COLOR_HEADER, Color.BLACK);
        _foregroundColor = getSettingColor(SETTINGS_COLOR_FOREGROUND, Color.BLACK);
        _backgroundColor = getSettingColor(SETTINGS_COLOR_BACKGROUND, Color.WHITE);

        // A missing array leaves the list empty rather than null, so getAdditionalAudio never
        // returns null. Each array element must be a JSON object, because Gson's getAsJsonObject
        // throws IllegalStateException for any other element kind.
        JsonArray additionalAudio = getSettingArray(SETTINGS_ADDITIONAL_AUDIO);
        if (additionalAudio != null) {
            _additionalAudio = new ArrayList<>(additionalAudio.size());
            for (JsonElement element : additionalAudio) {
                _additionalAudio.add(new AlarmAudio(element.getAsJsonObject()));
            }
        }
        else {
            _additionalAudio = new ArrayList<>(0);
        }
    }

    @Override
    public void onSelected(Context context, FeatureSupportInterface featureSupport) {
        // The EXTERNAL display type is not supported here; that case only logs an error and shows
        // nothing.
        if (_detailDisplayType != DetailDisplayType.EXTERNAL) {
            featureSupport.showFeatureFragment(this, prepareFragment(featureSupport));
        }
        else {
            Log.e(Alarm.class.getSimpleName(), "Alarm Feature cannot be used with external detail display type.");
        }
    }

    @Override
    public Fragment fragmentForContainer(Context context, FeatureSupportInterface featureSupport, boolean inScroller) {
        return prepareFragment(featureSupport);
    }

    public int getHighlightColor() {
        return _highlightColor;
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

    public ArrayList<AlarmAudio> getAdditionalAudio() {
        return _additionalAudio;
    }

    /**
     * Collects one AlarmAudio per stream of every AUDIO_PLAYER feature, skipping any feature that
     * is not actually an AudioPlayer instance. The configured additional audio is not merged here;
     * the fragment receives this feature and can read it through getAdditionalAudio.
     */
    private AlarmFragment prepareFragment(FeatureSupportInterface featureSupport) {
        ArrayList<AlarmAudio> alarmStreams = new ArrayList<>();
        List<Feature> playerFeatures = featureSupport.getFeaturesOfType(FeatureType.AUDIO_PLAYER);
        for (Feature feature : playerFeatures) {
            if (feature instanceof  AudioPlayer) {
                List<Stream> streams = ((AudioPlayer)feature).getStreams();
                for (Stream stream : streams) {
                    // Prefer AAC stream for alarm.
                    String url = stream.getAacUrl();
                    // The plain URL is used when the AAC URL is null or empty. For example, a
                    // stream whose getAacUrl() returns "" gets its getUrl() value.
                    if (url == null || url.length() == 0) {
                        url = stream.getUrl();
                    }
                    alarmStreams.add(new AlarmAudio(stream.getId(), stream.getName(), url, true));
                }
            }
        }
        return AlarmFragment.newInstance(this, alarmStreams);
    }
}
