package vallelin.sdk.flow;

import android.support.annotation.Nullable;

import java.util.Collection;

import vallelin.sdk.AdvertisementImpl;
import vallelin.sdk.model.AdAction;
import vallelin.sdk.model.AdTracker;

/**
 * Starts listening for an ad: records whether the app is in the background and hands on the ad's
 * actions to listen for.
 */
public final class AdStart extends FlowEvent<Object, Collection<AdAction>> {
    private final VoiceSession session;
    private final AdvertisementImpl ad;

    public AdStart(VoiceSession session, AdvertisementImpl ad) {
        this.session = session;
        this.ad = ad;
    }

    @Override
    boolean start(@Nullable Object input) {
        AdTracker.forAdvertisement(ad).backgroundedAtStart = session.stateManager.isInBackground();
        return true;
    }

    @Override
    Collection<AdAction> currentOutput(@Nullable Object input) {
        return ad.getActions();
    }
}
