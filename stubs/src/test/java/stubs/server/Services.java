/*
 * parameters keeps a pair only when its name is non-empty, so "a" and "=x" are dropped, and a
 * repeated name keeps its last value. form prefixes "?" so a '?' inside the body is not taken as
 * the query's start. sortNewestFirst reparses both dates on each comparison and throws on one
 * outside the pattern.
 */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Part of the stand-in server: what the stand-ins of the outside services share, that is their
 * data from stubs/server/&lt;host&gt;/accounts.json, a request's query and form parameters, and
 * JSON answers.
 */
final class Services {

    private Services() {
    }

    static JsonObject data(String host) {
        try (InputStream in = Services.class.getResourceAsStream("/stubs/server/" + host + "/accounts.json");
             Reader reader = new InputStreamReader(in, "UTF-8")) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("No data for " + host, e);
        }
    }

    /**
     * The decoded parameters of a query such as "a=1&amp;b=x%20y", or of the query of a path.
     */
    static Map<String, String> parameters(String text) {
        Map<String, String> parameters = new HashMap<>();
        String query = text.contains("?") ? text.substring(text.indexOf('?') + 1) : text;
        for (String pair : query.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                parameters.put(decode(pair.substring(0, equals)), decode(pair.substring(equals + 1)));
            }
        }
        return parameters;
    }

    static Map<String, String> form(RecordedRequest request) {
        return parameters("?" + request.getBody().clone().readUtf8());
    }

    static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static MockResponse json(int code, JsonElement body) {
        return new MockResponse().setResponseCode(code)
                .setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString());
    }

    static JsonObject error(String key, String message) {
        JsonObject error = new JsonObject();
        error.addProperty(key, message);
        return error;
    }

    /**
     * Sorts the items newest first by their date under the key, written in the pattern.
     */
    static void sortNewestFirst(List<JsonObject> items, final String key, String pattern) {
        final SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        Collections.sort(items, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                try {
                    return format.parse(b.get(key).getAsString()).compareTo(format.parse(a.get(key).getAsString()));
                } catch (ParseException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
