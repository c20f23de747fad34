package vallelin.sdk.model;

/**
 * Requested ad lengths, in seconds.
 */
public enum AdLength {
    TWENTY_SECOND(20);

    public final int length;

    AdLength(int length) {
        this.length = length;
    }
}
