/*
 * Describes a feed feature built from a JSON settings object. The field initializers and the
 * constructor copy the feed URL, display flags, image and media options, colors and per-field XML
 * tag settings into fields. newRssFeed picks the audio, video or plain variant by content type.
 * Selecting the feature, or embedding it in a container, produces an RssFeedFragment for it.
 * getFeedRequest builds a Volley GET request whose parser maps each XML item to a FeedItem through
 * the tag settings, then sorts and trims the list. The result goes into a static cache keyed by
 * feature id, which getCachedList reads with a three-minute freshness window.
 */
package com.quavaren.wallaby.feature;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.util.LruCache;
import android.support.v4.util.SimpleArrayMap;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.JsonObject;
import com.quavaren.volley.QuavaRenRetryPolicy;
import com.quavaren.volley.XmlRequest;
import com.quavaren.wallaby.RssFeedFragment;
import com.quavaren.wallaby.data.FeedItem;
import com.quavaren.xml.GenericXmlItemHandler;
import com.quavaren.xml.ValueIdentifier;
import com.quavaren.xml.XmlItemHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint("ParcelCreator")
public class RssFeed extends Feature {

	/**
	 * Top-level keys read from the settings JSON by the field initializers and the constructor
	 * below.
	 */
	protected static final String SETTINGS_FEED = "feed";
	protected static final String SETTINGS_CONTENT_TYPE = "content_type";
	protected static final String SETTINGS_CONTENT_DISPLAY_TYPE = "content_display_type";
	protected static final String SETTINGS_CAN_SHARE = "share";
	protected static final String SETTINGS_CAN_FAVORITE = "favorite";
	protected static final String SETTINGS_CAN_DOWNLOAD = "download";
	protected static final String SETTINGS_LIMIT = "limit";

	/**
	 * image_options names a nested object; ratio and scale are keys inside it, compared against
	 * the literal values square and fill.
	 */
	protected static final String SETTINGS_IMAGE_OPTIONS = "image_options";
	protected static final String SETTINGS_IMAGE_OPTION_RATIO = "ratio";
	protected static final String IMAGE_OPTION_RATIO_SQUARE = "square";
	protected static final String SETTINGS_IMAGE_OPTION_SCALE = "scale";
	protected static final String IMAGE_OPTION_SCALE_FILL = "fill";
	protected static final String SETTINGS_IMAGE_TYPE = "image_type";
	/**
	 * Possible values of image_type; getImageType returns the raw setting without checking it
	 * against these.
	 */
	public static final int IMAGE_TYPE_NONE = 0;
	public static final int IMAGE_TYPE_SMALL = 1;
	public static final int IMAGE_TYPE_FULL = 2;
	protected static final String SETTINGS_IMAGE_DEFAULT = "default_image";
	protected static final String SETTINGS_SOFTEN_OVERLAY = "soften_overlay";

	/**
	 * Values of content_type; newRssFeed dispatches on 3 and 2, and every other value gives a
	 * plain RssFeed.
	 */
	public static final int RSS_CONTENT_TYPE_WEB = 1;
	public static final int RSS_CONTENT_TYPE_VIDEO = 2;
	public static final int RSS_CONTENT_TYPE_AUDIO = 3;

	/**
	 * media_options names a nested object whose media_type, display_type and watch_name keys fill
	 * the three media fields.
	 */
	protected static final String SETTINGS_MEDIA_OPTIONS = "media_options";
	protected static final String SETTINGS_MEDIA_OPTIONS_TYPE = "media_type";
	public static final int MEDIA_TYPE_NONE = 0;
	public static final int MEDIA_TYPE_YOUTUBE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;
	public static final int MEDIA_TYPE_AUDIO = 3;
	protected static final String SETTINGS_MEDIA_OPTIONS_DISPLAY = "display_type";
	public static final int MEDIA_DISPLAY_VIDEO_OVERLAY = 1;
	public static final int MEDIA_DISPLAY_TOP = 2;
	public static final int MEDIA_DISPLAY_BOTTOM = 3;
	public static final int MEDIA_DISPLAY_INLINE = 4;
	protected static final String SETTINGS_MEDIA_OPTIONS_WATCH_TEXT = "watch_name";

	protected static final String SETTINGS_NEXT_NAME = "next_name";

	protected static final String SETTINGS_COLOR_HEADER = "section_header";
	protected static final String SETTINGS_COLOR_FOREGROUND = "section_text";
	protected static final String SETTINGS_COLOR_BACKGROUND = "section_color";
	
