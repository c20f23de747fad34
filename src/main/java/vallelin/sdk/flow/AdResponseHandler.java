/*
 * Plays the recognition result audio for a chosen action and ends the flow step once that audio is
 * done. start picks the success or failure cue from the action. The player's end and error
 * callbacks then chain into the action's trailing audio before calling complete(). The output is
 * the action only on the success path. Reset and cancel stop or pause the player, and a flag keeps
 * late callbacks from completing the event.
 */
package vallelin.sdk.flow;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import vallelin.sdk.AdvertisementImpl;
import vallelin.sdk.model.ActionType;
import vallelin.sdk.model.AdAction;
import vallelin.sdk.model.SpotAudio;

final class AdResponseHandler extends FlowEvent<AdAction, AdAction> implements AudioPlayer.Listener {
    private final AdvertisementImpl ad;
    private final AudioPlayer playback;

    @Nullable
    private AdAction currentAction;
    private boolean useSuccessCue;
    private boolean cancelled;


    public AdResponseHandler (AdvertisementImpl ad, AudioPlayer playback) {
        this.ad = ad;
        this.playback = playback;

        //Default the initial state
        useSuccessCue = false;
    }
    @Override
    public void onTrailingStart (@NonNull String location) {
        //Do nothing at the start of a trailing audio file
    }

    @Override
    public void onTrailingProgress(@NonNull String location, int progress) {
        //Do nothing of interest on progress
    }

    @Override
    public void onTrailingEnd (@NonNull String location) {
        // A finished cue leads into the trailing audio; the event completes when the trailing URL
        // itself ends or when there is no trailing audio. Errors follow the same path, so a file
        // that fails still ends the step.
        if (!cancelled && currentAction != null && currentAction.hasTrailingAudio() && !currentAction.getTrailingAudioUrl().equals(location)) {
            final String nextPrompt = currentAction.getTrailingAudioUrl();
            playback.load(nextPrompt);
            playback.start();
        } else if (!cancelled) {
            complete();
        }
    }

    @Override
    public void onTrailingError(@Nullable String location) {
        if (!cancelled && currentAction != null && currentAction.hasTrailingAudio() && !currentAction.getTrailingAudioUrl().equals(location)) {
            final String nextPrompt = currentAction.getTrailingAudioUrl();
            playback.load(nextPrompt);
            playback.start();
        } else if (!cancelled) {
            complete();
        }
    }

    @Override
    void onBegin() {
        playback.start();
    }

    @Override
    @Nullable AdAction currentOutput(@Nullable AdAction input) {
        // A null or FAIL input yields null, even though the failure cue was played.
        return useSuccessCue ? currentAction : null;
    }

    @Override
    boolean start(@Nullable AdAction input) {
        currentAction = input;
        cancelled = false;

        playback.setListener(this);

        final SpotAudio audio;
        if (input == null || input.isActionType(ActionType.FAIL)) {
            useSuccessCue = false;
            audio = ad.getRecognitionFailureCueAudio();
        } else {
            useSuccessCue = true;
            audio = ad.getRecognitionSuccessCueAudio();
        }

        // Example: an action with neither a success cue nor trailing audio returns true, so
        // process() completes at once with the action as output.
        if (audio != null) {
            playback.load(audio.location().toString());
            playback.start();
        } else if (currentAction != null && currentAction.hasTrailingAudio()) {
            // With no cue, the trailing audio plays at once.
            playback.load(currentAction.getTrailingAudioUrl());
            playback.start();
        } else {
            // Nothing to play, so the event completes now.
            return true;
        }

        // Completion comes from the player's end or error callback.
        return false;
    }

    @Override
    void onReset() {
        // Setting cancelled before stopping keeps any end or error callback that arrives afterward
        // from calling complete().
        if (playback.isPlaying()) {
            cancelled = true;
            playback.stop();
        }

        playback.removeListener(this);
    }

    @Override
    void onEnd() {
        if (playback.isPlaying()) {
            playback.pause();
        }
    }
}
