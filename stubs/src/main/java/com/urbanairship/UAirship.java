package com.urbanairship;

import com.urbanairship.push.PushManager;

/**
 * Stand-in for the Urban Airship push SDK (not served by a registry): one process-wide instance,
 * ready at once, whose push manager keeps the device's tags.
 */
public class UAirship {

    public interface OnReadyCallback {
        void onAirshipReady(UAirship airship);
    }

    private static final UAirship INSTANCE = new UAirship();

    private final PushManager _pushManager = new PushManager();

    public static void shared(OnReadyCallback callback) {
        callback.onAirshipReady(INSTANCE);
    }

    public PushManager getPushManager() {
        return _pushManager;
    }
}
