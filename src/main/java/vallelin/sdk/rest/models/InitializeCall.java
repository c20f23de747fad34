/*
 * The JSON body that opens a session with the ad server, made through Builder. build() copies each
 * builder value into a final field and turns the TimeZone into its ID string. Gson then writes the
 * fields under their SerializedName keys. Any value never set is sent as null, or as false for the
 * two flags.
 */
package vallelin.sdk.rest.models;

import com.google.gson.annotations.SerializedName;

import java.util.TimeZone;

/**
 * The body of the call that opens a session with the ad server.
 */
@SuppressWarnings("unused")
public class InitializeCall {
    @SerializedName("apiKey")
    private final String mApiKey;

    @SerializedName("applicationKey")
    private final String mApplicationKey;

    @SerializedName("pluginVersion")
    private final String mPluginVersion;

    @SerializedName("debugEnabled")
    private final boolean mDebugEnabled;

    @SerializedName("xappAdsEnabled")
    private final boolean mXappAdsEnabled;

    @SerializedName("device")
    private final Device mDevice;

    @SerializedName("timeZone")
    private final String mTimeZone;

    /**
     * Holds the user data and e-mail as built by InitializeUser.Builder.
     */
    @SerializedName("user")
    private final InitializeUser mUser;

    /**
     * Package-private, so callers outside this package use Builder.build().
     */
    InitializeCall(Builder builder) {
        mApiKey = builder.apiKey;
        mApplicationKey = builder.applicationKey;
        mPluginVersion = builder.pluginVersion;
        mDebugEnabled = builder.debugEnabled;
        mXappAdsEnabled = builder.xappAdsEnabled;
        mDevice = builder.device;
        // Only the zone ID is sent: a zone from TimeZone.getTimeZone("Europe/Paris") goes out as
        // "Europe/Paris", and a null zone stays null.
        mTimeZone = builder.timeZone != null ? builder.timeZone.getID() : null;
        mUser = builder.user;
    }

    public static class Builder {
        private String apiKey;
        private String applicationKey;
        private String pluginVersion;
        private boolean debugEnabled;
        private boolean xappAdsEnabled;
        private Device device;
        private TimeZone timeZone;
        private InitializeUser user;

        public Builder apiKey(String apiKeyIn) {
            apiKey = apiKeyIn;
            return this;
        }

        public Builder applicationKey(String applicationKeyIn) {
            applicationKey = applicationKeyIn;
            return this;
        }

        public Builder pluginVersion(String pluginVersionIn) {
            pluginVersion = pluginVersionIn;
            return this;
        }

        public Builder debugEnabled(boolean debugEnabledIn) {
            debugEnabled = debugEnabledIn;
            return this;
        }

        public Builder xappAdsEnabled(boolean xappAdsEnabledIn) {
            xappAdsEnabled = xappAdsEnabledIn;
            return this;
        }

        public Builder device(Device deviceIn) {
            device = deviceIn;
            return this;
        }

        /**
         * Null is allowed here and leads to a null timeZone in the body.
         */
        public Builder timeZone(TimeZone timeZoneIn) {
            timeZone = timeZoneIn;
            return this;
        }

        public Builder user(InitializeUser userIn) {
            user = userIn;
            return this;
        }

        public InitializeCall build() {
            return new InitializeCall(this);
        }
    }
}
