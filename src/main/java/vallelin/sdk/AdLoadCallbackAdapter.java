package vallelin.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import vallelin.sdk.model.Advertisement;

/**
 * The listener type is raw, so results arrive as Object and must be Advertisement2 instances or
 * the cast fails. The internal delegate is always notified first, then the external callback if
 * one was given.
 */
final class AdLoadCallbackAdapter implements AdResponseListener {
    private final AdResponseListener<Advertisement2> delegate;
    private final LoadCallback<Advertisement> callback;

    public AdLoadCallbackAdapter(@NonNull AdResponseListener<Advertisement2> internalDelegate,
                                 @Nullable LoadCallback<Advertisement> externalDelegate) {
        this.delegate = internalDelegate;
        this.callback = externalDelegate;
    }

    @Override
    public final void onSuccess(Object result) {
        Advertisement2 ad = (Advertisement2) result;

        delegate.onSuccess(ad);
        if (callback != null) {
            callback.onLoad(ad);
        }
    }

    @Override
    public final void onError(Throwable error) {
        delegate.onError(error);
        if (callback != null) {
            callback.onError(error);
        }
    }
}
