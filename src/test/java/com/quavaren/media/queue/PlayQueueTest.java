/*
 * Tests the PlayQueue from getInstance: the start position, stepping forward and back up to both
 * ends, and refusal of an empty list.
 */
package com.quavaren.media.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlayQueueTest {

    private final PlayQueue _queue = PlayQueue.getInstance();

    @After
    public void tearDown() {
        // Clears the queue after each test so no items carry over into the next one.
        _queue.clear();
    }

    @Test
    public void walksTheItemsFromTheStartPosition() {
        List<QueueItem> items = new ArrayList<>(Arrays.asList(new QueueItem("http://a/1.mp3", "One"),
                new QueueItem("http://a/2.mp3", "Two"), new QueueItem("http://a/3.mp3", "Three")));
        _queue.setItems(1, items);
        // Clearing the caller's list after setItems shows the queue does not depend on it, since
        // all three items are still reachable.
        items.clear();

        assertEquals("Two", _queue.current().getTitle());
        assertEquals("http://a/3.mp3", _queue.next().getUrl());
        assertFalse(_queue.hasNext());
        // At the last item next() returns null and leaves the position at 2.
        assertNull(_queue.next());
        assertEquals(2, _queue.getPosition());
        _queue.moveToPrevious();
        _queue.moveToPrevious();
        // Two steps back reach index 0. A third step returns false and keeps "One" current.
        assertFalse(_queue.moveToPrevious());
        assertEquals("One", _queue.current().getTitle());
    }

    @Test(expected = IllegalArgumentException.class)
    public void anEmptyListIsRefused() {
        _queue.setItems(new ArrayList<QueueItem>());
    }
}
