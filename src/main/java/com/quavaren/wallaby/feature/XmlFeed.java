/*
 * Configures an XML feed feature from JSON settings and turns the feed into a list of FeedPanel
 * items. The constructor reads every setting once. getFeedRequest then builds an XmlFeedRequest
 * that GETs the feed URL with a retry policy and an Accept header. It parses the feed with a
 * handler keyed on the configured item tag and up to three value tags, then converts each item
 * into a panel. Content is either HTML, optionally wrapped in a styled page, or a URL with its
 * spaces escaped. XmlFeedFragment shows the result in-app, while the external detail display type
 * only logs an error.
 */
package com.quavaren.wallaby.feature;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.JsonObject;
import com.quavaren.volley.QuavaRenRetryPolicy;
import com.quavaren.volley.XmlRequest;
import com.quavaren.wallaby.XmlFeedFragment;
import com.quavaren.wallaby.data.FeedPanel;
import com.quavaren.xml.GenericXmlItemHandler;
import com.quavaren.xml.ValueIdentifier;
import com.quavaren.xml.XmlItemHandler;
import com.jacobsmedia.util.EnumConverter;
import com.jacobsmedia.util.ReverseEnumMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@SuppressLint("ParcelCreator")
public class XmlFeed extends Feature {
    
    /**
     * These are the possible values of the size setting, which is stored unchanged in _size.
     */
    public static final int CONTENT_SIZE_SMALL = 1;
    public static final int CONTENT_SIZE_MEDIUM = 2;
    public static final int CONTENT_SIZE_FULL = 3;
    public static final int CONTENT_SIZE_BETWEEN = 4;
    
    /**
     * Only this exact scale string turns on fill scaling; any other string, or null, leaves it
     * off.
     */
    private static final String SCALE_FILL = "fill";
    
    private static final String SETTINGS_FEED = "feed";
    private static final String SETTINGS_CONTENT_DISPLAY_TYPE = "content_display_type";
    private static final String SETTINGS_LIMIT = "limit";
    private static final String SETTINGS_SCALE = "scale";
    private static final String SETTINGS_SIZE = "size";
    private static final String SETTINGS_DOT_LOCATION = "dots_location";
    private static final String SETTINGS_SWITCH_DURATION = "switch_duration";
    private static final String SETTINGS_APPLY_STYLE = "apply_style";
    private static final String SETTINGS_ITEM_TAG_NAME = "item_name";
    private static final String SETTINGS_XML_CONTENT = "content";
    private static final String SETTINGS_XML_LINK = "link";
    private static final String SETTINGS_XML_REDIRECT = "redirect";
    private static final String SETTINGS_REDIRECT_YES_VALUE = "redirect_yes_value";

    /**
     * The format arguments are, in order, the link color, the visited link color, the text color
     * and then the body HTML, all supplied by styleHtml.
     */
    private static final String APPLY_STYLE_HTML_WRAPPER = "<html><head><style type=\"text/css\">A:link {color:%1$s} A:visited {color:%2$s}</style></head><meta name=\"viewport\" content=\"width=device-width; initial-scale=1.0\" /><body style=\"background-color:transparent;font-family:Avenir;color:%3$s;font-size:12px;margin:0px;\"><p>%4$s</p></body></html>";

    /**
     * getHeaders adds this to every feed request, replacing any Accept value the base request
     * sets.
     */
    private static final String REQUEST_ACCEPT_HEADER = "Accept";
    private static final String REQUEST_ACCEPT_VALUE = "*/*";


    private String _feed;
    private DetailDisplayType _contentDisplayType;
    private int _limit;
    private boolean _isScaleFill;
    private int _size;
    private DotLocation _dotLocation;
    private long _switchDuration;
    private boolean _shouldApplyStyle;
    private String _itemTagName;
    private XmlTagSettings _contentTag;
    private XmlTagSettings _linkTag;
    private XmlTagSettings _redirectTag;
    private String _redirectYesValue;

