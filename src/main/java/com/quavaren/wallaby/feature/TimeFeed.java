/*
 * Describes a schedule feature whose settings say how to fetch an XML feed and turn each entry
 * into a TimeItem with start and stop dates. The constructor copies the settings into fields.
 * getFeedRequest builds a Volley request whose XML handler, made by createXmlItemHandler, gathers
 * the configured tag values. createFromXmlHandler then parses the times, applies a time zone and a
 * day rule, and trims the list by the limits. onSelected and fragmentForContainer choose a
 * single-item or list fragment from the schedule display type.
 */
package com.quavaren.wallaby.feature;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.JsonObject;
import com.quavaren.volley.QuavaRenRetryPolicy;
import com.quavaren.volley.XmlRequest;
import com.quavaren.wallaby.TimeFeedCurrentFragment;
import com.quavaren.wallaby.TimeFeedListFragment;
import com.quavaren.wallaby.data.TimeItem;
import com.quavaren.xml.GenericXmlItemHandler;
import com.quavaren.xml.ValueIdentifier;
import com.quavaren.xml.XmlItemHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The getters expose the parsed settings to whoever is handed this feature, such as the fragments
 * built in createContentFragment, while the nested request reads the private fields directly.
 */
@SuppressLint("ParcelCreator")
public class TimeFeed extends Feature {

	// Display Type Options
	public static final int SCHEDULE_DISPLAY_SINGLE_ITEM = 0;
	public static final int SCHEDULE_DISPLAY_LIST = 1;
	public static final int SCHEDULE_DISPLAY_LIST_SCROLL_TO_CURRENT = 2;
	
	// Image Type Options
	public static final int IMAGE_TYPE_NONE = 0;
	public static final int IMAGE_TYPE_SMALL = 1;
	public static final int IMAGE_TYPE_FULL = 2;
	
	// Time Zone format constants
	private static final TimeZone[] ETM_TIME_ZONES = {
		TimeZone.getTimeZone("US/Eastern"),
		TimeZone.getTimeZone("US/Central"),
		TimeZone.getTimeZone("US/Mountain"),
		TimeZone.getTimeZone("US/Pacific")
	};

	// Day Code Options
	private static final int DAY_CODE_NONE = 0;
	/**
	 * Codes 2, 4 and 6 are the weekly ones and 0 is daily; 3 and 5 take a full date from a day
	 * tag, so they are neither daily nor weekly.
	 */
	private static final int DAY_CODE_ITEM_TIME_TAG_WEEKLY = 2;
	private static final int DAY_CODE_ITEM_DAY_TAG_FULL = 3;
	private static final int DAY_CODE_ITEM_DAY_TAG_WEEKLY = 4;
	private static final int DAY_CODE_OUTSIDE_DAY_TAG_FULL = 5;
	private static final int DAY_CODE_OUTSIDE_DAY_TAG_WEEKLY = 6;
	
	// Time Code Options
	private static final int TIME_CODE_STRING = 0;
	/**
	 * These select how readTime turns a start or stop value into a Date: a pattern parse, or an
	 * integer millisecond offset from today's midnight or from this week's Monday.
	 */
	private static final int TIME_CODE_MILLISECONDS_SINCE_MIDNIGHT = 1;
	private static final int TIME_CODE_MILLISECONDS_SINCE_MONDAY = 2;
	
	// Image Option Values
	private static final String IMAGE_OPTION_RATIO_SQUARE = "square";
	private static final String IMAGE_OPTION_SCALE_FILL = "fill";

	// Settings Constants
	private static final String SETTINGS_FEED = "feed";
	private static final String SETTINGS_CONTENT_DISPLAY_TYPE = "content_display_type";
	private static final String SETTINGS_SHARE = "share";
	private static final String SETTINGS_FAVORITE = "favorite";
	private static final String SETTINGS_SCHEDULE_DISPLAY_TYPE = "schedule_display_type";
	private static final String SETTINGS_LIMIT_BEFORE = "limit_before";
	private static final String SETTINGS_LIMIT_AFTER = "limit_after";
	private static final String SETTINGS_LIMIT_BY_DAY = "limit_by_day";
	
