/*
 * Configures a location directory feature from its JSON settings and loads its entries from an XML
 * feed through Volley. The constructor reads display options and one tag description per item
 * field. createXmlItemHandler turns those descriptions into the identifier list the generic XML
 * parser extracts, and LocationDirectoryRequest builds LocationItems from the parsed values. A
 * feed without coordinate placeholders is fetched as is, and its result goes into a static cache
 * keyed by feature id and shared by all instances. A feed with placeholders needs a device
 * location, which is put into the URL, and its result is sorted instead of cached.
 */
package com.quavaren.wallaby.feature;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.util.LruCache;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.quavaren.volley.QuavaRenRetryPolicy;
import com.quavaren.volley.XmlRequest;
import com.quavaren.wallaby.LocationDirectoryFragment;
import com.quavaren.wallaby.data.LocationItem;
import com.quavaren.xml.GenericXmlItemHandler;
import com.quavaren.xml.ValueIdentifier;
import com.quavaren.xml.XmlItemHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint("ParcelCreator")
public class LocationDirectory extends Feature {

    private static final String TAG = LocationDirectory.class.getSimpleName();

    /**
     * 3 * 60 * 1000 = 180,000 ms. It is only checked when getCachedList is called with checkAge
     * true.
     */
    private static final long MAX_CACHE_AGE = 3 /* min */ * 60 /* sec */ * 1000 /* milli */;

    /**
     * Both static maps are shared by every LocationDirectory and are only touched while holding
     * the __cache lock, so a list and its store time are added and removed together.
     */
    private static final LocationItemLruCache __cache = new LocationItemLruCache();
    /**
     * Maps a feature id to the System.currentTimeMillis() value at which its list was stored.
     */
    private static final SimpleArrayMap<Integer, Long> __cacheAge = new SimpleArrayMap<>();

    /**
     * Keys read from this feature's JSON settings object.
     */
    private static final String SETTINGS_FEED = "feed";

    private static final String SETTINGS_PLACEHOLDER_LAT = "placeholder_location_lat";
    private static final String SETTINGS_PLACEHOLDER_LON = "placeholder_location_lng";
    private static final String SETTINGS_REQUERY_DISTANCE = "requery_distance";
    private static final String SETTINGS_DEFAULT_LOCATION = "default_location";

    private static final String SETTINGS_UNIT_IS_MILES = "unit_miles";
    private static final String SETTINGS_MAX_DISTANCE = "max_distance";
    private static final String SETTINGS_TITLE_TEXT = "title_text";
    private static final String SETTINGS_TITLE_IMAGE = "title_image";
    private static final String SETTINGS_TITLE_COLOR = "title_color";
    private static final String SETTINGS_TITLE_BACKGROUND_COLOR = "title_background_color";
    private static final String SETTINGS_PIN_COLOR = "pin_color";

    /**
     * Name of the XML element that wraps one location; it is passed to GenericXmlItemHandler
     * together with the identifiers.
     */
    private static final String SETTINGS_XML_ITEM_TAG_NAME = "item_name";

    private static final String SETTINGS_XML_ID = "id";
    private static final String SETTINGS_XML_NAME = "name";
    private static final String SETTINGS_XML_LINK = "link";
    private static final String SETTINGS_XML_IMAGE = "image";
    private static final String SETTINGS_XML_SUBTITLE = "subtitle";
    private static final String SETTINGS_XML_DESCRIPTION = "description";
    private static final String SETTINGS_XML_ADDRESS = "address";
    private static final String SETTINGS_XML_LAT_POINT = "lat_point";
    private static final String SETTINGS_XML_LON_POINT = "long_point";
    private static final String SETTINGS_XML_PHONE = "phone";

    private final String _feed;

    private final String _latitudePlaceholder;
    private final String _longitudePlaceholder;
    /**
     * Only passed on through getRequeryDistance; nothing in this class uses it.
     */
    private final int _requeryDistance;
    private final String _defaultLocation;
    /**
     * Parsed lazily from _defaultLocation by getDefaultLocation, and stays null while that setting
     * is missing or unparseable.
     */
    private LatLng _defaultLocationLatLng;

    private final boolean _isMiles;
    private final int _maxDistance;
    private final String _titleText;
    private final String _titleImageLink;
    private final int _titleColor;
    private final int _titleBackgroundColor;
    private final int _pinColor;

    private final String _itemTagName;

