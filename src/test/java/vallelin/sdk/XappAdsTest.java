/*
 * Runs whole ad flows of the SDK under Robolectric: loading an ad either through the ad server
 * from TestAds.adServer or from a locally built ad, playing its cues, hearing speech and acting on
 * the reply. setUp registers 100 ms of fake audio at each cue location, so played records cue
 * names in the order their playback starts; the listener and the callback write into events, and
 * the last finish result lands in result. Speech replies are injected into the latest
 * ShadowSpeechRecognizer, and the main looper is then advanced, so each step's effects are visible
 * before the next assertion.
 */
package vallelin.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import vallelin.sdk.model.ActionType;
import vallelin.sdk.model.AdAction;
import vallelin.sdk.model.AdResult;
import vallelin.sdk.model.AdType;
import vallelin.sdk.model.CallType;
import vallelin.sdk.model.Advertisement;
import vallelin.sdk.model.MediaAdvertisement;
import vallelin.sdk.model.UserData;
import vallelin.sdk.permissions.ui.RequestPermissionsPagerActivity;

@RunWith(RobolectricTestRunner.class)
public class XappAdsTest {
    /**
     * Base of the cue audio for ads built with TestAds.ad, whose cues resolve to this base plus
     * the cue name plus .mp3.
     */
    private static final String CUES = "http://cues.example/";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Cue names in the order their playback started, filled in by TestAds.audio.
     */
    private final List<String> played = new ArrayList<>();
    /**
     * Listener events and load errors, in the order they happened.
     */
    private final List<String> events = new ArrayList<>();
    private final List<Advertisement> loaded = new ArrayList<>();
    /**
     * The result passed with the last finish event.
     */
    private AdResult result;
    private MockWebServer server;

    private final PlayListener listener = new PlayListener() {
        @Override public void onStart(Advertisement ad) { events.add("start"); }
        @Override public void onStop(Advertisement ad) { events.add("stop"); }
        @Override public void onPause(Advertisement ad) { events.add("pause"); }
        @Override public void onFinish(Advertisement ad, AdResult adResult) {
            events.add("finish");
            result = adResult;
        }
    };

    private final LoadCallback<Advertisement> callback = new LoadCallback<Advertisement>() {
        @Override public void onLoad(Advertisement ad) { loaded.add(ad); }
        @Override public void onError(Throwable throwable) { events.add("error " + throwable.getMessage()); }
    };

