/*
 * Holds one process-wide ordered list of queue items and a cursor into it, reached through
 * getInstance. Callers load a list with setItems, then step with moveToNext, moveToPrevious or
 * next and read current; clear empties it. Each method that touches the list or cursor locks the
 * instance, so the two are read and changed together.
 */
package com.quavaren.media.queue;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class PlayQueue {
	private static volatile PlayQueue __instance;

	private List<QueueItem> _items;
	/**
	 * Cursor into _items, -1 while no list is loaded.
	 */
	private int _position;

	private PlayQueue() {
		_position = -1;
	}

	/**
	 * The volatile field plus the second null check under the class lock make sure only one
	 * instance is created even if two threads pass the first check at once.
	 */
	public static PlayQueue getInstance() {
		if (__instance == null) {
			synchronized (PlayQueue.class) {
				if (__instance == null) {
					__instance = new PlayQueue();
				}
			}
		}
		return __instance;
	}

	public void setItems(@NonNull List<QueueItem> items) {
		setItems(0, items);
	}

	public void setItems(int startPosition, @NonNull List<QueueItem> items) {
		// An empty list always fails here, since no start position is below its size; a 3-item
		// list accepts 0 to 2.
		if (startPosition < 0 || startPosition >= items.size()) {
			throw new IllegalArgumentException("Invalid start position");
		}
		synchronized (this) {
			// Copies the list, so later changes to the caller's list do not alter the queue.
			_items = new ArrayList<QueueItem>(items);
			_position = startPosition;
		}
	}

	public void clear() {
		synchronized (this) {
			_items = null;
			_position = -1;
		}
	}

	public int size() {
		synchronized (this) {
			return _items == null ? 0 : _items.size();
		}
	}

	public int getPosition() {
		synchronized (this) {
			return _position;
		}
	}

	public void setPosition(int position) {
		synchronized (this) {
			_position = position;
		}
	}

	public boolean hasNext() {
		synchronized (this) {
			return _items != null && _position < _items.size() - 1;
		}
	}

	public boolean hasPrevious() {
		synchronized (this) {
			return _items != null && _items.size() > 0 && _position > 0;
		}
	}

	public boolean moveToNext() {
		synchronized (this) {
			if (_items != null && _position < _items.size() - 1) {
				_position++;
				return true;
			} else {
				return false;
			}
		}
	}

	public boolean moveToPrevious() {
		synchronized (this) {
			if (_items != null && _items.size() > 0 && _position > 0) {
				_position--;
				return true;
			} else {
				return false;
			}
		}
	}

	public QueueItem current() {
		synchronized (this) {
			if (_items != null && _position >= 0 && _position < _items.size()) {
				return _items.get(_position);
			} else {
				return null;
			}
		}
	}

	/**
	 * Unlike moveToNext, this advances and returns the new current item in one locked step, or
	 * returns null at the end.
	 */
	public QueueItem next() {
		synchronized (this) {
			if (_items != null && _position < _items.size() - 1) {
				return _items.get(++_position);
			} else {
				return null;
			}
		}
	}
}
