/*
 * Fetches a sports score XML feed and turns each item into a SportsScore for SportsTickerFragment.
 * The constructor reads the feed URL, colours, status markers and a sport name map. For each score
 * field it also reads an optional XmlTagSettings that says where to find that field in the XML.
 * getFeedRequest builds a Volley request whose item handler covers only the configured tags.
 * Parsing then reads each item's fields, reformats the date, upper-cases the names and maps the
 * sport names, and any field whose tag is not configured comes out null.
 */
package com.quavaren.wallaby.feature;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.JsonObject;
import com.quavaren.volley.QuavaRenRetryPolicy;
import com.quavaren.volley.XmlRequest;
import com.quavaren.wallaby.SportsTickerFragment;
import com.quavaren.wallaby.data.SportsScore;
import com.quavaren.xml.GenericXmlItemHandler;
import com.quavaren.xml.ValueIdentifier;
import com.quavaren.xml.XmlItemHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

@SuppressLint("ParcelCreator")
public class SportsTicker extends Feature {

    private static final String SETTINGS_FEED = "feed";

    private static final String SETTINGS_SPORT_COLOR = "sport_color";
    private static final String SETTINGS_WINNER_COLOR = "winner_color";
    /**
     * A game counts as final when its status starts with the final marker, while pregame needs the
     * status to equal its marker exactly.
     */
    private static final String SETTINGS_STATUS_MATCH_FINAL = "status_match_final";
    private static final String SETTINGS_STATUS_MATCH_PREGAME = "status_match_pregame";
    private static final String SETTINGS_SPORT_NAME_MAP = "sport_name_map";

    private static final String SETTINGS_XML_ITEM_TAG_NAME = "item_name";
    private static final String SETTINGS_XML_SPORT = "sport";
    private static final String SETTINGS_XML_HOME_NAME = "home_name";
    private static final String SETTINGS_XML_HOME_ALIAS = "home_alias";
    private static final String SETTINGS_XML_HOME_SCORE = "home_score";
    private static final String SETTINGS_XML_AWAY_NAME = "away_name";
    private static final String SETTINGS_XML_AWAY_ALIAS = "away_alias";
    private static final String SETTINGS_XML_AWAY_SCORE = "away_score";
    private static final String SETTINGS_XML_GAME_STATUS = "game_status";
    private static final String SETTINGS_XML_GAME_TIME = "game_time";
    private static final String SETTINGS_XML_GAME_DATE = "game_date";

    /**
     * When true, each feed request appends a random query value to the feed URL, so successive
     * request URLs usually differ.
     */
    private static final String SETTINGS_USE_RANDOM_NUMBER = "random_number";

    /**
     * Per-instance generator for that query value; nextInt(MAX_RANDOM) yields a number from 0 to
     * 9999.
     */
    private Random _random = new Random();
    private static final int MAX_RANDOM = 10000;

    private String _feed;
    private int _sportColor;
    private int _winnerColor;
    private String _statusFinal;
    private String _statusPregame;
    private JsonObject _sportNameMap;
    private boolean _useRandomNumber;

    private String _itemTagName;
    private XmlTagSettings _sportTag;
    private XmlTagSettings _homeNameTag;
    private XmlTagSettings _homeAliasTag;
    private XmlTagSettings _homeScoreTag;
    private XmlTagSettings _awayNameTag;
    private XmlTagSettings _awayAliasTag;
    private XmlTagSettings _awayScoreTag;
    private XmlTagSettings _statusTag;
    private XmlTagSettings _timeTag;
    private XmlTagSettings _dateTag;

