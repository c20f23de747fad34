package vallelin.sdk.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import vallelin.sdk.Advertisement2;
import vallelin.sdk.TestAds;
import vallelin.sdk.component.ServiceRegistry;
import vallelin.sdk.model.ActionType;
import vallelin.sdk.model.AdAction;
import vallelin.sdk.model.AdTracker;
import vallelin.sdk.model.AdType;

@RunWith(RobolectricTestRunner.class)
public class VoiceSessionTest {
    private static final String CUES = "http://cues.example/";

    /**
     * The listen-only series as ListenAdControllerImpl builds it (it waits on AdInvoker).
     */
    @Test
    public void listenOnlySessionHearsTheActionThenReleasesItsPlayer() {
        final List<String> events = new ArrayList<>();
        for (String audio : Arrays.asList("start", "end")) TestAds.audio(CUES + audio + ".mp3", audio, events);
        final AdAction expansion = new AdAction(ActionType.EXPANSION);
        final Advertisement2 ad = TestAds.ad(CUES, null, AdType.INTERACTIVE, Collections.<String>emptyList(),
                new AdAction(ActionType.CALL), expansion);
        VoiceSession session = new VoiceSession(new ServiceRegistry(RuntimeEnvironment.getApplication()));
        session.session = ad;
        session.player = new AudioPlayer();
        session.player.setThreshold(session.timeout);
        session.player.setListener(session.tracker);
        session.setSeries(EventSeries.startWith(new Sink<Object>() {
                    @Override
                    protected void accept(Object input) {
                        events.add("begin");
                    }
                })
                .then(session.setStateStep(6))
                .then(session.createSpotAudio(ad.getListeningStartCueAudio()))
                .then(new AdStart(session, ad))
                .then(new SpeechNode(ad, session.voice, session.tracker))
                .then(session.setStateStep(7))
                .then(session.createSpotAudio(ad.getListeningEndCueAudio()))
                .then(new ResponseNode(session.stateManager, session.homophones, ad))
                .then(new AdEnd(session, ad))
                .then(new Sink<AdAction>() {
                    @Override
                    protected void accept(AdAction action) {
                        events.add("end " + action.getActionType());
                    }
                })
                .toSeries(new CleanupEvent(session)));

        session.advance();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("tell me more")));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(Arrays.asList("begin", "start", "end", "end EXPANSION"), events);
        assertTrue(AdTracker.forAdvertisement(ad).build().wasVoiceActionTaken());
        assertNull(session.player);
    }
}
