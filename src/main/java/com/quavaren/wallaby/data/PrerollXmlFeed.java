/*
 * Describes an XML feed of prerolls read from a JSON settings object and turns it into GET
 * requests whose parsed items become Preroll objects. The constructor reads the feed URL, the item
 * name and six optional tag settings. getRequest builds a request that fetches the feed through a
 * lazily built item handler. The handler is given only the identifiers of configured tags, and
 * createFromXmlHandler reads those same identifiers back for each item, so a tag left out of the
 * settings yields null (or false for redirect) on every Preroll.
 */
package com.quavaren.wallaby.data;

import com.android.volley.Response;
import com.google.gson.JsonObject;
import com.quavaren.volley.QuavaRenRetryPolicy;
import com.quavaren.volley.XmlRequest;
import com.quavaren.wallaby.feature.Feature;
import com.quavaren.wallaby.feature.XmlTagSettings;
import com.quavaren.xml.GenericXmlItemHandler;
import com.quavaren.xml.ValueIdentifier;
import com.quavaren.xml.XmlItemHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * A Data Object representing a source XML feed for use in PreRolls
 */
public class PrerollXmlFeed {
    // JSON tags
    private static final String JSON_FEED_URL = "feed_url";
    private static final String JSON_ITEM_NAME = "item_name";
    private static final String JSON_WEB_LINK_TAG = "web_link";
    private static final String JSON_WEB_LINK_TEXT_TAG = "web_text";
    private static final String JSON_AUDIO_LINK_TAG = "audio_link";
    private static final String JSON_IMAGE_LINK_TAG = "image_link";
    private static final String JSON_VIDEO_LINK_TAG = "video_link";
    private static final String JSON_REDIRECT_TAG = "redirect";
    private static final String JSON_REDIRECT_YES_VALUE = "redirect_yes";

    private final String _feed;
    private final String _itemName;
    private final XmlTagSettings _webLinkTag;
    private final XmlTagSettings _webLinkTextTag;
    private final XmlTagSettings _audioLinkTag;
    private final XmlTagSettings _imageLinkTag;
    private final XmlTagSettings _videoLinkTag;
    private final XmlTagSettings _redirectTag;
    private final String _redirectYesValue;

    /**
     * Built on first use by getXmlItemHandler and then reused, so every request created from this
     * feed is given the same handler instance.
     */
    private GenericXmlItemHandler _xmlItemHandler;

    /**
     * Constructor using a JsonObject
     * @param settings The raw JsonObject from which this Data Object is built
     */
    PrerollXmlFeed(JsonObject settings) {
        _feed = Feature.getSettingString(JSON_FEED_URL, settings);
        _itemName = Feature.getSettingString(JSON_ITEM_NAME, settings);

        // Each tag key is optional: a missing object leaves its field null, which both drops its
        // identifier from the handler and makes the matching Preroll value null.
        JsonObject tagObject;

        tagObject = Feature.getSettingObject(JSON_WEB_LINK_TAG, settings);
        _webLinkTag = tagObject != null ? new XmlTagSettings(tagObject) : null;

        tagObject = Feature.getSettingObject(JSON_WEB_LINK_TEXT_TAG, settings);
        _webLinkTextTag = tagObject != null ? new XmlTagSettings(tagObject) : null;

        tagObject = Feature.getSettingObject(JSON_AUDIO_LINK_TAG, settings);
        _audioLinkTag = tagObject != null ? new XmlTagSettings(tagObject) : null;

        tagObject = Feature.getSettingObject(JSON_IMAGE_LINK_TAG, settings);
        _imageLinkTag = tagObject != null ? new XmlTagSettings(tagObject) : null;

        tagObject = Feature.getSettingObject(JSON_VIDEO_LINK_TAG, settings);
        _videoLinkTag = tagObject != null ? new XmlTagSettings(tagObject) : null;

        tagObject = Feature.getSettingObject(JSON_REDIRECT_TAG, settings);
        _redirectTag = tagObject != null ? new XmlTagSettings(tagObject) : null;
        // Read even when no redirect tag is configured; it only has an effect in
        // createFromXmlHandler when _redirectTag is non-null.
        _redirectYesValue = Feature.getSettingString(JSON_REDIRECT_YES_VALUE, settings);
    }