    public SportsTicker(int id, String name, DisplayType displayType, String image,
                        List<String> deepLinks,
                        String userLevel, int order, DetailDisplayType detailDisplayType,
                        int parent, JsonObject settings) {
        super(id, name, FeatureType.SPORTS_TICKER, displayType, image, deepLinks, userLevel, order,
                detailDisplayType, parent, settings);

        _feed = getSettingString(SETTINGS_FEED);
        _useRandomNumber = getSettingBoolean(SETTINGS_USE_RANDOM_NUMBER);

        // Both colours pass the feature's foreground colour to getSettingColor as their default.
        int defaultColor = getColors().getForeground();
        _sportColor = getSettingColor(SETTINGS_SPORT_COLOR, defaultColor);
        _winnerColor = getSettingColor(SETTINGS_WINNER_COLOR, defaultColor);
        _statusFinal = getSettingString(SETTINGS_STATUS_MATCH_FINAL);
        _statusPregame = getSettingString(SETTINGS_STATUS_MATCH_PREGAME);
        _sportNameMap = getSettingObject(SETTINGS_SPORT_NAME_MAP);

        _itemTagName = getSettingString(SETTINGS_XML_ITEM_TAG_NAME);
        // Each XML field setting is an optional object. A missing one leaves its tag null, which
        // keeps that tag out of the item handler and makes the matching SportsScore field null.
        JsonObject obj = getSettingObject(SETTINGS_XML_SPORT);
        _sportTag = obj != null ? new XmlTagSettings(obj) : null;
        obj = getSettingObject(SETTINGS_XML_HOME_NAME);
        _homeNameTag = obj != null ? new XmlTagSettings(obj) : null;
        obj = getSettingObject(SETTINGS_XML_HOME_ALIAS);
        _homeAliasTag = obj != null ? new XmlTagSettings(obj) : null;
        obj = getSettingObject(SETTINGS_XML_HOME_SCORE);
        _homeScoreTag = obj != null ? new XmlTagSettings(obj) : null;
        obj = getSettingObject(SETTINGS_XML_AWAY_NAME);
        _awayNameTag = obj != null ? new XmlTagSettings(obj) : null;
        obj = getSettingObject(SETTINGS_XML_AWAY_ALIAS);
        _awayAliasTag = obj != null ? new XmlTagSettings(obj) : null;
        obj = getSettingObject(SETTINGS_XML_AWAY_SCORE);
        _awayScoreTag = obj != null ? new XmlTagSettings(obj) : null;
        obj = getSettingObject(SETTINGS_XML_GAME_STATUS);
        _statusTag = obj != null ? new XmlTagSettings(obj) : null;
        obj = getSettingObject(SETTINGS_XML_GAME_TIME);
        _timeTag = obj != null ? new XmlTagSettings(obj) : null;
        obj = getSettingObject(SETTINGS_XML_GAME_DATE);
        _dateTag = obj != null ? new XmlTagSettings(obj) : null;
    }

    @Override
    public void onSelected(Context context, FeatureSupportInterface featureSupport) {
        if (_detailDisplayType != DetailDisplayType.EXTERNAL) {
            featureSupport.showFeatureFragment(this, SportsTickerFragment.newInstance(this));
        }
        else {
            Log.e(SportsTicker.class.getSimpleName(),
                    "Sports Ticker Feature cannot be used with external detail display type.");
        }
    }

    @Override
    public Fragment fragmentForContainer(Context context, FeatureSupportInterface featureSupport,
                                         boolean isInScroller) {
        return SportsTickerFragment.newInstance(this);
    }

    public int getSportColor() {
        return _sportColor;
    }

    public int getWinnerColor() {
        return _winnerColor;
    }

    public Request<?> getFeedRequest(Response.Listener<List<SportsScore>> responseListener,
                                     Response.ErrorListener errorListener) {
        if (_useRandomNumber) {
            // Example: a feed of scores.xml with a random value of 42 requests scores.xml?42. Each
            // call builds a new request with its own item handler.
            return new SportsTickerRequest(_feed + '?' + _random.nextInt(MAX_RANDOM),
                    responseListener, errorListener);
        }
        else {
            return new SportsTickerRequest(_feed, responseListener, errorListener);
        }
    }

    /**
     * Returns the mapped display name when the map has an entry for the sport and the sport
     * unchanged otherwise. It receives the already upper-cased value, so map keys must be
     * upper-case, such as BASEBALL rather than baseball.
     */
    private String mapSportName(String sport) {
        if (sport != null && _sportNameMap != null && _sportNameMap.has(sport)) {
            return _sportNameMap.get(sport).getAsString();
        }
        else {
            return sport;
        }
    }

    /**
     * Locale.US keeps the result independent of the device locale, which matters for letters such
     * as the Turkish dotless i; null passes through unchanged.
     */
    private static String upperCase(String val) {
        return val != null ? val.toUpperCase(Locale.US) : null;
    }

    /**
     * Collects the identifiers of only the configured tags, up to ten, matching the list capacity.
     * Parsing later fetches values by identifier, so the order of this list does not tie to any
     * field.
     */
    private XmlItemHandler createXmlItemHandler() {
        List<ValueIdentifier> values = new ArrayList<>(10);
        if (_sportTag != null) {
            values.add(_sportTag.identifier);
        }
        if (_homeNameTag != null) {
            values.add(_homeNameTag.identifier);
        }
        if (_homeAliasTag != null) {
            values.add(_homeAliasTag.identifier);
        }
        if (_homeScoreTag != null) {
            values.add(_homeScoreTag.identifier);
        }
        if (_awayNameTag != null) {
            values.add(_awayNameTag.identifier);
        }
        if (_awayAliasTag != null) {
            values.add(_awayAliasTag.identifier);
        }
        if (_awayScoreTag != null) {
            values.add(_awayScoreTag.identifier);
        }
        if (_statusTag != null) {
            values.add(_statusTag.identifier);
        }
        if (_timeTag != null) {
            values.add(_timeTag.identifier);
        }
        if (_dateTag != null) {
            values.add(_dateTag.identifier);
        }

        return new GenericXmlItemHandler(_itemTagName, values);
    }

