package com.quavaren.xml;

import org.xml.sax.Attributes;

import java.util.Arrays;

/**
 * Names one value of an XML item: the text or an attribute of an element, of an element picked by
 * the value of one of its attributes, or of the item element itself. Identifiers are equal when
 * they name the same value, so two settings that name it share one identifier.
 */
public class ValueIdentifier {

    final String tag;
    final String matchAttribute;
    final String matchValue;
    /** The attribute that holds the value, or null for the element's text. */
    final String attribute;
    /** True when the value is read from the item element itself; tag is then unused. */
    final boolean isItemTag;
    /** True when every occurrence is kept, joined with ", "; otherwise the first one counts. */
    final boolean multiple;

    public static ValueIdentifier valueIdentifierForItemAttribute(String attribute) {
        return new ValueIdentifier(null, null, null, attribute, true, false);
    }

    public ValueIdentifier(String tag, boolean multiple) {
        this(tag, null, null, null, false, multiple);
    }

    public ValueIdentifier(String tag, String attribute, boolean multiple) {
        this(tag, null, null, attribute, false, multiple);
    }

    public ValueIdentifier(String tag, String matchAttribute, String matchValue, String attribute,
            boolean isItemTag, boolean multiple) {
        this.tag = tag;
        this.matchAttribute = matchAttribute;
        this.matchValue = matchValue;
        this.attribute = emptyToNull(attribute);
        this.isItemTag = isItemTag;
        this.multiple = multiple;
    }

    /** Whether an element with this name and these attributes holds the value. */
    boolean matches(String element, Attributes attributes, boolean isItem) {
        if (isItemTag) {
            return isItem;
        }
        return element.equals(tag) && (matchAttribute == null || same(matchValue, attributes.getValue(matchAttribute)));
    }

    private static String emptyToNull(String s) {
        return s == null || s.isEmpty() ? null : s;
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ValueIdentifier)) {
            return false;
        }
        ValueIdentifier other = (ValueIdentifier) o;
        return isItemTag == other.isItemTag && multiple == other.multiple && same(tag, other.tag)
                && same(matchAttribute, other.matchAttribute) && same(matchValue, other.matchValue)
                && same(attribute, other.attribute);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[] { tag, matchAttribute, matchValue, attribute, isItemTag, multiple });
    }
}
