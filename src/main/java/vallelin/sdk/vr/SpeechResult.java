/*
 * Holds one heard text with its confidence and can be carried in a Parcel. writeToParcel and
 * CREATOR must keep the same order, string then float, or the values swap or misread.
 */
package vallelin.sdk.vr;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One thing the recognizer heard, with its confidence (0 to 1, or -1 when unknown).
 */
public final class SpeechResult implements Parcelable {
    public static final Creator<SpeechResult> CREATOR = new Creator<SpeechResult>() {
        @Override
        public SpeechResult createFromParcel(Parcel in) {
            // Reads in the order writeToParcel writes, text first, then confidence.
            return new SpeechResult(in.readString(), in.readFloat());
        }

        @Override
        public SpeechResult[] newArray(int size) {
            return new SpeechResult[size];
        }
    };

    private final String text;
    private final float confidence;

    public SpeechResult(String text, float confidence) {
        this.text = text;
        this.confidence = confidence;
    }

    public String getText() {
        return text;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeFloat(confidence);
    }

    @Override
    public String toString() {
        // Renders, for example, "yes (0.9)". A null text prints as "null".
        return text + " (" + confidence + ")";
    }
}
