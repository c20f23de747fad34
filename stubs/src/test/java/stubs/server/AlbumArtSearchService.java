/*
 * Reads only term and limit, while the iTunes Search API also honors media, entity and country.
 * Each word must be a substring of artist plus title; an empty term yields one empty word, so all
 * tracks match up to the limit.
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
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Locale;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the album-art song search (AlbumArtLinkRequest's wsSearch): answers the tracks of
 * stubs/server/ax.phobos.apple.com.edgesuite.net/catalogue.json whose artist and title hold every
 * word of the term, up to the limit, as {"results": [...]}.
 */
public class AlbumArtSearchService implements StandInServer.Handler {

    private final JsonArray _tracks;

    public AlbumArtSearchService() {
        try (InputStream in = AlbumArtSearchService.class.getResourceAsStream("/stubs/server/ax.phobos.apple.com.edgesuite.net/catalogue.json");
             Reader reader = new InputStreamReader(in, "UTF-8")) {
            _tracks = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("tracks");
        } catch (IOException e) {
            throw new IllegalStateException("No catalogue", e);
        }
    }

    @Override
    public MockResponse handle(RecordedRequest request, String path) {
        if (!path.startsWith("/WebObjects/MZStoreServices.woa/wa/wsSearch?")) {
            return new MockResponse().setResponseCode(404);
        }
        String term = "";
        int limit = 50;
        try {
            for (String parameter : path.substring(path.indexOf('?') + 1).split("&")) {
                String[] pair = parameter.split("=", 2);
                if (pair[0].equals("term")) {
                    term = URLDecoder.decode(pair[1], "UTF-8").toLowerCase(Locale.US);
                } else if (pair[0].equals("limit")) {
                    limit = Integer.parseInt(pair[1]);
                }
            }
        } catch (UnsupportedEncodingException | NumberFormatException e) {
            return new MockResponse().setResponseCode(400);
        }
        JsonArray results = new JsonArray();
        for (JsonElement element : _tracks) {
            JsonObject track = element.getAsJsonObject();
            String text = (track.get("artistName").getAsString() + " " + track.get("trackName").getAsString()).toLowerCase(Locale.US);
            boolean matches = true;
            for (String word : term.split("\\s+")) {
                matches &= text.contains(word);
            }
            if (matches && results.size() < limit) {
                results.add(track);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("resultCount", results.size());
        answer.add("results", results);
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(answer.toString());
    }
}
