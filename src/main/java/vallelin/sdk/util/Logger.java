/*
 * Each method forwards tag, message and throwable unchanged to one android.util.Log level. log
 * goes to debug, warn and logException go to warning, and both error overloads go to error.
 */
package vallelin.sdk.util;

import android.util.Log;

/**
 * Static logging facade of the SDK over android.util.Log.
 */
public final class Logger {
    private Logger() { }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void error(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }

    public static void logException(String tag, String message, Throwable error) {
        Log.w(tag, message, error);
    }
}
