/*
 * Holds optional profile details about the ad's user, assembled through the nested Builder and
 * read back through plain accessors. The builder's setters each store one value or a group of
 * values and return the builder for chaining. build() passes the builder to a package-level
 * constructor, which copies every field. AdTracker carries one of these objects, and AdResult
 * takes only the email and the two phone numbers from it. Unset strings and the birthday stay
 * null, and the child count stays 0.
 */
package vallelin.sdk.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class UserData {
    private String mName;
    private String mEmail;
    private String mZipCode;
    private ArrayList<String> mKeywords;
    private String mCountry;
    private Calendar mBirthday;
    private String mGender;
    private String mMaritalStatus;
    private String mEducation;
    private String mEthnicity;
    private String mPolitics;
    private String mState;
    private int mNumberOfChildren;
    private String mStreetAddress;
    private String mCity;
    private String mHomePhone;
    private String mMobilePhone;

    /**
     * Copies each builder field by reference. The keywords list is the builder's own list, so
     * keywords added to the same builder after build() also appear in this object's keywords().
     */
    UserData(Builder builder) {
        mCountry = builder.mCountry;
        mBirthday = builder.mBirthday;
        mHomePhone = builder.mHomePhone;
        mMobilePhone = builder.mMobilePhone;
        mName = builder.mName;
        mGender = builder.mGender;
        mMaritalStatus = builder.mMaritalStatus;
        mEducation = builder.mEducation;
        mEthnicity = builder.mEthnicity;
        mPolitics = builder.mPolitics;
        mCity = builder.mCity;
        mZipCode = builder.mZipCode;
        mStreetAddress = builder.mStreetAddress;
        mState = builder.mState;
        mNumberOfChildren = builder.mNumberOfChildren;
        mKeywords = builder.mKeywords;
        mEmail = builder.mEmail;
    }

    @Nullable
    public Calendar birthday() {
        // Returns the stored Calendar itself, so a caller's changes to it show in this object.
        return mBirthday;
    }

    @Nullable
    public String city() {
        return mCity;
    }

    @Nullable
    public String country() {
        return mCountry;
    }

    @Nullable
    public String education() {
        return mEducation;
    }

    @Nullable
    public String email() {
        return mEmail;
    }

    @Nullable
    public String ethnicity() {
        return mEthnicity;
    }

    @Nullable
    public String gender() {
        return mGender;
    }

    @Nullable
    public String homePhone() {
        return mHomePhone;
    }

    @NonNull
    public List<String> keywords() {
        // Never null: returns an unmodifiable view over the keywords, or an empty list when none
        // were added. The view still reflects later additions made through the builder that shares
        // the list.
        return mKeywords != null ? Collections.unmodifiableList(mKeywords) : Collections.<String>emptyList();
    }

    @Nullable
    public String maritalStatus() {
        return mMaritalStatus;
    }

    @Nullable
    public String mobilePhone() {
        return mMobilePhone;
    }

    @Nullable
    public String name() {
        return mName;
    }

    /**
     * Returns 0 when the builder never set it; no range is checked, so a negative count passes
     * through unchanged.
     */
    public int numberOfChildren() {
        return mNumberOfChildren;
    }

    @Nullable
    public String politics() {
        return mPolitics;
    }

    @Nullable
    public String state() {
        return mState;
    }

    @Nullable
    public String streetAddress() {
        return mStreetAddress;
    }

    @Nullable
    public String zipCode() {
        return mZipCode;
    }

    /**
     * Setters overwrite any earlier value. build() can be called more than once, and all results
     * from one builder share the same keyword list.
     */
    public static class Builder {
        String mName;
        String mEmail;
        String mZipCode;
        String mCountry;
        Calendar mBirthday;
        String mGender;
        String mMaritalStatus;
        String mEducation;
        String mEthnicity;
        String mPolitics;
        String mState;
        int mNumberOfChildren;
        String mStreetAddress;
        String mCity;
        String mHomePhone;
        String mMobilePhone;

        ArrayList<String> mKeywords;

        /**
         * Null keywords are skipped and duplicates are kept. The list is created on first use with
         * room for five.
         */
        public Builder addKeyword(String keyword) {
            if (keyword != null) {
                if (mKeywords == null) {
                    mKeywords = new ArrayList<>(5);
                }

                mKeywords.add(keyword);
            }

            return this;
        }

        /**
         * A null collection is ignored, but null entries inside it are added as they are. The
         * first call sizes the new list to the collection, for example 3 for a three-element set.
         */
        public Builder addKeywords(Collection<String> keywords) {
            if (keywords != null) {
                if (mKeywords == null) {
                    mKeywords = new ArrayList<>(keywords.size());
                }

                mKeywords.addAll(keywords);
            }

            return this;
        }

        /**
         * Sets all four address parts at once, so passing null for one clears any earlier value
         * for it.
         */
        public Builder address(String streetAddress, String city, String state, String zipCode) {
            mStreetAddress = streetAddress;
            mCity = city;
            mState = state;
            mZipCode = zipCode;

            return this;
        }

        public Builder birthday(Calendar birthday) {
            mBirthday = birthday;
            return this;
        }

        public UserData build() {
            return new UserData(this);
        }

        public Builder country(String country) {
            mCountry = country;
            return this;
        }

        public Builder education(String education) {
            mEducation = education;
            return this;
        }

        public Builder email(String email) {
            mEmail = email;
            return this;
        }

        public Builder ethnicity(String ethnicity) {
            mEthnicity = ethnicity;
            return this;
        }

        public Builder gender(String gender) {
            mGender = gender;
            return this;
        }

        public Builder homePhone(String homePhone) {
            mHomePhone = homePhone;
            return this;
        }

        public Builder maritalStatus(String maritalStatus) {
            mMaritalStatus = maritalStatus;
            return this;
        }

        public Builder mobilePhone(String mobilePhone) {
            mMobilePhone = mobilePhone;
            return this;
        }

        public Builder name(String name) {
            mName = name;
            return this;
        }

        public Builder numberOfChildren(int numberOfChildren) {
            mNumberOfChildren = numberOfChildren;
            return this;
        }

        public Builder politics(String politics) {
            mPolitics = politics;
            return this;
        }
    }
}
