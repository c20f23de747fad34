/*
 * Runs GenericXmlItemHandler as a SAX handler over small XML documents and reads back, by item
 * index, the value each ValueIdentifier picks out. The identifiers cover element text, an
 * element's attribute, an element chosen by an attribute value, an attribute of the item element
 * itself, repeated elements, and values taken from outside the items. Values are looked up by
 * identifier equality, and a value that is missing comes back as an empty string.
 */
package com.quavaren.xml;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import javax.xml.parsers.SAXParserFactory;

public class GenericXmlItemHandlerTest {

    /**
     * The default factory is not namespace aware, so a prefixed name such as media:thumbnail is
     * matched as written and needs no namespace declaration.
     */
    private static void parse(XmlItemHandler handler, String xml) throws Exception {
        SAXParserFactory.newInstance().newSAXParser()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), handler);
    }

    @Test
    public void readsElementTextAttributeMatchedElementAndItemAttribute() throws Exception {
        ValueIdentifier title = new ValueIdentifier("title", false);
        ValueIdentifier image = new ValueIdentifier("media:thumbnail", "url", false);
        // Picks the link element whose rel is enclosure and reads its type attribute.
        ValueIdentifier enclosureType = new ValueIdentifier("link", "rel", "enclosure", "type", false, false);
        // Picks the link element whose rel is alternate; with a null attribute name, its text is
        // the value.
        ValueIdentifier altText = new ValueIdentifier("link", "rel", "alternate", null, false, false);
        ValueIdentifier itemId = ValueIdentifier.valueIdentifierForItemAttribute("id");
        GenericXmlItemHandler handler = new GenericXmlItemHandler("item",
                Arrays.asList(title, image, enclosureType, altText, itemId));

        // The feed-level title is outside any item and is not taken; whitespace around the first
        // item's title is trimmed, and the CDATA text comes back unescaped, as written.
        parse(handler, "<rss><title>Feed</title>"
                + "<item id='7'><title>\n  One </title><media:thumbnail url='a b.jpg'/>"
                + "<link rel='alternate'>http://x/1</link><link rel='enclosure' type='audio/mpeg'/></item>"
                + "<item><title><![CDATA[Two & more]]></title></item></rss>");

        assertEquals(2, handler.size());
        // An equal identifier made apart from the handler's reads the same value.
        assertEquals("One", handler.getValueForIndex(0, new ValueIdentifier("title", false)));
        assertEquals("a b.jpg", handler.getValueForIndex(0, image));
        assertEquals("audio/mpeg", handler.getValueForIndex(0, enclosureType));
        assertEquals("http://x/1", handler.getValueForIndex(0, altText));
        assertEquals("7", handler.getValueForIndex(0, itemId));
        assertEquals("Two & more", handler.getValueForIndex(1, title));
        // The second item has no thumbnail and no id attribute, and both read as empty strings.
        assertEquals("", handler.getValueForIndex(1, image));
        assertEquals("", handler.getValueForIndex(1, itemId));
    }

    @Test
    public void multipleIdentifierJoinsEveryValueAndSingleKeepsTheFirst() throws Exception {
        // true marks the identifier as collecting every occurrence.
        ValueIdentifier categories = new ValueIdentifier("category", true);
        ValueIdentifier category = new ValueIdentifier("category", false);
        GenericXmlItemHandler handler = new GenericXmlItemHandler("item", Arrays.asList(categories, category));

        parse(handler, "<rss><item><category>News</category><category/><category>Sports</category></item></rss>");

        // The values are joined with a comma and a space, and the empty category adds nothing.
        assertEquals("News, Sports", handler.getValueForIndex(0, categories));
        assertEquals("News", handler.getValueForIndex(0, category));
    }

    @Test
    public void outsideValuesAreThoseSeenLastBeforeEachItem() throws Exception {
        ValueIdentifier start = new ValueIdentifier("start", false);
        ValueIdentifier day = new ValueIdentifier("day", "name", false);
        ValueIdentifier zone = new ValueIdentifier("zone", false);
        // The third argument lists the identifiers read outside the items.
        GenericXmlItemHandler handler = new GenericXmlItemHandler("show",
                Collections.singletonList(start), Arrays.asList(day, zone));

        parse(handler, "<schedule><zone>EST</zone>"
                + "<day name='Monday'><show><start>06:00</start></show><show><start>10:00</start></show></day>"
                + "<day name='Tuesday'><show><start>07:00</start><zone>PST</zone></show></day></schedule>");

        assertEquals(3, handler.size());
        // Each item takes the name of the day element seen last before the item started.
        assertEquals("Monday", handler.getValueForIndex(1, day));
        assertEquals("Tuesday", handler.getValueForIndex(2, day));
        assertEquals("07:00", handler.getValueForIndex(2, start));
        // A zone element inside an item is not an outside value.
        assertEquals("EST", handler.getValueForIndex(2, zone));
    }

    @Test
    public void aReusedHandlerHoldsOnlyTheLastDocument() throws Exception {
        ValueIdentifier title = new ValueIdentifier("title", false);
        GenericXmlItemHandler handler = new GenericXmlItemHandler("item", Collections.singletonList(title));

        // The first document gives two items and the second gives one.
        parse(handler, "<rss><item><title>Old</title></item><item/></rss>");
        parse(handler, "<rss><item><title>New</title></item></rss>");

        // A size of 1 shows that the second parse dropped the first document's items.
        assertEquals(1, handler.size());
        assertEquals("New", handler.getValueForIndex(0, title));
    }
}