	// Image Settings
	private static final String SETTINGS_IMAGE_TYPE = "image_type";
	private static final String SETTINGS_IMAGE_OPTIONS = "image_options";
	private static final String SETTINGS_IMAGE_OPTION_RATIO = "ratio";
	private static final String SETTINGS_IMAGE_OPTION_SCALE = "scale";
	private static final String SETTINGS_IMAGE_DEFAULT = "default_image";
	
	// Time Zone Settings
	private static final String SETTINGS_TIMEZONE_FORMAT = "timezone_format";
	private static final String SETTINGS_TIMEZONE_IN_ITEM = "in_item";
	private static final String SETTINGS_TIMEZONE_VALUE = "value";
	private static final String SETTINGS_TIMEZONE_TAG = "tag";
	private static final String SETTINGS_TIMEZONE_ETM = "etm_flag";
	
	// Time Format Settings
	private static final String SETTINGS_TIME_FORMAT = "time_format";
	private static final String SETTINGS_TIME_DAY_CODE = "day_code";
	private static final String SETTINGS_TIME_TIME_CODE = "time_code";
	private static final String SETTINGS_TIME_DAY_TAG = "day_tag";

	private static final String SETTINGS_SHOW_DAYS = "show_days";

	// XML Settings
	private static final String SETTINGS_XML_ITEM_TAG_NAME = "item_name";
	private static final String SETTINGS_XML_ID = "id";
	private static final String SETTINGS_XML_TITLE = "title";
	private static final String SETTINGS_XML_SUBTITLE = "subtitle";
	private static final String SETTINGS_XML_CONTENT = "content";
	private static final String SETTINGS_XML_IMAGE = "image";
	private static final String SETTINGS_XML_LINK = "link";
	private static final String SETTINGS_XML_START_TIME = "start_time";
	private static final String SETTINGS_XML_STOP_TIME = "stop_time";	
	
	// General Settings
	private String _feed = getSettingString(SETTINGS_FEED);
	/**
	 * These initializers run after the super constructor returns, so the getSetting helpers
	 * already see the settings, and they run before the constructor body below.
	 */
	private int _scheduleDisplayType = getSettingInt(SETTINGS_SCHEDULE_DISPLAY_TYPE);
	private DetailDisplayType _contentDisplayType = DetailDisplayType.getForValue(getSettingInt(SETTINGS_CONTENT_DISPLAY_TYPE));
	private boolean _hasShare = getSettingBoolean(SETTINGS_SHARE);
	private boolean _hasFavorite = getSettingBoolean(SETTINGS_FAVORITE);
	private int _limitBefore = getSettingInt(SETTINGS_LIMIT_BEFORE);
	private int _limitAfter = getSettingInt(SETTINGS_LIMIT_AFTER);
	private boolean _isLimitByDay = getSettingBoolean(SETTINGS_LIMIT_BY_DAY);
	private int _imageType = getSettingInt(SETTINGS_IMAGE_TYPE);
	
	// Image Options
	private boolean _isImageSquare;
	private boolean _isImageScaleFill;
	private String _defaultImage;
	
	// Time Zone
	private boolean _isTimeZoneByItem; // If not by item than it is global.
	private String _timeZoneValue;
	private boolean _isTimeZoneEtmValue;
	private XmlTagSettings _timeZoneTag;
	
	// Time Format Items
	private int _dayCode;
	private int _timeCode;
	private XmlTagSettings _dayTag;
	private boolean _showDays;
	private String _itemTagName;
	private XmlTagSettings _idTag, _titleTag, _subtitleTag, _contentTag, _imageTag, _linkTag, _startTag, _stopTag;
	
