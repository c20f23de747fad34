package vallelin.sdk.rest.models;

import android.support.annotation.NonNull;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import vallelin.sdk.logging.Logger;

/**
 * Class for constants used for all models.
 */
class ModelConstants {
    /**
     * Z writes and reads a numeric offset such as "+0100", with no colon.
     */
    public static final String SERVER_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

    /**
     * Converts a date to a string for delivery to servers.
     *
     * @param time The date to format.
     * @return A string representing the date.
     */
    public static String convertTime(@NonNull Date time) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
        // Locale.US keeps the digits ASCII, and the output uses the device's default time zone.
        return new SimpleDateFormat(ModelConstants.SERVER_TIME_FORMAT, Locale.US)
                .format(time);
    }

    /**
     * Converts a string to a date. If the string is not properly formatted, log an error and
     * return null.
     *
     * @param timeString The string representation of the date.
     * @return A {@link Date} object for the string, or null if the formatting is incorrect.
     */
    public static Date convertTimeString(@NonNull String timeString) {
        // Unparseable text is logged and yields null instead of throwing. Parsing reads from the
        // start of the string, so trailing text after a valid timestamp is ignored.
        Date date = null;
        try {
            date = new SimpleDateFormat(ModelConstants.SERVER_TIME_FORMAT, Locale.US)
                    .parse(timeString);
        } catch (ParseException e) {
            Logger logger = Logger.getInstance();
            Logger.LogEntryBuilder entryBuilder = new Logger.LogEntryBuilder();
            entryBuilder.category = Logger.LogCategory.DEFAULT;
            entryBuilder.level = 5;
            logger.log(entryBuilder
                    .tag("RestClient")
                    .message("Error parsing timestamp " + timeString, e)
                    .build()
            );
        }
        return date;
    }
}