	/**
	 * Prefix only; the button color getters append normal, disabled, pressed or selected, giving
	 * keys such as button_pressed.
	 */
	protected static final String SETTINGS_COLOR_BUTTONS = "button_";
	
	/**
	 * Name of the element that delimits one feed item, handed to GenericXmlItemHandler.
	 */
	protected static final String SETTINGS_XML_ITEM_TAG_NAME = "item_name";

	/**
	 * Each of these keys names a nested object turned into an XmlTagSettings; a missing object
	 * leaves that tag null, and a null tag yields a null field in every FeedItem.
	 */
	protected static final String SETTINGS_XML_ID = "id";
	protected static final String SETTINGS_XML_TITLE = "title";
	protected static final String SETTINGS_XML_LINK = "link";
	protected static final String SETTINGS_XML_DATE = "date";
	protected static final String SETTINGS_XML_AUTHOR = "author";
	protected static final String SETTINGS_XML_SUBTITLE = "subtitle";
	protected static final String SETTINGS_XML_CONTENT = "content";
	protected static final String SETTINGS_XML_IMAGE = "image";
	protected static final String SETTINGS_XML_MEDIA = "media";

	/**
	 * Stays MEDIA_TYPE_NONE unless a media_options object is present.
	 */
	protected int _mediaType = MEDIA_TYPE_NONE;
	/**
	 * Field initializers run after the superclass constructor returns and before the constructor
	 * body below.
	 */
	protected String _feed = getSettingString(SETTINGS_FEED);
	protected int _contentType = getSettingInt(SETTINGS_CONTENT_TYPE);
	protected DetailDisplayType _contentDisplayType = DetailDisplayType.getForValue(getSettingInt(SETTINGS_CONTENT_DISPLAY_TYPE));
	protected boolean _hasShare = getSettingBoolean(SETTINGS_CAN_SHARE);
	protected boolean _hasFavorite = getSettingBoolean(SETTINGS_CAN_FAVORITE);
	protected boolean _hasDownload = getSettingBoolean(SETTINGS_CAN_DOWNLOAD);
	protected int _limit = getSettingInt(SETTINGS_LIMIT);
	protected int _imageType = getSettingInt(SETTINGS_IMAGE_TYPE);
	/**
	 * Fields without initializers are filled by the constructor body.
	 */
	protected boolean _isImageSquare;
	protected boolean _isImageScaleFill;
	protected String _defaultImage;
	protected boolean _softenOverlay;
	protected String _nextName;
	protected int _mediaDisplayType;
	protected String _mediaWatchName;
	protected String _itemTagName;
	protected XmlTagSettings _idTag;
	protected XmlTagSettings _titleTag;
	protected XmlTagSettings _linkTag;
	protected XmlTagSettings _dateTag;
	protected XmlTagSettings _authorTag;
	protected XmlTagSettings _subtitleTag;
	protected XmlTagSettings _contentTag;
	protected XmlTagSettings _imageTag;
	protected XmlTagSettings _mediaTag;
	protected int _headerColor;
	protected int _foregroundColor;
	protected int _backgroundColor;

