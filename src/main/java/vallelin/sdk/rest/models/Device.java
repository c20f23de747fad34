package vallelin.sdk.rest.models;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

/**
 * A class to represent the device for initialization.
 */
@SuppressWarnings("WeakerAccess")
public class Device {
    /**
     * Serialized by Gson for the initialization call. Any builder value left unset stays null, and
     * with Gson's default settings it is omitted from the JSON.
     */
    @SuppressWarnings("unused")
    @SerializedName("deviceId")
    private String mDeviceId;

    @SuppressWarnings("unused")
    @SerializedName("deviceName")
    private String mDeviceName;

    @SuppressWarnings("unused")
    @SerializedName("deviceType")
    private String mDeviceType;

    @SuppressWarnings("unused")
    @SerializedName("carrier")
    private String mCarrier;

    @SuppressWarnings("unused")
    @SerializedName("operatingSystem")
    private String mOperatingSystem;

    /**
     * The API version travels under the "operatingSystemVersion" key, so renaming this key changes
     * what the server receives.
     */
    @SuppressWarnings("unused")
    @SerializedName("operatingSystemVersion")
    private String mApiVersion;

    /**
     * Package-private, so instances come from Builder. Values are copied once here, and later
     * builder changes do not affect a built Device.
     */
    Device(Builder builder) {
        mDeviceId = builder.deviceId;
        mCarrier = builder.carrier;
        mDeviceType = builder.deviceType;
        mDeviceName = builder.deviceName;
        mOperatingSystem = builder.operatingSystem;
        mApiVersion = builder.apiVersion;
    }

    @Nullable
    public String apiVersion() {
        return mApiVersion;
    }

    @Nullable
    public String carrier() {
        return mCarrier;
    }

    @Nullable
    public String deviceId() {
        return mDeviceId;
    }

    @Nullable
    public String deviceName() {
        return mDeviceName;
    }

    @Nullable
    public String deviceType() {
        return mDeviceType;
    }

    @Nullable
    public String operatingSystem() {
        return mOperatingSystem;
    }

    @Override
    public String toString() {
        // Null fields print as "null". The output spans several lines and ends with a newline.
        final StringBuilder sb = new StringBuilder("class Device {\n");
        sb.append("  deviceId: ").append(mDeviceId).append("\n");
        sb.append("  deviceName: ").append(mDeviceName).append("\n");
        sb.append("  deviceType: ").append(mDeviceType).append("\n");
        sb.append("  carrier: ").append(mCarrier).append("\n");
        sb.append("  operatingSystem: ").append(mOperatingSystem).append("\n");
        sb.append("  apiVersion: ").append(mApiVersion).append("\n");
        sb.append("}\n");
        return sb.toString();
    }

    /**
     * Builder for a {@link Device} object.
     */
    public static class Builder {
        /**
         * All values start null, and build() requires none of them.
         */
        private String deviceId;

        private String carrier;

        private String deviceType;

        private String deviceName;

        private String operatingSystem;

        private String apiVersion;

        /**
         * Adds an API version string.
         * @param apiVersionIn A version string.
         * @return This instance, for chaining.
         */
        public Builder apiVersion(String apiVersionIn) {
            apiVersion = apiVersionIn;
            return this;
        }

        /**
         * Builds a {@link Device} instance.
         * @return A {@link Device} instance.
         */
        public Device build() {
            return new Device(this);
        }

        /**
         * Adds a carrier string.
         * @param carrierIn A carrier.
         * @return This instance, for chaining.
         */
        public Builder carrier(String carrierIn) {
            carrier = carrierIn;
            return this;
        }

        /**
         * Adds a device id.
         * @param deviceIdIn A device id.
         * @return This instance, for chaining.
         */
        public Builder deviceId(String deviceIdIn) {
            deviceId = deviceIdIn;
            return this;
        }

        /**
         * Adds a device name.
         * @param deviceNameIn A device name.
         * @return This instance, for chaining.
         */
        public Builder deviceName(String deviceNameIn) {
            deviceName = deviceNameIn;
            return this;
        }

        /**
         * Adds a device type.
         * @param deviceTypeIn A device type.
         * @return This instance, for chaining.
         */
        public Builder deviceType(String deviceTypeIn) {
            deviceType = deviceTypeIn;
            return this;
        }

        /**
         * Adds an operating system
         * @param operatingSystemIn An operating system.
         * @return This instance, for chaining.
         */
        public Builder operatingSystem(String operatingSystemIn) {
            operatingSystem = operatingSystemIn;
            return this;
        }
    }
}
