/*
 * Records in the ad's tracker whether a voice action was taken. The incoming data is cast to
 * AdAction, and the flag is set true for a non-null action and false for null. Input of any other
 * type fails the cast.
 */
package vallelin.sdk.flow;

import android.support.annotation.Nullable;

import vallelin.sdk.AdvertisementImpl;
import vallelin.sdk.model.AdAction;
import vallelin.sdk.model.AdTracker;

/**
 * A Voice Action Step notes that a voice action was taken in analytics.
 */
public final class VoiceActionStep extends ActionNode {
    final VoiceSession voiceSession;
    final AdvertisementImpl advertisement;

    public VoiceActionStep(VoiceSession voiceSession,
                           AdvertisementImpl advertisement) {
        this.voiceSession = voiceSession;
        this.advertisement = advertisement;
    }

    @Override
    public final void fire(@Nullable Object data) {
        final AdAction action = (AdAction) data;
        AdTracker.forAdvertisement(advertisement).
                voiceActionTaken = action != null;
    }
}
