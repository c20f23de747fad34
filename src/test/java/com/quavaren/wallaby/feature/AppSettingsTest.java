/*
 * Builds AppSettings as feature type 16 and checks which setting types its list holds and in what
 * order. It then follows the broadcast path. Receivers register for one or more SettingTypes, and
 * broadcastSettingChange sends a change. The static readers then take the type and value back out
 * of the delivered Intent. Receivers run only when the main looper idles, so the test idles it
 * before counting deliveries.
 */
package com.quavaren.wallaby.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quavaren.wallaby.MainActivity;
import com.quavaren.wallaby.feature.AppSettings.SettingType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    /**
     * Wraps a settings object into a whole feature with id 1 and type 16. newFeature picks the
     * class from the type, so the cast holds only if type 16 builds AppSettings.
     */
    private static AppSettings appSettings(String settings) {
        JsonObject json = JsonParser.parseString("{\"id\":1,\"type\":16,\"settings\":" + settings + "}").getAsJsonObject();
        return (AppSettings) Feature.newFeature(json);
    }

    @Test
    public void theListPutsPushFirstAndPrivacyLastAndTheUnitOnlyWithWeather() {
        // getSettingsList needs a context, taken here from a fully set-up activity.
        MainActivity support = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The fixed order comes from the code, not from the JSON key order. The two push entries
        // come first, the three privacy entries last, and flagged entries fill the middle:
        // weather, its unit, autostart, then playback quality.
        assertEquals(Arrays.asList(SettingType.PUSH_NOTIFICATIONS, SettingType.PUSH_SUBSCRIPTIONS,
                SettingType.WEATHER, SettingType.WEATHER_UNIT, SettingType.AUTOSTART, SettingType.PLAYBACK_QUALITY,
                SettingType.QUANTCAST_PRIVACY, SettingType.GOOGLE_PRIVACY, SettingType.NIELSEN_OPT_OUT),
                appSettings("{\"playback_quality\":true,\"autostart\":true,\"weather_unit\":true,\"weather\":true}")
                        .getSettingsList(support));

        // weather_unit is true but weather is absent, so the unit entry must be left out.
        // autoplay_video adds its own entry.
        AppSettings noWeather = appSettings("{\"weather_unit\":true,\"autoplay_video\":true}");
        // The list is asked for twice and only the second answer is checked, showing a repeat call
        // doesn't grow or alter it.
        noWeather.getSettingsList(support);
        assertEquals(Arrays.asList(SettingType.PUSH_NOTIFICATIONS, SettingType.PUSH_SUBSCRIPTIONS,
                SettingType.AUTOPLAY_VIDEO, SettingType.QUANTCAST_PRIVACY, SettingType.GOOGLE_PRIVACY,
                SettingType.NIELSEN_OPT_OUT), noWeather.getSettingsList(support));
    }

    @Test
    public void aSettingChangeReachesOnlyTheReceiversOfThatSetting() {
        Context context = RuntimeEnvironment.getApplication();
        final List<Intent> autostart = new ArrayList<>();
        final List<Intent> weather = new ArrayList<>();
        AppSettings.registerSettingChangeReceiverForSetting(context, SettingType.AUTOSTART, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                autostart.add(intent);
            }
        });
        AppSettings.registerSettingChangeReceiverForSettings(context, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                weather.add(intent);
            }
        }, SettingType.WEATHER, SettingType.WEATHER_UNIT);

        // One boolean change and one string change; each should reach only the receiver registered
        // for its type.
        AppSettings.broadcastSettingChange(context, SettingType.AUTOSTART, false);
        AppSettings.broadcastSettingChange(context, SettingType.WEATHER_UNIT, "celsius");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, autostart.size());
        assertEquals(SettingType.AUTOSTART, AppSettings.getSettingTypeFromBroadcast(autostart.get(0)));
        assertFalse(AppSettings.getBooleanBroadcastValueForSetting(SettingType.AUTOSTART, autostart.get(0)));
        // Asking for a different setting than the one the intent carries gives null, not false.
        assertNull(AppSettings.getBooleanBroadcastValueForSetting(SettingType.WEATHER, autostart.get(0)));
        // The receiver registered for both weather types hears just the WEATHER_UNIT change.
        assertEquals(1, weather.size());
        assertEquals(SettingType.WEATHER_UNIT, AppSettings.getSettingTypeFromBroadcast(weather.get(0)));
        assertEquals("celsius", AppSettings.getStringValueFromBroadcast(weather.get(0)));
    }
}
