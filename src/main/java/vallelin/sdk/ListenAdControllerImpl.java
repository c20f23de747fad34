/*
 * Runs one listening pass for an ad when a caller asks for it. startListeningForAd builds a new
 * VoiceSession from the session's service locator and attaches the ad. It then installs an event
 * series that tells the callback listening has begun, plays the listening start cue and listens
 * for speech. It plays the end cue, resolves the reply into an AdAction and hands that to the
 * callback, with a CleanupEvent closing the series. The series is installed before advance() is
 * called on the session.
 */
package vallelin.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import vallelin.sdk.flow.AdEnd;
import vallelin.sdk.flow.AdStart;
import vallelin.sdk.flow.AudioPlayer;
import vallelin.sdk.flow.CleanupEvent;
import vallelin.sdk.flow.EventSeries;
import vallelin.sdk.flow.ResponseNode;
import vallelin.sdk.flow.Sink;
import vallelin.sdk.flow.SpeechNode;
import vallelin.sdk.flow.VoiceSession;
import vallelin.sdk.model.AdAction;

final class ListenAdControllerImpl implements ListenAdController {
    private final AdInvoker session;
    private final AdvertisementImpl ad;

    public ListenAdControllerImpl(@NonNull AdInvoker session, @NonNull AdvertisementImpl ad) {
        this.session = session;
        this.ad = ad;
    }

    @Override
    public void startListeningForAd(final ListenCallback callback) {
        // Both sinks check the callback for null, so the series still runs with a null callback
        // and simply sends no notifications.
        final Sink<Object> start = new Sink<Object>() {
            @Override
            protected void accept(@Nullable Object input) {
                if (callback != null) callback.listeningBegin(ad);
            }
        };
        final Sink<AdAction> end = new Sink<AdAction>() {
            @Override
            protected void accept(@Nullable AdAction input) {
                if (callback != null) callback.listeningEnd(ad, input);
            }
        };

        //Listens for the ad's actions on a fresh voice session
        final VoiceSession voiceSession = new VoiceSession(session.services.locator);
        voiceSession.ad = ad;
        voiceSession.pause();
        // A player is created only when the session has none; it takes the session's threshold and
        // reports to the session's tracker.
        if (voiceSession.player == null) {
            voiceSession.player = new AudioPlayer();
            voiceSession.player.setThreshold(voiceSession.threshold);
            voiceSession.player.setListener(voiceSession.tracker);
        }
        // A null ad installs a null series instead of the listening chain. Otherwise the end sink
        // receives whatever AdAction the ResponseNode and AdEnd steps pass along.
        voiceSession.setSeries(ad != null
                ? EventSeries.startWith(start)
                        .then(voiceSession.setStateStep(6))
                        .then(voiceSession.createSpotAudio(ad.getListeningStartCueAudio()))
                        .then(new AdStart(voiceSession, ad))
                        .then(new SpeechNode(ad, voiceSession.voice, voiceSession.tracker))
                        .then(voiceSession.setStateStep(7))
                        .then(voiceSession.createSpotAudio(ad.getListeningEndCueAudio()))
                        .then(new ResponseNode(voiceSession.stateManager, voiceSession.homophones, ad))
                        .then(new AdEnd(voiceSession, ad))
                        .then(end)
                        .toSeries(new CleanupEvent(voiceSession))
                : null);
        voiceSession.advance();
    }
}
