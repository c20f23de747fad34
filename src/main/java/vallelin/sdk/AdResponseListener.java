package vallelin.sdk;

/**
 * Receives the result of an ad request: the ad, or the error that kept it from loading.
 */
public interface AdResponseListener<T> {
    void onSuccess(T result);

    void onError(Throwable error);
}
