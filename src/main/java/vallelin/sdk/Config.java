package vallelin.sdk;

/**
 * The host's settings for the SDK: its keys at the ad server (a null key is read from the app's
 * meta-data instead) and the longest time a spoken reply is listened for.
 */
public class Config {
    String apiKey;
    String appKey;
    private Integer maxSpeechDuration = 5000;

    public Config apiKey(String apiKey) {
        this.apiKey = apiKey;
        return this;
    }

    public Config appKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    /**
     * In milliseconds.
     */
    public Integer maxSpeechDuration() {
        return maxSpeechDuration;
    }
}
