package vallelin.sdk.rest.models;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

/**
 * Report telling the status of a user's interaction with a strategy.
 */
public class StrategyReport {
    /**
     * Status indicating the user deferred the strategy, reported as "deferred".
     */
    public static final int STATUS_DEFERRED = 0x1;

    /**
     * Status indicating the user accepted the strategy, reported as "accepted".
     */
    public static final int STATUS_ACCEPT = 0x2;

    /**
     * Status indicating the user denied the request, reported as "denied".
     */
    public static final int STATUS_DECLINE = 0x3;

    /**
     * Status indicating the request was not fulfilled, reported as "unfulfilled".
     */
    public static final int STATUS_UNFULFILLED = 0x4;

    @SuppressWarnings("unused")
    @SerializedName("strategyId")
    private int mStrategyId;

    @SuppressWarnings("unused")
    @SerializedName("creativeId")
    private int mCreativeId;

    @SuppressWarnings("unused")
    @SerializedName("status")
    private String mStatus;

    @SuppressWarnings("unused")
    @SerializedName("device")
    private StrategyDevice mDevice;

    /**
     * Builder values are copied at build time. The device object itself is shared, not copied.
     */
    StrategyReport(Builder builder) {
        mStrategyId = builder.mStrategyId;
        mCreativeId = builder.mCreativeId;
        mStatus = builder.mStatus;
        mDevice = builder.mDevice;
    }

    public int creativeId() {
        return mCreativeId;
    }

    @Nullable
    public StrategyDevice device() {
        return mDevice;
    }

    @Nullable
    public String status() {
        return mStatus;
    }

    public int strategyId() {
        return mStrategyId;
    }

    /**
     * Builder to create an {@link StrategyReport} instance.
     */
    public static class Builder {
        private int mCreativeId;
        private int mStrategyId;
        private String mStatus;
        private StrategyDevice mDevice;

        public Builder(int strategyId, int creativeId) {
            mStrategyId = strategyId;
            mCreativeId = creativeId;
        }

        /**
         * Ids are taken through the accessors, so a strategy without an id reports -1 and a
         * creative with a negative id reports -1.
         */
        public Builder(Strategy strategy, Creative creative) {
            this(strategy.id(), creative.id());
        }

        public StrategyReport build() {
            return new StrategyReport(this);
        }

        public Builder device(StrategyDevice device) {
            mDevice = device;
            return this;
        }

        /**
         * Maps a STATUS_ constant to its wire string. Any other value throws
         * IllegalArgumentException. If status is never set, it stays null in the report.
         */
        public Builder status(int status) {
            switch (status) {
                case STATUS_ACCEPT:
                    mStatus = "accepted";
                    break;

                case STATUS_DEFERRED:
                    mStatus = "deferred";
                    break;

                case STATUS_DECLINE:
                    mStatus = "denied";
                    break;

                case STATUS_UNFULFILLED:
                    mStatus = "unfulfilled";
                    break;

                default:
                    throw new IllegalArgumentException("Status " + status +
                        " must be one of the 'STATUS_' constants.");
            }
            return this;
        }
    }
}
