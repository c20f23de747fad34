package vallelin.sdk.flow;

import android.support.annotation.Nullable;

/**
 * The last step of a session: pauses it, which releases its player.
 */
public final class CleanupEvent<Input> extends Sink<Input> {
    private final VoiceSession session;

    public CleanupEvent(VoiceSession session) {
        this.session = session;
    }

    @Override
    protected void accept(@Nullable Input input) {
        session.pause();
    }

    @Override
    public String toString() {
        return "Cleanup Event";
    }
}
