/*
 * Gson fills this class from one entry of an ad reply's actions list. Each SerializedName must
 * match the server's JSON key, and any key the server leaves out leaves its field null. The
 * getters return the raw strings with no defaults, so callers must be ready for null from each of
 * them.
 */
package vallelin.sdk.rest.models;

import com.google.gson.annotations.SerializedName;

/**
 * One action of an ad reply, as the ad server sends it.
 */
@SuppressWarnings("unused")
public class AdRequestAction {
    @SerializedName("actionType")
    private String mActionType;

    @SerializedName("downloadUrlAndroid")
    private String mDownloadUrlAndroid;

    @SerializedName("phoneNumber")
    private String mPhoneNumber;

    @SerializedName("gotoUrl")
    private String mGotoUrl;

    @SerializedName("customData")
    private String mCustomData;

    @SerializedName("trailingForegroundAudioUrl")
    private String mTrailingForegroundAudioUrl;

    @SerializedName("customPhrase")
    private String mCustomPhrase;

    public String actionType() {
        return mActionType;
    }

    public String downloadUrlAndroid() {
        return mDownloadUrlAndroid;
    }

    public String phoneNumber() {
        return mPhoneNumber;
    }

    public String gotoUrl() {
        return mGotoUrl;
    }

    public String customData() {
        return mCustomData;
    }

    public String trailingForegroundAudioUrl() {
        return mTrailingForegroundAudioUrl;
    }

    public String customPhrase() {
        return mCustomPhrase;
    }
}
