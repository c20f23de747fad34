/*
 * Runs one voice recognition pass as a flow step. start takes the incoming collection of ad
 * actions, clears earlier results, registers as the recognizer's listener and starts listening for
 * the ad. Results or an error complete the node, and the output is the results array, which is
 * null if none arrived. Progress updates go to the progress listener. onBegin registers again and
 * restarts listening with the same actions, while onReset and onEnd both stop listening and
 * unregister, in opposite orders.
 */
package vallelin.sdk.flow;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Collection;

import vallelin.sdk.AdvertisementImpl;
import vallelin.sdk.model.AdAction;
import vallelin.sdk.service.VoiceRecognizer;
import vallelin.sdk.vr.SpeechListener;
import vallelin.sdk.vr.SpeechResult;

/**
 * Speech Node connects speech recognizer to event flow.
 *
 * It starts speech recognition, tracks progress and returns the speech result.
 *
 * Must provide an action list required for voice recognition.
 */
public final class SpeechNode extends FlowEvent implements SpeechListener {
    private final VoiceRecognizer recognizer;
    private final ProgressListener progressListener;
    private final AdvertisementImpl ad;
    private SpeechResult[] speechResults;
    /**
     * Kept from start so that onBegin can restart listening with the same actions.
     */
    private Collection<AdAction> adActions;

    public SpeechNode(@NonNull final AdvertisementImpl ad,
                      @NonNull final VoiceRecognizer recognizer,
                      @NonNull final ProgressListener progressListener) {
        this.recognizer = recognizer;
        this.progressListener = progressListener;
        this.ad = ad;
    }

    @Override
    final void onBegin() {
        recognizer.addListener(this);
        recognizer.startListening(ad, adActions);
    }

    @Override
    public final void onProgress(int elapsed, float amplitude) {
        progressListener.onProgress(elapsed, amplitude);
    }

    @Override
    public final void onIdle() {

    }

    @Override
    public final void onCancel() {

    }

    @Override
    public final void onError(Exception e) {
        // An error still completes the node, with null output since start clears the results.
        complete();
    }

    @Override
    public final void onResults(SpeechResult[] speechResults, long elapsed) {
        this.speechResults = speechResults;
        complete();
    }

    @Override
    final boolean start(Object input) {
        // Any input that is not a Collection fails this cast with a ClassCastException, and a null
        // input gives null actions.
        adActions = (Collection<AdAction>)input;
        speechResults = null;
        recognizer.addListener(this);
        recognizer.startListening(ad, adActions);
        return false;
    }

    @Override
    final void onReset() {
        recognizer.stopListening();
        recognizer.removeListener(this);
    }

    @Override
    final void onEnd() {
        recognizer.removeListener(this);
        recognizer.stopListening();
    }

    @Override
    final @Nullable Object currentOutput(@Nullable Object input) {
        return speechResults;
    }
}