	protected RssFeed(int id, String name, DisplayType displayType, String image, List<String> deepLinks, String userLevel,
			int order, DetailDisplayType detailDisplayType, int parent, JsonObject settings) {
		super(id, name, FeatureType.RSS_FEED, displayType, image, deepLinks, userLevel, order, detailDisplayType, parent, settings);

		// Reused for each nested settings object in turn.
		JsonObject settingObject;
		// When image_options is missing, both flags keep their default false; a ratio other than
		// square, or a scale other than fill, also gives false.
		settingObject = getSettingObject(SETTINGS_IMAGE_OPTIONS);
		if (settingObject != null) {
			_isImageSquare = IMAGE_OPTION_RATIO_SQUARE.equals(getSettingString(SETTINGS_IMAGE_OPTION_RATIO, settingObject));
			_isImageScaleFill = IMAGE_OPTION_SCALE_FILL.equals(getSettingString(SETTINGS_IMAGE_OPTION_SCALE, settingObject));
		}
		_defaultImage = getSettingString(SETTINGS_IMAGE_DEFAULT);
		_softenOverlay = getSettingBoolean(SETTINGS_SOFTEN_OVERLAY);
		_nextName = getSettingString(SETTINGS_NEXT_NAME);

		settingObject = getSettingObject(SETTINGS_MEDIA_OPTIONS);
		if (settingObject != null) {
			_mediaType = getSettingInt(SETTINGS_MEDIA_OPTIONS_TYPE, settingObject);
			_mediaDisplayType = getSettingInt(SETTINGS_MEDIA_OPTIONS_DISPLAY, settingObject);
			_mediaWatchName = getSettingString(SETTINGS_MEDIA_OPTIONS_WATCH_TEXT, settingObject);
		}

		_itemTagName = getSettingString(SETTINGS_XML_ITEM_TAG_NAME);
		settingObject = getSettingObject(SETTINGS_XML_ID);
		_idTag = settingObject != null ? new XmlTagSettings(settingObject) : null;

		settingObject = getSettingObject(SETTINGS_XML_TITLE);
		_titleTag = settingObject != null ? new XmlTagSettings(settingObject) : null;
		settingObject = getSettingObject(SETTINGS_XML_LINK);
		_linkTag = settingObject != null ? new XmlTagSettings(settingObject) : null;
		settingObject = getSettingObject(SETTINGS_XML_DATE);
		_dateTag = settingObject != null ? new XmlTagSettings(settingObject) : null;
		settingObject = getSettingObject(SETTINGS_XML_AUTHOR);
		_authorTag = settingObject != null ? new XmlTagSettings(settingObject) : null;
		settingObject = getSettingObject(SETTINGS_XML_SUBTITLE);
		_subtitleTag = settingObject != null ? new XmlTagSettings(settingObject) : null;
		settingObject = getSettingObject(SETTINGS_XML_CONTENT);
		_contentTag = settingObject != null ? new XmlTagSettings(settingObject) : null;
		settingObject = getSettingObject(SETTINGS_XML_IMAGE);
		_imageTag = settingObject != null ? new XmlTagSettings(settingObject) : null;
		settingObject = getSettingObject(SETTINGS_XML_MEDIA);
		_mediaTag = settingObject != null ? new XmlTagSettings(settingObject) : null;

		// Defaults apply when a color key is absent: black header and text on a white background.
		_headerColor = getSettingColor(SETTINGS_COLOR_HEADER, Color.BLACK);
		_foregroundColor = getSettingColor(SETTINGS_COLOR_FOREGROUND, Color.BLACK);
		_backgroundColor = getSettingColor(SETTINGS_COLOR_BACKGROUND, Color.WHITE);
	}

	/**
	 * Content type is read straight from the raw settings because no instance exists yet. Example:
	 * content_type 3 gives an AudioRssFeed, 2 a VideoRssFeed, and 1 or any other value a plain
	 * RssFeed.
	 */
	public static RssFeed newRssFeed(int id, String name, DisplayType displayType, String image, List<String> deepLinks,
			String userLevel, int order, DetailDisplayType detailDisplayType, int parent, JsonObject settings) {

		int contentType = getSettingInt(SETTINGS_CONTENT_TYPE, settings);

		if (contentType == RSS_CONTENT_TYPE_AUDIO) {
			return new AudioRssFeed(id, name, displayType, image, deepLinks, userLevel, order, detailDisplayType, parent, settings);
		}
		else if (contentType == RSS_CONTENT_TYPE_VIDEO) {
			return new VideoRssFeed(id, name, displayType, image, deepLinks, userLevel, order, detailDisplayType, parent, settings);
		}
		return new RssFeed(id, name, displayType, image, deepLinks, userLevel, order, detailDisplayType, parent, settings);
	}

	@Override
	public void onSelected(Context context, FeatureSupportInterface featureSupport) {
		// Only the external detail display type is refused. A null or any other type shows the
		// content fragment with isInScroller false, while the external case only logs and shows
		// nothing.
		if (_detailDisplayType == null || _detailDisplayType != DetailDisplayType.EXTERNAL) {
			featureSupport.showFeatureFragment(this, createContentFragment(false));
		}
		else {
			Log.e(RssFeed.class.getSimpleName(), "RSS Feed Feature cannot be used with external detail display type.");
		}
	}

	@Override
	public Fragment fragmentForContainer(Context context, FeatureSupportInterface featureSupport, boolean isInScroller) {
		// Same fragment as onSelected, but the caller's scroller flag is passed through.
		return createContentFragment(isInScroller);
	}

	public String getFeed() {
		return _feed;
	}

	public int getContentType() {
		return _contentType;
	}

	public DetailDisplayType getContentDisplayType() {
		return _contentDisplayType;
	}