    /**
     * Each call creates a new request bound to this feed's URL and shared handler; like any Volley
     * request it only runs once added to a RequestQueue.
     */
    public PrerollXmlFeedRequest getRequest(Preroll parentPreroll,
                                            Response.Listener<List<Preroll>> listener,
                                            Response.ErrorListener errorListener) {
        return new PrerollXmlFeedRequest(parentPreroll, listener, errorListener);
    }

    private XmlItemHandler getXmlItemHandler() {
        if (_xmlItemHandler == null) {
            // Capacity six matches the six optional tags; only non-null tags add an identifier, so
            // with only audio and image configured the list holds two entries.
            List<ValueIdentifier> expectedValues = new ArrayList<>(6);
            if (_webLinkTag != null) {
                expectedValues.add(_webLinkTag.identifier);
            }
            if (_webLinkTextTag != null) {
                expectedValues.add(_webLinkTextTag.identifier);
            }
            if (_audioLinkTag != null) {
                expectedValues.add(_audioLinkTag.identifier);
            }
            if (_imageLinkTag != null) {
                expectedValues.add(_imageLinkTag.identifier);
            }
            if (_videoLinkTag != null) {
                expectedValues.add(_videoLinkTag.identifier);
            }
            if (_redirectTag != null) {
                expectedValues.add(_redirectTag.identifier);
            }

            // The item name and the collected identifiers are fixed here; because every tag field
            // is final, caching the handler cannot go stale.
            _xmlItemHandler = new GenericXmlItemHandler(_itemName, expectedValues);
        }

        return _xmlItemHandler;
    }

    /**
     * Non-static so it can read the enclosing feed's URL, tag settings and cached handler.
     */
    public class PrerollXmlFeedRequest extends XmlRequest<List<Preroll>> {
        private final Preroll _parentPreroll;

        /**
         * Creates a new GET request for the feed.
         *
         * @param parentPreroll Preroll whose id, wifi-only flag and limit are copied to each item
         * @param listener      Listener to receive the list of prerolls
         * @param errorListener Error listener, or null to ignore errors
         */
        private PrerollXmlFeedRequest(Preroll parentPreroll, Response.Listener<List<Preroll>> listener,
                              Response.ErrorListener errorListener) {
            // getXmlItemHandler runs on the enclosing feed, so the handler is built, or reused,
            // before the request exists.
            super(Method.GET, _feed, getXmlItemHandler(), listener, errorListener);
            setRetryPolicy(new QuavaRenRetryPolicy());
            _parentPreroll = parentPreroll;
        }

        @Override
        protected List<Preroll> createFromXmlHandler(XmlItemHandler xmlItemHandler) {
            // A null redirectYes makes the redirect flag false for every item and, through
            // short-circuiting, keeps _redirectTag.identifier from being read when no redirect tag
            // is set.
            String redirectYes = _redirectTag != null ? _redirectYesValue : null;
            int count = xmlItemHandler.size();
            List<Preroll> prerolls = new ArrayList<>(count);
            Preroll preroll;

            for (int i = 0; i < count; i++) {
                // Id, wifi-only flag and limit come from the parent, so every item shares them;
                // the redirect flag is true only when the item's value equals redirect_yes
                // exactly, so "true" against a configured "1" gives false.
                preroll = new Preroll(_parentPreroll.getId(), _parentPreroll.isWifiOnly(), _parentPreroll.getLimit(),
                        _audioLinkTag != null ? xmlItemHandler.getValueForIndex(i, _audioLinkTag.identifier) : null,
                        _videoLinkTag != null ? xmlItemHandler.getValueForIndex(i, _videoLinkTag.identifier) : null,
                        _webLinkTag != null ? xmlItemHandler.getValueForIndex(i, _webLinkTag.identifier) : null,
                        _webLinkTextTag != null ? xmlItemHandler.getValueForIndex(i, _webLinkTextTag.identifier) : null,
                        redirectYes != null && redirectYes.equals(xmlItemHandler.getValueForIndex(i, _redirectTag.identifier)),
                        _imageLinkTag != null ? xmlItemHandler.getValueForIndex(i, _imageLinkTag.identifier) : null);
                prerolls.add(preroll);
            }

            // A handler of size 0 yields an empty list rather than an error.
            return prerolls;
        }


    }
}
