/*
 * Feeds raw bodies straight to GeocoderRequest.parseNetworkResponse without any network. A
 * geocoder JSON object must become a named location, and a body that is not a JSON object must
 * become a ParseError.
 */
package com.quavaren.volley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.quavaren.wallaby.volley.GeocoderRequest;
import com.quavaren.wallaby.volley.GeocoderRequest.GeocodeResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class JsonObjectRequestTest {

    private static Response<GeocodeResult> parse(String body) {
        return new GeocoderRequest("Springfield", null, null)
                .parseNetworkResponse(new NetworkResponse(body.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void geocoderResultComesFromTheJsonObject() {
        Response<GeocodeResult> response = parse("{\"status\":\"OK\",\"results\":[{\"address_components\":["
                + "{\"long_name\":\"Springfield\",\"types\":[\"locality\"]},"
                + "{\"long_name\":\"Illinois\",\"short_name\":\"IL\",\"types\":[\"administrative_area_level_1\"]}],"
                + "\"geometry\":{\"location\":{\"lat\":39.8,\"lng\":-89.65}}}]}");

        // The name joins the locality's long_name with the state's short_name: "Springfield" and
        // "IL" give "Springfield, IL".
        assertEquals("Springfield, IL", response.result.getName());
        // Delta 0 requires exactly -89.65, taken from lng.
        assertEquals(-89.65, response.result.getLocation().longitude, 0);
    }

    @Test
    public void aBodyThatIsNotAJsonObjectIsAParseError() {
        // "[]" is valid JSON but an array, so the error comes from requiring an object, not from
        // the syntax.
        assertTrue(parse("[]").error instanceof ParseError);
    }
}
