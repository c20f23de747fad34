/*
 * Copies a DeviceInfo's values into an immutable object whose SerializedName keys decide the JSON
 * sent to the permission strategy server. The Builder only holds the DeviceInfo. build() hands the
 * Builder to the package-private constructor, which reads every value at that moment.
 */
package vallelin.sdk.rest.models;

import com.google.gson.annotations.SerializedName;

import vallelin.sdk.model.DeviceInfo;

/**
 * The device as the permission strategy server is told about it.
 */
@SuppressWarnings("unused")
public class StrategyDevice {
    @SerializedName("deviceId")
    private final String mDeviceId;

    @SerializedName("deviceName")
    private final String mDeviceName;

    @SerializedName("deviceType")
    private final String mDeviceType;

    @SerializedName("carrier")
    private final String mCarrier;

    @SerializedName("operatingSystem")
    private final String mOperatingSystem;

    /**
     * The key is operatingSystemVersion, but the value is the API level turned into text, e.g. 28
     * becomes "28".
     */
    @SerializedName("operatingSystemVersion")
    private final String mApiVersion;

    /**
     * Reading from builder.info throws NullPointerException when the Builder was given null.
     */
    StrategyDevice(Builder builder) {
        DeviceInfo info = builder.info;
        mDeviceId = info.deviceId();
        mDeviceName = info.deviceName();
        mDeviceType = info.deviceType();
        mCarrier = info.carrier();
        mOperatingSystem = info.operatingSystem();
        mApiVersion = String.valueOf(info.apiLevel());
    }

    public static class Builder {
        private final DeviceInfo info;

        public Builder(DeviceInfo infoIn) {
            info = infoIn;
        }

        public StrategyDevice build() {
            return new StrategyDevice(this);
        }
    }
}
