package vallelin.sdk;

import vallelin.sdk.model.SpotAudio;

/**
 * Loads an audio-only ad: its prompt is fetched into the cache while the ad is handed on.
 */
public class AudioOnlyAdLoader {
    AudioOnlyAdLoader(Advertisement2 ad, LoadCallback callback) {
        final SpotAudio prompt = ad.getPromptAudio();
        if (prompt != null) {
            prompt.preFetch(null);
        }
        callback.onLoad(ad);
    }
}
