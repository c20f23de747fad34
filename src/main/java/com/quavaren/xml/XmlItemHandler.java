package com.quavaren.xml;

import org.xml.sax.helpers.DefaultHandler;

/**
 * A SAX handler that collects the items of an XML document; after a parse it answers, per item,
 * the value each of its identifiers names.
 */
public abstract class XmlItemHandler extends DefaultHandler {

    /** @return the number of items of the last parse */
    public abstract int size();

    /** @return the item's value for the identifier, or "" when the item has none */
    public abstract String getValueForIndex(int item, ValueIdentifier identifier);
}
