/*
 * Represents the current weather for one city. It can be parsed from a JSON object whose "weather"
 * array and "main" object hold the icon, the description and a Kelvin temperature. The Kelvin
 * value is converted once into rounded Fahrenheit (temperature) and Celsius fields, while the int
 * constructor takes values that are already converted. All fields are final and public.
 */
package com.quavaren.wallaby.data;

import android.support.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class Weather {
    private static final String JSON_ID = "id";
    private static final String JSON_CITY = "name";
    private static final String JSON_WEATHER = "weather";
    private static final String JSON_WEATHER_ICON = "icon";
    private static final String JSON_WEATHER_DESCRIPTION = "description";
    private static final String JSON_MAIN = "main";
    private static final String JSON_MAIN_TEMPERATURE = "temp";

    public final long id;
    @NonNull
    public final String city;
    @NonNull
    public final String icon;
    @NonNull
    public final String description;
    public final int temperature;
    /**
     * Rounded Celsius, stored alongside the Fahrenheit value so callers need no conversion.
     */
    public final int celsius;

    public Weather(long id, @NonNull String city, @NonNull String icon,
                   @NonNull String description, float kelvinTemperature) {
        this(id, city, icon, description,
                kelvinToFahrenheit(kelvinTemperature), kelvinToCelsius(kelvinTemperature));
    }

    public Weather(long id, @NonNull String city, @NonNull String icon,
                   @NonNull String description, int temperature, int celsius) {
        this.id = id;
        this.city = city;
        this.icon = icon;
        this.description = description;
        this.temperature = temperature;
        this.celsius = celsius;
    }

    public Weather(@NonNull JSONObject json) throws JSONException {
        id = json.getLong(JSON_ID);
        city = json.getString(JSON_CITY);
        // Only the first element of "weather" is read. An empty array makes getJSONObject(0) throw
        // JSONException.
        final JSONObject weatherObject = json.getJSONArray(JSON_WEATHER).getJSONObject(0);
        icon = weatherObject.getString(JSON_WEATHER_ICON);
        description = weatherObject.getString(JSON_WEATHER_DESCRIPTION);
        final float kelvinTemperature = (float) json.getJSONObject(JSON_MAIN).getDouble(JSON_MAIN_TEMPERATURE);
        temperature = kelvinToFahrenheit(kelvinTemperature);
        celsius = kelvinToCelsius(kelvinTemperature);
    }

    /**
     * Computes F = 9K/5 − 459.67 and rounds it to the nearest integer. For example, 300 K gives
     * 540 − 459.67 = 80.33, which rounds to 80.
     */
    private static int kelvinToFahrenheit(float temperature) {
        return Math.round(((9 * temperature) / 5 - 459.67f));
    }

    /**
     * For example, 300 K gives 300 − 273.15 = 26.85, which rounds to 27.
     */
    private static int kelvinToCelsius(float temperature) {
        return Math.round((temperature - 273.15f));
    }
}
