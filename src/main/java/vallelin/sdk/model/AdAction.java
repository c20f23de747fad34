/*
 * Holds one ad action as an ActionType built from the given one, plus the strings each kind of
 * action needs: an install string, phone number, web url, custom data and trailing audio url. It
 * can be moved through an Android Parcel. The Parcel constructor reads values in exactly the order
 * writeToParcel writes them: type name, phrase, keyword, homophones, then the five strings.
 * Equality and hashing both go through values(), so any field added there changes both at once.
 */
package vallelin.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vallelin.sdk.util.ObjectUtils;

/**
 * An action an ad offers (call, open a link, install, custom, tell me more), with its trigger
 * words and optional audio played after it is taken.
 */
public class AdAction implements Parcelable {
    /**
     * Parcelable needs this static CREATOR; it rebuilds an action through the protected Parcel
     * constructor.
     */
    public static final Creator<AdAction> CREATOR = new Creator<AdAction>() {
        @Override
        public AdAction createFromParcel(Parcel in) {
            return new AdAction(in);
        }

        @Override
        public AdAction[] newArray(int size) {
            return new AdAction[size];
        }
    };

    private final ActionType actionType;
    private String installString;
    private String numberString;
    private String webURLString;
    private String customData;
    private String trailingAudioUrl;

    public AdAction(ActionType type) {
        actionType = new ActionType(type);
    }

    protected AdAction(Parcel in) {
        // The type is looked up from the name written first by writeToParcel. Phrase, keyword and
        // homophones are then set on that ActionType, so this read order must stay in step with
        // the write order below.
        this(ActionType.matchStringToActionType(in.readString()));
        actionType.setPhrase(in.readString());
        actionType.setKeyword(in.readString());
        actionType.setHomophones(in.createStringArrayList());
        installString = in.readString();
        numberString = in.readString();
        webURLString = in.readString();
        customData = in.readString();
        trailingAudioUrl = in.readString();
    }

    public ActionType getActionType() {
        return actionType;
    }

    public boolean isActionType(ActionType type) {
        return actionType.equals(type);
    }

    public String getCustomData() {
        return customData;
    }

    public boolean hasTrailingAudio() {
        // Only null counts as no audio; an empty url string still gives true.
        return trailingAudioUrl != null;
    }

    public String getTrailingAudioUrl() {
        return trailingAudioUrl;
    }

    public String getInstallString() {
        return installString;
    }

    public String getNumberString() {
        return numberString;
    }

    public String getWebURLString() {
        return webURLString;
    }

    protected void setInstallString(String installString) {
        this.installString = installString;
    }

    protected void setNumberString(String numberString) {
        this.numberString = numberString;
    }

    protected void setWebURLString(String webURLString) {
        this.webURLString = webURLString;
    }

    protected void setCustomData(String customData) {
        this.customData = customData;
    }

    protected void setTrailingAudioUrl(String trailingAudioUrl) {
        this.trailingAudioUrl = trailingAudioUrl;
    }

    /**
     * Keyword and homophones are not in this list. Two actions that differ only in them are equal
     * and share a hash code.
     */
    private List<Object> values() {
        return Arrays.<Object>asList(actionType, actionType.getPhrase(), installString,
                numberString, webURLString, customData, trailingAudioUrl);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AdAction && ObjectUtils.equal(values(), ((AdAction) o).values());
    }

    @Override
    public int hashCode() {
        return values().hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(actionType.getName());
        dest.writeString(actionType.getPhrase());
        dest.writeString(actionType.getKeyword());
        // The homophones are wrapped in a new ArrayList before writing; the reading side rebuilds
        // them with createStringArrayList.
        dest.writeStringList(new ArrayList<>(actionType.getHomophones()));
        dest.writeString(installString);
        dest.writeString(numberString);
        dest.writeString(webURLString);
        dest.writeString(customData);
        dest.writeString(trailingAudioUrl);
    }
}
