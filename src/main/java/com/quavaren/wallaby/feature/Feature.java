/*
 * Turns config entries into Feature objects and gives them one shared way to read their settings.
 * newFeature reads the common fields with the static getters, which tolerate null input, maps the
 * "type" code through FeatureType and passes everything to the matching subclass. That subclass
 * ends in the protected constructor here, which keeps the settings object and derives the
 * FeatureColors from it. The instance getters, including the colour and state-list helpers, all
 * read that stored settings object. For Parcelable transport, writeToParcel rebuilds a config
 * entry from the fields and CREATOR feeds it back through newFeature.
 */
package com.quavaren.wallaby.feature;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jacobsmedia.util.EnumConverter;
import com.jacobsmedia.util.ReverseEnumMap;
import com.quavaren.wallaby.EmptyFeatureFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class of the app's features, each built from one entry of the config: the common fields
 * below plus its type's own settings object.
 */
public abstract class Feature implements Parcelable {
    /**
     * These are the keys of one config entry, and writeToParcel writes the same keys so that
     * newFeature can read its own output.
     */
    private static final String JSON_ID = "id";
    private static final String JSON_NAME = "name";
    private static final String JSON_TYPE = "type";
    private static final String JSON_DISPLAY_TYPE = "display_type";
    private static final String JSON_IMAGE = "image";
    private static final String JSON_DEEP_LINKS = "deep_links";
    private static final String JSON_USER_LEVEL = "user_level";
    private static final String JSON_ORDER = "order";
    private static final String JSON_DETAIL_DISPLAY_TYPE = "detail_display_type";
    private static final String JSON_PARENT = "parent";
    private static final String JSON_SETTINGS = "settings";

    /**
     * These keys inside the settings object give the five FeatureColors values; each is parsed by
     * getSettingColor and left UNSET when it is missing.
     */
    private static final String SETTINGS_COLOR_FOREGROUND = "section_text";
    private static final String SETTINGS_COLOR_BACKGROUND = "section_color";
    private static final String SETTINGS_COLOR_HIGHLIGHT = "highlight_color";
    private static final String SETTINGS_COLOR_BUTTON_NORMAL = "button_normal";
    private static final String SETTINGS_COLOR_BUTTON_DISABLED = "button_disabled";

