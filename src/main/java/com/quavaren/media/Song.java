package com.quavaren.media;

/**
 * A song heard on a stream: its artist and title, and the id and name of the stream it played on.
 */
public class Song {

    private final String _artistName;
    private final String _title;
    private final int _streamId;
    private final String _streamName;

    public Song(String artistName, String title, int streamId, String streamName) {
        _artistName = artistName;
        _title = title;
        _streamId = streamId;
        _streamName = streamName;
    }

    public String getArtistName() {
        return _artistName;
    }

    public String getTitle() {
        return _title;
    }
}
