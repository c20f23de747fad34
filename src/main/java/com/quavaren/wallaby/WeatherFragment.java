/*
 * Keeps two preferences, weather on and Celsius, through static helpers, and registers a receiver
 * for weather and unit setting changes that calls show. show clears the subtitle, fetches the
 * weather, or formats the cached _weather, depending on the settings. onResponse caches the result
 * and calls show again, so the first display after enabling takes two passes. Weather is fetched
 * once per fragment: a unit change reformats the cached value without a new request.
 */
package com.quavaren.wallaby;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavaren.volley.JsonObjectRequest;
import com.quavaren.volley.QuavaRenRequestQueue;
import com.quavaren.wallaby.data.Weather;
import com.quavaren.wallaby.feature.AppSettings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The current weather on the home screen, shown as the action bar's subtitle: the city, its sky
 * and its temperature in the unit chosen in the settings. It follows the settings' weather and
 * unit changes; with weather off it shows nothing.
 */
public class WeatherFragment extends Fragment implements Response.Listener<Weather>, Response.ErrorListener {

    private static final String TAG = WeatherFragment.class.getSimpleName();
    /**
     * Keys in the default shared preferences, which show reads.
     */
    private static final String PREFS_WEATHER = "com.quavaren.wallaby.WEATHER";
    private static final String PREFS_WEATHER_CELSIUS = "com.quavaren.wallaby.WEATHER_CELSIUS";

    /**
     * Weather is on until the user turns it off.
     */
    public static boolean isWeatherEnabled(SharedPreferences mainSharedPreferences) {
        return mainSharedPreferences.getBoolean(PREFS_WEATHER, true);
    }

    public static void setWeatherEnabled(SharedPreferences mainSharedPreferences, boolean isEnabled) {
        // apply writes to disk in the background, but later reads of the same preferences see the
        // new value at once.
        mainSharedPreferences.edit().putBoolean(PREFS_WEATHER, isEnabled).apply();
    }

    /**
     * Temperatures are in Fahrenheit until the user chooses Celsius.
     */
    public static boolean isCelsius(SharedPreferences mainSharedPreferences) {
        return mainSharedPreferences.getBoolean(PREFS_WEATHER_CELSIUS, false);
    }

    public static void setCelsius(SharedPreferences mainSharedPreferences, boolean isCelsius) {
        mainSharedPreferences.edit().putBoolean(PREFS_WEATHER_CELSIUS, isCelsius).apply();
    }

    /**
     * Null until the first response and never cleared, so turning weather off and on again reuses
     * it.
     */
    private Weather _weather;

    /**
     * Any broadcast it receives triggers show, whatever the intent holds.
     */
    private final BroadcastReceiver _settingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            show();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so it follows the fragment's whole
        // life rather than its view's.
        AppSettings.registerSettingChangeReceiverForSettings(getActivity(), _settingReceiver,
                AppSettings.SettingType.WEATHER, AppSettings.SettingType.WEATHER_UNIT);
        // With weather on and nothing cached, this first call only sends the request.
        show();
    }

    @Override
    public void onDestroy() {
        // Without this, the local broadcast manager would keep holding the receiver, and with it
        // the fragment, after it is destroyed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(_settingReceiver);
        super.onDestroy();
    }

    /**
     * Shows the weather as the settings ask, fetching it first when weather is on and not known.
     */
    private void show() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The host must be an AppCompatActivity with a support action bar, or this cast or the
        // setSubtitle calls fail.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (!isWeatherEnabled(preferences)) {
            actionBar.setSubtitle(null);
        } else if (_weather == null) {
            // The fragment is both listener and error listener. The request is not tagged or
            // cancelled, which is why onResponse checks for an activity.
            QuavaRenRequestQueue.getInstance(getActivity()).add(new JsonObjectRequest<Weather>(Request.Method.GET,
                    getString(R.string.settings_weather_url), null, this, this) {
                @Override
                protected Weather createFromJsonObject(JSONObject json) throws JSONException {
                    return new Weather(json);
                }
            });
        } else if (isCelsius(preferences)) {
            // Both format strings take the city, the description and a temperature: the celsius
            // field here, the temperature field for Fahrenheit.
            actionBar.setSubtitle(getString(R.string.settings_weather_celsius, _weather.city, _weather.description, _weather.celsius));
        } else {
            actionBar.setSubtitle(getString(R.string.settings_weather_fahrenheit, _weather.city, _weather.description, _weather.temperature));
        }
    }

    @Override
    public void onResponse(Weather weather) {
        _weather = weather;
        // A response can arrive after the fragment has left its activity; the value is still
        // cached, but show, which needs the activity, is skipped.
        if (getActivity() != null) {
            show();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Only a warning is logged: the subtitle is left as it was and _weather stays null, so the
        // next setting change fetches again.
        Log.w(TAG, "No weather: " + error);
    }
}