    /**
     * Not final because createXmlItemHandler may replace _idTag when the id shares an identifier
     * with another field.
     */
    private XmlTagSettings _idTag;
    private XmlTagSettings _nameTag;
    private XmlTagSettings _imageTag;
    private XmlTagSettings _subtitleTag;
    private XmlTagSettings _descriptionTag;
    private XmlTagSettings _addressTag;
    private XmlTagSettings _latitudeTag;
    private XmlTagSettings _longitudeTag;
    private XmlTagSettings _phoneTag;
    private XmlTagSettings _linkTag;

    public LocationDirectory(int id, String name, DisplayType displayType, String image, List<String> deepLinks, String userLevel, int order, DetailDisplayType detailDisplayType, int parent, JsonObject settings) {
        super(id, name, FeatureType.LOCATION_DIRECTORY, displayType, image, deepLinks, userLevel, order, detailDisplayType, parent, settings);

        _feed = getSettingString(SETTINGS_FEED);
        _latitudePlaceholder = getSettingString(SETTINGS_PLACEHOLDER_LAT);
        _longitudePlaceholder = getSettingString(SETTINGS_PLACEHOLDER_LON);
        _requeryDistance = getSettingInt(SETTINGS_REQUERY_DISTANCE);
        _defaultLocation = getSettingString(SETTINGS_DEFAULT_LOCATION);
        _isMiles = getSettingBoolean(SETTINGS_UNIT_IS_MILES, true);
        _maxDistance = getSettingInt(SETTINGS_MAX_DISTANCE);
        _titleText = getSettingString(SETTINGS_TITLE_TEXT);
        _titleImageLink = getSettingString(SETTINGS_TITLE_IMAGE);
        // Missing color settings fall back to black title text on a white title background with
        // red pins.
        _titleColor = getSettingColor(SETTINGS_TITLE_COLOR, Color.BLACK);
        _titleBackgroundColor = getSettingColor(SETTINGS_TITLE_BACKGROUND_COLOR, Color.WHITE);
        _pinColor = getSettingColor(SETTINGS_PIN_COLOR, Color.RED);

        _itemTagName = getSettingString(SETTINGS_XML_ITEM_TAG_NAME);

        // Each XML field setting is a JSON object. When it is absent the tag stays null, and that
        // field is null in every parsed item.
        JsonObject tagJson = getSettingObject(SETTINGS_XML_ID);
        _idTag = tagJson != null ? new XmlTagSettings(tagJson) : null;

        tagJson = getSettingObject(SETTINGS_XML_NAME);
        _nameTag = tagJson != null ? new XmlTagSettings(tagJson) : null;

        tagJson = getSettingObject(SETTINGS_XML_IMAGE);
        _imageTag = tagJson != null ? new XmlTagSettings(tagJson) : null;

        tagJson = getSettingObject(SETTINGS_XML_SUBTITLE);
        _subtitleTag = tagJson != null ? new XmlTagSettings(tagJson) : null;

        tagJson = getSettingObject(SETTINGS_XML_DESCRIPTION);
        _descriptionTag = tagJson != null ? new XmlTagSettings(tagJson) : null;

        tagJson = getSettingObject(SETTINGS_XML_ADDRESS);
        _addressTag = tagJson != null ? new XmlTagSettings(tagJson) : null;

        tagJson = getSettingObject(SETTINGS_XML_LAT_POINT);
        _latitudeTag = tagJson != null ? new XmlTagSettings(tagJson) : null;

        tagJson = getSettingObject(SETTINGS_XML_LON_POINT);
        _longitudeTag = tagJson != null ? new XmlTagSettings(tagJson) : null;

        tagJson = getSettingObject(SETTINGS_XML_PHONE);
        _phoneTag = tagJson != null ? new XmlTagSettings(tagJson) : null;

        tagJson = getSettingObject(SETTINGS_XML_LINK);
        _linkTag = tagJson != null ? new XmlTagSettings(tagJson) : null;
    }

    @Override
    public void onSelected(Context context, FeatureSupportInterface featureSupportInterface) {
        // The feature opens as its own fragment. An external display type only logs an error and
        // shows nothing.
        if (_detailDisplayType != DetailDisplayType.EXTERNAL) {
            featureSupportInterface.showFeatureFragment(this, LocationDirectoryFragment.newInstance(this));
        } else {
            Log.e(LocationDirectory.class.getSimpleName(), "Location Directory Feature cannot be used with external detail display type.");
        }
    }