    public XmlFeed(int id, String name, DisplayType displayType,
            String image, List<String> deepLinks, String userLevel,
            int order, DetailDisplayType detailDisplayType, int parent,
            JsonObject settings) {
        super(id, name, FeatureType.XML_FEED, displayType, image, deepLinks, userLevel,
                order, detailDisplayType, parent, settings);
        _feed = getSettingString(SETTINGS_FEED);
        _contentDisplayType = DetailDisplayType.getForValue(getSettingInt(SETTINGS_CONTENT_DISPLAY_TYPE));
        _limit = getSettingInt(SETTINGS_LIMIT);
        _isScaleFill = SCALE_FILL.equals(getSettingString(SETTINGS_SCALE));
        _size = getSettingInt(SETTINGS_SIZE);
        _dotLocation = DotLocation.getForValue(getSettingInt(SETTINGS_DOT_LOCATION));
        // The setting is in seconds and is kept in milliseconds. Multiplying by 1000L makes the
        // product a long, so 5 becomes 5000 and large values cannot overflow an int.
        _switchDuration = getSettingInt(SETTINGS_SWITCH_DURATION) * 1000L;
        _shouldApplyStyle = getSettingBoolean(SETTINGS_APPLY_STYLE);
        _itemTagName = getSettingString(SETTINGS_ITEM_TAG_NAME);
        final JsonObject contentSettings = getSettingObject(SETTINGS_XML_CONTENT);
        // Each tag block is optional. A missing one stays null, is left out of the item handler
        // and gives null or false in the panels.
        _contentTag = contentSettings != null ? new XmlTagSettings(contentSettings) : null;
        final JsonObject linkSettings = getSettingObject(SETTINGS_XML_LINK);
        _linkTag = linkSettings != null ? new XmlTagSettings(linkSettings) : null;
        final JsonObject redirectSettings = getSettingObject(SETTINGS_XML_REDIRECT);
        _redirectTag = redirectSettings != null ? new XmlTagSettings(redirectSettings) : null;
        _redirectYesValue = getSettingString(SETTINGS_REDIRECT_YES_VALUE);
    }

    @Override
    public void onSelected(Context context, FeatureSupportInterface support) {
        if (_detailDisplayType != DetailDisplayType.EXTERNAL) {
            // The fragment gets the content area height from the support interface, here and in
            // fragmentForContainer alike.
            support.showFeatureFragment(this, XmlFeedFragment.newInstance(this, support.getContentAreaHeight()));
        } else {
            Log.e(XmlFeed.class.getSimpleName(),
                    "Xml Feed Feature cannot be used with external detail display type.");
        }
    }

    @Override
    public Fragment fragmentForContainer(Context context,
            FeatureSupportInterface support, boolean isInScroller) {
        // isInScroller is ignored, so the same fragment is used in every container.
        return XmlFeedFragment.newInstance(this, support.getContentAreaHeight());
    }

    public String getFeed() {
        return _feed;
    }

    public DetailDisplayType getContentDisplayType() {
        return _contentDisplayType;
    }

    public int getLimit() {
        return _limit;
    }

    public boolean isScaleFill() {
        return _isScaleFill;
    }
    
    public int getSize() {
        return _size;
    }
    
    public DotLocation getDotLocation() {
        return _dotLocation;
    }

    public long getSwitchDuration() {
        return _switchDuration;
    }

    public boolean shouldApplyStyle() {
        return _shouldApplyStyle;
    }

    public String getItemTagName() {
        return _itemTagName;
    }

    public XmlTagSettings getContentTag() {
        return _contentTag;
    }

    public XmlTagSettings getLinkTag() {
        return _linkTag;
    }

    public XmlTagSettings getRedirectTag() {
        return _redirectTag;
    }

    public String getRedirectYesValue() {
        return _redirectYesValue;
    }

    /**
     * Each call builds a new request object; it is not queued here.
     */
    public Request<?> getFeedRequest(Response.Listener<List<FeedPanel>> listener, Response.ErrorListener errorListener) {
        return new XmlFeedRequest(listener, errorListener);
    }

    /**
     * When apply_style is set, wraps the HTML in a page whose links use the normal button color,
     * visited links the disabled button color, and text the foreground color. Otherwise the HTML
     * is returned unchanged.
     */
    private String styleHtml(final String html) {
        return _shouldApplyStyle ? String.format(Locale.US, APPLY_STYLE_HTML_WRAPPER,
                colorToHex(_colors.getButtonNormal()), colorToHex(_colors.getButtonDisabled()),
                colorToHex(_colors.getForeground()), html) : html;
    }

