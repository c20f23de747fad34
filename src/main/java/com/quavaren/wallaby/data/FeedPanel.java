package com.quavaren.wallaby.data;

import com.quavaren.wallaby.feature.Feature;
import com.quavaren.wallaby.feature.XmlFeed;

/**
 * One page of an XML feed: either HTML, or an image with an optional link. The link opens outside
 * the app when the item asks to redirect or the feed shows its content outside the app.
 */
public class FeedPanel {

    private final String _html;
    private final String _imageUrl;
    private final String _link;
    private final boolean _isExternal;

    public FeedPanel(XmlFeed feed, String html, boolean redirect, int index) {
        this(feed, html, null, null, redirect);
    }

    public FeedPanel(XmlFeed feed, String imageUrl, String link, boolean redirect, int index) {
        this(feed, null, imageUrl, link, redirect);
    }

    private FeedPanel(XmlFeed feed, String html, String imageUrl, String link, boolean redirect) {
        _html = html;
        _imageUrl = imageUrl;
        _link = link;
        _isExternal = redirect || feed.getContentDisplayType() == Feature.DetailDisplayType.EXTERNAL;
    }

    /** @return the panel's HTML, or null for an image panel */
    public String getHtml() {
        return _html;
    }

    public String getImageUrl() {
        return _imageUrl;
    }

    /** @return the link of an image panel; null or empty when it has none */
    public String getLink() {
        return _link;
    }

    public boolean isExternal() {
        return _isExternal;
    }
}
