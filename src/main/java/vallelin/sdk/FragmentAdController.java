/*
 * Puts an InterstitialFragment into the host's container as soon as an ad is handed over. When the
 * ad finishes, it takes the fragment out again before the base controller's own finishing runs.
 */
package vallelin.sdk;

import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;

import vallelin.sdk.model.AdResult;

/**
 * Shows the loaded ad in an InterstitialFragment in a host's container while it plays, and takes
 * the fragment away when it finishes.
 */
class FragmentAdController extends ContextAdController {
    private final FragmentManager fragmentManager;
    private final int container;
    private InterstitialFragment fragment;
    InterstitialPlayer player;

    FragmentAdController(AdInvoker invoker, FragmentManager fragmentManager, @IdRes int container) {
        super(invoker.context, invoker);
        this.fragmentManager = fragmentManager;
        this.container = container;
    }

    @Override
    public void onSuccess(AdvertisementImpl result) {
        super.onSuccess(result);
        fragment = new InterstitialFragment();
        // Set before the commit, since the fragment's onCreateView reads it to build the player.
        fragment.playerRef = this;
        fragmentManager.beginTransaction()
                .replace(container, fragment, InterstitialFragment.class.getCanonicalName())
                .commitNow();
    }

    @Override
    void finish(@NonNull AdResult result) {
        // A destroyed manager can take no transaction. commitAllowingStateLoss lets the removal go
        // ahead even after the host has saved its state.
        if (fragment != null && !fragmentManager.isDestroyed()) {
            fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        fragment = null;
        super.finish(result);
    }
}
