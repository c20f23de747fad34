/*
 * Describes one preroll read from a Gson object. The id, numeric type, Wi-Fi-only flag and limit
 * come from the top level, and the type decides which part of the optional settings object is
 * read. Type 1 fills the media and companion links, type 4 builds XappSettings, and type 5 builds
 * PrerollXmlFeed. Every other type reads only the single link that both getVastLink and getDfpLink
 * return. Fields a type does not use are null or false, and the is-type methods tell callers which
 * getters apply.
 */
package com.quavaren.wallaby.data;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quavaren.wallaby.feature.Feature;

public class Preroll {
    private static final String JSON_ID = "id";
    private static final String JSON_TYPE = "type";
    private static final String JSON_LIMIT = "limit";
    private static final String JSON_WIFI_ONLY = "wifionly";
    private static final String JSON_SETTINGS = "settings";
    private static final String SETTINGS_AUDIO_LINK = "audio_link";
    private static final String SETTINGS_VIDEO_LINK = "video_link";
    private static final String SETTINGS_WEB_LINK = "web_link";
    private static final String SETTINGS_WEB_LINK_TEXT = "web_link_text";
    private static final String SETTINGS_WEB_LINK_EXTERNAL = "web_link_external";
    private static final String SETTINGS_IMAGE_LINK = "image_link";
    private static final String SETTINGS_VAST_LINK = "link";


    /**
     * These are type codes as read from the JSON type field. A code outside this list still takes
     * the constructor's fallback branch and is parsed like a VAST preroll.
     */
    private static final int TYPE_QUAVAREN = 1;
    private static final int TYPE_VAST = 2;
    private static final int TYPE_ABACAST = 3;
    private static final int TYPE_XAPP = 4;
    private static final int TYPE_QUAVAREN_XML = 5;
    private static final int TYPE_DFP = 6;

    private final int _id;
    private final int _type;
    private final boolean _isWifiOnly;
    private final int _limit;
    private final String _audioLink;
    private final String _videoLink;
    private final String _webLink;
    private final String _webLinkText;
    private final boolean _isWebLinkExternal;
    private final String _imageLink;
    private final String _vastLink;
    private final XappSettings _xappSettings;
    private final PrerollXmlFeed _xmlFeed;

    /**
     * Each branch must assign every final field exactly once, so adding a field means adding it to
     * all five assignment blocks.
     */
    Preroll(JsonObject jsonObject) {
        _id = Feature.getSettingInt(JSON_ID, jsonObject);
        _type = Feature.getSettingInt(JSON_TYPE, jsonObject);
        _isWifiOnly = Feature.getSettingBoolean(JSON_WIFI_ONLY, jsonObject);
        _limit = Feature.getSettingInt(JSON_LIMIT, jsonObject);
        JsonElement settingsElement = jsonObject.get(JSON_SETTINGS);
        // Only a missing key gives null here. An explicit JSON null comes back as JsonNull and
        // reaches getAsJsonObject, which throws IllegalStateException, as it does for any
        // non-object value.
        if (settingsElement == null) {
            _audioLink = null;
            _videoLink = null;
            _webLink = null;
            _webLinkText = null;
            _isWebLinkExternal = false;
            _imageLink = null;
            _vastLink = null;
            _xappSettings = null;
            _xmlFeed = null;
        } else {
            JsonObject settingsObject = settingsElement.getAsJsonObject();
            if (_type == TYPE_QUAVAREN) {
                _audioLink = Feature.getSettingString(SETTINGS_AUDIO_LINK, settingsObject);
                _videoLink = Feature.getSettingString(SETTINGS_VIDEO_LINK, settingsObject);
                _webLink = Feature.getSettingString(SETTINGS_WEB_LINK, settingsObject);
                _webLinkText = Feature.getSettingString(SETTINGS_WEB_LINK_TEXT, settingsObject);
                _isWebLinkExternal = Feature.getSettingBoolean(SETTINGS_WEB_LINK_EXTERNAL, settingsObject);
                _imageLink = Feature.getSettingString(SETTINGS_IMAGE_LINK, settingsObject);
                _vastLink = null;
                _xappSettings = null;
                _xmlFeed = null;
            } else if (_type == TYPE_XAPP) {
                _xappSettings = new XappSettings(settingsObject);
                _audioLink = null;
                _videoLink = null;
                _webLink = null;
                _webLinkText = null;
                _isWebLinkExternal = false;
                _imageLink = null;
                _vastLink = null;
                _xmlFeed = null;
            } else if (_type == TYPE_QUAVAREN_XML) {
                _xmlFeed = new PrerollXmlFeed(settingsObject);
                _audioLink = null;
                _videoLink = null;
                _webLink = null;
                _webLinkText = null;
                _isWebLinkExternal = false;
                _imageLink = null;
                _vastLink = null;
                _xappSettings = null;
            } else {
                _vastLink = Feature.getSettingString(SETTINGS_VAST_LINK, settingsObject);
                _audioLink = null;
                _videoLink = null;
                _webLink = null;
                _webLinkText = null;
                _isWebLinkExternal = false;
                _imageLink = null;
                _xappSettings = null;
                _xmlFeed = null;
            }
        }
    }

