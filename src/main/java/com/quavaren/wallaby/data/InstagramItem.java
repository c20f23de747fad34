/*
 * Builds one post from a JSON object in which every field is required. A missing key or a wrong
 * value type throws JSONException, so a partly filled post is never built. The created time
 * arrives as a string of seconds and is turned into a Date, and posts sort newest first.
 */
package com.quavaren.wallaby.data;

import android.support.annotation.NonNull;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class InstagramItem implements Comparable<InstagramItem> {
    private static final String JSON_ID = "id";
    private static final String JSON_LINK = "link";
    private static final String JSON_IMAGES = "images";
    private static final String JSON_IMAGE_STANDARD = "standard_resolution";
    private static final String JSON_IMAGE_URL = "url";
    private static final String JSON_CAPTION = "caption";
    private static final String JSON_CAPTION_TEXT = "text";
    private static final String JSON_DATE = "created_time";
    private static final String JSON_TYPE = "type";
    private static final String TYPE_VIDEO = "video";
    private static final String JSON_USER = "user";
    private static final String JSON_USER_NAME = "username";
    private static final String JSON_USER_IMAGE = "profile_picture";

    private String _id;
    private Date _date;
    private String _link;
    private String _imageLink;
    private String _caption;
    private boolean _isVideo;
    private String _userName;
    private String _userImageLink;

    public InstagramItem(JSONObject jsonObject) throws JSONException {
        _id = jsonObject.getString(JSON_ID);
        try {
            // Converts seconds to milliseconds; for example, "1400000000" becomes 1400000000000
            // ms. A non-numeric value is rethrown as JSONException so callers handle a single
            // exception type.
            _date = new Date(Long.parseLong(jsonObject.getString(JSON_DATE))*1000L);
        } catch (NumberFormatException e) {
            throw new JSONException("Invalid creation time value: " + e.getMessage());
        }
        _link = jsonObject.getString(JSON_LINK);
        _imageLink = jsonObject.getJSONObject(JSON_IMAGES).getJSONObject(JSON_IMAGE_STANDARD)
                .getString(JSON_IMAGE_URL);
        // caption must be an object. A caption given as JSON null makes getJSONObject throw, which
        // rejects the whole post.
        _caption = jsonObject.getJSONObject(JSON_CAPTION).getString(JSON_CAPTION_TEXT);
        // Any type other than exactly "video" counts as not a video.
        _isVideo = TYPE_VIDEO.equals(jsonObject.getString(JSON_TYPE));
        JSONObject userObject = jsonObject.getJSONObject(JSON_USER);
        _userName = userObject.getString(JSON_USER_NAME);
        _userImageLink = userObject.getString(JSON_USER_IMAGE);
    }

    public String getId() {
        return _id;
    }

    public Date getDate() {
        return _date;
    }

    public String getLink() {
        return _link;
    }

    public String getImageLink() { return _imageLink; }

    public String getCaption() {
        return _caption;
    }

    public boolean isVideo() {
        return _isVideo;
    }

    public String getUserName() { return _userName; }

    public String getUserImageLink() { return _userImageLink; }

    /**
     * The operands are swapped so that later dates sort first.
     */
    @Override
    public int compareTo(@NonNull InstagramItem another) {
        return another._date.compareTo(_date);
    }
}
