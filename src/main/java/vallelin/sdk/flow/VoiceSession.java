/*
 * A Playback that takes its voice recognizer, homophones and state manager from a service
 * registry, and builds flow steps bound to its player and state. createSpotAudio wraps a clip in a
 * playback node on the current player. setStateStep makes a step that calls setState when fired.
 * setState releases and drops the player when entering paused, and keeps the tracker's current and
 * previous state so that leaving an interruption restores the earlier state. The tracker resets
 * the player on a playback error.
 */
package vallelin.sdk.flow;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import vallelin.sdk.AdvertisementImpl;
import vallelin.sdk.component.Homophones;
import vallelin.sdk.component.ServiceRegistry;
import vallelin.sdk.model.SpotAudio;
import vallelin.sdk.service.StateManager;
import vallelin.sdk.service.VoiceRecognizer;

public final class VoiceSession extends Playback {

    public static interface StateToken {}

    private static final class NullState implements StateToken {

    }

    public final class StateTracker implements AudioPlayer.Listener, ProgressListener {

        int previousState;
        int currentState = -1;

        private StateToken token = new NullState();

        @Override
        public final void onStart(@NonNull String url) {

        }

        @Override
        public final void onProgress(float elapsed, float amplitude) {

        }

        @Override
        public final void onComplete(@NonNull String url) {

        }

        @Override
        public final void onError(@NonNull String url, int what) {
            player.reset();
        }

        @Override
        public final void onStop(@Nullable String url) {

        }
    }

    public final VoiceRecognizer voice;
    public final Homophones homophones;
    public final StateManager stateManager;
    public final StateTracker tracker;

    public AudioPlayer player;
    public AdvertisementImpl ad;
    public int threshold;

    public VoiceSession(ServiceRegistry registry) {
        voice = (VoiceRecognizer) registry.get("voice");
        homophones = (Homophones) registry.get("homophones");
        stateManager = (StateManager) registry.get("state_manager");
        tracker = new StateTracker();
        threshold = 100;
    }

    public final <Input> FlowEvent<Input, Input> createSpotAudio(SpotAudio audio) {
        // The node captures whichever player is set when it is created; entering paused sets this
        // field to null.
        return new AudioPlaybackNode<>(audio, player);
    }

    public final <Input> FlowEvent<Input, Input> setStateStep(final int state) {
        return new ActionNode<Input>() {
            @Override
            public final void fire(@Nullable Input input) {
                setState(state);
            }
        };
    }

    @Override
    protected final void setState(int state) {
        super.setState(state);

        switch(state) {
            case 2:
                if(player != null) {
                    player.removeListener(tracker);
                    player.release();
                    player = null;
                }
                break;
        }

        if(tracker.currentState != state) {
            final int oldState = tracker.currentState;

            tracker.currentState = state;

            switch(state) {
                case 1:
                    // Leaving an interruption restores the state held before it.
                    if(oldState == 3) {
                        tracker.currentState = tracker.previousState;
                    }
                    break;
                case 3:
                    // For example, from paused, setState(3) stores 2 here. A later setState(1)
                    // sees oldState 3 and leaves currentState at 2 instead of 1.
                    tracker.previousState = oldState;
                    break;
            }
        }
    }
}
