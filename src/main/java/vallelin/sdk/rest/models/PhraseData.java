/*
 * One phrase of an ad reply, filled by Gson from the reply's phrases list, and also parcelable.
 * The Parcel constructor reads phrase, keyword and homophones in the order writeToParcel writes
 * them, so the two must change together. Spoken text is matched through phraseEquals rather than
 * by reading the phrase directly.
 */
package vallelin.sdk.rest.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A phrase of an ad reply with the keyword and homophones that also trigger it.
 */
public class PhraseData implements Parcelable {
    public static final Creator<PhraseData> CREATOR = new Creator<PhraseData>() {
        @Override
        public PhraseData createFromParcel(Parcel in) {
            return new PhraseData(in);
        }

        @Override
        public PhraseData[] newArray(int size) {
            return new PhraseData[size];
        }
    };

    @SerializedName("phrase")
    private String mPhrase;

    @SerializedName("keyword")
    private String mKeyword;

    @SerializedName("homophones")
    private List<String> mHomophones;

    /**
     * This private constructor is used only by CREATOR when reading a parcel.
     */
    private PhraseData(Parcel in) {
        mPhrase = in.readString();
        mKeyword = in.readString();
        mHomophones = in.createStringArrayList();
    }

    public String keyword() {
        return mKeyword;
    }

    public List<String> homophones() {
        // May be null when the reply had no homophones key; the stored list is returned as is.
        return mHomophones;
    }

    /**
     * True when the phrase is the given text, ignoring case and outer spaces.
     */
    public boolean phraseEquals(String text) {
        // For example, " Learn More " matches "learn more". A null phrase or null text never
        // matches.
        return mPhrase != null && text != null && mPhrase.trim().equalsIgnoreCase(text.trim());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPhrase);
        dest.writeString(mKeyword);
        dest.writeStringList(mHomophones);
    }
}
