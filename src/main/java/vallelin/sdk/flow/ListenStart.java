package vallelin.sdk.flow;

import android.support.annotation.Nullable;

import vallelin.sdk.model.AdAction;
import vallelin.sdk.model.AdTracker;

/**
 * Notes that the listener asked for more information about the pipeline's ad and passes the
 * action on.
 */
final class ListenStart extends Sink<AdAction> {
    private final AdPipeline pipeline;

    ListenStart(AdPipeline pipeline) {
        this.pipeline = pipeline;
    }

    @Override
    protected void accept(@Nullable AdAction action) {
        AdTracker.forAdvertisement(pipeline.ad).moreInfoUttered = true;
    }
}
