package vallelin.sdk.rest.models;

import android.Manifest;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Request for strategies. The builder fills it, and Gson serializes the fields by their serialized
 * names.
 */
public class StrategyRequest {
    /**
     * Constant signaling textual creative.
     */
    public static final int CREATIVE_TYPE_TEXT = 0x1;

    /**
     * Constant signaling image creative.
     */
    public static final int CREATIVE_TYPE_IMAGE = 0x2;

    /**
     * Constant for bluetooth permission.
     */
    @SuppressWarnings("WeakerAccess")
    public static final String SERVER_PERM_BLUETOOTH = "bluetooth";

    /**
     * Constant for record audio permission.
     */
    @SuppressWarnings("WeakerAccess")
    public static final String SERVER_PERM_RECORD_AUDIO = "microphone";
    @SuppressWarnings("unused")
    @SerializedName("apiKey")
    private String mApiKey;

    @SuppressWarnings("unused")
    @SerializedName("appKey")
    private String mAppKey;

    @SuppressWarnings("unused")
    @SerializedName("creativeTypes")
    private ArrayList<String> mCreativeTypes;

    @SuppressWarnings("unused")
    @SerializedName("excludedStrategies")
    private ArrayList<Integer> mExcludedIds;

    @SuppressWarnings("unused")
    @SerializedName("permissionTypes")
    private ArrayList<String> mPermissions;

    @SuppressWarnings("unused")
    @SerializedName("pluginVersion")
    private String mPluginVersion;

    @SuppressWarnings("unused")
    @SerializedName("device")
    private StrategyDevice mDevice;

    /**
     * Null lists are replaced with empty ones so the JSON always carries arrays, since Gson's
     * defaults omit null fields. Non-null lists are the builder's own, so adding to the builder
     * after build also changes this request.
     */
    private StrategyRequest(Builder builder) {
        mApiKey = builder.mApiKey;
        mAppKey = builder.mAppKey;
        mCreativeTypes = (builder.mCreativeTypes == null) ? new ArrayList<String>(0) : builder
                .mCreativeTypes;
        mPluginVersion = builder.mPluginVersion;
        mPermissions = (builder.mPermissions == null) ? new ArrayList<String>(0) : builder
                .mPermissions;
        mExcludedIds = (builder.mExcludedCreativeIds == null) ? new ArrayList<Integer>(0) : builder
                .mExcludedCreativeIds;
        mDevice = builder.mDevice;
    }

    /**
     * Converts and returns an Android-specific permission name to a string that the servers
     * require for the {@link #SERVER_PERM_BLUETOOTH SERVER_PERM_BLUETOOTH} and
     * {@link #SERVER_PERM_RECORD_AUDIO SERVER_PERM_RECORD_AUDIO} permissions.
     * @param androidPermission An Android-specific permission.
     * @return One of the constants specified for this class, or null if not found.
     */
    @Nullable
    private static String androidToServerPermission(String androidPermission) {
        String serverPermission = null;
        // A null permission throws NullPointerException from the string switch. Any other
        // unmatched value gives null.
        switch (androidPermission) {
            case Manifest.permission.BLUETOOTH:
                serverPermission = SERVER_PERM_BLUETOOTH;
                break;

            case Manifest.permission.RECORD_AUDIO:
                serverPermission = SERVER_PERM_RECORD_AUDIO;
                break;
        }
        return serverPermission;
    }

    /**
     * Creates a builder for a {@link StrategyRequest}.
     * @param apikey Required. The API key.
     * @param appKey Required. The app key.
     * @return A {@link Builder}.
     */
    public static Builder newRequest(String apikey, String appKey) {
        return new Builder(apikey, appKey);
    }

    @SuppressWarnings("unused")
    @Nullable
    public String apiKey() {
        return mApiKey;
    }

    @SuppressWarnings("unused")
    @Nullable
    public String appKey() {
        return mAppKey;
    }

    /**
     * Returns a creative type specified for this class, or null.
     *
     * @param index The index of the creative to find.
     * @return A creative type or null.
     */
    @Nullable
    public String creativeTypeAt(int index) {
        return (mCreativeTypes != null && index < mCreativeTypes.size()) ?
                mCreativeTypes.get(index) : null;
    }

    @SuppressWarnings({"unused", "WeakerAccess"})
    @Nullable
    public StrategyDevice device() {
        return mDevice;
    }

    /**
     * Returns an excluded strategy id at the given index.
     *
     * @param index The index of the excluded id.
     * @return An excluded id, or -1 if none is found.
     */
    @SuppressWarnings("WeakerAccess")
    public int excludedIdAt(int index) {
        // An index past the end returns -1, which cannot be told apart from a stored id of -1.
        return (mExcludedIds != null && index < mExcludedIds.size()) ?
                mExcludedIds.get(index) : -1;
    }

