package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.io.UnsupportedEncodingException;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the current-weather service: GET /data/2.5/weather?q=&lt;city&gt; gives the
 * weather of one of the cities it holds, {"id","name","weather":[{"icon","description"}],
 * "main":{"temp"}} with the temperature in kelvin, or 404 for any other city.
 */
public class WeatherService implements StandInServer.Handler {

    /** id, name and country, icon, description, temperature in degrees Celsius. */
    private static final Object[][] CITIES = {
            {2000001L, "Wallaby Bay,AU", "01d", "clear sky", 26.85},
            {2000002L, "Kangaroo Point,AU", "10d", "light rain", 15.0},
    };

    @Override
    public MockResponse handle(RecordedRequest request, String path) {
        String city = "";
        for (String parameter : path.substring(path.indexOf('?') + 1).split("&")) {
            if (parameter.startsWith("q=")) {
                try {
                    city = URLDecoder.decode(parameter.substring(2), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        for (Object[] data : CITIES) {
            // A city is found only by its exact "name,country" text, ignoring case, and appid and
            // units are never read, so temp is always kelvin; the real service needs an API key
            // and gives Celsius for units=metric.
            if (path.startsWith("/data/2.5/weather?") && ((String) data[1]).equalsIgnoreCase(city)) {
                JsonObject sky = new JsonObject();
                sky.addProperty("icon", (String) data[2]);
                sky.addProperty("description", (String) data[3]);
                JsonArray weather = new JsonArray();
                weather.add(sky);
                JsonObject main = new JsonObject();
                main.addProperty("temp", (Double) data[4] + 273.15);
                JsonObject answer = new JsonObject();
                answer.addProperty("id", (Long) data[0]);
                answer.addProperty("name", ((String) data[1]).split(",")[0]);
                answer.add("weather", weather);
                answer.add("main", main);
                return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
                        .setBody(answer.toString());
            }
        }
        return new MockResponse().setResponseCode(404).setBody("{\"cod\":\"404\",\"message\":\"city not found\"}");
    }
}
