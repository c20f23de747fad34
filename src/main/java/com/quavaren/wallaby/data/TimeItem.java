/*
 * Represents one timed entry with a title, texts, links, a start time and an optional stop time,
 * read from and written to org.json objects with short keys. toJson writes the same keys the JSON
 * constructor reads and skips null fields, so a round trip keeps absent fields absent. compareTo
 * orders items by start time for sorting, and the Shareable methods expose the title as the
 * message along with the link. The stop time is the only mutable field and can be filled in later
 * through setStopTime.
 */
package com.quavaren.wallaby.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeItem implements Comparable<TimeItem>, Shareable {
    private static final String JSON_ID = "id";
    private static final String JSON_TITLE = "t";
    private static final String JSON_SUBTITLE = "s";
    private static final String JSON_CONTENT = "c";
    private static final String JSON_IMAGE_LINK = "i";
    private static final String JSON_LINK = "l";
    private static final String JSON_DATE_START = "dt";
    private static final String JSON_DATE_STOP = "dp";

    private final String _id;
    private final Date _startTime;
    @Nullable
    private final String _title;
    @Nullable
    private final String _subtitle;
    @Nullable
    private final String _content;
    @Nullable
    private final String _imageLink;
    @Nullable
    private final String _link;

    @Nullable
    private Date _stopTime;

    public TimeItem(@NonNull String id, @Nullable String title, @Nullable String subtitle,
                    @Nullable String content, @Nullable String imageLink, @Nullable String link,
                    @NonNull Date startTime, @Nullable Date stopTime) {
        _id = id;
        _title = title;
        _subtitle = subtitle;
        _content = content;
        _imageLink = imageLink;
        _link = link;
        _startTime = startTime;
        _stopTime = stopTime;
    }

    /**
     * "id" is required, and getString throws JSONException when it is missing. Every other key is
     * optional, and the two dates are read as epoch milliseconds.
     */
    public TimeItem(@NonNull JSONObject json) throws JSONException {
        _id = json.getString(JSON_ID);
        _title = json.optString(JSON_TITLE, null);
        _subtitle = json.optString(JSON_SUBTITLE, null);
        _content = json.optString(JSON_CONTENT, null);
        _imageLink = json.optString(JSON_IMAGE_LINK, null);
        _link = json.optString(JSON_LINK, null);
        // A missing "dt" gives a null start time here, even though the value constructor takes a
        // non-null one.
        _startTime = json.has(JSON_DATE_START) ? new Date(json.getLong(JSON_DATE_START)) : null;
        _stopTime = json.has(JSON_DATE_STOP) ? new Date(json.getLong(JSON_DATE_STOP)) : null;
    }

    /**
     * putOpt skips null values, so absent optional fields produce no key. Any JSONException makes
     * the whole result null instead of returning a partial object.
     */
    @Nullable
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(JSON_ID, _id);
            json.putOpt(JSON_TITLE, _title);
            json.putOpt(JSON_SUBTITLE, _subtitle);
            json.putOpt(JSON_CONTENT, _content);
            json.putOpt(JSON_IMAGE_LINK, _imageLink);
            json.putOpt(JSON_LINK, _link);
            if (_startTime != null) {
                json.put(JSON_DATE_START, _startTime.getTime());
            }
            if (_stopTime != null) {
                json.put(JSON_DATE_STOP, _stopTime.getTime());
            }
        } catch (JSONException e) {
            json = null;
        }
        return json;
    }

    @Override
    public int compareTo(@NonNull TimeItem another) {
        // Orders by start time, ascending. For example, an item at 1000 ms compared with one at
        // 2000 ms gives a negative result.
        int result = _startTime.compareTo(another._startTime);
        // The title breaks ties only when the start time is not the epoch and both titles are
        // non-null. Two items both at time 0 compare equal whatever their titles.
        if (result == 0 && _startTime.getTime() != 0 && _title != null && another._title != null) {
            result = _title.compareTo(another._title);
        }
        return result;
    }

    @Override
    public boolean isBrowsable() {
        return true;
    }

    /**
     * The subject is always null. Both the short and the full message are the bare title, which
     * may also be null.
     */
    @Nullable
    @Override
    public String getSubject() {
        return null;
    }

    @Nullable
    @Override
    public String getShortMessage() {
        return _title;
    }

    @Nullable
    @Override
    public String getFullMessage() {
        return _title;
    }

    public String getId() {
        return _id;
    }

    @Nullable
    public String getTitle() {
        return _title;
    }

    @Nullable
    public String getSubtitle() {
        return _subtitle;
    }

    @Nullable
    public String getContent() {
        return _content;
    }

    @Nullable
    public String getImageLink() {
        return _imageLink;
    }

    @Nullable
    @Override
    public String getLink() {
        return _link;
    }

    public Date getStartTime() {
        return _startTime;
    }

    @Nullable
    public Date getStopTime() {
        return _stopTime;
    }

    /**
     * Changing the stop time does not affect compareTo, so sorted collections stay in order.
     */
    public void setStopTime(@Nullable Date stopTime) {
        _stopTime = stopTime;
    }
}
