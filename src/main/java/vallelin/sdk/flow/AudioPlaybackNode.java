/*
 * Wraps a shared AudioPlayer as a flow step that plays one SpotAudio clip and passes its input on
 * unchanged as its output. start registers the node as a player listener, loads the clip's
 * location and starts playback. The player's stop and completion callbacks then call complete.
 * onReset stops a playing clip, raises the paused flag and detaches the listener, and
 * currentOutput also detaches it. onBegin calls start on the player again, and onEnd pauses it if
 * it is playing.
 */
package vallelin.sdk.flow;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import vallelin.sdk.model.SpotAudio;

@SuppressWarnings("unchecked")
/**
 * Audio node plays back a piece of spot audio.
 *
 * It passes through the Input to Output upon completion.
 */
final class AudioPlaybackNode<Input> extends FlowEvent<Input, Input> implements AudioPlayer.Listener {
    private final SpotAudio audio;
    private final AudioPlayer player;
    /**
     * Set by onReset when it stops a playing clip, so that the onComplete which follows does not
     * complete the node; each new start clears it.
     */
    private boolean paused;

    public AudioPlaybackNode(@Nullable SpotAudio audio,
                             @NonNull AudioPlayer player) {
        this.audio = audio;
        this.player = player;
        paused = false;
    }

    @Override
    final void onBegin() {
        player.start();
    }

    @Override
    final void onEnd() {
        if(player.isPlaying()) {
            player.pause();
        }
    }

    @Override
    final boolean start(@Nullable Input input) {
        // The result is the inverse of updated. With null audio nothing is played and true is
        // returned, and after playback starts false is returned.
        boolean updated = false;

        if(audio != null) {
            paused = false;
            updated = true;
            player.addListener(this);
            player.load(audio.location().toString());
            player.start();
        }

        return !updated;
    }

    @Override
    final void onReset() {

        if(player.isPlaying()) {
            paused = true;
            player.stop();
        }

        player.removeListener(this);
    }

    @Nullable
    @Override
    final Input currentOutput(@Nullable Input input) {
        player.removeListener(this);
        return input;
    }

    @Override
    public final void onStart(@NonNull String location) {

    }

    @Override
    public final void onError(@NonNull String location, int what) {

    }

    @Override
    public final void onStop(String location) {
        complete();
    }

    @Override
    public final void onComplete(@NonNull String location) {
        if(!paused) {
            complete();
        }
    }

    @Override
    public final String toString() {
        // Shows at most the first 20 characters of the location.
        return new StringBuilder("Play Event: url ").append(
                audio == null ? " is null." : " = " + audio.location().toString().substring(0, Math.min(20, audio.location().toString().length()))
        ).toString();
    }
}