    private XmlItemHandler createXmlItemHandler() {
        // A capacity of 3 covers the content, link and redirect tags, which are added in that
        // order when configured.
        List<ValueIdentifier> identifiers = new ArrayList<>(3);
        if (_contentTag != null) {
            identifiers.add(_contentTag.identifier);
        }
        if (_linkTag != null) {
            identifiers.add(_linkTag.identifier);
        }
        if (_redirectTag != null) {
            identifiers.add(_redirectTag.identifier);
        }
        return new GenericXmlItemHandler(_itemTagName, identifiers);
    }

    private static String colorToHex(int color) {
        // Masks off alpha and prints six hex digits, so 0x8055ACEE becomes "#55ACEE"; Locale.US
        // keeps the digits ASCII.
        return String.format(Locale.US, "#%06X", 0xFFFFFF & color);
    }

    public enum DotLocation implements EnumConverter<DotLocation, Integer> {
        
        HIDDEN(0),
        ABOVE(1),
        TOP(2),
        BOTTOM(3),
        BELOW(4);
        
        /**
         * Reverse lookup from the int stored in settings to its constant; for example, 3 gives
         * BOTTOM.
         */
        private static ReverseEnumMap<DotLocation, Integer> REVERSEMAP = new ReverseEnumMap<>(DotLocation.class);
        
        public static DotLocation getForValue(int value) {
            return REVERSEMAP.get(value);
        }
        
        private final int _value;
        
        private DotLocation(int value) {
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
        public DotLocation convert(Integer value) {
            return REVERSEMAP.get(value);
        }
    }

    private class XmlFeedRequest extends XmlRequest<List<FeedPanel>> {

        public XmlFeedRequest(Response.Listener<List<FeedPanel>> resultListener, Response.ErrorListener errorListener) {
            // Reads the outer feature's feed URL and builds a fresh item handler, so each request
            // parses with its own handler.
            super(Method.GET, _feed, createXmlItemHandler(), resultListener, errorListener);
            setRetryPolicy(new QuavaRenRetryPolicy());
        }

        @Override
        protected List<FeedPanel> createFromXmlHandler(final XmlItemHandler handler) {
            final List<FeedPanel> results = new ArrayList<>(handler.size());

            // This is null when no redirect tag is set. That makes every redirect flag false, and
            // the short-circuit && then keeps the loops below from reading _redirectTag.
            final String redirectYesValue = _redirectTag != null ? _redirectYesValue : null;
            // With HTML content, each panel gets the styled HTML as its single value. Otherwise
            // each panel gets separate content and link values.
            if (_contentTag != null && _contentTag.isHtml) {
                for (int i = 0; i < handler.size(); i++) {
                    // If the yes value is "1", an item whose redirect tag reads "1" is flagged for
                    // redirect; any other text, or a null value, is not.
                    results.add(new FeedPanel(XmlFeed.this,
                            styleHtml(handler.getValueForIndex(i, _contentTag.identifier)),
                            redirectYesValue != null &&
                                    redirectYesValue.equals(handler.getValueForIndex(i, _redirectTag.identifier)),
                            i));
                }
            } else {
                // Spaces are escaped so values work as URLs, e.g. "a b.jpg" becomes "a%20b.jpg".
                // The content or link is null when its tag is not configured.
                for (int i = 0; i < handler.size(); i++) {
                    results.add(new FeedPanel(XmlFeed.this,
                            _contentTag != null ? handler.getValueForIndex(i, _contentTag.identifier).replace(" ", "%20") : null,
                            _linkTag != null ? handler.getValueForIndex(i, _linkTag.identifier).replace(" ", "%20") : null,
                                    redirectYesValue != null &&
                                            redirectYesValue.equals(handler.getValueForIndex(i, _redirectTag.identifier)),
                                    i));
                }
            }

            return results;
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            Map<String, String> headers = super.getHeaders();
            // The base headers are copied into a new map sized for one more entry, so the base map
            // itself is never modified; when the base map is null, the result holds only the
            // Accept header.
            Map<String, String> updatedHeaders = new ArrayMap<>(headers == null ? 1 : headers.size() + 1);
            if (headers != null) {
                updatedHeaders.putAll(headers);
            }
            // This is put after the copy, so it replaces any Accept header from the base request.
            updatedHeaders.put(REQUEST_ACCEPT_HEADER, REQUEST_ACCEPT_VALUE);
            return updatedHeaders;
        }
    }
}
