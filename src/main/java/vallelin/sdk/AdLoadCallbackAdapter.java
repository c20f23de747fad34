package vallelin.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import vallelin.sdk.model.Advertisement;

/**
 * The listener type is raw, so results arrive as Object and must be AdvertisementImpl instances or
 * the cast fails. The internal delegate is always notified first, then the external callback if
 * one was given.
 */
final class AdLoadCallbackAdapter implements AdResponseListener {
    private final AdResponseListener<AdvertisementImpl> delegate;
    private final LoadCallback<Advertisement> callback;

    public AdLoadCallbackAdapter(@NonNull AdResponseListener<AdvertisementImpl> internalDelegate,
                                 @Nullable LoadCallback<Advertisement> externalDelegate) {
        this.delegate = internalDelegate;
        this.callback = externalDelegate;
    }

    @Override
    public final void onSuccess(Object result) {
        AdvertisementImpl ad = (AdvertisementImpl) result;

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
