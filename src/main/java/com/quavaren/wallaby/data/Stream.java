/*
 * Holds one stream's settings as final fields, built either from plain values or from a Gson
 * JsonObject. The JSON constructor reads each key through small static helpers that fall back to a
 * default only when the key is absent, so missing optional text becomes null or "" and missing
 * flags become false. The nested "preroll" and "triton_values" objects are parsed into Preroll and
 * TritonValues and kept only when their isValid check passes; otherwise the field stays null.
 * isTritonStream then only tests whether Triton values survived that check.
 */
package com.quavaren.wallaby.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Stream {
    private static final String JSON_ID = "id";
    private static final String JSON_NAME = "name";
    private static final String JSON_IMAGE_LINK = "image";
    private static final String JSON_IMAGE_SCALE = "image_scale";
    private static final String JSON_STREAM = "stream_hq";
    private static final String JSON_STREAM_LOW = "stream_lq";
    private static final String JSON_STREAM_AAC = "stream_aac_hq";
    private static final String JSON_STREAM_AAC_LOW = "stream_aac_lq";
    private static final String JSON_ALBUM_ART = "pull_art";
    private static final String JSON_PLAYING_DISPLAY = "play_display";
    private static final String JSON_STOPPED_DISPLAY = "stop_display";
    private static final String JSON_METADATA_DELIMITER = "meta_delimiter";
    private static final String JSON_METADATA_ORDER = "meta_order";
    private static final String JSON_SHARE_LINK = "share_link";
    private static final String JSON_PREROLL = "preroll";
    private static final String JSON_TUNE_GENIE = "tune_genie";
    private static final String JSON_EXCLUDE_FROM_AUTO = "exclude_from_auto";
    private static final String JSON_TRITON_VALUES = "triton_values";
    private static final String IMAGE_SCALE_FILL = "fill";
    private static final String JSON_TRITON_STATION_ID = "station_id_key";
    private static final String JSON_TRITON_APP_ID = "app_id_key";
    private static final String JSON_TRITON_BROADCASTER_ID = "broadcaster_id_key";
    private static final String JSON_TRITON_CALL_SIGN = "call_sign_key";

    /**
     * The "meta_order" number that sets _isArtistFirst; any other number clears it.
     */
    private static final int METADATA_ARTIST_FIRST = 1;

    private final int _id;
    private final boolean _excludeFromAuto;
    @NonNull
    private final String _name;
    @NonNull
    private final String _playingDisplayText;
    @NonNull
    private final String _stoppedDisplayText;
    @NonNull
    private final String _metadataDelimiter;
    @Nullable private final String _imageLink;
    private final boolean _isImageScaleFill;
    @Nullable private final String _url;
    @Nullable private final String _urlLowBandwidth;
    @Nullable private final String _aacUrl;
    @Nullable private final String _aacUrlLowBandwidth;
    private final boolean _hasAlbumArt;
    private final boolean _isArtistFirst;
    @Nullable private final String _alternateShareLink;
    @Nullable private final Preroll _preroll;
    @Nullable private final String _tuneGenieLink;
    @Nullable private final TritonValues _tritonValues;

    public Stream(int id, @NonNull String name, @Nullable String imageLink, boolean isImageScaleFill,
           @Nullable String url, @Nullable String urlLowBandwidth,
           @Nullable String aacUrl, @Nullable String aacUrlLowBandwidth,
           boolean hasAlbumArt, @NonNull String playingDisplayText,
           @NonNull String stoppedDisplayText, @NonNull String metadataDelimiter,
           boolean isArtistFirst, @Nullable String alternateShareLink,
           @Nullable Preroll preroll, @Nullable String tuneGenieLink,
           boolean excludeFromAuto) {
        _id = id;
        _name = name;
        _imageLink = imageLink;
        _isImageScaleFill = isImageScaleFill;
        _url = url;
        _urlLowBandwidth = urlLowBandwidth;
        _aacUrl = aacUrl;
        _aacUrlLowBandwidth = aacUrlLowBandwidth;
        _hasAlbumArt = hasAlbumArt;
        _playingDisplayText = playingDisplayText;
        _stoppedDisplayText = stoppedDisplayText;
        _metadataDelimiter = metadataDelimiter;
        _isArtistFirst = isArtistFirst;
        _alternateShareLink = alternateShareLink;
        _preroll = preroll;
        _tuneGenieLink = tuneGenieLink;
        _excludeFromAuto = excludeFromAuto;
        // This constructor takes no Triton values, so a stream built this way always reports
        // isTritonStream as false.
        _tritonValues = null;
    }

    /**
     * Defaults apply only to absent keys. A key that is present with a JSON null, or with a value
     * the getAs call cannot convert, goes to Gson's getAs methods, which can throw instead of
     * using the default.
     */
    public Stream(@NonNull JsonObject json) {
        _id = getJsonInt(json, JSON_ID, 0);
        _name = getJsonString(json, JSON_NAME, "");
        _imageLink = getJsonString(json, JSON_IMAGE_LINK, null);
        // Only the exact string "fill" sets the flag. A missing key gives null, and null.equals is
        // never called because the constant is the receiver.
        _isImageScaleFill = IMAGE_SCALE_FILL.equals(getJsonString(json, JSON_IMAGE_SCALE, null));
        _url = getJsonString(json, JSON_STREAM, null);
        _urlLowBandwidth = getJsonString(json, JSON_STREAM_LOW, null);
        _aacUrl = getJsonString(json, JSON_STREAM_AAC, null);
        _aacUrlLowBandwidth = getJsonString(json, JSON_STREAM_AAC_LOW, null);
        _hasAlbumArt = getJsonBoolean(json, JSON_ALBUM_ART, false);
        _playingDisplayText = getJsonString(json, JSON_PLAYING_DISPLAY, "");
        _stoppedDisplayText = getJsonString(json, JSON_STOPPED_DISPLAY, "");
        _metadataDelimiter = getJsonString(json, JSON_METADATA_DELIMITER, "");
        // A missing key defaults to METADATA_ARTIST_FIRST, so artist-first is the default. For
        // example, a value of 1 gives true and a value of 2 gives false.
        _isArtistFirst = METADATA_ARTIST_FIRST == getJsonInt(json, JSON_METADATA_ORDER, METADATA_ARTIST_FIRST);
        _alternateShareLink = getJsonString(json, JSON_SHARE_LINK, null);
        _tuneGenieLink = getJsonString(json, JSON_TUNE_GENIE, null);
        _excludeFromAuto = getJsonBoolean(json, JSON_EXCLUDE_FROM_AUTO, false);

        // A preroll object that fails isValid is dropped to null, so getPreroll returns either
        // null or one that passed the check.
        JsonObject prerollJson = getJsonObject(json, JSON_PREROLL);
        Preroll preroll = null;
        if (prerollJson != null) {
            preroll = new Preroll(prerollJson);
            if (!preroll.isValid()) {
                preroll = null;
            }
        }
        _preroll = preroll;

        // All four Triton keys must be non-null for the values to be kept. If even one is missing,
        // the stream is not treated as a Triton stream.
        JsonObject tritonJson = getJsonObject(json, JSON_TRITON_VALUES);
        TritonValues tritonValues = null;
        if (tritonJson != null) {
            tritonValues = new TritonValues(tritonJson);
            if (!tritonValues.isValid()) {
                tritonValues = null;
            }
        }
        _tritonValues = tritonValues;
    }

    public int getId() {
        return _id;
    }

    @NonNull
    public String getName() {
        return _name;
    }

    @Nullable
    public String getImageLink() {
        return _imageLink;
    }

    public boolean isImageScaleFill() {
        return _isImageScaleFill;
    }

    @Nullable
    public String getUrl() {
        return _url;
    }

    @Nullable
    public String getUrlLowBandwidth() {
        return _urlLowBandwidth;
    }

    @Nullable
    public String getAacUrl() {
        return _aacUrl;
    }

    @Nullable
    public String getAacUrlLowBandwidth() {
        return _aacUrlLowBandwidth;
    }

    public boolean hasAlbumArt() {
        return _hasAlbumArt;
    }

    @NonNull
    public String getPlayingDisplayText() {
        return _playingDisplayText;
    }

    @NonNull
    public String getStoppedDisplayText() {
        return _stoppedDisplayText;
    }

    @NonNull
    public String getMetadataDelimiter() {
        return _metadataDelimiter;
    }

    public boolean isArtistFirst() {
        return _isArtistFirst;
    }

    @Nullable
    public String getAlternateShareLink() {
        return _alternateShareLink;
    }

    @Nullable
    public Preroll getPreroll() {
        return _preroll;
    }

    @Nullable
    public String getTuneGenieLink() {
        return _tuneGenieLink;
    }

    public boolean excludeFromAuto() {
        return _excludeFromAuto;
    }

    /**
     * True only for streams from the JSON constructor whose "triton_values" object had all four
     * keys.
     */
    public boolean isTritonStream() {
        return _tritonValues != null;
    }

    @Nullable
    public TritonValues getTritonValues() {
        return _tritonValues;
    }

    /**
     * Returns the default only when the key is missing. For a number or boolean primitive,
     * getAsString returns its text, so "id": 5 read here would give "5".
     */
    private static String getJsonString(@NonNull JsonObject json, @NonNull String key,
                                        @Nullable String defaultValue) {
        JsonElement jsonElement = json.get(key);
        return jsonElement != null ? jsonElement.getAsString() : defaultValue;
    }

    private static int getJsonInt(@NonNull JsonObject json, @NonNull String key,
                                  int defaultValue) {
        JsonElement jsonElement = json.get(key);
        return jsonElement != null ? jsonElement.getAsInt() : defaultValue;
    }

    private static boolean getJsonBoolean(@NonNull JsonObject json, @NonNull String key,
                                          boolean defaultValue) {
        JsonElement jsonElement = json.get(key);
        return jsonElement != null ? jsonElement.getAsBoolean() : defaultValue;
    }

    @Nullable
    private static JsonObject getJsonObject(@NonNull JsonObject json, @NonNull String key) {
        JsonElement jsonElement = json.get(key);
        // A value that is present but not an object makes getAsJsonObject throw
        // IllegalStateException rather than return null.
        return jsonElement == null ? null : jsonElement.getAsJsonObject();
    }

    /**
     * The four Triton identifiers, read from the nested "triton_values" object. The constructor is
     * private, so only Stream creates these, and any instance Stream keeps has passed isValid with
     * all four non-null.
     */
    public static class TritonValues {
        public final String stationId;
        public final String appId;
        public final String broadcasterId;
        public final String callSign;

        private TritonValues(@NonNull JsonObject json) {
            stationId = getJsonString(json, JSON_TRITON_STATION_ID, null);
            appId = getJsonString(json, JSON_TRITON_APP_ID, null);
            broadcasterId = getJsonString(json, JSON_TRITON_BROADCASTER_ID, null);
            callSign = getJsonString(json, JSON_TRITON_CALL_SIGN, null);
        }
        
        /**
         * Requires every field, because a partial set is discarded by Stream's JSON constructor.
         */
        public boolean isValid() {
            return stationId != null && appId != null &&
                    broadcasterId != null && callSign != null;
        }
    }
}
