/*
 * Formats each entry as its category in brackets followed by the message, adding the error's stack
 * trace on a new line. It prints the result at the entry's level through one shared Logger
 * instance.
 */
package vallelin.sdk.logging;

import android.util.Log;

/**
 * The SDK's categorized log over android.util.Log; an entry's level is an android.util.Log
 * priority.
 */
public final class Logger {
    public enum LogCategory { GENERAL, DEFAULT }

    private static final Logger INSTANCE = new Logger();

    public static Logger getInstance() {
        return INSTANCE;
    }

    public void log(String tag, LogCategory category, String message, Throwable error) {
        // Entries made here keep the builder's default INFO level; only a LogEntry built directly
        // can carry another level.
        LogEntryBuilder builder = new LogEntryBuilder().tag(tag).message(message, error);
        builder.category = category;
        log(builder.build());
    }

    public void log(LogEntry entry) {
        // For example, category GENERAL, message "load failed" and no error print "[GENERAL] load
        // failed".
        Log.println(entry.level, entry.tag, "[" + entry.category + "] " + entry.message
                + (entry.error != null ? "\n" + Log.getStackTraceString(entry.error) : ""));
    }

    public static final class LogEntry {
        final LogCategory category;
        final int level;
        final String tag;
        final String message;
        final Throwable error;

        /**
         * Copies the builder's values, so changing the builder afterwards leaves this entry as it
         * was.
         */
        LogEntry(LogEntryBuilder builder) {
            category = builder.category;
            level = builder.level;
            tag = builder.tag;
            message = builder.message;
            error = builder.error;
        }
    }

    public static final class LogEntryBuilder {
        /**
         * Unset entries default to the DEFAULT category at INFO level.
         */
        public LogCategory category = LogCategory.DEFAULT;
        public int level = Log.INFO;
        private String tag;
        private String message;
        private Throwable error;

        public LogEntryBuilder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public LogEntryBuilder message(String message, Throwable error) {
            this.message = message;
            this.error = error;
            return this;
        }

        public LogEntry build() {
            return new LogEntry(this);
        }
    }
}
