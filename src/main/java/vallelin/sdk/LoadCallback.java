/*
 * Receives the outcome of one ad load: either the loaded ad of type T or the failure.
 */
package vallelin.sdk;

import android.support.annotation.NonNull;

import vallelin.sdk.model.Advertisement;

public interface LoadCallback<T extends Advertisement> {
    void onLoad(@NonNull final T ad);
    void onError(@NonNull final Throwable throwable);
}