    /**
     * Builds the feature of the type named in one config entry, or null for a type with no class.
     */
    public static Feature newFeature(JsonObject json) {
        // The static getters never throw on a missing key: an absent id, order or parent reads 0,
        // and an absent name, image or user level reads null.
        int id = getSettingInt(JSON_ID, json);
        String name = getSettingString(JSON_NAME, json);
        // When this lookup yields null, the check below builds no feature.
        FeatureType type = FeatureType.getForValue(getSettingInt(JSON_TYPE, json));
        DisplayType displayType = DisplayType.getForValue(getSettingInt(JSON_DISPLAY_TYPE, json));
        String image = getSettingString(JSON_IMAGE, json);
        List<String> deepLinks = new ArrayList<>();
        // Deep links are read only when the key holds an array, so any other value, or none,
        // leaves the list empty rather than null. Each element goes through getAsString, so a
        // number such as 5 becomes "5".
        if (json.get(JSON_DEEP_LINKS) instanceof JsonArray) {
            for (JsonElement link : json.getAsJsonArray(JSON_DEEP_LINKS)) {
                deepLinks.add(link.getAsString());
            }
        }
        String userLevel = getSettingString(JSON_USER_LEVEL, json);
        int order = getSettingInt(JSON_ORDER, json);
        DetailDisplayType detailDisplayType = DetailDisplayType.getForValue(getSettingInt(JSON_DETAIL_DISPLAY_TYPE, json));
        int parent = getSettingInt(JSON_PARENT, json);
        // This is null when "settings" is absent or is not an object; the Feature constructor then
        // puts an empty object in its place.
        JsonObject settings = getSettingObject(JSON_SETTINGS, json);

        // An entry whose type is missing or unmatched gives null instead of a Feature, so callers
        // of newFeature and CREATOR must allow for null.
        if (type == null) {
            return null;
        }
        // The type itself is not forwarded; each subclass constructor is called without it.
        switch (type) {
            case CALL_PHONE_NUMBER:
                return new CallPhoneNumber(id, name, displayType, image, deepLinks, userLevel, order, detailDisplayType, parent, settings);
            case SEND_EMAIL:
                return new SendEmail(id, name, displayType, image, deepLinks, userLevel, order, detailDisplayType, parent, settings);
            case SMS_PHONE_NUMBER:
                return new SmsPhoneNumber(id, name, displayType, image, deepLinks, userLevel, order, detailDisplayType, parent, settings);
            case WEB_LINK:
                return new WebLink(id, name, displayType, image, deepLinks, userLevel, order, detailDisplayType, parent, settings);
            case BUTTON_CONTAINER:
                return new ButtonContainer(id, name, displayType, image, deepLinks, userLevel, order, detailDisplayType, parent, settings);
            case APP_SETTINGS:
                return new AppSettings(id, name, displayType, image, deepLinks, userLevel, order, detailDisplayType, parent, settings);
            case REGISTRATION:
                return new Registration(id, name, displayType, image, deepLinks, userLevel, order, detailDisplayType, parent, settings);
            case SOUNDCLOUD:
                return new SoundCloud(id, name, displayType, image, deepLinks, userLevel, order, detailDisplayType, parent, settings);
            case TWITTER_POSTS:
                return new TwitterPosts(id, name, displayType, image, deepLinks, userLevel, order, detailDisplayType, parent, settings);
            case FACEBOOK_POSTS:
                return new FacebookPosts(id, name, displayType, image, deepLinks, userLevel, order, detailDisplayType, parent, settings);
            case STATIC_IMAGE:
                return new StaticImage(id, name, displayType, image, deepLinks, userLevel, order, detailDisplayType, parent, settings);
            // RSS feeds go through a static factory instead of a constructor, unlike every other
            // case here.
            case RSS_FEED:
                return RssFeed.newRssFeed(id, name, displayType, image, deepLinks, userLevel, order, detailDisplayType, parent, settings);
            case XML_FEED:
                return new XmlFeed(id, name, displayType, image, deepLinks, userLevel, order, detailDisplayType, parent, settings);
            case RECORD_AUDIO:
                return new RecordAudio(id, name, displayType, image, deepLinks, userLevel, order, detailDisplayType, parent, settings);
            case RECORD_MEDIA:
                return new RecordMedia(id, name, displayType, image, deepLinks, userLevel, order, detailDisplayType, parent, settings);
            case BANNER_AD:
                return new BannerAd(id, name, displayType, image, deepLinks, userLevel, order, detailDisplayType, parent, settings);
            case AUDIO_PLAYER:
                return new AudioPlayer(id, name, displayType, image, deepLinks, userLevel, order, detailDisplayType, parent, settings);
            case SLEEP_TIMER:
                return new SleepTimer(id, name, displayType, image, deepLinks, userLevel, order, detailDisplayType, parent, settings);
            case ALARM:
                return new Alarm(id, name, displayType, image, deepLinks, userLevel, order, detailDisplayType, parent, settings);
            case RECENTLY_PLAYED:
                return new RecentlyPlayed(id, name, displayType, image, deepLinks, userLevel, order, detailDisplayType, parent, settings);
            case TIME_FEED:
                return new TimeFeed(id, name, displayType, image, deepLinks, userLevel, order, detailDisplayType, parent, settings);
            case SPORTS_TICKER:
                return new SportsTicker(id, name, displayType, image, deepLinks, userLevel, order, detailDisplayType, parent, settings);
            case LOCATION_DIRECTORY:
                return new LocationDirectory(id, name, displayType, image, deepLinks, userLevel, order, detailDisplayType, parent, settings);
        }
        // This line is not reached for a non-null type while every FeatureType constant has a
        // case, as all 23 do now. The compiler still requires a return after a switch on an enum,
        // and a constant added without a case would land here.
        return null;
    }

    /**
     * Reads the single JSON string written by writeToParcel and rebuilds the feature through
     * newFeature, which picks the subclass from the stored "type".
     */
    public static final Creator<Feature> CREATOR = new Creator<Feature>() {
        @Override
        public Feature createFromParcel(Parcel source) {
            return newFeature(JsonParser.parseString(source.readString()).getAsJsonObject());
        }

        @Override
        public Feature[] newArray(int size) {
            return new Feature[size];
        }
    };

