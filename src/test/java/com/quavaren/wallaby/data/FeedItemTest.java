/*
 * Checks how FeedItem finds a date when its own date format doesn't fit. Also checks that FeedItem
 * and TimeItem compare as equal when they share a time, whatever their titles.
 */
package com.quavaren.wallaby.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class FeedItemTest {

    @Test
    public void aMalformedItemDateFormatFallsBackToTheDefaultFormats() throws Exception {
        // The fourth argument is an incomplete pattern that can't read "12/16/2026", so the date
        // must come from the MM/dd/yyyy fallback in the US locale.
        FeedItem item = new FeedItem("1", "One", null, "yyyy-MM-dd'T", "12/16/2026", null, null, null, null);

        assertEquals(new SimpleDateFormat("MM/dd/yyyy", Locale.US).parse("12/16/2026"), item.getDate());
    }

    @Test
    public void itemsAtTheSameTimeCompareEqualWhenOnlyOneHasATitle() {
        FeedItem untitled = new FeedItem("1", null, null, null, "12/16/2026", null, null, null, null);
        FeedItem titled = new FeedItem("2", "Two", null, null, "12/16/2026", null, null, null, null);
        // With equal dates the comparison gives 0 even though one title is null.
        assertEquals(0, titled.compareTo(untitled));

        // A fixed instant shared by both TimeItems, so only their titles differ.
        Date noon = new Date(1797422400000L);
        TimeItem show = new TimeItem("3", "Three", null, null, null, null, noon, null);
        assertEquals(0, show.compareTo(new TimeItem("4", null, null, null, null, null, noon, null)));
    }
}