    /**
     * True only when both placeholders are non-empty. In that case the feed URL needs a device
     * location, and the location-less getRequest returns null.
     */
    public boolean requiresLocation() {
        return !TextUtils.isEmpty(_latitudePlaceholder) && !TextUtils.isEmpty(_longitudePlaceholder);
    }

    public String getLatitudePlaceholder() {
        return _latitudePlaceholder;
    }

    public String getLongitudePlaceholder() {
        return _longitudePlaceholder;
    }

    public int getRequeryDistance() {
        return _requeryDistance;
    }

    /**
     * Expects "lat,lng"; for example " 51.5 , -0.12" trims to LatLng(51.5, -0.12). A missing
     * value, a part count other than two or a non-numeric part leaves the result null, and parsing
     * is tried again on the next call.
     */
    public LatLng getDefaultLocation() {
        if (_defaultLocationLatLng == null) {
            if (!TextUtils.isEmpty(_defaultLocation)) {
                String[] latLng = _defaultLocation.split(",");
                if (latLng.length == 2) {
                    try {
                        _defaultLocationLatLng = new LatLng(Double.parseDouble(latLng[0].trim()), Double.parseDouble(latLng[1].trim()));
                    } catch (NumberFormatException e) {
                        Log.w(TAG, "Error parsing default location: " + e.getMessage(), e);
                    }
                }
            }
        }
        return _defaultLocationLatLng;
    }

    public boolean isMiles() {
        return _isMiles;
    }

    public int getMaxDistance() {
        return _maxDistance;
    }

    public String getTitleText() {
        return _titleText;
    }

    public String getTitleImageLink() {
        return _titleImageLink;
    }

    public int getTitleColor() {
        return _titleColor;
    }

    public int getTitleBackgroundColor() {
        return _titleBackgroundColor;
    }

    public int getPinColor() {
        return _pinColor;
    }

    public XmlTagSettings getIdTag() {
        return _idTag;
    }

    public XmlTagSettings getNameTag() {
        return _nameTag;
    }

    /**
     * Delegates to XmlTagSettings.useTag with the image tag, which is null when no image field is
     * configured.
     */
    public boolean useImage(boolean useThumbnail) {
        return XmlTagSettings.useTag(_imageTag, useThumbnail);
    }

    public XmlTagSettings getSubtitleTag() {
        return _subtitleTag;
    }

    public XmlTagSettings getDescriptionTag() {
        return _descriptionTag;
    }

    public XmlTagSettings getAddressTag() {
        return _addressTag;
    }

    public XmlTagSettings getPhoneTag() {
        return _phoneTag;
    }

    public XmlTagSettings getLinkTag() {
        return _linkTag;
    }

    /**
     * Reads the shared cache entry for this feature's id. The static overload describes how
     * checkAge decides between a list and null.
     */
    public List<LocationItem> getCachedList(boolean checkAge) {
        return getCachedList(_id, checkAge);
    }

    /**
     * Returns null when the feed has location placeholders, so callers must then use the LatLng
     * overload.
     */
    public Request<?> getRequest(Response.Listener<List<LocationItem>> listener, Response.ErrorListener errorListener) {
        if (requiresLocation()) {
            return null;
        } else {
            return new LocationDirectoryRequest(listener, errorListener);
        }
    }

    /**
     * Placeholders in the feed are replaced with this location, and the parsed items are given
     * distances from it and sorted rather than cached.
     */
    public Request<?> getRequest(@NonNull LatLng location, Response.Listener<List<LocationItem>> listener, Response.ErrorListener errorListener) {
        return new LocationDirectoryRequest(location, listener, errorListener);
    }