    /**
     * Returns a permission type specified for this class, or null.
     *
     * @param index The index of the permission to find.
     * @return A permission type or null.
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    @Nullable
    public String permissionAt(int index) {
        return (mPermissions != null && index < mPermissions.size()) ? mPermissions.get(index) :
                null;
    }

    @Nullable
    public String pluginVersion() {
        return mPluginVersion;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("StrategyRequest: {\n");
        sb.append("\tapiKey = ").append(apiKey()).append("\n");
        sb.append("\tappKey = ").append(appKey()).append("\n");
        sb.append("\tpluginVersion = ").append(pluginVersion()).append("\n");
        // Only counts are printed. The device and the list contents are left out.
        sb.append("\tnum Of creatives = ").append((mCreativeTypes == null) ? 0 :
                mCreativeTypes.size()).append("\n");
        sb.append("\tnum of permissions = ").append((mPermissions == null) ? 0 : mPermissions
                .size()).append("\n");
        sb.append("\tnum of excluded ids = ").append((mExcludedIds != null) ? mExcludedIds.size
                () : 0);
        return sb.toString();
    }

    /**
     * Builds the {@link StrategyRequest} object.
     */
    public static class Builder {
        private String mApiKey;

        private String mAppKey;

        private ArrayList<String> mCreativeTypes;

        private StrategyDevice mDevice;

        private ArrayList<Integer> mExcludedCreativeIds;

        private String mPluginVersion;

        private ArrayList<String> mPermissions;

        /**
         * The plugin version defaults to the same "4.0.0" that initializeCall sends, and
         * pluginVersion() can override it.
         */
        Builder(String apiKey, String appKey) {
            mApiKey = apiKey;
            mAppKey = appKey;
            mPluginVersion = "4.0.0";
        }

        /**
         * The list is created before validation, so an invalid type throws but leaves an empty
         * list behind. Adding the same type twice stores it twice.
         */
        public Builder addCreativeType(int type) {
            if (mCreativeTypes == null) {
                mCreativeTypes = new ArrayList<>(2);
            }
            switch (type) {
                case CREATIVE_TYPE_IMAGE:
                    mCreativeTypes.add("image");
                    break;

                case CREATIVE_TYPE_TEXT:
                    mCreativeTypes.add("text");
                    break;

                default:
                    throw new IllegalArgumentException("Creative Type " + type + " is not a valid " +
                            "type.");
            }
            return this;
        }

        /**
         * Adds ids of strategies to exclude.
         * @param excludedCreativeIds A collection of strategy ids.
         * @return This Builder for chaining.
         */
        public Builder addExcludedStrategies(Collection<Integer> excludedCreativeIds) {
            // Null or empty input changes nothing. Ids are appended in iteration order, duplicates
            // included, and are sent under "excludedStrategies".
            if (excludedCreativeIds != null && !excludedCreativeIds.isEmpty()) {
                if (mExcludedCreativeIds == null) {
                    mExcludedCreativeIds = new ArrayList<>(excludedCreativeIds.size());
                }
                mExcludedCreativeIds.addAll(excludedCreativeIds);
            }
            return this;
        }

        /**
         * Adds permissions required by this strategy. For example, if this strategy requires
         * microphone permissions, then the input value must be
         * {@link android.Manifest.permission#RECORD_AUDIO android.Manifest.permission
         * .RECORD_AUDIO}. For bluetooth, then the input value
         * {@link android.Manifest.permission#BLUETOOTH android.Manifest.permission.BLUETOOTH}.
         * Other permissions are ignored.
         *
         * @param permissions One of the tested and valid permissions. See
         *                    {@link android.Manifest.permission}
         * @return This Builder for chaining.
         */
        public Builder addPermissions(Collection<String> permissions) {
            if (permissions != null && !permissions.isEmpty()) {
                if (mPermissions == null) {
                    mPermissions = new ArrayList<>(permissions.size());
                }
                // Unrecognized permissions are dropped. If all of them are, the list stays empty
                // and is sent as an empty array.
                for (String permission : permissions) {
                    String serverPermission = androidToServerPermission(permission);
                    if (serverPermission != null) {
                        mPermissions.add(serverPermission);
                    }
                }
            }
            return this;
        }

        public StrategyRequest build() {
            return new StrategyRequest(this);
        }

        @SuppressWarnings({"WeakerAccess"})
        public Builder device(StrategyDevice device) {
            mDevice = device;
            return this;
        }

        /**
         * Passing null leaves the version unset, and Gson then omits it.
         */
        public Builder pluginVersion(String pluginVersion) {
            mPluginVersion = pluginVersion;
            return this;
        }
    }
}