	public boolean hasShare() {
		return _hasShare;
	}

	public boolean hasFavorite() {
		return _hasFavorite;
	}

	public boolean hasDownload() {
		return _hasDownload;
	}

	public int getLimit() {
		return _limit;
	}

	public int getImageType() {
		return _imageType;
	}

	public boolean isImageSquare() {
		return _isImageSquare;
	}

	public boolean isImageScaleFill() {
		return _isImageScaleFill;
	}

	public String getDefaultImage() {
		return _defaultImage;
	}

	/**
	 * Reports the soften_overlay setting.
	 */
	public boolean isOverlayGradient() {
		return _softenOverlay;
	}

	public String getNextName() {
		return _nextName;
	}

	public XmlTagSettings getMediaTag() {
		return _mediaTag;
	}

	public int getMediaType() {
		return _mediaType;
	}

	public int getMediaDisplayType() {
		return _mediaDisplayType;
	}

	public String getMediaWatchName() {
		return _mediaWatchName;
	}

	public String getItemTagName() {
		return _itemTagName;
	}

	public XmlTagSettings getIdTag() {
		return _idTag;
	}

	public XmlTagSettings getTitleTag() {
		return _titleTag;
	}

	public XmlTagSettings getLinkTag() {
		return _linkTag;
	}

	public XmlTagSettings getDateTag() {
		return _dateTag;
	}

	public XmlTagSettings getAuthorTag() {
		return _authorTag;
	}

	public XmlTagSettings getSubtitleTag() {
		return _subtitleTag;
	}

	public XmlTagSettings getContentTag() {
		return _contentTag;
	}

