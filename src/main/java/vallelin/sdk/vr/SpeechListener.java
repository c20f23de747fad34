package vallelin.sdk.vr;

/**
 * Hears what a VoiceRecognizer reports while it listens.
 */
public interface SpeechListener {
    /**
     * @param elapsed milliseconds since listening started
     * @param amplitude the microphone level in dB
     */
    void onProgress(int elapsed, float amplitude);

    void onIdle();

    void onCancel();

    void onError(Exception error);

    /**
     * @param results what was heard, best first
     * @param elapsed milliseconds since listening started
     */
    void onResults(SpeechResult[] results, long elapsed);
}
