/*
 * Flow step that pauses the given VoiceSession when fired and ignores the incoming data.
 */
package vallelin.sdk.flow;

import android.support.annotation.Nullable;

public final class PauseStep extends ActionNode {
    final VoiceSession voiceSession;

    public PauseStep(VoiceSession voiceSession) {
        this.voiceSession = voiceSession;
    }

    @Override
    protected final void fire(@Nullable Object data) {
        voiceSession.pause();
    }
}
