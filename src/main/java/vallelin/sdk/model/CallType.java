/*
 * Names the two ways a call action's phone call was placed. A value is parcelled as its constant
 * name, and CREATOR turns it back with valueOf, so renaming a constant breaks reading parcels
 * written under the old name.
 */
package vallelin.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How the phone call of a call action was placed.
 */
public enum CallType implements Parcelable {
    DIAL, CALL;

    public static final Creator<CallType> CREATOR = new Creator<CallType>() {
        @Override
        public CallType createFromParcel(Parcel in) {
            return valueOf(in.readString());
        }

        @Override
        public CallType[] newArray(int size) {
            return new CallType[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name());
    }
}