    /**
     * The integer codes are the config's "type" values.
     */
    public enum FeatureType implements EnumConverter<FeatureType, Integer> {
        CALL_PHONE_NUMBER(1),
        SEND_EMAIL(2),
        SMS_PHONE_NUMBER(3),
        WEB_LINK(4),
        REGISTRATION(5),
        SLEEP_TIMER(6),
        ALARM(7),
        RECENTLY_PLAYED(8),
        STATIC_IMAGE(9),
        AUDIO_PLAYER(10),
        RSS_FEED(11),
        XML_FEED(12),
        TIME_FEED(13),
        BUTTON_CONTAINER(14),
        BANNER_AD(15),
        APP_SETTINGS(16),
        SPORTS_TICKER(17),
        LOCATION_DIRECTORY(18),
        SOUNDCLOUD(19),
        TWITTER_POSTS(20),
        FACEBOOK_POSTS(21),
        RECORD_AUDIO(22),
        RECORD_MEDIA(23);

        /**
         * This map is built once from all the constants, and both getForValue and convert(Integer)
         * look codes up in it, so two constants must not share a code.
         */
        private static ReverseEnumMap<FeatureType, Integer> REVERSEMAP = new ReverseEnumMap<>(FeatureType.class);

        public static FeatureType getForValue(int value) {
            return REVERSEMAP.get(value);
        }

        private final int _value;

        private FeatureType(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }

        /**
         * This is the EnumConverter pair: convert gives the code, and convert(Integer) gives the
         * constant for a code through the same lookup as getForValue.
         */
        @Override
        public Integer convert() {
            return _value;
        }

        @Override
        public FeatureType convert(Integer val) {
            return REVERSEMAP.get(val);
        }
    }

    /**
     * How a feature shows on the home screen; the integer codes are the config's "display_type".
     */
    public enum DisplayType implements EnumConverter<DisplayType, Integer> {
        /**
         * This is the only display type. An entry without "display_type" reads 0 in newFeature and
         * so asks for this code.
         */
        BUTTON(0);

        private static ReverseEnumMap<DisplayType, Integer> REVERSEMAP = new ReverseEnumMap<>(DisplayType.class);

        public static DisplayType getForValue(int value) {
            return REVERSEMAP.get(value);
        }

        private final int _value;

        private DisplayType(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }

        @Override
        public Integer convert() {
            return _value;
        }

        @Override
        public DisplayType convert(Integer val) {
            return REVERSEMAP.get(val);
        }
    }

    /**
     * Where a selected feature shows its content: in the app, or in another app.
     */
    public enum DetailDisplayType implements EnumConverter<DetailDisplayType, Integer> {
        /**
         * An entry without "detail_display_type" reads 0 in newFeature, which is DEFAULT's code.
         * EXTERNAL is the value FeedPanel checks to open links outside the app.
         */
        DEFAULT(0),
        EXTERNAL(1);

        private static ReverseEnumMap<DetailDisplayType, Integer> REVERSEMAP = new ReverseEnumMap<>(DetailDisplayType.class);

        public static DetailDisplayType getForValue(int value) {
            return REVERSEMAP.get(value);
        }

        private final int _value;

        private DetailDisplayType(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }

        @Override
        public Integer convert() {
            return _value;
        }

        @Override
        public DetailDisplayType convert(Integer val) {
            return REVERSEMAP.get(val);
        }
    }

    /**
     * These fields are mutable and protected, so subclasses read them directly. _displayType,
     * _deepLinks, _userLevel, _detailDisplayType and _settings have no public getter here.
     */
    protected int _id;
    protected String _name;
    protected FeatureType _type;
    protected DisplayType _displayType;
    protected String _image;
    protected List<String> _deepLinks;
    protected String _userLevel;
    protected int _order;
    protected DetailDisplayType _detailDisplayType;
    protected int _parent;
    /**
     * This is never null after construction, which lets getSettingArray and the defaulted
     * getSettingBoolean use it without a null check.
     */
    protected JsonObject _settings;
    /**
     * The colours are derived once from _settings in the constructor; replacing _settings later
     * does not update them.
     */
    protected FeatureColors _colors;

