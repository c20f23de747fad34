package vallelin.sdk;

import vallelin.sdk.model.SpotAudio;

/**
 * Loads an audio-only ad: its prompt is fetched into the cache while the ad is handed on.
 */
public class AudioOnlyAdLoader {
    AudioOnlyAdLoader(AdvertisementImpl ad, LoadCallback callback) {
        final SpotAudio prompt = ad.getPromptAudio();
        if (prompt != null) {
            prompt.preFetch(null);
        }
        callback.onLoad(ad);
    }
}
