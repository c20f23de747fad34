package vallelin.sdk.flow;

/**
 * Hears the progress of listening: time and microphone level.
 */
public interface ProgressListener {
    void onProgress(float elapsed, float amplitude);
}