    /**
     * Inner class so that parsing can read the enclosing feature's tag settings and helpers; only
     * getFeedRequest constructs it.
     */
    private class SportsTickerRequest extends XmlRequest<List<SportsScore>> {
        public SportsTickerRequest(String url, Response.Listener<List<SportsScore>> responseListener,
                                   Response.ErrorListener errorListener) {
            super(Request.Method.GET, url, createXmlItemHandler(), responseListener, errorListener);
            // Every ticker request replaces Volley's default retry policy with
            // QuavaRenRetryPolicy.
            setRetryPolicy(new QuavaRenRetryPolicy());
        }

        @Override
        protected List<SportsScore> createFromXmlHandler(XmlItemHandler xmlItemHandler) {
            // First create the date/time formatters from the dateTag settings
            SimpleDateFormat inputDateTime = _dateTag != null ? new SimpleDateFormat(_dateTag.inputFormat, Locale.getDefault()) : null;
            // Both formatters use the default locale and are null without a date tag. They are
            // used only when date is non-null, and that can happen only when the date tag exists.
            SimpleDateFormat outputDateTime = _dateTag != null ? new SimpleDateFormat(_dateTag.outputFormat, Locale.getDefault()) : null;

            // Now parse the items into the ArrayList of SportsScore
            int nextItem;
            // The result has one SportsScore per item, in feed order, and no item is ever skipped.
            int itemsSize = xmlItemHandler.size();
            List<SportsScore> itemArray = new ArrayList<>(itemsSize);

            for (nextItem = 0; nextItem < itemsSize; nextItem++) {

                // A tag left out of the settings gives a null value.
                String date = _dateTag != null ? xmlItemHandler.getValueForIndex(nextItem, _dateTag.identifier) : null;
                String status = _statusTag != null ? xmlItemHandler.getValueForIndex(nextItem, _statusTag.identifier) : null;

                try {
                    // The date is only reformatted when it is present and parses with the input
                    // format, and the time is passed through untouched.
                    if (date != null) {
                        // The value passes through a Date, so only what the input pattern captures
                        // can reach the output pattern.
                        date = outputDateTime.format(inputDateTime.parse(date));
                    }
                } catch (ParseException e) {
                    // Do nothing--just continue with the date string we retrieved from the XML.
                }

                // The constructor arguments run in this order: sport, home name, home alias, home
                // score, away name, away alias, away score, final flag, pregame flag, time, date.
                // Sport, names and aliases are upper-cased, while scores and time stay as given.
                // Example: with a final marker of Final, a status of Final/OT counts as final, but
                // a pregame marker of Pre matches only a status of exactly Pre.
                final SportsScore score = new SportsScore(
                        mapSportName(
                                upperCase(_sportTag != null ? xmlItemHandler.getValueForIndex(nextItem, _sportTag.identifier) : null)),
                        upperCase(_homeNameTag != null ? xmlItemHandler.getValueForIndex(nextItem, _homeNameTag.identifier) : null),
                        upperCase(_homeAliasTag != null ? xmlItemHandler.getValueForIndex(nextItem, _homeAliasTag.identifier) : null),
                        _homeScoreTag != null ? xmlItemHandler.getValueForIndex(nextItem, _homeScoreTag.identifier) : null,
                        upperCase(_awayNameTag != null ? xmlItemHandler.getValueForIndex(nextItem, _awayNameTag.identifier) : null),
                        upperCase(_awayAliasTag != null ? xmlItemHandler.getValueForIndex(nextItem, _awayAliasTag.identifier) : null),
                        _awayScoreTag != null ? xmlItemHandler.getValueForIndex(nextItem, _awayScoreTag.identifier) : null,
                        _statusFinal != null && status != null && status.startsWith(_statusFinal),
                        _statusPregame != null && _statusPregame.equals(status),
                        _timeTag != null ? xmlItemHandler.getValueForIndex(nextItem, _timeTag.identifier) : null,
                        date
                );
                itemArray.add(score);
            }
            return itemArray;
        }
    }
}
