/*
 * Passes SDK messages straight to android.util.Log at debug level, with or without a throwable.
 */
package vallelin.sdk.debug;

import android.util.Log;

/**
 * Debug-level log lines of the SDK.
 */
public final class DebugLog {
    private DebugLog() { }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void log(String tag, String message, Throwable error) {
        Log.d(tag, message, error);
    }
}
