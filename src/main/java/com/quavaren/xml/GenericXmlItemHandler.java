package com.quavaren.xml;

import org.xml.sax.Attributes;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects one value map per element named by the item tag. Item identifiers are looked for in
 * the item and its descendants. Outside identifiers are looked for outside the items; each item
 * gets the outside values last seen before it starts, read by the item's index like its own.
 * Element text is trimmed. A value that is not present reads as "". Each parse starts afresh.
 */
public class GenericXmlItemHandler extends XmlItemHandler {

    private static final String MULTIPLE_SEPARATOR = ", ";

    private final String _itemTag;
    private final List<ValueIdentifier> _itemValues;
    private final List<ValueIdentifier> _outsideValues;

    private final List<Map<ValueIdentifier, String>> _items = new ArrayList<>();
    private final Map<ValueIdentifier, String> _outside = new HashMap<>();
    private final Deque<OpenElement> _open = new ArrayDeque<>();
    private Map<ValueIdentifier, String> _item;
    private int _itemDepth;

    public GenericXmlItemHandler(String itemTag, List<ValueIdentifier> itemValues) {
        this(itemTag, itemValues, Collections.<ValueIdentifier>emptyList());
    }

    public GenericXmlItemHandler(String itemTag, List<ValueIdentifier> itemValues, List<ValueIdentifier> outsideValues) {
        _itemTag = itemTag;
        _itemValues = itemValues;
        _outsideValues = outsideValues;
    }

    @Override
    public int size() {
        return _items.size();
    }

    @Override
    public String getValueForIndex(int item, ValueIdentifier identifier) {
        String value = _items.get(item).get(identifier);
        return value != null ? value : "";
    }

    @Override
    public void startDocument() {
        _items.clear();
        _outside.clear();
        _open.clear();
        _item = null;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        boolean isItem = _item == null && qName.equals(_itemTag);
        if (isItem) {
            _item = new HashMap<>(_outside);
            _itemDepth = _open.size();
        }
        Map<ValueIdentifier, String> values = _item != null ? _item : _outside;
        OpenElement element = new OpenElement(values);
        for (ValueIdentifier id : _item != null ? _itemValues : _outsideValues) {
            if (id.matches(qName, attributes, isItem)) {
                if (id.attribute == null) {
                    element.textValues.add(id);
                } else {
                    put(values, id, attributes.getValue(id.attribute));
                }
            }
        }
        _open.push(element);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        for (OpenElement element : _open) {
            if (!element.textValues.isEmpty()) {
                element.text.append(ch, start, length);
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        OpenElement element = _open.pop();
        for (ValueIdentifier id : element.textValues) {
            put(element.values, id, element.text.toString().trim());
        }
        if (_item != null && _open.size() == _itemDepth) {
            _items.add(_item);
            _item = null;
        }
    }

    /**
     * An empty value counts as absent. Inside an item the first value counts, or every one when
     * the identifier is multiple; outside, the last one seen.
     */
    private void put(Map<ValueIdentifier, String> values, ValueIdentifier id, String value) {
        if (value == null || value.isEmpty()) {
            return;
        }
        String old = values == _outside ? null : values.get(id);
        if (old == null) {
            values.put(id, value);
        } else if (id.multiple) {
            values.put(id, old + MULTIPLE_SEPARATOR + value);
        }
    }

    private static class OpenElement {
        final Map<ValueIdentifier, String> values;
        final List<ValueIdentifier> textValues = new ArrayList<>(1);
        final StringBuilder text = new StringBuilder();

        OpenElement(Map<ValueIdentifier, String> values) {
            this.values = values;
        }
    }
}
