package vallelin.sdk.rest.models;

import com.google.gson.annotations.SerializedName;

import vallelin.sdk.model.UserData;

/**
 * The user part of the initialization call: the user data and the e-mail to reach them at.
 */
@SuppressWarnings("unused")
public class InitializeUser {
    @SerializedName("email")
    private final String mEmail;

    @SerializedName("user")
    private final UserData mUser;

    InitializeUser(Builder builder) {
        mEmail = builder.mEmail;
        mUser = builder.user;
    }

    public static class Builder {
        /**
         * The user's e-mail, or the fallback set in its place.
         */
        public String mEmail;
        private UserData user;

        public Builder user(UserData userIn) {
            user = userIn;
            mEmail = userIn != null ? userIn.email() : null;
            return this;
        }

        public InitializeUser build() {
            return new InitializeUser(this);
        }
    }
}
