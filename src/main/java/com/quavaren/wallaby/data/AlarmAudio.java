package com.quavaren.wallaby.data;

import com.google.gson.JsonObject;
import com.quavaren.wallaby.feature.Feature;

import java.io.Serializable;

/**
 * Something the alarm can wake the listener with: a stream of the app's players or one of the
 * alarm feature's additional audio entries ({"id", "name", "url", "is_stream"}).
 */
public class AlarmAudio implements Serializable {
    private static final String JSON_ID = "id";
    private static final String JSON_NAME = "name";
    private static final String JSON_URL = "url";
    private static final String JSON_IS_STREAM = "is_stream";

    private final int _id;
    private final String _name;
    private final String _url;
    private final boolean _isStream;

    public AlarmAudio(JsonObject json) {
        this(Feature.getSettingInt(JSON_ID, json), Feature.getSettingString(JSON_NAME, json),
                Feature.getSettingString(JSON_URL, json), Feature.getSettingBoolean(JSON_IS_STREAM, json));
    }

    public AlarmAudio(int id, String name, String url, boolean isStream) {
        _id = id;
        _name = name;
        _url = url;
        _isStream = isStream;
    }

    public String getName() {
        return _name;
    }

    public String getUrl() {
        return _url;
    }
}