	public XmlTagSettings getImageTag() {
		return _imageTag;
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
	
	/**
	 * Read from settings on each call rather than stored; the key is button_normal with black as
	 * default. The three getters below follow the same pattern with their own suffix and default.
	 */
	public int getDefaultButtonBackgroundColor() {
		return getSettingColor(SETTINGS_COLOR_BUTTONS + "normal", Color.BLACK);
	}
	
	public int getDisabledButtonBackgroundColor() {
		return getSettingColor(SETTINGS_COLOR_BUTTONS + "disabled", Color.DKGRAY);
	}
	
	public int getPressedButtonBackgroundColor() {
		return getSettingColor(SETTINGS_COLOR_BUTTONS + "pressed", Color.GRAY);
	}
	
	public int getSelectedButtonBackgroundColor() {
		return getSettingColor(SETTINGS_COLOR_BUTTONS + "selected", Color.WHITE);
	}
	
	public StateListDrawable getButtonBackgroundDrawable() {
		// Passes only the button_ prefix to getSettingStateListDrawable.
		return getSettingStateListDrawable(SETTINGS_COLOR_BUTTONS);
	}

	/**
	 * ColorStateList uses the first state set that matches, so selected or pressed views get the
	 * background color. The empty set matches any state and must stay last to give the foreground
	 * color otherwise. Example: a pressed, unselected view skips states[0], matches states[1] and
	 * gets _backgroundColor.
	 */
	public ColorStateList getInverseColorStateList() {
		int[][] states = new int[3][];
		states[0] = new int[] { android.R.attr.state_selected };
		states[1] = new int[] { android.R.attr.state_pressed };
		states[2] = new int[] {};
		int[] colors = new int[] { _backgroundColor, _backgroundColor, _foregroundColor };
		return new ColorStateList(states, colors);
	}
	
	public List<FeedItem> getCachedList(boolean enforceAgeLimit) {
		// Delegates to the static cache with this feature's id.
		return getCachedList(_id, enforceAgeLimit);
	}

	public Request<?> getFeedRequest(int limit, Response.Listener<List<FeedItem>> listener, Response.ErrorListener errorListener) {
		// Each call builds a fresh request and XML handler; the limit passed here, not the limit
		// setting, trims the parsed list.
		return new RssFeedRequest(limit, listener, errorListener);
	}
	
	protected Fragment createContentFragment(boolean isInScroller) {
		// Both onSelected and fragmentForContainer go through this overridable hook.
		return RssFeedFragment.newInstance(this, isInScroller);
	}

	// If the id tag uses the same identifier as another tag, it is re-pointed at that
	// tag's identifier so the value is only requested from the handler once.
	private XmlItemHandler createXmlItemHandler() {
		// Capacity 9 covers the eight content tags plus a possible separate id entry.
		List<ValueIdentifier> expectedValues = new ArrayList<ValueIdentifier>(9);
		// Only the first tag, in the order title, link, date, author, subtitle, content, image,
		// media, whose identifier equals the id's is used; later matches are skipped.
		boolean updatedIdTag = false;
		if (_titleTag != null) {
			expectedValues.add(_titleTag.identifier);
			if (_idTag != null && _titleTag.identifier.equals(_idTag.identifier)) {
				// Overwrites the _idTag field itself, so the change outlives this call and is what
				// createFromXmlHandler reads when looking up ids.
				_idTag = _idTag.cloneWithNewIdentifier(_titleTag.identifier);
				updatedIdTag = true;
			}
		}
		if (_linkTag != null) {
			expectedValues.add(_linkTag.identifier);
			if (!updatedIdTag && _idTag != null && _linkTag.identifier.equals(_idTag.identifier)) {
				_idTag = _idTag.cloneWithNewIdentifier(_linkTag.identifier);
				updatedIdTag = true;
			}
		}
		if (_dateTag != null) {
			expectedValues.add(_dateTag.identifier);
			if (!updatedIdTag && _idTag != null && _dateTag.identifier.equals(_idTag.identifier)) {
				_idTag = _idTag.cloneWithNewIdentifier(_dateTag.identifier);
				updatedIdTag = true;
			}
		}
		if (_authorTag != null) {
			expectedValues.add(_authorTag.identifier);
			if (!updatedIdTag && _idTag != null && _authorTag.identifier.equals(_idTag.identifier)) {
				_idTag = _idTag.cloneWithNewIdentifier(_authorTag.identifier);
				updatedIdTag = true;
			}
		}
		if (_subtitleTag != null) {
			expectedValues.add(_subtitleTag.identifier);
			if (!updatedIdTag && _idTag != null && _subtitleTag.identifier.equals(_idTag.identifier)) {
				_idTag = _idTag.cloneWithNewIdentifier(_subtitleTag.identifier);
				updatedIdTag = true;
			}
		}
		if (_contentTag != null) {
			expectedValues.add(_contentTag.identifier);
			if (!updatedIdTag && _idTag != null && _contentTag.identifier.equals(_idTag.identifier)) {
				_idTag = _idTag.cloneWithNewIdentifier(_contentTag.identifier);
				updatedIdTag = true;
			}
		}
		if (_imageTag != null) {
			expectedValues.add(_imageTag.identifier);
			if (!updatedIdTag && _idTag != null && _imageTag.identifier.equals(_idTag.identifier)) {
				_idTag = _idTag.cloneWithNewIdentifier(_imageTag.identifier);
				updatedIdTag = true;
			}
		}
		if (_mediaTag != null) {
			expectedValues.add(_mediaTag.identifier);
			if (!updatedIdTag && _idTag != null && _mediaTag.identifier.equals(_idTag.identifier)) {
				_idTag = _idTag.cloneWithNewIdentifier(_mediaTag.identifier);
				updatedIdTag = true;
			}
		}

		// No other tag shares the id identifier, so it is requested as its own value, last in the
		// list. Example: with only title and id set to different identifiers, the list is title
		// then id.
		if (!updatedIdTag && _idTag != null) {
			expectedValues.add(_idTag.identifier);
		}

		return new GenericXmlItemHandler(_itemTagName, expectedValues);
	}

	/**
	 * 180000 ms; checked only when the caller asks for enforcement.
	 */
	private static final long MAX_CACHE_AGE = 1000 * 60 * 3; // three minutes
	/**
	 * Static, so shared by every RssFeed instance and keyed by feature id; its monitor also guards
	 * __cacheAge so the two maps change together.
	 */
	private static final FeedItemLruCache __cache = new FeedItemLruCache();
	/**
	 * Time in milliseconds when each id's list was last stored.
	 */
	private static final SimpleArrayMap<Integer, Long> __cacheAge = new SimpleArrayMap<Integer, Long>();

	/**
	 * Returns the stored list instance itself, or null. With enforcement, a missing timestamp or
	 * one older than MAX_CACHE_AGE gives null, and a stale entry is dropped from both maps.
	 * Example: stored at 0 and read at 200000 ms, the age exceeds 180000 so the entry is evicted;
	 * read at exactly 180000 it is still returned.
	 */
	static List<FeedItem> getCachedList(int id, boolean enforceAgeLimit) {
		synchronized (__cache) {
			if (enforceAgeLimit) {
				Long age = __cacheAge.get(id);
				if (age == null) {
					return null;
				}
				if (System.currentTimeMillis() - age > MAX_CACHE_AGE) {
					__cacheAge.remove(id);
					__cache.remove(id);
					return null;
				}
			}
			// Without enforcement any age is accepted. If the LRU cache has already evicted the
			// list, the leftover timestamp is cleared here.
			List<FeedItem> items = __cache.get(id);
			if (items == null) {
				__cacheAge.remove(id);
			}
			return items;
		}
	}

	static void putCachedList(int id, List<FeedItem> list) {
		synchronized (__cache) {
			// Replaces any earlier list for the id and restarts its age.
			__cache.put(id, list);
			__cacheAge.put(id, System.currentTimeMillis());
		}
	}

	/**
	 * Bounded by the total FeedItem count across all lists, not by the number of lists. Example:
	 * lists of 600 and 500 items exceed 1000, so the least recently used one is evicted.
	 */
	private static class FeedItemLruCache extends LruCache<Integer, List<FeedItem>> {

		private static final int MAX_SIZE = 1000;

		public FeedItemLruCache() {
			super(MAX_SIZE);
		}

		@Override
		protected int sizeOf(Integer key, List<FeedItem> value) {
			// A null list counts as zero items.
			return value != null ? value.size() : 0;
		}

	}

	/**
	 * Inner class, so it reads the owning feature's feed URL, tag settings and id.
	 */
	private class RssFeedRequest extends XmlRequest<List<FeedItem>> {

		/**
		 * Shadows the outer _limit setting; holds the value passed to getFeedRequest.
		 */
		private final int _limit;

		public RssFeedRequest(int limit, Response.Listener<List<FeedItem>> listener, Response.ErrorListener errorListener) {
			// createXmlItemHandler runs as part of the super call, so any re-pointing of the id
			// tag happens before parsing.
			super(Request.Method.GET, _feed, createXmlItemHandler(), listener, errorListener);
			// Replaces Volley's default retry policy for this request.
			setRetryPolicy(new QuavaRenRetryPolicy());

			_limit = limit;
		}

		@Override
		protected List<FeedItem> createFromXmlHandler(XmlItemHandler xmlItemHandler) {
			// Builds one FeedItem per parsed item by looking up each configured tag's value by
			// item index; unconfigured tags pass null.
			List<FeedItem> items = new ArrayList<FeedItem>(xmlItemHandler.size());

			for (int itemIndex = 0; itemIndex < xmlItemHandler.size(); ++itemIndex) {
				// Spaces in link, image and media values are encoded as %20. The date tag
				// contributes both its input format and the raw value.
				FeedItem item = new FeedItem(_idTag != null ? xmlItemHandler.getValueForIndex(itemIndex, _idTag.identifier) : null,
						_titleTag != null ? xmlItemHandler.getValueForIndex(itemIndex, _titleTag.identifier) : null,
						_linkTag != null ? xmlItemHandler.getValueForIndex(itemIndex, _linkTag.identifier).replace(" ", "%20") : null,
						_dateTag != null ? _dateTag.inputFormat : null,
						_dateTag != null ? xmlItemHandler.getValueForIndex(itemIndex, _dateTag.identifier) : null,
						_authorTag != null ? xmlItemHandler.getValueForIndex(itemIndex, _authorTag.identifier) : null,
						_subtitleTag != null ? xmlItemHandler.getValueForIndex(itemIndex, _subtitleTag.identifier) : null,
						_contentTag != null ? xmlItemHandler.getValueForIndex(itemIndex, _contentTag.identifier) : null,
						_imageTag != null ? xmlItemHandler.getValueForIndex(itemIndex, _imageTag.identifier).replace(" ", "%20") : null,
						_mediaTag != null ? xmlItemHandler.getValueForIndex(itemIndex, _mediaTag.identifier).replace(" ", "%20") : null);

				items.add(item);
			}

			// Sorted by FeedItem's natural ordering before trimming, so the limit keeps the first
			// items in that order.
			Collections.sort(items);

			// A limit of zero or less keeps everything. Example: 25 items with limit 10 clears the
			// sublist from index 10 to 25, leaving 10 items in the same list.
			if (_limit > 0 && items.size() > _limit) {
				items.subList(_limit, items.size()).clear();
			}
			// Caches the sorted, trimmed list under the owning feature's id; it is the same list
			// object handed to the listener.
			putCachedList(_id, items);
			return items;
		}
	}
}
