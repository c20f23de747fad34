/*
 * Answers DeviceInfo from Android system services, secure settings and build constants. Each value
 * is read when its method is called and nothing is cached, so a value such as the audio route
 * reflects the moment of the request.
 */
package vallelin.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import vallelin.sdk.model.DeviceInfo;

/**
 * This device, as the ad server is told of it.
 */
public class AndroidDeviceInfo implements DeviceInfo {
    private final Context context;

    public AndroidDeviceInfo(Context context) {
        // Only the application context is kept, so no activity is held.
        this.context = context.getApplicationContext();
    }

    @Override
    public String carrier() {
        final TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // It returns null where the device offers no telephony service.
        return telephony == null ? null : telephony.getNetworkOperatorName();
    }

    @Override
    public String deviceId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public String deviceType() {
        // 600dp on the shortest side is the tablet threshold, so a screen 411dp wide on its short
        // side reports "phone".
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? "tablet" : "phone";
    }

    @Override
    public String deviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    @Override
    public int apiLevel() {
        return Build.VERSION.SDK_INT;
    }

    @Override
    public String operatingSystem() {
        return "Android";
    }

    @Override
    public String audioRoute() {
        final AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Bluetooth A2DP wins over a wired headset, and "speaker" is the fallback when neither is
        // on.
        return audio.isBluetoothA2dpOn() ? "bluetooth" : audio.isWiredHeadsetOn() ? "headphones" : "speaker";
    }

    /**
     * Whether the device can place calls.
     */
    @Override
    public String phone() {
        // The telephony feature flag comes back as the string "true" or "false".
        return String.valueOf(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY));
    }

    @Override
    public boolean microphone() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
    }
}
