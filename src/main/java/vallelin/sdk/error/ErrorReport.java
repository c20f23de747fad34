package vallelin.sdk.error;

/**
 * An error the SDK reports to its callers.
 */
public class ErrorReport extends Exception {
    public ErrorReport(String message) {
        super(message);
    }

    public ErrorReport(String message, Throwable cause) {
        super(message, cause);
    }
}
