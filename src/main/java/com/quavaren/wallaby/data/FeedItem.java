/*
 * Holds one feed entry as immutable strings plus a Date that is always derived from the raw date
 * string and an optional per-item pattern rather than stored. Items come from arguments, a Parcel,
 * or a compact JSON object that toJson writes back. Each of these paths runs parseDateString, so
 * the date is rebuilt the same way. Epoch zero stands for an unparsed date: getDateString then
 * shows the raw text and compareTo skips its title tie-break. Items sort newest first and offer
 * links and messages for sharing.
 */
package com.quavaren.wallaby.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedItem implements Parcelable, Comparable<FeedItem>, Shareable {

    // JSON keys
    protected static final String JSON_ID = "id";
    /**
     * These short keys are shared by the JSON constructor and toJson, so renaming one stops JSON
     * saved earlier from reading back.
     */
    protected static final String JSON_TITLE = "t";
    protected static final String JSON_LINK = "l";
    protected static final String JSON_DATE_FORMAT = "df";
    protected static final String JSON_DATE = "d";
    protected static final String JSON_AUTHOR = "a";
    protected static final String JSON_SUBTITLE = "s";
    protected static final String JSON_CONTENT = "c";
    protected static final String JSON_IMAGE_LINK = "i";
    protected static final String JSON_MEDIA_LINK = "m";

    private static final String TAG = FeedItem.class.getSimpleName();

    /**
     * The patterns are tried in this order. DateFormat.parse accepts a match that stops before the
     * end of the input, so an earlier pattern that fits a prefix wins. These instances are static
     * and shared, which is why parseDate locks each one.
     */
    protected static final SimpleDateFormat[] DATE_INPUT_FORMATS = {
            new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US),
            new SimpleDateFormat("EEEE, dd-MMM-yy HH:mm:ss zzz", Locale.US),
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US),
            new SimpleDateFormat("MM/dd/yyyy", Locale.US)
            };
    public static final SimpleDateFormat DATE_OUTPUT_FORMAT = new SimpleDateFormat("EEE, dd MMM yyyy hh:mm a", Locale.US);

    protected final String _id;
    protected final String _title;
    protected final String _link;
    protected final String _dateFormat;
    protected final String _rawDateString;
    /**
     * Never null: parsing yields epoch zero instead of null when the raw string is empty or
     * matches no pattern.
     */
    protected final Date _date;
    protected final String _author;
    protected final String _subtitle;
    protected final String _content;
    protected final String _imageLink;
    protected final String _mediaLink;

    public FeedItem(String id, String title, String link, String dateFormat, String rawDateString,
                    String author, String subtitle, String content, String imageLink) {
        this(id, title, link, dateFormat, rawDateString, author, subtitle, content, imageLink, null);
    }

    public FeedItem(String id, String title, String link, String dateFormat, String rawDateString,
                    String author, String subtitle, String content, String imageLink, String mediaLink) {
        _id = id;
        _title = title;
        _link = link;
        _dateFormat = dateFormat;
        _rawDateString = rawDateString;
        _date = parseDateString(rawDateString, dateFormat);
        _author = author;
        _subtitle = subtitle;
        _content = content;
        _imageLink = imageLink;
        _mediaLink = mediaLink;
    }

    /**
     * Reads the fields in the order writeToParcel writes them. The Date is not parcelled; it is
     * re-parsed from the raw string and pattern.
     */
    protected FeedItem(Parcel in) {
        _id = in.readString();
        _title = in.readString();
        _link = in.readString();
        _dateFormat = in.readString();
        _rawDateString = in.readString();
        _date = parseDateString(_rawDateString, _dateFormat);
        _author = in.readString();
        _subtitle = in.readString();
        _content = in.readString();
        _imageLink = in.readString();
        _mediaLink = in.readString();
    }

    /**
     * Only id is required, because getString throws JSONException when it is missing. Other keys
     * fall back to null, which matches toJson omitting null fields.
     */
    public FeedItem(JSONObject json) throws JSONException {
        _id = json.getString(JSON_ID);
        _title = json.optString(JSON_TITLE, null);
        _link = json.optString(JSON_LINK, null);
        _dateFormat = json.optString(JSON_DATE_FORMAT, null);
        _rawDateString = json.optString(JSON_DATE, null);
        _date = parseDateString(_rawDateString, _dateFormat);
        _author = json.optString(JSON_AUTHOR, null);
        _subtitle = json.optString(JSON_SUBTITLE, null);
        _content = json.optString(JSON_CONTENT, null);
        _imageLink = json.optString(JSON_IMAGE_LINK, null);
        _mediaLink = json.optString(JSON_MEDIA_LINK, null);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(_id);
        out.writeString(_title);
        out.writeString(_link);
        out.writeString(_dateFormat);
        out.writeString(_rawDateString);
        out.writeString(_author);
        out.writeString(_subtitle);
        out.writeString(_content);
        out.writeString(_imageLink);
        out.writeString(_mediaLink);
    }

    /**
     * Newest first, because the date comparison has its operands swapped. Equal dates fall back to
     * ascending title only when the date was parsed (not epoch zero) and both titles are non-null.
     * For example, same-time items titled "B" and "A" put "A" first, while two unparsed items
     * always compare equal.
     */
    @Override
    public int compareTo(@NonNull FeedItem another) {
        int retval = another._date.compareTo(_date);
        if (retval == 0 && _date.getTime() != 0L && _title != null && another._title != null) {
            retval = _title.compareTo(another._title);
        }
        return retval;
    }

    public String getId() {
        return _id;
    }

    public String getTitle() {
        return _title;
    }

    /**
     * Falls back to the media link when link is null or empty; getMediaLink does the reverse.
     */
    @Override
    public String getLink() {
        return TextUtils.isEmpty(_link) ? _mediaLink : _link;
    }

    public Date getDate() {
        return _date;
    }

    /**
     * Epoch zero marks an unparsed date, so the raw text is shown instead. A date that truly is
     * epoch zero is shown raw too.
     */
    public String getDateString() {
        return (_date.getTime() == 0L) ? _rawDateString : DATE_OUTPUT_FORMAT.format(_date);
    }

    public String getDateString(SimpleDateFormat format) {
        return (_date.getTime() == 0L) ? _rawDateString : format.format(_date);
    }

    /**
     * Re-parses the raw string, trying the caller's patterns before the defaults; the item's own
     * pattern and the trailing-Z rewrite are not applied. dateInputFormats must be non-null when
     * the raw string is non-empty, and an invalid pattern in it throws IllegalArgumentException.
     * These instances are built per call, so in parseDate only the shared defaults are contended.
     */
    public String getDateString(SimpleDateFormat format, String[] dateInputFormats) {
        Date date = new Date(0);
        if (!TextUtils.isEmpty(_rawDateString)) {
            SimpleDateFormat[] formats = new SimpleDateFormat[
                    DATE_INPUT_FORMATS.length + dateInputFormats.length];
            int customCount = dateInputFormats.length;
            for (int i = 0; i < customCount; i++) {
                formats[i] = new SimpleDateFormat(dateInputFormats[i], Locale.US);
            }
            System.arraycopy(DATE_INPUT_FORMATS, 0, formats, customCount, DATE_INPUT_FORMATS.length);
            try {
                date = parseDate(_rawDateString, formats);
            } catch (ParseException e) {
                Log.d(TAG, "ParseException with input: " + _rawDateString, e);
            }
        }
        return (date.getTime() == 0L) ? _rawDateString : format.format(date);
    }

    public String getAuthor() {
        return _author;
    }

    public String getSubtitle() {
        return _subtitle;
    }

    public String getContent() {
        return _content;
    }

    public String getImageLink() {
        return _imageLink;
    }

    public String getMediaLink() {
        return TextUtils.isEmpty(_mediaLink) ? _link : _mediaLink;
    }

    /**
     * Checks the field itself, unlike getMediaLink, which falls back to the link.
     */
    public boolean hasMediaLink() {
        return !TextUtils.isEmpty(_mediaLink);
    }

    /**
     * putOpt skips null values, so absent fields stay absent. Returns null if any put throws
     * JSONException.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(JSON_ID, _id);
            json.putOpt(JSON_TITLE, _title);
            json.putOpt(JSON_LINK, _link);
            json.putOpt(JSON_DATE_FORMAT, _dateFormat);
            json.putOpt(JSON_DATE, _rawDateString);
            json.putOpt(JSON_AUTHOR, _author);
            json.putOpt(JSON_SUBTITLE, _subtitle);
            json.putOpt(JSON_CONTENT, _content);
            json.putOpt(JSON_IMAGE_LINK, _imageLink);
            json.putOpt(JSON_MEDIA_LINK, _mediaLink);
        } catch (JSONException e) {
            json = null;
        }
        return json;
    }

    /**
     * For sharing, there is no subject, and the title serves as both the short and the full
     * message.
     */
    @Override
    public String getSubject() {
        return null;
    }

    @Override
    public String getShortMessage() {
        return _title;
    }

    @Override
    public String getFullMessage() {
        return _title;
    }

    @Override
    public boolean isBrowsable() {
        return true;
    }

    public static final Parcelable.Creator<FeedItem> CREATOR
            = new Parcelable.Creator<FeedItem>() {
        public FeedItem createFromParcel(Parcel source) {
            return new FeedItem(source);
        }

        public FeedItem[] newArray(int size) {
            return new FeedItem[size];
        }
    };

    /**
     * A per-item pattern, when given and valid, is tried before the defaults.
     */
    protected static Date parseDateString(String s, String dateFormatText) {
        // Use custom format if it's specified and valid. Otherwise use defaults
        SimpleDateFormat[] formats = DATE_INPUT_FORMATS;
        if (dateFormatText != null) {
            try {
                SimpleDateFormat custom = new SimpleDateFormat(dateFormatText, Locale.US);
                formats = new SimpleDateFormat[formats.length + 1];
                formats[0] = custom;
                System.arraycopy(DATE_INPUT_FORMATS, 0, formats, 1, DATE_INPUT_FORMATS.length);
            } catch (IllegalArgumentException e) {
                Log.d(TAG, "Invalid date format: " + dateFormatText, e);
            }
        }
        Date date = new Date(0);
        if (!TextUtils.isEmpty(s)) {
            try {
                // A trailing "Z" is replaced by an explicit UTC offset before parsing
                String input = s.endsWith("Z") ? s.substring(0, s.length() - 1) + "+0000" : s;
                date = parseDate(input, formats);
            } catch (ParseException e) {
                Log.d(TAG, "DateParseException with input: " + s, e);
            } catch (IllegalArgumentException e) {
                Log.d(TAG, "IllegalArgumentException while parsing date: " + e.getMessage(), e);
            }
        }
        return date;
    }

    /**
     * Returns the first successful parse in array order. If all formats fail, the last
     * ParseException is rethrown, and an empty array returns epoch zero without throwing.
     */
    protected static Date parseDate(String s, SimpleDateFormat[] formats) throws ParseException {
        Date date = null;
        int count = formats.length;
        ParseException e = null;
        for (int i = 0; i < count; i++) {
            SimpleDateFormat format = formats[i];
            try {
                // The default formats are shared by every thread that parses a feed.
                synchronized (format) {
                    date = format.parse(s);
                }
                return date;
            } catch (ParseException parseException) {
                e = parseException;
            }
        }
        if (e != null) {
            throw e;
        } else {
            return new Date(0);
        }
    }
}
