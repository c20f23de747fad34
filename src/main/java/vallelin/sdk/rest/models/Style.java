/*
 * Gson fills the three color strings from the creative's JSON. Each public getter passes its
 * string through one shared parser, which falls back to the caller's default.
 */
package vallelin.sdk.rest.models;

import android.graphics.Color;

import com.google.gson.annotations.SerializedName;

/**
 * A creative's colors, as color strings such as "#FF8800"; a missing or unreadable one gives the
 * caller's default.
 */
@SuppressWarnings("unused")
public class Style {
    @SerializedName("backgroundColor")
    private String mBackgroundColor;

    @SerializedName("primaryColor")
    private String mPrimaryColor;

    @SerializedName("secondaryColor")
    private String mSecondaryColor;

    public int backgroundColor(int def) {
        return color(mBackgroundColor, def);
    }

    public int primaryColor(int def) {
        return color(mPrimaryColor, def);
    }

    public int secondaryColor(int def) {
        return color(mSecondaryColor, def);
    }

    /**
     * A null string returns def without parsing. Color.parseColor throws IllegalArgumentException
     * for text it cannot read, such as "#GG0000", and that also returns def.
     */
    private static int color(String value, int def) {
        try {
            return value != null ? Color.parseColor(value) : def;
        } catch (IllegalArgumentException e) {
            return def;
        }
    }
}
