package com.quavaren.media.queue;

/**
 * Something the player can play from the PlayQueue: the url of its media and its title.
 */
public class QueueItem {

    private final String _url;
    private final String _title;

    public QueueItem(String url, String title) {
        _url = url;
        _title = title;
    }

    public String getUrl() {
        return _url;
    }

    public String getTitle() {
        return _title;
    }
}
