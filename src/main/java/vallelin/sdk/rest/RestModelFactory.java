package vallelin.sdk.rest;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.TimeZone;

import vallelin.sdk.AdConfig;
import vallelin.sdk.model.AdLength;
import vallelin.sdk.model.DeviceInfo;
import vallelin.sdk.model.UserData;
import vallelin.sdk.rest.models.AdRequestCall;
import vallelin.sdk.rest.models.Device;
import vallelin.sdk.rest.models.DfpAdRequest;
import vallelin.sdk.rest.models.InitializeCall;
import vallelin.sdk.rest.models.InitializeUser;
import vallelin.sdk.util.AppInfoHelper;

/**
 * A utility class that is responsible for creating model objects for the REST API.
 */
public class RestModelFactory {
    /**
     * Creates an {@link AdRequestCall} for an advertisement request.
     * @param deviceInfo The device information to assign to the object.
     * @param config The configuration for the advertisement request.
     * @return An {@link AdRequestCall} instance.
     */
    public static AdRequestCall adRequestCall(DeviceInfo deviceInfo, AdConfig config) {
        // A config without an ad length asks for a twenty-second ad; duration carries that
        // length's numeric value.
        AdLength length = config.adLength;
        if (length == null) {
            length = AdLength.TWENTY_SECOND;
        }
        // The session key is null when no session is set, and dfpRequest is null for non-DFP
        // configs, so either may be absent from the call.
        return new AdRequestCall.Builder()
                .sessionKey((config.session != null) ? config.session.sessionKey() : null)
                .dfpRequest(dfpAdRequest(deviceInfo, config))
                .adName(config.adName)
                .duration(length.length)
                .latestAd(config.latestAd)
                .build();
    }

    /**
     * Creates an instance of a {@link Device} object.
     * @param deviceInfo The device information to assign to the object.
     * @return A {@link Device} object.
     */
    public static Device device(DeviceInfo deviceInfo) {
        // The API level is an int sent as its decimal string, so level 23 becomes "23".
        return new Device.Builder()
                .carrier(deviceInfo.carrier())
                .deviceId(deviceInfo.deviceId())
                .deviceType(deviceInfo.deviceType())
                .deviceName(deviceInfo.deviceName())
                .apiVersion(String.valueOf(deviceInfo.apiLevel()))
                .operatingSystem(deviceInfo.operatingSystem())
                .build();
    }

    /**
     * Creates an {@link DfpAdRequest} for an advertisement request.
     * @param deviceInfo The device information for this device.
     * @param config The configuration for the advertisement request.
     * @return A {@link DfpAdRequest} instance, or null if the request is not a DFP request.
     */
    public static DfpAdRequest dfpAdRequest(DeviceInfo deviceInfo, AdConfig config) {
        // Stays null unless the config is a DFP request, and callers pass that null straight into
        // the ad request.
        DfpAdRequest request = null;
        if (config.isDfpRequest()) {
            DfpAdRequest.Builder builder = new DfpAdRequest.Builder()
                    .adUnit(config.adUnit)
                    .networkId(config.networkId);

            // This version value matches the plugin version that initializeCall sends.
            builder.createAndAddConfigValue("version", "4.0.0");
            builder.createAndAddConfigValue("audio_route", deviceInfo.audioRoute());
            builder.createAndAddConfigValue("phone", deviceInfo.phone());
            builder.createAndAddConfigValue("mic", deviceInfo.microphone());
            // Only whether an email exists is sent, never the address itself. With no user data
            // the key is left out entirely.
            if (config.userData != null) {
                builder.createAndAddConfigValue("email", config.userData.email() != null);
            }
            request = builder.build();
        }
        return request;
    }

    /**
     * Creates the {@link InitializeCall} objet for the initialization call.
     * @param context The context for the initialization call.
     * @param deviceInformation The device information to assign to the object.
     * @param userDataIn The {@link UserData} for the user to be assigned to the initialization
     *                   call. If null, an attempt will be made to retrieve the user data from
     *                   the device.
     * @param apiKey The API key to assign to the object. If null, the key is looked up
     *               through the context.
     * @param appKey The Application Key to assign to the object. If null, the key is looked up
     *               through the context.
     * @return An {@link InitializeCall} instance.
     */
    public static InitializeCall initializeCall(@NonNull Context context,
                                                @NonNull DeviceInfo deviceInformation,
                                                @Nullable UserData userDataIn,
                                                @Nullable String apiKey,
                                                @Nullable String appKey) {
        // Without caller-supplied user data, user data holding the device account email is built
        // instead.
        UserData userData = userDataIn;
        if (userData == null) {
            userData = user(context);
        }

        InitializeUser.Builder userBuilder = new InitializeUser.Builder()
                .user(userData);

        // A null or whitespace-only email counts as missing and triggers an account email lookup.
        String email = userData.email();
        if (email == null || email.trim().isEmpty()) {
            userBuilder.mEmail = AppInfoHelper.accountEmail(context);
        }
        // Null keys fall back to values looked up through the context under the xapp.sdk names.
        // Supplied keys are used as given.
        return new InitializeCall.Builder()
                .apiKey((apiKey == null) ? AppInfoHelper.lookupValue(context, "xapp.sdk.ApiKey")
                        : apiKey)
                .applicationKey((appKey == null) ? AppInfoHelper.lookupValue(context, "xapp.sdk.AppKey")
                        : appKey)
                .debugEnabled(true)
                .device(device(deviceInformation))
                .timeZone(TimeZone.getDefault())
                .pluginVersion("4.0.0")
                .xappAdsEnabled(true)
                .user(userBuilder.build())
                .build();
    }

    /**
     * Creates the {@link UserData} instance as needed.
     * @param context The context of the application.
     * @return A {@link UserData} instance.
     */
    public static UserData user(Context context) {
        // The resulting user data carries only the account email.
        return new UserData.Builder()
                .email(AppInfoHelper.accountEmail(context))
                .build();
    }
}