    /**
     * Collects, in field order and skipping null tags, the identifiers the generic parser extracts
     * for each element named _itemTagName. If the id tag's identifier equals a field's identifier,
     * _idTag is rebuilt with that field's identifier and no separate id entry is added; otherwise
     * the id identifier goes last. Because _idTag is reassigned here, every request built after
     * the first sees the rebuilt id tag.
     */
    private XmlItemHandler createXmlItemHandler() {
        List<ValueIdentifier> identifiers = new ArrayList<>(10);
        boolean idUpdated = false;
        if (_nameTag != null) {
            identifiers.add(_nameTag.identifier);
            if (_idTag != null && _nameTag.identifier.equals(_idTag.identifier)) {
                idUpdated = true;
                _idTag = _idTag.cloneWithNewIdentifier(_nameTag.identifier);
            }
        }
        if (_imageTag != null) {
            identifiers.add(_imageTag.identifier);
            if (!idUpdated && _idTag != null && _imageTag.identifier.equals(_idTag.identifier)) {
                idUpdated = true;
                _idTag = _idTag.cloneWithNewIdentifier(_imageTag.identifier);
            }
        }
        if (_subtitleTag != null) {
            identifiers.add(_subtitleTag.identifier);
            if (!idUpdated && _idTag != null && _subtitleTag.identifier.equals(_idTag.identifier)) {
                idUpdated = true;
                _idTag = _idTag.cloneWithNewIdentifier(_subtitleTag.identifier);
            }
        }
        if (_descriptionTag != null) {
            identifiers.add(_descriptionTag.identifier);
            if (!idUpdated && _idTag != null && _descriptionTag.identifier.equals(_idTag.identifier)) {
                idUpdated = true;
                _idTag = _idTag.cloneWithNewIdentifier(_descriptionTag.identifier);
            }
        }
        if (_addressTag != null) {
            identifiers.add(_addressTag.identifier);
            if (!idUpdated && _idTag != null && _addressTag.identifier.equals(_idTag.identifier)) {
                idUpdated = true;
                _idTag = _idTag.cloneWithNewIdentifier(_addressTag.identifier);
            }
        }
        if (_latitudeTag != null) {
            identifiers.add(_latitudeTag.identifier);
            if (!idUpdated && _idTag != null && _latitudeTag.identifier.equals(_idTag.identifier)) {
                idUpdated = true;
                _idTag = _idTag.cloneWithNewIdentifier(_latitudeTag.identifier);
            }
        }
        if (_longitudeTag != null) {
            identifiers.add(_longitudeTag.identifier);
            if (!idUpdated && _idTag != null && _longitudeTag.identifier.equals(_idTag.identifier)) {
                idUpdated = true;
                _idTag = _idTag.cloneWithNewIdentifier(_longitudeTag.identifier);
            }
        }
        if (_phoneTag != null) {
            identifiers.add(_phoneTag.identifier);
            if (!idUpdated && _idTag != null && _phoneTag.identifier.equals(_idTag.identifier)) {
                idUpdated = true;
                _idTag = _idTag.cloneWithNewIdentifier(_phoneTag.identifier);
            }
        }
        if (_linkTag != null) {
            identifiers.add(_linkTag.identifier);
            if (!idUpdated && _idTag != null && _linkTag.identifier.equals(_idTag.identifier)) {
                idUpdated = true;
                _idTag = _idTag.cloneWithNewIdentifier(_linkTag.identifier);
            }
        }
        if (_imageTag != null) {
            identifiers.add(_imageTag.identifier);
            if (!idUpdated && _idTag != null && _imageTag.identifier.equals(_idTag.identifier)) {
                idUpdated = true;
                _idTag = _idTag.cloneWithNewIdentifier(_imageTag.identifier);
            }
        }
        // Reached with idUpdated false when no field shares the id's identifier, so the id gets
        // its own entry at the end of the list.
        if (!idUpdated && _idTag != null) {
            identifiers.add(_idTag.identifier);
        }

        return new GenericXmlItemHandler(_itemTagName, identifiers);
    }

    /**
     * An inner class, so it reads the outer feature's feed, tags and id directly. Each instance
     * gets a fresh item handler from createXmlItemHandler.
     */
    private class LocationDirectoryRequest extends XmlRequest<List<LocationItem>> {

        /**
         * Null for a plain feed request. When set, it drives distances and sorting and keeps the
         * result out of the cache.
         */
        private final LatLng _location;

        public LocationDirectoryRequest(Response.Listener<List<LocationItem>> listener, Response.ErrorListener errorListener) {
            super(Method.GET, _feed, createXmlItemHandler(), listener, errorListener);
            setRetryPolicy(new QuavaRenRetryPolicy());

            _location = null;
        }

        public LocationDirectoryRequest(LatLng location, Response.Listener<List<LocationItem>> listener, Response.ErrorListener errorListener) {
            // String.replace swaps every occurrence; e.g. with placeholder LAT and latitude 40.5,
            // "q?a=LAT" becomes "q?a=40.5". Doubles are written with String.valueOf, so a value
            // such as 0.0001 comes out as "1.0E-4".
            super(Method.GET, _feed.replace(_latitudePlaceholder, String.valueOf(location.latitude))
                                   .replace(_longitudePlaceholder, String.valueOf(location.longitude)),
                    LocationDirectory.this.createXmlItemHandler(), listener, errorListener);
            setRetryPolicy(new QuavaRenRetryPolicy());

            _location = location;
        }

