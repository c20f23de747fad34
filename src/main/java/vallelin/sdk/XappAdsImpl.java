/*
 * Hands out the SDK's ad controllers for one host context, each built on the shared AdInvoker. The
 * attach methods return controllers with no ad yet. Each loadAd method builds a controller, gives
 * it the ad through onSuccess at once and returns it. Only the fragment variant is then wrapped so
 * that local broadcasts can drive it.
 */
package vallelin.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;

import vallelin.sdk.model.AdResult;
import vallelin.sdk.model.Advertisement;

/**
 * The SDK's ads for one host context, on the app's session.
 */
final class XappAdsImpl extends XappAds {
    /**
     * The broadcast actions a remote receiver listens for. Each name added here is one more action
     * the receiver is registered for.
     */
    private static final String[] COMMANDS =
            {"isReceiving", "getAd", "isLoaded", "isPlaying", "pause", "release", "start", "stop", "volume"};

    private final Context context;
    private final AdInvoker invoker;

    XappAdsImpl(Context context, AdInvoker invoker) {
        this.context = context;
        this.invoker = invoker;
    }

    /**
     * The cast means an Advertisement of any other class fails with ClassCastException. onSuccess
     * runs before the caller gets the controller, so a fragment controller has already put its
     * fragment on screen.
     */
    private static <C extends ContextAdController> C loaded(C controller, Advertisement ad) {
        controller.onSuccess((AdvertisementImpl) ad);
        return controller;
    }

    /**
     * Lets the controller be driven by local broadcasts (as an AdActivityController does with the
     * interstitial's), until its ad finishes.
     */
    private XappAdController remote(XappAdController controller) {
        final LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        final PlayerCommandReceiver receiver = new PlayerCommandReceiver(context, controller) {
            @Override
            public void onFinish(Advertisement advertisement, @NonNull AdResult result) {
                super.onFinish(advertisement, result);
                // Unregisters after the base handling, so the receiver keeps hearing commands
                // until the ad finishes and the manager drops it afterwards.
                manager.unregisterReceiver(this);
            }
        };
        final IntentFilter filter = new IntentFilter();
        for (String command : COMMANDS) {
            filter.addAction(command);
        }
        manager.registerReceiver(receiver, filter);
        // The receiver is returned in place of the controller, so the caller drives the ad through
        // it.
        return receiver;
    }

    @Override
    public XappAdController attach() {
        return new ContextAdController(context, invoker);
    }

    @Override
    public XappAdController attach(@NonNull FragmentManager fragmentManager, int container) {
        return new FragmentAdController(invoker, fragmentManager, container);
    }

    @Override
    public ListenAdController listenForAd(@NonNull Advertisement listenAd) {
        // Same cast as in loaded: only AdvertisementImpl instances are accepted.
        return new ListenAdControllerImpl(invoker, (AdvertisementImpl) listenAd);
    }

    @Override
    public XappAdController loadAd(@NonNull Advertisement ad) {
        return loaded(new ContextAdController(context, invoker), ad);
    }

    @Override
    public XappAdController loadAd(@NonNull Advertisement ad, @NonNull Activity activity, int requestCode) {
        return loaded(new AdActivityController(invoker, activity, requestCode), ad);
    }

    @Override
    public XappAdController loadAd(@NonNull Advertisement ad, @NonNull Context context) {
        return loaded(new AdActivityController(invoker, context), ad);
    }

    @Override
    public XappAdController loadAd(@NonNull Advertisement ad, @NonNull FragmentManager fragmentManager,
                                   int container) {
        return remote(loaded(new FragmentAdController(invoker, fragmentManager, container), ad));
    }

    @Override
    AudioOnlyAdLoader loadAdAudioOnly(Advertisement advertisement, LoadCallback callback) {
        return new AudioOnlyAdLoader((AdvertisementImpl) advertisement, callback);
    }

    @Override
    public AdRequester newRequest() {
        return new AdRequester(context, invoker);
    }
}
