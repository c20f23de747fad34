/*
 * The JSON body of an ad request, made through Builder. Each builder setter stores one value and
 * returns the builder for chaining. build() copies the values into the final fields that Gson
 * writes under their SerializedName keys.
 */
package vallelin.sdk.rest.models;

import com.google.gson.annotations.SerializedName;

/**
 * The body of an ad request.
 */
@SuppressWarnings("unused")
public class AdRequestCall {
    @SerializedName("sessionKey")
    private final String mSessionKey;

    /**
     * Stored as given; a request built without it sends no DFP part.
     */
    @SerializedName("dfpRequest")
    private final DfpAdRequest mDfpRequest;

    @SerializedName("adName")
    private final String mAdName;

    @SerializedName("duration")
    private final int mDuration;

    @SerializedName("latestAd")
    private final boolean mLatestAd;

    /**
     * Package-private, so code outside this package must go through Builder.build().
     */
    AdRequestCall(Builder builder) {
        mSessionKey = builder.sessionKey;
        mDfpRequest = builder.dfpRequest;
        mAdName = builder.adName;
        mDuration = builder.duration;
        mLatestAd = builder.latestAd;
    }

    public static class Builder {
        private String sessionKey;
        private DfpAdRequest dfpRequest;
        private String adName;
        /**
         * These start at Java defaults, so a request built without them sends a duration of 0 and
         * latestAd false.
         */
        private int duration;
        private boolean latestAd;

        public Builder sessionKey(String sessionKeyIn) {
            sessionKey = sessionKeyIn;
            return this;
        }

        public Builder dfpRequest(DfpAdRequest dfpRequestIn) {
            dfpRequest = dfpRequestIn;
            return this;
        }

        public Builder adName(String adNameIn) {
            adName = adNameIn;
            return this;
        }

        public Builder duration(int durationIn) {
            duration = durationIn;
            return this;
        }

        public Builder latestAd(boolean latestAdIn) {
            latestAd = latestAdIn;
            return this;
        }

        public AdRequestCall build() {
            return new AdRequestCall(this);
        }
    }
}