	/**
	 * Missing nested settings objects leave their fields at false, 0 or null, and each null tag
	 * yields a null value in every TimeItem.
	 */
	public TimeFeed(int id, String name, DisplayType displayType, String image,
			List<String> deepLinks, String userLevel, int order,
			DetailDisplayType detailDisplayType, int parent,
			JsonObject settings) {
		super(id, name, FeatureType.TIME_FEED, displayType, image,
				deepLinks, userLevel, order, detailDisplayType,
				parent, settings);
		
		// With no image options object, neither image flag is set.
		JsonObject object = getSettingObject(SETTINGS_IMAGE_OPTIONS);
		if (object != null)
		{
			_isImageSquare = IMAGE_OPTION_RATIO_SQUARE.equals(getSettingString(SETTINGS_IMAGE_OPTION_RATIO, object));
			_isImageScaleFill = IMAGE_OPTION_SCALE_FILL.equals(getSettingString(SETTINGS_IMAGE_OPTION_SCALE, object));
		}
		_defaultImage = getSettingString(SETTINGS_IMAGE_DEFAULT);
		
		// Without a timezone object no zone is applied, so the formats get no zone pattern and
		// parse in SimpleDateFormat's default zone.
		object = getSettingObject(SETTINGS_TIMEZONE_FORMAT);
		if (object != null)
		{
			_isTimeZoneByItem = getSettingBoolean(SETTINGS_TIMEZONE_IN_ITEM, object);
			_timeZoneValue = getSettingString(SETTINGS_TIMEZONE_VALUE, object);
			_isTimeZoneEtmValue = getSettingBoolean(SETTINGS_TIMEZONE_ETM, object);
			JsonObject tagObject = object.getAsJsonObject(SETTINGS_TIMEZONE_TAG);
			_timeZoneTag = tagObject != null ? new XmlTagSettings(tagObject) : null;
		}

		// Without a time format object both codes stay 0, which means daily items with
		// pattern-parsed times.
		object = getSettingObject(SETTINGS_TIME_FORMAT);
		if (object != null)
		{
			_dayCode = getSettingInt(SETTINGS_TIME_DAY_CODE, object);
			_timeCode = getSettingInt(SETTINGS_TIME_TIME_CODE, object);
			JsonObject tagObject = object.getAsJsonObject(SETTINGS_TIME_DAY_TAG);
			_dayTag = tagObject != null ? new XmlTagSettings(tagObject) : null;
		}
		
		_showDays = getSettingBoolean(SETTINGS_SHOW_DAYS);
		
		_itemTagName = getSettingString(SETTINGS_XML_ITEM_TAG_NAME);
		
		// The start tag is later used without a null check, so it must be configured; every other
		// tag here may be absent.
		JsonObject tagObject = getSettingObject(SETTINGS_XML_ID);
		_idTag = tagObject != null ? new XmlTagSettings(tagObject) : null;
		tagObject = getSettingObject(SETTINGS_XML_TITLE);
		_titleTag = tagObject != null ? new XmlTagSettings(tagObject) : null;
		tagObject = getSettingObject(SETTINGS_XML_SUBTITLE);
		_subtitleTag = tagObject != null ? new XmlTagSettings(tagObject) : null;
		tagObject = getSettingObject(SETTINGS_XML_CONTENT);
		_contentTag = tagObject != null ? new XmlTagSettings(tagObject) : null;
		tagObject = getSettingObject(SETTINGS_XML_IMAGE);
		_imageTag = tagObject != null ? new XmlTagSettings(tagObject) : null;
		tagObject = getSettingObject(SETTINGS_XML_LINK);
		_linkTag = tagObject != null ? new XmlTagSettings(tagObject) : null;
		tagObject = getSettingObject(SETTINGS_XML_START_TIME);
		_startTag = tagObject != null ? new XmlTagSettings(tagObject) : null;
		tagObject = getSettingObject(SETTINGS_XML_STOP_TIME);
		_stopTag = tagObject != null ? new XmlTagSettings(tagObject) : null;
	}

	@Override
	public void onSelected(Context context, FeatureSupportInterface featureSupport) {
		// An external detail display has no fragment for this feature, so selecting it only logs
		// an error and shows nothing.
		if (_detailDisplayType != DetailDisplayType.EXTERNAL) {
			featureSupport.showFeatureFragment(this, createContentFragment(false));
		}
		else {
			Log.e(TimeFeed.class.getSimpleName(), "Time Feed Feature cannot be used with external detail display type.");
		}
	}

	@Override
	public Fragment fragmentForContainer(Context context, FeatureSupportInterface featureSupport, boolean inScroller) {
		return createContentFragment(inScroller);
	}

	public String getFeed() {
		return _feed;
	}
	
