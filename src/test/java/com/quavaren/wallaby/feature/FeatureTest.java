/*
 * Checks the base Feature behaviour reached through Feature.newFeature. It covers defaults for
 * absent settings, colours parsed from settings before subclass code reads them, and which class
 * each type number builds. It also checks that a feature survives a write to a Parcel and a read
 * back.
 */
package com.quavaren.wallaby.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Parcel;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeatureTest {

    private static Feature build(String json) {
        return Feature.newFeature(JsonParser.parseString(json).getAsJsonObject());
    }

    @Test
    public void absentSettingsGiveDefaults() {
        // With no settings object, every getter returns null, 0, false or the default it is given.
        Feature feature = build("{\"id\":1,\"name\":\"Call\",\"type\":1}");
        assertNull(feature.getSettingString("number"));
        assertEquals(0, feature.getSettingInt("limit"));
        assertFalse(feature.getSettingBoolean("share"));
        assertTrue(feature.getSettingBoolean("share", true));
        assertNull(feature.getSettingObject("image_options"));
        assertNull(feature.getSettingArray("streams"));
        assertEquals(Color.BLUE, feature.getSettingColor("section_text", Color.BLUE));
        assertEquals(FeatureColors.UNSET, feature.getColors().getForeground());
        // UNSET marks a colour that was never set, and getColorOrDefault swaps it for the
        // fallback.
        assertEquals(Color.BLACK, FeatureColors.getColorOrDefault(feature.getColors().getForeground(), Color.BLACK));
        // The static overloads given a null settings object return the same defaults.
        assertNull(Feature.getSettingString("key", null));
        assertEquals(0, Feature.getSettingInt("key", null));
        assertFalse(Feature.getSettingBoolean("key", null));
        assertNull(Feature.getSettingObject("key", null));
    }

    @Test
    public void settingsAndColoursAreReadyForSubclassInitialisers() {
        // "#FF0000" and "00FF00" both parse, with or without the hash. "#800000FF" keeps its 0x80
        // alpha, and an unreadable value leaves UNSET.
        SendEmail email = (SendEmail) build("{\"id\":2,\"type\":2,\"settings\":{\"email\":\"a@b.example\","
                + "\"section_text\":\"#FF0000\",\"section_color\":\"00FF00\",\"highlight_color\":\"#800000FF\","
                + "\"button_normal\":\"not a colour\",\"button_pressed\":\"#123456\"}}");
        assertEquals("a@b.example", email.getAddress());
        assertEquals(Color.RED, email.getColors().getForeground());
        assertEquals(Color.GREEN, email.getColors().getBackground());
        assertEquals(0x800000FF, email.getColors().getHighlight());
        assertEquals(FeatureColors.UNSET, email.getColors().getButtonNormal());

        // Built from the settings starting with "button_". The pressed state takes button_pressed
        // at full alpha, 0xFF123456. A plain enabled state falls back to black because
        // button_normal didn't parse.
        StateListDrawable buttons = email.getSettingStateListDrawable("button_");
        buttons.setState(new int[] {android.R.attr.state_enabled, android.R.attr.state_pressed});
        assertEquals(0xFF123456, ((ColorDrawable) buttons.getCurrent()).getColor());
        buttons.setState(new int[] {android.R.attr.state_enabled});
        assertEquals(Color.BLACK, ((ColorDrawable) buttons.getCurrent()).getColor());
        // No button_text_ settings exist, so the empty state gets light grey.
        assertEquals(Color.LTGRAY, email.getSettingColorStateList("button_text_")
                .getColorForState(new int[0], 0));
    }

    @Test
    public void factoryBuildsTheClassOfEachType() {
        assertSame(CallPhoneNumber.class, build("{\"type\":1}").getClass());
        assertSame(SendEmail.class, build("{\"type\":2}").getClass());
        assertSame(SmsPhoneNumber.class, build("{\"type\":3}").getClass());
        assertSame(WebLink.class, build("{\"type\":4}").getClass());
        assertSame(Registration.class, build("{\"type\":5}").getClass());
        assertSame(ButtonContainer.class, build("{\"type\":14}").getClass());
        // An unknown type gives null rather than a feature, so callers must check for it.
        assertNull(build("{\"type\":99}"));
    }

    @Test
    public void aFeatureSurvivesAParcel() {
        Feature feature = build("{\"id\":7,\"name\":\"Call us\",\"type\":1,\"order\":3,\"parent\":18,"
                + "\"detail_display_type\":1,\"deep_links\":[\"wallaby://call\"],\"settings\":{\"number\":\"555\"}}");
        Parcel parcel = Parcel.obtain();
        feature.writeToParcel(parcel, 0);
        // Rewinds to the start so reading begins at the first value written.
        parcel.setDataPosition(0);
        // CREATOR rebuilds the CallPhoneNumber subclass, not a plain Feature.
        CallPhoneNumber copy = (CallPhoneNumber) Feature.CREATOR.createFromParcel(parcel);
        assertEquals(7, copy.getId());
        assertEquals("Call us", copy.getName());
        assertEquals(3, copy.getOrder());
        assertEquals(18, copy.getParent());
        // detail_display_type 1 reads back as EXTERNAL.
        assertEquals(Feature.DetailDisplayType.EXTERNAL, copy._detailDisplayType);
        assertEquals("555", copy.getPhoneNumber());
        // Settings and deep links are compared by equality, not identity.
        assertEquals(feature._settings, copy._settings);
        assertEquals(feature._deepLinks, copy._deepLinks);
    }
}