        /**
         * Builds one LocationItem per parsed element, index by index, reading each configured
         * field through its identifier.
         */
        @Override
        protected List<LocationItem> createFromXmlHandler(XmlItemHandler xmlItemHandler) {
            final int size = xmlItemHandler.size();
            List<LocationItem> itemList = new ArrayList<>(size);
            String link;
            for (int i = 0; i < size; i++) {
                try {
                    link = _linkTag != null ? xmlItemHandler.getValueForIndex(i, _linkTag.identifier) : null;
                    if (!TextUtils.isEmpty(link) && Uri.parse(link).getScheme() == null) {
                        link = "http://" + link;
                    }
                    // When latitude or longitude is missing or not a number, this throws. The item is dropped
                    // by the catch below, and the rest of the feed still loads.
                    LatLng latLng = new LatLng(Double.parseDouble(xmlItemHandler.getValueForIndex(i, _latitudeTag.identifier)), Double.parseDouble(xmlItemHandler.getValueForIndex(i, _longitudeTag.identifier)));
                    LocationItem item = new LocationItem(
                        _idTag != null ? xmlItemHandler.getValueForIndex(i, _idTag.identifier) : null,
                        _nameTag != null ? xmlItemHandler.getValueForIndex(i, _nameTag.identifier) : null,
                        link,
                        _subtitleTag != null ? xmlItemHandler.getValueForIndex(i, _subtitleTag.identifier) : null,
                        _descriptionTag != null ? xmlItemHandler.getValueForIndex(i, _descriptionTag.identifier) : null,
                        _addressTag != null ? xmlItemHandler.getValueForIndex(i, _addressTag.identifier) : null,
                        _phoneTag != null ? xmlItemHandler.getValueForIndex(i, _phoneTag.identifier) : null,
                        latLng,
                        _imageTag != null ? xmlItemHandler.getValueForIndex(i, _imageTag.identifier) : null);

                    if (_location != null) {
                        // Each item is given the request's location, from which its distance is
                        // set.
                        item.setDistance(_location);
                    }

                    itemList.add(item);
                } catch (NumberFormatException | NullPointerException e) {
                    Log.w(TAG, "Exception parsing location: " + e.getMessage(), e);
                }
            }

            // Location results follow LocationItem's natural ordering once their distances are
            // set. Only location-less results go to the cache, because their URL does not depend
            // on where the device is.
            if (_location != null) {
                Collections.sort(itemList);
            } else {
                putCachedList(_id, itemList);
            }

            return itemList;
        }

    }

    /**
     * With checkAge, returns null when no store time is recorded, or when the list is older than
     * MAX_CACHE_AGE, and in the second case removes both entries; e.g. a list stored 200,000 ms
     * ago is dropped. Without checkAge, any list still in the LRU is returned whatever its age.
     * When the LRU has already evicted the list, the leftover store time is removed.
     */
    private static List<LocationItem> getCachedList(Integer sectionId, boolean checkAge) {
        List<LocationItem> list = null;
        synchronized (__cache) {
            if (checkAge) {
                Long age = __cacheAge.get(sectionId);
                if (age == null) {
                    return list;
                }
                if (System.currentTimeMillis() - age > MAX_CACHE_AGE) {
                    __cacheAge.remove(sectionId);
                    __cache.remove(sectionId);
                    return list;
                }
            }
            list = __cache.get(sectionId);
            if (list == null) {
                __cacheAge.remove(sectionId);
            }
        }
        return list;
    }

    /**
     * Replaces any earlier list for the id and resets its store time to now.
     */
    private static void putCachedList(int sectionId, List<LocationItem> list) {
        synchronized (__cache) {
            __cache.put(sectionId, list);
            __cacheAge.put(sectionId, System.currentTimeMillis());
        }
    }

    /**
     * sizeOf counts items, so MAX_SIZE caps the total number of LocationItems across all cached
     * lists, not the number of lists. LruCache evicts a single list of more than 1000 items right
     * after put, so such a list is never returned.
     */
    private static class LocationItemLruCache extends LruCache<Integer, List<LocationItem>> {

        private static final int MAX_SIZE = 1000;

        public LocationItemLruCache() {
            super(MAX_SIZE);
        }

        @Override
        protected int sizeOf(Integer key, List<LocationItem> value) {
            // A null list adds nothing to the total.
            return value != null ? value.size() : 0;
        }
    }

}