	public int getScheduleDisplayType() {
		return _scheduleDisplayType;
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

	public boolean showDays() {
		return _showDays;
	}
	
	public XmlTagSettings getDayTag() {
		return _dayTag;
	}
	
	public XmlTagSettings getTitleTag() {
		return _titleTag;
	}
	
	public XmlTagSettings getSubtitleTag() {
		return _subtitleTag;
	}
	
	public XmlTagSettings getImageTag() {
		return _imageTag;
	}
	
	public XmlTagSettings getStartTag() {
		return _startTag;
	}

	public XmlTagSettings getStopTag() {
		return _stopTag;
	}

	public boolean isDaily() {
		return _dayCode == DAY_CODE_NONE;
	}
	
	public boolean isWeekly() {
		return _dayCode == DAY_CODE_ITEM_TIME_TAG_WEEKLY 
			|| _dayCode == DAY_CODE_ITEM_DAY_TAG_WEEKLY 
			|| _dayCode == DAY_CODE_OUTSIDE_DAY_TAG_WEEKLY;
	}
	
	/**
	 * Each call builds a new request and, through that request's constructor, a new XML handler.
	 */
	public Request<?> getFeedRequest(Response.Listener<List<TimeItem>> responseListener, Response.ErrorListener errorListener) {
		return new TimeFeedRequest(responseListener, errorListener);
	}

	private class TimeFeedRequest extends XmlRequest<List<TimeItem>> {

		private SimpleDateFormat _dayFormat, _startTimeFormat, _stopTimeFormat;

		public TimeFeedRequest(Response.Listener<List<TimeItem>> responseListener, Response.ErrorListener errorListener) {
			// createXmlItemHandler runs here against the current tag settings and may replace
			// _idTag before any response is parsed.
			super(Method.GET, _feed, createXmlItemHandler(), responseListener, errorListener);
			this.setRetryPolicy(new QuavaRenRetryPolicy());
		}

		@Override
		protected List<TimeItem> createFromXmlHandler(XmlItemHandler xmlHandler) {
			// The formats are rebuilt for each parse because the ETM zone branch below changes the
			// zone on the shared start and stop formats.
			initializeTimeFormats();
			
			int size = xmlHandler.size();
			List<TimeItem> items = new ArrayList<TimeItem>(size);
			for (int i = 0; i < size; i++)
			{
				String start = xmlHandler.getValueForIndex(i, _startTag.identifier);
				String stop = null;
				// An empty stop value counts as no stop time, so stopDate stays null for this
				// item.
				if (_stopTag != null && !TextUtils.isEmpty(xmlHandler.getValueForIndex(i, _stopTag.identifier)))
				{
					stop = xmlHandler.getValueForIndex(i, _stopTag.identifier);
				}
				// A fixed zone value wins over the per-item tag; the tag is read only when the
				// value is empty.
				if (_timeZoneTag != null || !TextUtils.isEmpty(_timeZoneValue))
				{
					String timeZone = TextUtils.isEmpty(_timeZoneValue) ? xmlHandler.getValueForIndex(i, _timeZoneTag.identifier)
							: _timeZoneValue;
					if (!TextUtils.isEmpty(timeZone))
					{
						// In ETM mode the zone is an integer index into ETM_TIME_ZONES with its
						// sign dropped, so "-2" and "2" both select US/Mountain. A value of 4 or
						// more, or any text, leaves the formats' zone unchanged, and whatever zone
						// was set stays on the shared formats for later items.
						if (_isTimeZoneEtmValue)
						{
							try
							{
								int zone = Math.abs(Integer.parseInt(timeZone));
								if (zone < ETM_TIME_ZONES.length)
								{
									_startTimeFormat.setTimeZone(ETM_TIME_ZONES[zone]);
									if (_stopTimeFormat != null)
									{
										_stopTimeFormat.setTimeZone(ETM_TIME_ZONES[zone]);
									}
								}
							}
							catch (NumberFormatException nfE) { /* Ignore zone */ }
						}
						else
						{
							// Otherwise the zone text is appended after a space, matching the " z"
							// suffix that initializeTimeFormats adds to the patterns in this
							// configuration.
							start += " " + timeZone;
							if (stop != null)
							{
								stop += " " + timeZone;
							}
						}
					}
				}
				// A parse or number failure drops only this item; its stack trace is printed and
				// the loop goes on to the next index.
				try
				{
					Date startDate = readTime(_startTimeFormat, start);
					Date stopDate = stop != null ? readTime(_stopTimeFormat, stop) : null;
					// day starts at the current moment and is the calendar whose date the item's
					// times are moved onto.
					Calendar day = Calendar.getInstance();
					// A day code outside these cases leaves the parsed dates as they are.
					switch (_dayCode)
					{
						// Daily: keep each parsed time of day and move it onto today's date.
						case DAY_CODE_NONE:
							startDate = dateForDay(day, startDate);
							stopDate = dateForDay(day, stopDate);
							break;
							
						// Weekly by time: each parsed time carries its own weekday, and
						// dateForWeekday moves it to the next date with that weekday, today
						// included. The start call advances day, and the stop call reuses the
						// advanced calendar.
						case DAY_CODE_ITEM_TIME_TAG_WEEKLY:
							startDate = dateForWeekday(day, startDate);
							stopDate = dateForWeekday(day, stopDate);
							break;
							
						// Full date: the day tag value is parsed with the day pattern, and both
						// times are placed on that date.
						case DAY_CODE_ITEM_DAY_TAG_FULL:
						case DAY_CODE_OUTSIDE_DAY_TAG_FULL:
							Date occurrenceDay = _dayFormat.parse(xmlHandler.getValueForIndex(i, _dayTag.identifier));
							day.setTime(occurrenceDay);
							startDate = dateForDay(day, startDate);
							stopDate = dateForDay(day, stopDate);
							break;

						// Weekly day tag: the day value supplies only a weekday, which is mapped
						// to its next occurrence from today and then used as the date for both
						// times.
						case DAY_CODE_ITEM_DAY_TAG_WEEKLY:
						case DAY_CODE_OUTSIDE_DAY_TAG_WEEKLY:
							Date occurrenceWeekday = _dayFormat.parse(xmlHandler.getValueForIndex(i, _dayTag.identifier));
							occurrenceWeekday = dateForWeekday(day, occurrenceWeekday);
							day.setTime(occurrenceWeekday);
							startDate = dateForDay(day, startDate);
							stopDate = dateForDay(day, stopDate);
							break;
					}
					TimeItem item = new TimeItem(_idTag != null ? xmlHandler.getValueForIndex(i, _idTag.identifier) : null,
							_titleTag != null ? xmlHandler.getValueForIndex(i, _titleTag.identifier) : null,
							_subtitleTag != null ? xmlHandler.getValueForIndex(i, _subtitleTag.identifier) : null,
							_contentTag != null ? xmlHandler.getValueForIndex(i, _contentTag.identifier) : null,
							_imageTag != null ? xmlHandler.getValueForIndex(i, _imageTag.identifier) : null,
							_linkTag != null ? xmlHandler.getValueForIndex(i, _linkTag.identifier) : null,
							startDate,
							stopDate);
					items.add(item);
				}
				catch (ParseException | NumberFormatException pE)
				{
					pE.printStackTrace();
				}
			}
			
			// Limit display count
			if (items.size() != 0 && (_limitBefore != 0 || _limitAfter != 0))
			{
				// By-day limits count calendar days from local midnight today. limit_before 1
				// gives today's midnight and 2 gives yesterday's, and items starting earlier are
				// removed. limit_after 1 gives tomorrow's midnight and removes items starting at
				// or after it, which keeps the rest of today.
				if (_isLimitByDay)
				{
					Date limitBefore = null;
					Date limitAfter = null;
					Calendar compareDay = Calendar.getInstance();
					compareDay.set(Calendar.HOUR_OF_DAY, 0);
					compareDay.set(Calendar.MINUTE, 0);
					compareDay.set(Calendar.SECOND, 0);
					compareDay.set(Calendar.MILLISECOND, 0);
					if (_limitBefore != 0)
					{
						// relDay is zero or negative for positive limits, and undoing it
						// afterwards returns compareDay to today's midnight before limit_after is
						// added.
						int relDay = 1 - _limitBefore;
						compareDay.add(Calendar.DATE, relDay);
						limitBefore = compareDay.getTime();
						compareDay.add(Calendar.DATE, -relDay);
					}
					if (_limitAfter != 0)
					{
						compareDay.add(Calendar.DATE, _limitAfter);
						limitAfter = compareDay.getTime();
					}
					
					Iterator<TimeItem> iter = items.iterator();
					while (iter.hasNext())
					{
						TimeItem item = iter.next();
						if (limitBefore != null && limitBefore.after(item.getStartTime()))
						{
							iter.remove();
						}
						else if (limitAfter != null && !limitAfter.after(item.getStartTime()))
						{
							iter.remove();
						}
					}
				}
				else
				{
					// Index-based limits keep a count of items around the current item, so the
					// current item is found first.
					Date now = new Date();
					
					// Find the index of the current content item.
					int currentIndex = 0;
					size = items.size();
					boolean isFound = false;
					// Walking in list order, an item is current when now falls between its start
					// and its stop. With no stop, it is current when now is before the next item's
					// start, or when it is the last item. An item that has not started is current
					// when the previous item has already stopped, so a gap between items selects
					// the upcoming one.
					while (!isFound && currentIndex < size)
					{
						TimeItem timeItem = items.get(currentIndex);
						Date itemStart = timeItem.getStartTime();
						if (now.before(itemStart)) // Time period starts after content time period
						{
							if (currentIndex > 0)
							{
								TimeItem lastItem = items.get(currentIndex - 1);
								Date prevStop = lastItem.getStopTime();
								if (prevStop != null && now.after(prevStop)) // If Item is after previous stop time
								{
									isFound = true;
								}
							}
						}
						else // Time period starts before content time period
						{
							Date itemStop = timeItem.getStopTime();
							if (itemStop != null)
							{
								// A stop equal to now does not count as current, because after is
								// strict.
								isFound = itemStop.after(now);
							}
							else // No stop time for this item
							{
								if (currentIndex + 1 < size)
								{
									TimeItem nextItem = items.get(currentIndex + 1);
									isFound = nextItem.getStartTime().after(now);
								}
								else // There is no next item.
								{
									isFound = true;
								}
							}
						}
						if (!isFound)
						{
							currentIndex++;
						}
					}
					if (!isFound)
					{
						currentIndex = 0; // No current item so default to first item.
					}
					
					// Remove all contents outside of limit parameters; a limit of 0 leaves its side whole.
					int lowIndex = currentIndex + _limitAfter - 1; // -1 for current program.
					// Example: current index 5 with limit_after 3 keeps indexes up to 7, which is
					// the current item plus two after it, and clears from 8 onward.
					if (_limitAfter != 0 && lowIndex + 1 < size)
					{
						items.subList(lowIndex+1, size).clear();
					}
					
					// size still holds the count before trimming, but this range ends at or below
					// currentIndex, so the earlier clear does not affect it. Example: current
					// index 5 with limit_before 2 gives 4 and clears indexes 0 to 3, keeping one
					// earlier item.
					lowIndex = currentIndex - _limitBefore + 1; // +1 for current program.
					if (_limitBefore != 0 && lowIndex > 0)
					{
						items.subList(0, lowIndex).clear();
					}
				}
			}
			return items;
		}

		/**
		 * Patterns come from each tag's input format in Locale.US. " z" is added only when a zone
		 * is not in ETM mode and a zone value or tag is set, because only then is zone text
		 * appended to the values. The full-date day codes read _dayTag.inputFormat unchecked, so
		 * they need a day tag.
		 */
		private void initializeTimeFormats()
		{
			String timeZone = "";
			if (!_isTimeZoneEtmValue && (!TextUtils.isEmpty(_timeZoneValue) || _timeZoneTag != null))
			{
				timeZone = " z";
			}
			
			switch (_dayCode)
			{
				case DAY_CODE_ITEM_DAY_TAG_FULL:
				case DAY_CODE_OUTSIDE_DAY_TAG_FULL:
					_startTimeFormat = new SimpleDateFormat(_dayTag.inputFormat + " " + _startTag.inputFormat + timeZone, Locale.US);
					if (_stopTag != null)
					{
						_stopTimeFormat = new SimpleDateFormat(_dayTag.inputFormat + " " + _stopTag.inputFormat + timeZone, Locale.US);
					}
					break;
					
				default:
					_startTimeFormat = new SimpleDateFormat(_startTag.inputFormat + timeZone, Locale.US);
					if (_stopTag != null)
					{
						_stopTimeFormat = new SimpleDateFormat(_stopTag.inputFormat + timeZone, Locale.US);						
					}
					break;
			}
			// The day-tag cases in the parse loop use this format, so it exists only when a day
			// tag is configured.
			if (_dayTag != null)
			{
				_dayFormat = new SimpleDateFormat(_dayTag.inputFormat, Locale.US);
			}
		}
		
		/**
		 * The format is used only for the string code, and an unknown code returns null. Integer
		 * values can throw NumberFormatException, which the caller handles like a parse failure.
		 */
		@SuppressWarnings("boxing")
		@Nullable
		private Date readTime(SimpleDateFormat format, String value) throws ParseException, NumberFormatException
		{
			Date ret = null;
			switch (_timeCode)
			{
				case TIME_CODE_STRING:
					ret = format.parse(value);
					break;
					
				case TIME_CODE_MILLISECONDS_SINCE_MIDNIGHT:
					// Example: "3600000" gives 01:00 today in the default zone that
					// Calendar.getInstance uses.
					Calendar midnight = Calendar.getInstance();
					midnight.set(Calendar.HOUR_OF_DAY, 0);
					midnight.set(Calendar.MINUTE, 0);
					midnight.set(Calendar.SECOND, 0);
					midnight.set(Calendar.MILLISECOND, 0);
					midnight.add(Calendar.MILLISECOND, Integer.parseInt(value));
					ret = midnight.getTime();
					break;
					
				case TIME_CODE_MILLISECONDS_SINCE_MONDAY:
					Calendar monday = Calendar.getInstance();
					monday.set(Calendar.HOUR_OF_DAY, 0);
					monday.set(Calendar.MINUTE, 0);
					monday.set(Calendar.SECOND, 0);
					monday.set(Calendar.MILLISECOND, 0);
					int milliSeconds = Integer.parseInt(value);
					// day counts days since Monday: Monday gives 0 and Wednesday gives 2. Sunday's
					// raw value of -1 becomes 6.
					int day = monday.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
					if (day < 0)
					{
						day = 6;
					}
					if (day != 0)
					{
						monday.add(Calendar.DATE, -day);
					}
					monday.add(Calendar.MILLISECOND, milliSeconds);
					// Offsets that fall before today within this week move to next week. Example:
					// on Wednesday, 3600000 (Monday 01:00) is under 172800000, so it becomes next
					// Monday 01:00. On Monday day is 0 and nothing moves. The largest product,
					// 518400000, fits in an int.
					if (day > 0 && milliSeconds < day * 24 * 3600 * 1000)
					{
						monday.add(Calendar.DATE, 7);
					}
					ret = monday.getTime();
					break;
			}
			return ret;
		}
		
		/**
		 * Keeps the clock time from time and takes the year, month and date from day, leaving day
		 * unchanged. A null time returns null, which keeps a missing stop time missing.
		 */
		@Nullable
		private Date dateForDay(@NonNull Calendar day, Date time)
		{
			if (time == null)
			{
				return null;
			}
			Calendar newTime = Calendar.getInstance();
			newTime.setTime(time);
			newTime.set(Calendar.YEAR, day.get(Calendar.YEAR));
			newTime.set(Calendar.MONTH, day.get(Calendar.MONTH));
			newTime.set(Calendar.DATE, day.get(Calendar.DATE));
			return newTime.getTime();
		}
		
		/**
		 * Advances day by the forward distance from its weekday to time's weekday and leaves day
		 * advanced for the caller. Example: day is a Wednesday and time is a Monday, so 2 minus 4
		 * plus 7 gives 5, and the result is next Monday at time's clock time.
		 */
		@Nullable
		private Date dateForWeekday(@NonNull Calendar day, Date time)
		{
			if (time == null)
			{
				return null;				
			}
			Calendar newTime = Calendar.getInstance();
			newTime.setTime(time);
			int dayOfWeek = newTime.get(Calendar.DAY_OF_WEEK) - day.get(Calendar.DAY_OF_WEEK);
			if (dayOfWeek < 0)
			{
				dayOfWeek += 7;
			}
			day.add(Calendar.DATE, dayOfWeek);
			newTime.set(Calendar.YEAR, day.get(Calendar.YEAR));
			newTime.set(Calendar.MONTH, day.get(Calendar.MONTH));
			newTime.set(Calendar.DATE, day.get(Calendar.DATE));
			return newTime.getTime();			
		}
	}
	
	
	/**
	 * Only schedule display 0 shows the single current item; any other value, including both list
	 * modes, shows the list fragment.
	 */
	private Fragment createContentFragment(boolean inScroller) {
		if (_scheduleDisplayType == SCHEDULE_DISPLAY_SINGLE_ITEM) {
			return TimeFeedCurrentFragment.newInstance(this, inScroller);
		}
		else {
			return TimeFeedListFragment.newInstance(this, inScroller);
		}
	}

	/**
	 * Gathers the identifiers to read inside each item element, plus those read outside it, for a
	 * GenericXmlItemHandler keyed by the item tag name. If the id tag shares an identifier with
	 * the first matching tag, _idTag is replaced by a clone carrying that tag's identifier object
	 * and is not added again. Once that happens, later tags are no longer compared.
	 */
	private XmlItemHandler createXmlItemHandler() {
		List<ValueIdentifier> valueIds = new ArrayList<>(10);
		List<ValueIdentifier> outsideTagValueIds = new ArrayList<>(2);

		boolean hasChangedIdTag = false;
		
		if (_titleTag != null) {
			valueIds.add(_titleTag.identifier);
			if (_idTag != null && _titleTag.identifier.equals(_idTag.identifier))
			{
				_idTag = _idTag.cloneWithNewIdentifier(_titleTag.identifier);
				hasChangedIdTag = true;
			}
		}
		if (_subtitleTag != null) {
			valueIds.add(_subtitleTag.identifier);
			if (!hasChangedIdTag && _idTag != null && _subtitleTag.identifier.equals(_idTag.identifier))
			{
				_idTag = _idTag.cloneWithNewIdentifier(_subtitleTag.identifier);
				hasChangedIdTag = true;
			}
		}
		if (_contentTag != null) {
			valueIds.add(_contentTag.identifier);
			if (!hasChangedIdTag && _idTag != null && _contentTag.identifier.equals(_idTag.identifier))
			{
				_idTag = _idTag.cloneWithNewIdentifier(_contentTag.identifier);
				hasChangedIdTag = true;
			}
		}
		if (_imageTag != null) {
			valueIds.add(_imageTag.identifier);
			if (!hasChangedIdTag && _idTag != null && _imageTag.identifier.equals(_idTag.identifier))
			{
				_idTag = _idTag.cloneWithNewIdentifier(_imageTag.identifier);
				hasChangedIdTag = true;
			}
		}
		if (_linkTag != null) {
			valueIds.add(_linkTag.identifier);
			if (!hasChangedIdTag && _idTag != null && _linkTag.identifier.equals(_idTag.identifier))
			{
				_idTag = _idTag.cloneWithNewIdentifier(_linkTag.identifier);
				hasChangedIdTag = true;
			}
		}
		if (_startTag != null) {
			valueIds.add(_startTag.identifier);
			if (!hasChangedIdTag && _idTag != null && _startTag.identifier.equals(_idTag.identifier))
			{
				_idTag = _idTag.cloneWithNewIdentifier(_startTag.identifier);
				hasChangedIdTag = true;
			}
		}
		if (_stopTag != null) {
			valueIds.add(_stopTag.identifier);
			if (!hasChangedIdTag && _idTag != null && _stopTag.identifier.equals(_idTag.identifier))
			{
				_idTag = _idTag.cloneWithNewIdentifier(_stopTag.identifier);
				hasChangedIdTag = true;
			}
		}
		// An id tag with its own identifier is added last.
		if (!hasChangedIdTag && _idTag != null) {
			valueIds.add(_idTag.identifier);
		}
		
		// Item day-tag codes read the day inside each item, outside codes list it among the
		// outside identifiers, and the other codes do not request it at all.
		if (_dayTag != null)
		{
			switch (_dayCode)
			{
				case DAY_CODE_ITEM_DAY_TAG_FULL:
				case DAY_CODE_ITEM_DAY_TAG_WEEKLY:
					valueIds.add(_dayTag.identifier);
					break;
					
				case DAY_CODE_OUTSIDE_DAY_TAG_FULL:
				case DAY_CODE_OUTSIDE_DAY_TAG_WEEKLY:
					outsideTagValueIds.add(_dayTag.identifier);
					break;
			}
		}
		
		// The in_item flag decides which list gets the zone tag; the parse loop reads it with
		// getValueForIndex in both cases.
		if (_timeZoneTag != null)
		{
			if (_isTimeZoneByItem)
			{
				valueIds.add(_timeZoneTag.identifier);
			}
			else
			{
				outsideTagValueIds.add(_timeZoneTag.identifier);
			}
		}
		
		return new GenericXmlItemHandler(_itemTagName, valueIds, outsideTagValueIds);
	}
	
}