    /**
     * Stores the settings (an empty object when absent) and builds the colours, so subclass field
     * initialisers can read both.
     */
    protected Feature(int id, String name, FeatureType type, DisplayType displayType, String image,
                      List<String> deepLinks, String userLevel, int order, DetailDisplayType detailDisplayType,
                      int parent, JsonObject settings) {
        _id = id;
        _name = name;
        _type = type;
        _displayType = displayType;
        _image = image;
        _deepLinks = deepLinks;
        _userLevel = userLevel;
        _order = order;
        _detailDisplayType = detailDisplayType;
        _parent = parent;
        // This must be assigned before the colours are built, because getSettingColor reads
        // _settings; if it were still null, every colour would come out UNSET.
        _settings = settings != null ? settings : new JsonObject();
        // Each colour falls back to UNSET, so a reader can tell that a setting is absent and apply
        // its own default through FeatureColors.getColorOrDefault.
        _colors = new FeatureColors(
                getSettingColor(SETTINGS_COLOR_FOREGROUND, FeatureColors.UNSET),
                getSettingColor(SETTINGS_COLOR_BACKGROUND, FeatureColors.UNSET),
                getSettingColor(SETTINGS_COLOR_HIGHLIGHT, FeatureColors.UNSET),
                getSettingColor(SETTINGS_COLOR_BUTTON_NORMAL, FeatureColors.UNSET),
                getSettingColor(SETTINGS_COLOR_BUTTON_DISABLED, FeatureColors.UNSET));
    }

    /**
     * Runs the feature's action when it is picked. support gives access to the host, for example
     * showFeatureFragment for features that have a screen.
     */
    public abstract void onSelected(Context context, FeatureSupportInterface support);

    /**
     * The fragment that stands for this feature inside a container.
     */
    public Fragment fragmentForContainer(Context context, FeatureSupportInterface support, boolean inScroller) {
        // All three arguments are ignored: every feature gets the same placeholder fragment unless
        // a subclass overrides this method.
        return EmptyFeatureFragment.newInstance(this);
    }

    public int getId() {
        return _id;
    }

    public String getName() {
        return _name;
    }

    public FeatureType getType() {
        return _type;
    }

    public String getImage() {
        return _image;
    }

    public int getOrder() {
        return _order;
    }

    public int getParent() {
        return _parent;
    }

    public FeatureColors getColors() {
        return _colors;
    }

    /**
     * These getters are static so that newFeature and AlarmAudio can read raw JSON. A null object,
     * a missing key, a JSON null, an object or an array all give null, while a number primitive
     * comes back as its text, so 3 gives "3".
     */
    public static String getSettingString(String key, JsonObject settings) {
        JsonElement element = settings != null ? settings.get(key) : null;
        return element != null && element.isJsonPrimitive() ? element.getAsString() : null;
    }

    /**
     * Uses the same guards with 0 as the fallback. A string primitive is parsed, so "7" reads as
     * 7, while a non-numeric string such as "x" makes Gson throw NumberFormatException.
     */
    public static int getSettingInt(String key, JsonObject settings) {
        JsonElement element = settings != null ? settings.get(key) : null;
        return element != null && element.isJsonPrimitive() ? element.getAsInt() : 0;
    }

    /**
     * Returns false for anything missing or not a primitive. A string primitive is true only when
     * it reads "true", ignoring case.
     */
    public static boolean getSettingBoolean(String key, JsonObject settings) {
        JsonElement element = settings != null ? settings.get(key) : null;
        return element != null && element.isJsonPrimitive() && element.getAsBoolean();
    }

