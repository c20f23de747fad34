/*
 * Receives ad playback events: start, stop and pause with the ad, and a finish event whose result
 * is required while the ad may be null.
 */
package vallelin.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import vallelin.sdk.model.AdResult;
import vallelin.sdk.model.Advertisement;

public interface PlayListener {
    void onStart(final Advertisement ad);
    void onStop(final Advertisement ad);
    void onPause(final Advertisement ad);
    void onFinish(@Nullable final Advertisement ad, @NonNull final AdResult adResult);
}
