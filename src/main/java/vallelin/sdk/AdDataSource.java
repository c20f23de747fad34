package vallelin.sdk;

import android.content.Context;

/**
 * What an ad built from a server reply takes from where it was served: its location and key, the
 * cue audio to use when the reply names none (null: the SDK's defaults), the skip offsets and the
 * host's settings.
 */
interface AdDataSource {
    String getAdLocation();

    String getAdKey();

    String getIntroCueUrl();

    String getListeningStartCueUrl();

    String getListeningEndCueUrl();

    String getRecognitionFailureCueUrl();

    String getRecognitionSuccessCueUrl();

    long getStartOffset();

    long getEndOffset();

    Config getConfig();

    Context getContext();
}
