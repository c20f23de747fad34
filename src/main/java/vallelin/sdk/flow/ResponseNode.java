package vallelin.sdk.flow;

import android.support.annotation.Nullable;

import vallelin.sdk.AdvertisementImpl;
import vallelin.sdk.component.Homophones;
import vallelin.sdk.model.AdAction;
import vallelin.sdk.model.AdTracker;
import vallelin.sdk.service.StateManager;
import vallelin.sdk.vr.SpeechResult;

/**
 * Matches what was heard, best result first, to the first of the ad's actions whose words it
 * holds, and records the action with whether the app is in the background. Null when nothing
 * matches.
 */
public final class ResponseNode extends FlowEvent<SpeechResult[], AdAction> {
    private final StateManager stateManager;
    private final Homophones homophones;
    private final AdvertisementImpl ad;

    public ResponseNode(StateManager stateManager, Homophones homophones, AdvertisementImpl ad) {
        this.stateManager = stateManager;
        this.homophones = homophones;
        this.ad = ad;
    }

    @Override
    boolean start(@Nullable SpeechResult[] results) {
        return true;
    }

    @Nullable
    @Override
    AdAction currentOutput(@Nullable SpeechResult[] results) {
        for (SpeechResult result : results != null ? results : new SpeechResult[0]) {
            for (AdAction action : ad.getActions()) {
                if (homophones.matches(result.getText(), action.getActionType())) {
                    AdTracker.forAdvertisement(ad).setAction(action, stateManager.isInBackground());
                    return action;
                }
            }
        }
        return null;
    }
}
