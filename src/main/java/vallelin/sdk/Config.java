package vallelin.sdk;

/**
 * The ad SDK's host config, with only the two members that data.XappSettings calls, so that the
 * player's preroll types compile before the rest of the SDK lands; the SDK's own Config takes the
 * place of this file.
 */
public class Config {

    private String _apiKey;
    private String _appKey;

    public Config apiKey(String apiKey) {
        _apiKey = apiKey;
        return this;
    }

    public Config appKey(String appKey) {
        _appKey = appKey;
        return this;
    }
}
