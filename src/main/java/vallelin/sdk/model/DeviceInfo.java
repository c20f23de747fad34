package vallelin.sdk.model;

/**
 * What the ad server is told about the device.
 */
public interface DeviceInfo {
    String carrier();

    String deviceId();

    String deviceType();

    String deviceName();

    int apiLevel();

    String operatingSystem();

    String audioRoute();

    String phone();

    boolean microphone();
}
