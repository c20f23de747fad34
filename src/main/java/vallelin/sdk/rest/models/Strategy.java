package vallelin.sdk.rest.models;

import android.Manifest;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Strategy as parsed from JSON. The id is boxed so a missing id reads as -1 through id().
 */
public class Strategy {
    @SerializedName("id")
    @SuppressWarnings("unused")
    private Integer mId;

    @SerializedName("name")
    @SuppressWarnings("unused")
    private String mName;

    @SerializedName("permissionType")
    @SuppressWarnings("unused")
    private String mPermissionType;

    @SerializedName("creatives")
    @SuppressWarnings("unused")
    private ArrayList<Creative> mCreatives;

    @SerializedName("requirements")
    @SuppressWarnings("unused")
    private Requirement mRequirements;

    /**
     * An index at or past the end, or a missing creatives list, gives null.
     */
    @Nullable
    public Creative creativeAt(int index) {
        return (mCreatives != null && index < mCreatives.size()) ? mCreatives.get(index) : null;
    }

    public int id() {
        return (mId != null) ? mId : -1;
    }

    @Nullable
    public String name() {
        return mName;
    }

    @SuppressWarnings({"WeakerAccess"})
    public int numberOfCreatives() {
        return (mCreatives != null) ? mCreatives.size() : 0;
    }

    /**
     * Gets the permission name as defined in the {@link android.Manifest.permission} values.
     * @return The permission name or null.
     */
    @Nullable
    public String permissionAndroidName() {
        String name = null;
        // The null check is required because a String switch throws on null. Unknown permission
        // types give null.
        if (mPermissionType != null) {
            switch (mPermissionType) {
                case StrategyRequest.SERVER_PERM_BLUETOOTH:
                    name = Manifest.permission.BLUETOOTH;
                    break;

                case StrategyRequest.SERVER_PERM_RECORD_AUDIO:
                    name = Manifest.permission.RECORD_AUDIO;
                    break;
            }
        }
        return name;
    }

    /**
     * Returns the permission type copied from the server. If the permission is an Android
     * permission, the string needs to be extracted before attempting to check.
     *
     * @return The permission type, for example 'bluetooth', or null.
     * @see #permissionAndroidName()
     */
    @Nullable
    public String permissionType() {
        return mPermissionType;
    }

    @SuppressWarnings({"WeakerAccess", "unused"})
    @Nullable
    public Requirement requirements() {
        return mRequirements;
    }
}
