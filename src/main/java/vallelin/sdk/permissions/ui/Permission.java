package vallelin.sdk.permissions.ui;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import vallelin.sdk.rest.models.Creative;
import vallelin.sdk.rest.models.Strategy;

/**
 * Parcelable description of one permission, plus the title, rationale and image shown while asking
 * for it. equals and hashCode dereference mPermission, so it must never be null.
 */
public class Permission implements Parcelable {
    public static final Creator<Permission> CREATOR = new Creator<Permission>() {
        @Override
        public final Permission createFromParcel(Parcel in) {
            return new Permission(in);
        }

        @Override
        public final Permission[] newArray(int size) {
            return new Permission[size];
        }
    };

    @NonNull private final String mPermission;
    @Nullable private String mRationale;
    @Nullable private String mTitle;
    @Nullable private String mImageLocation;
    @DrawableRes private int mImageDrawable;

    Permission(Parcel in) {
        // Read order must match writeToParcel exactly: permission, rationale, title, image
        // location, then drawable id. Changing the order on only one side would swap title and
        // rationale after a round trip.
        mPermission = in.readString();
        mRationale = in.readString();
        mTitle = in.readString();
        mImageLocation = in.readString();
        mImageDrawable = in.readInt();
    }

    Permission(Builder builder) {
        mPermission = builder.mPermission;
        mTitle = builder.mTitle;
        mRationale = builder.mRationale;
        mImageLocation = builder.mImageLocation;
        mImageDrawable = builder.mImageDrawable;
    }

    /**
     * Return a new builder. The Permission builder needs a permission string.
     * @param permission    Permission string to use.
     * @return  The Builder with set permission.
     */
    public static Builder newPermission(@NonNull String permission) {
        return new Builder(permission);
    }

    static Builder newPermission(@NonNull Strategy strategy) {
        final Creative topCreative = strategy.creativeAt(0);
        // Only the first creative is used. Missing header or body text becomes "" rather than
        // null, so getName() then returns "" instead of falling back to the permission string. A
        // missing image URL stays null.
        final String title = (topCreative == null || topCreative.headerText() == null) ? "" : topCreative.headerText(),
                rationale = (topCreative == null || topCreative.bodyText() == null) ? "" : topCreative.bodyText(),
                imageUri = (topCreative == null || topCreative.imageUrl() == null) ? null : topCreative.imageUrl();

        return new Builder(strategy.permissionAndroidName())
            .title(title).rationale(rationale).imageUri(imageUri);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Compares an object to this permission. The permission, title, rationale and image fields
     * are compared; if they are all equivalent the objects are considered equal.
     *
     * @param o The object to compare for equivalence.
     * @return True if the objects are equivalent, false otherwise.
     */
    @Override
    public boolean equals(Object o) {
        // instanceof already rejects null. Instances of Permission subclasses can also compare
        // equal.
        boolean eq = o != null && o instanceof Permission;

        if (eq && o != this) {
            final Permission perm = (Permission)o;
            eq = (mPermission.equals(perm.permission()) &&
                    ((mTitle == null && perm.mTitle == null) || (mTitle != null && mTitle.equals(perm.mTitle))) &&
                    ((mRationale == null && perm.mRationale == null) || (mRationale != null && mRationale.equals(perm.mRationale))) &&
                    ((mImageLocation == null && perm.mImageLocation == null) || (mImageLocation != null && mImageLocation.equals(perm.mImageLocation))) &&
                    mImageDrawable == perm.mImageDrawable
                );
        }
        return eq;
    }

    public String getName() {
        // Falls back to the permission string only when no title was set at all; an empty title is
        // returned as is.
        return mTitle == null ? mPermission : mTitle;
    }

    boolean hasResourceDrawable() {
        // Builders start at -1, so a Permission without an explicit drawable reports no resource.
        // Zero counts as a resource here.
        return mImageDrawable >= 0;
    }

    /**
     * @return  A hash code to be used in collections containing this object.
     */
    @Override
    public int hashCode() {
        // Each null field adds its multiplier instead of a hash. For example, a Permission with
        // only a permission string and the default drawable hashes to 13*h + 17 + 23 + 97 - 13 =
        // 13*h + 124, where h is the string's hash. Overflow simply wraps.
        int seed = 0;

        seed += mPermission.hashCode() * 13;
        seed += 17 * (mTitle == null ? 1 : mTitle.hashCode());
        seed += 23 * (mRationale == null ? 1 : mRationale.hashCode());
        seed += 97 * (mImageLocation == null ? 1 : mImageLocation.hashCode());
        seed += 13 * mImageDrawable;

        return seed;
    }

    /**
     * @return  Returns the image resource's Drawable resource. If this value is less than zero, the
     * resource is not valid. Use {@link #imageUri()} if this returns a value less than zero.
     */
    public int imageResourceDrawable() {
        return mImageDrawable;
    }

    /**
     * @return  A remote location hosting the image for this Permission.
     */
    public String imageUri() {
        return mImageLocation;
    }

    /**
     * @param permission Permission to use for the new builder.
     * @return The new builder, holding a copy of this permission's other fields.
     */
    public Builder newFromThis(@NonNull String permission) {
        return new Builder(permission, this);
    }

    /**
     * @return  The permission String.
     */
    public String permission() {
        return mPermission;
    }

    /**
     * @return  The rationale.
     */
    public String rationale() {
        return mRationale;
    }

    /**
     * @return  The title.
     */
    public String title() {
        return mTitle;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPermission);
        dest.writeString(mRationale);
        dest.writeString(mTitle);
        dest.writeString(mImageLocation);
        dest.writeInt(mImageDrawable);
    }

    public static class Builder {
        final String mPermission;
        String mTitle;
        String mRationale;
        String mImageLocation;
        int mImageDrawable;

        Builder(String permission) {
            mPermission = permission;

            mTitle = null;
            mRationale = null;
            mImageLocation = null;
            // -1 marks "no drawable resource"; hasResourceDrawable() relies on it.
            mImageDrawable = -1;
        }

        Builder(String permission, Permission copy) {
            // Only the permission string is replaced; every other field is copied from copy.
            if (copy == null) {
                throw new IllegalArgumentException("Copy permission can not be null.");
            }

            mPermission = permission;
            mTitle = copy.mTitle;
            mRationale = copy.mRationale;
            mImageLocation = copy.mImageLocation;
            mImageDrawable = copy.mImageDrawable;
        }

        public Permission build() {
            return new Permission(this);
        }

        public Builder imageResourceDrawable(@DrawableRes int imageDrawable) {
            mImageDrawable = imageDrawable;
            return this;
        }

        public Builder imageUri(String uriLocation) {
            mImageLocation = uriLocation;
            return this;
        }

        public Builder rationale(String rationale) {
            mRationale = rationale;
            return this;
        }

        public Builder title(String title) {
            mTitle = title;
            return this;
        }
    }
}