    /**
     * Only an object counts; an array or a primitive under the key gives null.
     */
    public static JsonObject getSettingObject(String key, JsonObject settings) {
        JsonElement element = settings != null ? settings.get(key) : null;
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    protected String getSettingString(String key) {
        return getSettingString(key, _settings);
    }

    protected int getSettingInt(String key) {
        return getSettingInt(key, _settings);
    }

    protected boolean getSettingBoolean(String key) {
        return getSettingBoolean(key, _settings);
    }

    /**
     * has() is also true for an explicit JSON null, so {"key": null} gives false rather than the
     * default; only a missing key gives defaultValue.
     */
    protected boolean getSettingBoolean(String key, boolean defaultValue) {
        return _settings.has(key) ? getSettingBoolean(key) : defaultValue;
    }

    protected JsonObject getSettingObject(String key) {
        return getSettingObject(key, _settings);
    }

    /**
     * Reads _settings directly without the static guard, because the constructor never leaves it
     * null; a value that is not an array gives null.
     */
    protected JsonArray getSettingArray(String key) {
        JsonElement element = _settings.get(key);
        return element != null && element.isJsonArray() ? element.getAsJsonArray() : null;
    }

    /**
     * The colour in the setting, or the default when it is absent or unreadable.
     */
    protected int getSettingColor(String key, int defaultColor) {
        // parseColor adds a missing "#", so a setting of "FF0000" yields opaque red, while a
        // missing or unparsable value yields defaultColor.
        return FeatureColors.parseColor(getSettingString(key), defaultColor);
    }

    /**
     * Text colours from prefix + "pressed", "selected", "disabled" and "normal".
     */
    protected ColorStateList getSettingColorStateList(String keyPrefix) {
        // The text defaults are white when pressed, black when selected, light grey when disabled
        // and white otherwise. With the prefix "tab_", the keys are "tab_pressed", "tab_selected",
        // "tab_disabled" and "tab_normal", and each missing key falls back to its own default.
        return new ColorStateList(BUTTON_STATES, getStateColors(keyPrefix, Color.WHITE, Color.BLACK, Color.LTGRAY, Color.WHITE));
    }

    /**
     * Backgrounds from prefix + "pressed", "selected", "disabled" and "normal", built anew on each
     * call since a drawable holds its own state.
     */
    protected StateListDrawable getSettingStateListDrawable(String keyPrefix) {
        // colors follows the same index order as BUTTON_STATES, so colors[i] is added for state
        // set i.
        int[] colors = getStateColors(keyPrefix, Color.GRAY, Color.WHITE, Color.DKGRAY, Color.BLACK);
        StateListDrawable drawable = new StateListDrawable();
        for (int i = 0; i < colors.length; i++) {
            drawable.addState(BUTTON_STATES[i], new ColorDrawable(colors[i]));
        }
        return drawable;
    }

    /**
     * The order matters because ColorStateList and StateListDrawable both use the first entry that
     * matches. A button that is both pressed and selected therefore shows the pressed colour, and
     * the empty set at the end catches every remaining state. The minus sign means "not enabled".
     */
    private static final int[][] BUTTON_STATES = new int[][] {
            new int[] {android.R.attr.state_pressed},
            new int[] {android.R.attr.state_selected},
            new int[] {-android.R.attr.state_enabled},
            new int[] {}
    };

    /**
     * Returns the colours in BUTTON_STATES order. Each key is the prefix followed directly by the
     * state name, with no separator added.
     */
    private int[] getStateColors(String keyPrefix, int pressed, int selected, int disabled, int normal) {
        return new int[] {
                getSettingColor(keyPrefix + "pressed", pressed),
                getSettingColor(keyPrefix + "selected", selected),
                getSettingColor(keyPrefix + "disabled", disabled),
                getSettingColor(keyPrefix + "normal", normal)
        };
    }

    /**
     * No file descriptors are written, so the CONTENTS_FILE_DESCRIPTOR flag is not set.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A feature travels as its config entry and is rebuilt by newFeature.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonObject json = new JsonObject();
        json.addProperty(JSON_ID, _id);
        // Gson stores a null name, image or user level as JSON null, which getSettingString reads
        // back as null.
        json.addProperty(JSON_NAME, _name);
        json.addProperty(JSON_TYPE, _type.getValue());
        // A null display type leaves the key out, so newFeature reads 0 for it instead; the same
        // holds for the detail display type below.
        if (_displayType != null) json.addProperty(JSON_DISPLAY_TYPE, _displayType.getValue());
        json.addProperty(JSON_IMAGE, _image);
        JsonArray deepLinks = new JsonArray();
        if (_deepLinks != null) {
            for (String link : _deepLinks) deepLinks.add(link);
        }
        // This array is always written, empty when there are no links, so newFeature finds an
        // array either way.
        json.add(JSON_DEEP_LINKS, deepLinks);
        json.addProperty(JSON_USER_LEVEL, _userLevel);
        json.addProperty(JSON_ORDER, _order);
        if (_detailDisplayType != null) json.addProperty(JSON_DETAIL_DISPLAY_TYPE, _detailDisplayType.getValue());
        json.addProperty(JSON_PARENT, _parent);
        // The settings object is added as it stands and serialised by toString. The colours are
        // not written, because the constructor derives them again from these settings.
        json.add(JSON_SETTINGS, _settings);
        // The whole feature travels as one string, matching the single readString in CREATOR.
        dest.writeString(json.toString());
    }
}
