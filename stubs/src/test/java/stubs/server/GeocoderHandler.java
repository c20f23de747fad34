/*
 * Gives at most one result, with only components and location, and needs no key, where the Google
 * Geocoding API rejects keyless requests with REQUEST_DENIED. Table order decides ties: "Brooklyn,
 * New York" names both Brooklyn and New York and gets Brooklyn, which comes first.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Locale;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the geocoding service (maps.googleapis.com/maps/api/geocode/json): finds the first
 * of the places it holds whose city the address names, and answers with that city, its state and
 * its coordinates, or with ZERO_RESULTS.
 */
public class GeocoderHandler implements StandInServer.Handler {

    /** City, state, state code, latitude, longitude. */
    private static final Object[][] PLACES = {
            {"Philadelphia", "Pennsylvania", "PA", 39.9526, -75.1652},
            {"Hoboken", "New Jersey", "NJ", 40.7440, -74.0324},
            {"Brooklyn", "New York", "NY", 40.6782, -73.9442},
            {"New York", "New York", "NY", 40.7128, -74.0060},
    };

    @Override
    public MockResponse handle(RecordedRequest request, String path) {
        String address = "";
        String query = path.contains("?") ? path.substring(path.indexOf('?') + 1) : "";
        for (String parameter : query.split("&")) {
            if (parameter.startsWith("address=")) {
                try {
                    address = URLDecoder.decode(parameter.substring("address=".length()), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        JsonObject answer = new JsonObject();
        JsonArray results = new JsonArray();
        for (Object[] place : PLACES) {
            if (address.toLowerCase(Locale.US).contains(((String) place[0]).toLowerCase(Locale.US))) {
                JsonArray components = new JsonArray();
                components.add(component((String) place[0], (String) place[0], "locality"));
                components.add(component((String) place[1], (String) place[2], "administrative_area_level_1"));
                JsonObject location = new JsonObject();
                location.addProperty("lat", (Double) place[3]);
                location.addProperty("lng", (Double) place[4]);
                JsonObject geometry = new JsonObject();
                geometry.add("location", location);
                JsonObject result = new JsonObject();
                result.add("address_components", components);
                result.add("geometry", geometry);
                results.add(result);
                break;
            }
        }
        answer.addProperty("status", results.size() > 0 ? "OK" : "ZERO_RESULTS");
        answer.add("results", results);
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(answer.toString());
    }

    private static JsonObject component(String longName, String shortName, String type) {
        JsonObject component = new JsonObject();
        component.addProperty("long_name", longName);
        component.addProperty("short_name", shortName);
        JsonArray types = new JsonArray();
        types.add(type);
        types.add("political");
        component.add("types", types);
        return component;
    }
}
