/*
 * Declares the API for detecting a given media ad: the caller starts listening and is called back
 * when listening begins and when it ends, along with the action taken, which may be null.
 */
package vallelin.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import vallelin.sdk.model.AdAction;
import vallelin.sdk.model.MediaAdvertisement;

@SuppressWarnings("unused") // API
public interface ListenAdController {
    void startListeningForAd(ListenCallback listenCallback);

    interface ListenCallback {
        void listeningBegin(@NonNull final MediaAdvertisement listenAd);

        void listeningEnd(@NonNull final MediaAdvertisement listenAd,
                          @Nullable final AdAction adAction);
    }
}
