package vallelin.sdk.util;

/**
 * Null-safe object helpers.
 */
public final class ObjectUtils {
    private ObjectUtils() { }

    public static boolean equal(Object a, Object b) {
        // Two nulls are equal, and null never equals a non-null. Otherwise a's equals decides.
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Returns the value so the check can wrap an assignment.
     */
    public static <T> T checkNotNull(T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }
}
