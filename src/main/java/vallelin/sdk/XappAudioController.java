package vallelin.sdk;

/**
 * Plays an ad's audio.
 */
public interface XappAudioController {
    boolean isPlaying();

    void pause();

    void release();

    /**
     * @param volume 0 to 100.
     */
    void setVolume(int volume);

    void start();

    void stop();
}