    /**
     * Always builds a TYPE_QUAVAREN preroll; no settings object is involved.
     */
    Preroll(int id, boolean isWifiOnly, int limit, String audioLink, String videoLink, String webLink,
            String webLinkText, boolean isWebLinkExternal, String imageLink) {
        _id = id;
        _type = TYPE_QUAVAREN;
        _isWifiOnly = isWifiOnly;
        _limit = limit;
        _audioLink = audioLink;
        _videoLink = videoLink;
        _webLink = webLink;
        _webLinkText = webLinkText;
        _isWebLinkExternal = isWebLinkExternal;
        _imageLink = imageLink;
        _vastLink = null;
        _xappSettings = null;
        _xmlFeed = null;
    }

    public int getId() {
        return _id;
    }

    public int getLimit() {
        return _limit;
    }

    public boolean isWifiOnly() {
        return _isWifiOnly;
    }

    public boolean isQuavaren() {
        return _type == TYPE_QUAVAREN;
    }

    public boolean isVast() {
        return _type == TYPE_VAST;
    }

    public boolean isAbacast() {
        return _type == TYPE_ABACAST;
    }

    public boolean isQuavarenXml() {
        return _type == TYPE_QUAVAREN_XML;
    }

    public boolean isDfp() {
        return _type == TYPE_DFP;
    }

    public boolean isXapp() {
        return _type == TYPE_XAPP;
    }

    public String getVastLink() {
        return _vastLink;
    }

    /**
     * Returns the same field as getVastLink; for a DFP preroll it holds the settings "link" value.
     */
    public String getDfpLink() {
        return _vastLink;
    }

    public PrerollXmlFeed getXmlFeed() {
        return _xmlFeed;
    }

    public String getVideoLink() {
        return _videoLink;
    }

    public String getAudioLink() {
        return _audioLink;
    }

    public String getWebLink() {
        return _webLink;
    }

    public String getWebLinkText() {
        return _webLinkText;
    }

    public boolean isWebLinkExternal() {
        return _isWebLinkExternal;
    }

    /**
     * A non-empty image link makes the companion an image. Otherwise getCompanionLink returns the
     * web link, which may itself be null.
     */
    public boolean isCompanionImage() {
        return !TextUtils.isEmpty(_imageLink);
    }

    public String getCompanionLink() {
        return isCompanionImage() ? _imageLink : _webLink;
    }

    public XappSettings getXappSettings() { return _xappSettings; }

    /**
     * True only for a QUAVAREN preroll that has audio and no video.
     */
    public boolean isAudioOnly() {
        return _type == TYPE_QUAVAREN && !TextUtils.isEmpty(_audioLink) && TextUtils.isEmpty(_videoLink);
    }

    /**
     * Requires a non-zero id and a non-zero type. Any non-zero type, even one outside the known
     * codes, counts as valid.
     */
    boolean isValid() {
        return (_id != 0) && (_type != 0);
    }
}
