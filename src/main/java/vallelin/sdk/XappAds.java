package vallelin.sdk;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;

import vallelin.sdk.model.Advertisement;

/**
 * Entry point for ads. The loadAd overloads differ only in the host: none, an activity with a
 * request code, a context, or a fragment container. Each attach or load call returns a controller
 * for that host.
 */
@SuppressWarnings("UnusedParameters")
public abstract class XappAds {
    /**
     * Attach an {@link XappAdController}.
     *
     * @return An attached {@link XappAdController}.
     */
    public abstract XappAdController attach();

    /**
     * Attach a controller to the given {@link FragmentManager} at the given container.
     *
     * @param fragmentManager The fragment manager to use to show it.
     * @param container       The container to place the ad into.
     * @return The new controller.
     */
    public abstract XappAdController attach(@NonNull final FragmentManager fragmentManager,
                                            @IdRes final int container);

    /**
     * Listen for the given ad.
     *
     * @param listenAd The ad to be detected.
     * @return The controller for listening for the ad.
     */
    public abstract ListenAdController listenForAd(@NonNull final Advertisement listenAd);

    /**
     * Load a specific ad.
     *
     * @param ad The loaded ad.
     * @return The controller.
     */
    public abstract XappAdController loadAd(@NonNull final Advertisement ad);

    /**
     * Load a specific ad into the given activity.
     *
     * @param ad          The ad to be loaded.
     * @param activity    The activity that acts as the view.
     * @param requestCode The code used when the activity finishes.
     * @return The controller.
     */
    public abstract XappAdController loadAd(@NonNull final Advertisement ad,
                                            @NonNull final Activity activity,
                                            final int requestCode);

    /**
     * Load a specific ad into the given context.
     *
     * @param ad      The ad to be loaded.
     * @param context The context that acts as the view.
     * @return The controller.
     */
    public abstract XappAdController loadAd(@NonNull final Advertisement ad,
                                            @NonNull final Context context);

    /**
     * Load a specific ad into the given {@link FragmentManager} at the given container.
     *
     * @param ad              The ad to be played.
     * @param fragmentManager The fragment manager to use to show it.
     * @param container       The container to place the ad into.
     * @return The new controller.
     */
    public abstract XappAdController loadAd(@NonNull final Advertisement ad,
                                            @NonNull final FragmentManager fragmentManager,
                                            @IdRes final int container);

    /**
     * Loads an audio-only ad object.
     *
     * @param advertisement An audio-only advertisement.
     * @param callback      The callback to be notified when the ad is loaded.
     * @return An {@link AudioOnlyAdLoader} for the loading process.
     */
    abstract AudioOnlyAdLoader loadAdAudioOnly(Advertisement advertisement,
                                               final LoadCallback callback);

    /**
     * Begin constructing a new {@link AdRequester}.
     *
     * @return A new {@link AdRequester}.
     */
    public abstract AdRequester newRequest();
}
