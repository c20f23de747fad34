/*
 * Holds one creative read from server JSON: each field is filled by Gson under the key named in
 * its annotation, and callers read it back through getters that may return null. Strategy keeps a
 * list of these, and StrategyReport.Builder takes its report id from id(). The three color getters
 * pass the caller's default down to the nested style, or return it unchanged when the JSON had no
 * style.
 */
package vallelin.sdk.rest.models;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class Creative {
    @SuppressWarnings("unused")
    @SerializedName("id")
    private int mId;

    @SuppressWarnings("unused")
    @SerializedName("name")
    private String mName;

    @SuppressWarnings("unused")
    @SerializedName("type")
    private String mType;

    @SuppressWarnings("unused")
    @SerializedName("headerText")
    private String mHeaderText;

    @SuppressWarnings("unused")
    @SerializedName("imageUrl")
    private String mImageUrl;

    @SuppressWarnings("unused")
    @SerializedName("videoUrl")
    private String mVideoUrl;

    @SuppressWarnings("unused")
    @SerializedName("audioUrl")
    private String mAudioUrl;

    @SuppressWarnings("unused")
    @SerializedName("bodyText")
    private String mBodyText;

    @SuppressWarnings("unused")
    @SerializedName("proceedButtonText")
    private String mProceedButtonText;

    @SuppressWarnings("unused")
    @SerializedName("deferButtonText")
    private String mDeferButtonText;


    @SuppressWarnings("unused")
    @SerializedName("proceedButtonCreative")
    private String mProceedButtonCreative;

    @SuppressWarnings("unused")
    @SerializedName("deferButtonCreative")
    private String mDeferButtonCreative;

    @SuppressWarnings("unused")
    @SerializedName("backgroundedCreative")
    private String mBackgroundedCreative;

    /**
     * Optional nested object; null when the payload has no "style" key, which is why each color
     * getter checks it first.
     */
    @SuppressWarnings("unused")
    @SerializedName("style")
    private Style mStyle;

    @SuppressWarnings("unused")
    @Nullable
    public String audioUrl() {
        return mAudioUrl;
    }

    @SuppressWarnings({"unused", "WeakerAccess"})
    public int backgroundColor(int def) {
        // Hands the default to the style so the caller picks the fallback; with no style,
        // backgroundColor(5) returns 5.
        return (mStyle != null) ? mStyle.backgroundColor(def) : def;
    }

    @Nullable
    public String backgroundedCreative() {
        return mBackgroundedCreative;
    }

    @SuppressWarnings("unused")
    @Nullable
    public String bodyText() {
        return mBodyText;
    }

    @Nullable
    public String deferButtonCreative() {
        return mDeferButtonCreative;
    }

    @SuppressWarnings("unused")
    @Nullable
    public String deferButtonText() {
        return mDeferButtonText;
    }

    @SuppressWarnings({"unused", "WeakerAccess"})
    @Nullable
    public String headerText() {
        return mHeaderText;
    }

    public int id() {
        // A negative id in the JSON becomes -1, so -7 gives -1. Because mId is a primitive int, a
        // missing "id" key leaves it at 0, which is returned as 0, not -1.
        int id = -1;
        if (mId >= 0) {
            id = mId;
        }
        return id;
    }

    @Nullable
    public String imageUrl() {
        return mImageUrl;
    }

    @Nullable
    public String name() {
        return mName;
    }

    /**
     * Same fallback rule as backgroundColor: the default is returned as is when there is no style.
     */
    public int primaryColor(int def) {
        return (mStyle != null) ? mStyle.primaryColor(def) : def;
    }

    @SuppressWarnings({"unused", "WeakerAccess"})
    @Nullable
    public String proceedButtonCreative() {
        return mProceedButtonCreative;
    }

    @SuppressWarnings("unused")
    @Nullable
    public String proceedButtonText() {
        return mProceedButtonText;
    }

    public int secondaryColor(int def) {
        return (mStyle != null) ? mStyle.secondaryColor(def) : def;
    }

    @Nullable
    public String type() {
        return mType;
    }

    @SuppressWarnings("unused")
    @Nullable
    public String videoUrl() {
        return mVideoUrl;
    }
}
