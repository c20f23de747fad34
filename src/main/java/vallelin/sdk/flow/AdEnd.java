package vallelin.sdk.flow;

import android.support.annotation.Nullable;

import vallelin.sdk.AdvertisementImpl;
import vallelin.sdk.model.AdAction;
import vallelin.sdk.model.AdTracker;

/**
 * Ends listening for an ad: records whether an action was taken and whether the app is in the
 * background, and passes the action on.
 */
public final class AdEnd extends Sink<AdAction> {
    private final VoiceSession session;
    private final AdvertisementImpl ad;

    public AdEnd(VoiceSession session, AdvertisementImpl ad) {
        this.session = session;
        this.ad = ad;
    }

    @Override
    protected void accept(@Nullable AdAction action) {
        AdTracker tracker = AdTracker.forAdvertisement(ad);
        tracker.voiceActionTaken = action != null;
        tracker.backgroundedAtEnd = session.stateManager.isInBackground();
    }
}