    @Before
    public void setUp() throws Exception {
        server = TestAds.adServer();
        // Cues for ads loaded from the ad server, served under its /audio path.
        for (String cue : Arrays.asList("introductoryCue", "prompt", "listeningStartCue", "listeningEndCue",
                "recognitionFailureCue", "recognitionSuccessCue")) {
            TestAds.audio(server.url("/audio/" + cue + ".wav").toString(), cue, played);
        }
        // Cues for locally built ads, under the TestAds.CUES names other than busy.
        for (String cue : Arrays.asList("intro", "prompt", "start", "end", "fail", "success")) {
            TestAds.audio(CUES + cue + ".mp3", cue, played);
        }
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static void idle() {
        // Runs main-looper tasks while moving the fake clock forward one second, which is longer
        // than any 100 ms cue.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Idles the main looper until the ad server has answered.
     */
    private void awaitAnswer(int count) throws InterruptedException {
        // Server answers arrive on other threads, so this loop really sleeps; it gives up after
        // 100 rounds of 50 ms and leaves the following assertions to fail.
        for (int i = 0; i < 100 && loaded.size() + events.size() < count; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void say(String heard) {
        // One recognition result holding the given phrase, under the key SpeechRecognizer uses for
        // results.
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Collections.singletonList(heard)));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        idle();
    }

    @Test
    public void adRequestedWithKeysIsPlayedAndItsSpokenReplyActedOn() throws Exception {
        shadowOf(AccountManager.get(app)).addAccount(new Account("ann@example.com", "com.google"));
        // Both keys go into the session request, and the ad name goes into the ad request.
        XappAdController controller = Xapp.from(app).config(new Config().apiKey("api-1").appKey("app-1"))
                .xappAds().newRequest().adName("Pizza").user(new UserData.Builder().build()).loadAd(callback);
        controller.setPlayListener(listener);
        // Waits for the one loaded ad.
        awaitAnswer(1);
        assertSame(loaded.get(0), controller.currentAd());

        controller.start();
        idle();
        // Starting the ad first opens the permissions screen, and the cues still play.
        assertEquals(RequestPermissionsPagerActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The cues up to listening start have played before any speech is heard.
        assertEquals(Arrays.asList("introductoryCue", "prompt", "listeningStartCue"), played);
        say("call now");

        assertEquals(Arrays.asList("introductoryCue", "prompt", "listeningStartCue", "listeningEndCue",
                "recognitionSuccessCue"), played);
        assertEquals(Arrays.asList("start", "finish"), events);
        assertEquals(ActionType.CALL, result.getActionType());
        // The dial intent is the next activity started after the permissions screen.
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertTrue(dial.getDataString(), dial.getDataString().startsWith("tel:555010"));
        assertEquals(CallType.DIAL, result.getCallType());
        assertTrue(result.getAction().toString(), result.wasVoiceActionTaken());
        // Requests are taken in the order the server received them: session, ad, then pixel.
        RecordedRequest session = server.takeRequest();
        assertEquals("/initialize", session.getPath());
        String keys = session.getBody().readUtf8();
        assertTrue(keys, keys.contains("\"apiKey\":\"api-1\"") && keys.contains("\"applicationKey\":\"app-1\""));
        assertTrue(keys, keys.contains("\"email\":\"ann@example.com\"")); // the device's, as the user gave none
        String request = server.takeRequest().getBody().readUtf8();
        assertTrue(request, request.contains("\"sessionKey\":\"session-1-app-1\"") && request.contains("\"adName\":\"Pizza\""));
        assertTrue(server.takeRequest().getPath().startsWith("/pixel?ad="));
    }

    @Test
    public void adWithNoReplyEndsWithTheFailureCueAndNoAction() {
        // Built locally with CUES as its base and no cache, so no server is involved and its cues
        // are the .mp3 locations.
        AdvertisementImpl ad = TestAds.ad(CUES, null, AdType.INTERACTIVE, Collections.<String>emptyList(),
                new AdAction(ActionType.CALL));
        XappAdController controller = Xapp.from(app).xappAds().loadAd(ad);
        controller.setPlayListener(listener);
        controller.start();
        idle();

        // The recognizer reports a speech timeout instead of any result.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_SPEECH_TIMEOUT);
        idle();

        // After the timeout, the end and failure cues play, and no success cue does.
        assertEquals(Arrays.asList("intro", "prompt", "start", "end", "fail"), played);
        assertEquals(Arrays.asList("start", "finish"), events);
        assertNull(result.getAction());
        assertFalse(result.wasVoiceActionTaken());
        assertFalse(controller.isPlaying());
    }

    @Test
    public void refusedSessionEndsTheRequestWithAnError() throws Exception {
        // No keys are configured here, and the session is refused with HTTP 401.
        XappAdController controller = Xapp.from(app).xappAds().newRequest().loadAd(callback);
        controller.setPlayListener(listener);
        // Waits for two entries: the finish event and the load error.
        awaitAnswer(2);

        // The listener's finish comes before the load callback's error.
        assertEquals(Arrays.asList("finish", "error The ad server refused the session: HTTP 401"), events);
        assertTrue(result.hasError());
        assertFalse(controller.isLoaded());
    }

    @Test
    public void dfpRequestAsksForItsUnitAtTheDfpEndpoint() throws Exception {
        // This user has an email, so the request's email flag is true, unlike in a request whose
        // user has none.
        Xapp.from(app).config(new Config().apiKey("api-1").appKey("app-2")).xappAds().newRequest()
                .setAsDfpUnit("pre-roll", "net-9").user(new UserData.Builder().email("ann@example.com").build())
                .requestMedia(new LoadCallback<MediaAdvertisement>() {
                    @Override public void onLoad(MediaAdvertisement ad) { loaded.add(ad); }
                    @Override public void onError(Throwable throwable) { events.add(throwable.getMessage()); }
                });
        awaitAnswer(1);

        assertEquals("DFP pre-roll", loaded.get(0).adTitle());
        // Discards the session request.
        server.takeRequest();
        RecordedRequest request = server.takeRequest();
        // A DFP request goes to /ad/dfp rather than to the plain ad path.
        assertEquals("/ad/dfp", request.getPath());
        String body = request.getBody().readUtf8();
        assertTrue(body, body.contains("\"adUnit\":\"pre-roll\",\"networkId\":\"net-9\"") && body.contains("\"email\":true"));
    }

    @Test
    public void listenOnlyAdHearsItsAction() {
        final List<String> heard = new ArrayList<>();
        // The ad offers both a call and an expansion, and the reply below has to pick the
        // expansion.
        AdvertisementImpl ad = TestAds.ad(CUES, null, AdType.INTERACTIVE, Collections.<String>emptyList(),
                new AdAction(ActionType.CALL), new AdAction(ActionType.EXPANSION));

        // Listening alone plays neither the intro nor the prompt, only the listening start and end
        // cues.
        Xapp.from(app).xappAds().listenForAd(ad).startListeningForAd(new ListenAdController.ListenCallback() {
            @Override public void listeningBegin(MediaAdvertisement listenAd) { heard.add("begin"); }
            @Override public void listeningEnd(MediaAdvertisement listenAd, AdAction action) {
                heard.add("end " + action.getActionType());
            }
        });
        idle();
        // The phrase tell me more is matched to the expansion action.
        say("tell me more");

        assertEquals(Arrays.asList("start", "end"), played);
        assertEquals(Arrays.asList("begin", "end EXPANSION"), heard);
    }

    @Test
    public void activityHostDrivesTheInterstitialThroughItsCommandReceiver() {
        // Passing a real activity makes the controller show the interstitial through
        // startActivityForResult.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AdvertisementImpl ad = TestAds.ad(CUES, null, AdType.BRANDING, Collections.<String>emptyList());
        // 7 is the request code that the interstitial is started with.
        XappAdController controller = Xapp.from(host).xappAds().loadAd(ad, host, 7);
        controller.setPlayListener(listener);

        controller.start();
        ShadowActivity.IntentForResult shown = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(7, shown.requestCode);
        // The interstitial is built from the intent the host started, which creates the activity
        // the controller drives.
        ActivityController<XappInterstitialActivity> interstitial =
                Robolectric.buildActivity(XappInterstitialActivity.class, shown.intent).setup();
        assertTrue(controller.isPlaying());
        // Pausing stops playback and sends a pause event.
        controller.pause();
        assertFalse(controller.isPlaying());
        // Releasing after a pause finishes the interstitial with RESULT_OK and sends a finish
        // event, with no stop event.
        controller.release();

        assertEquals(Arrays.asList("start", "pause", "finish"), events);
        assertTrue(interstitial.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(interstitial.get()).getResultCode());
        // Only the intro cue started before the pause.
        assertEquals(Collections.singletonList("intro"), played);
    }
}
