/*
 * With songs of 180 and 200 seconds, epoch second 1000 is 240 into the 380-second loop, past the
 * first song, so the second is listed first. Stream must be the first query parameter; everything
 * after "stream=" is taken as the id.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for a stream's song-history service (the streams' tune_genie links): each stream plays
 * its playlist from stubs/server/songs.wallaby.example/playlists.json round the clock, and
 * GET /played?stream=&lt;id&gt; answers the last round of songs played up to now, the one
 * playing first.
 */
public class SongHistoryService implements StandInServer.Handler {

    private final JsonObject _playlists;

    public SongHistoryService() {
        try (InputStream in = SongHistoryService.class.getResourceAsStream("/stubs/server/songs.wallaby.example/playlists.json");
             Reader reader = new InputStreamReader(in, "UTF-8")) {
            _playlists = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("No playlists", e);
        }
    }

    @Override
    public MockResponse handle(RecordedRequest request, String path) {
        String query = URI.create(path).getQuery();
        String stream = query != null && query.startsWith("stream=") ? query.substring("stream=".length()) : null;
        if (!URI.create(path).getPath().equals("/played") || stream == null || !_playlists.has(stream)) {
            return new MockResponse().setResponseCode(404);
        }
        JsonArray playlist = _playlists.getAsJsonArray(stream);
        int length = 0;
        for (JsonElement song : playlist) {
            length += song.getAsJsonObject().get("seconds").getAsInt();
        }
        // Where the playlist is now, counted from the epoch; then back song by song.
        long second = System.currentTimeMillis() / 1000 % length;
        int index = 0;
        while (second >= playlist.get(index).getAsJsonObject().get("seconds").getAsInt()) {
            second -= playlist.get(index).getAsJsonObject().get("seconds").getAsInt();
            index++;
        }
        JsonArray songs = new JsonArray();
        for (int i = 0; i < playlist.size(); i++) {
            JsonObject song = playlist.get(((index - i) % playlist.size() + playlist.size()) % playlist.size()).getAsJsonObject();
            JsonObject played = new JsonObject();
            played.addProperty("artist", song.get("artist").getAsString());
            played.addProperty("title", song.get("title").getAsString());
            songs.add(played);
        }
        JsonObject answer = new JsonObject();
        answer.add("songs", songs);
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(answer.toString());
    }
}
