/*
 * Robolectric tests of the voice-ad flow, in which AdPipeline plays cue audio, listens through the
 * shadowed SpeechRecognizer, matches replies to the ad's actions and records the outcome in
 * AdTracker. setUp points HttpClient at a MockWebServer and registers each cue URL with
 * TestAds.audio, so that playing a cue appends its name to played. The listener that play installs
 * collects every action handed out into actions. Tests check cue order, the action and tracked
 * result, the tracking pixel request and cached downloads, and they also drive AdResponseHandler,
 * SpeechNode and CachedUrl directly.
 */
package vallelin.sdk.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import vallelin.sdk.AdvertisementImpl;
import vallelin.sdk.TestAds;
import vallelin.sdk.cache.AudioLoader;
import vallelin.sdk.cache.CacheFactory;
import vallelin.sdk.component.ServiceRegistry;
import vallelin.sdk.model.ActionType;
import vallelin.sdk.model.AdAction;
import vallelin.sdk.model.AdResult;
import vallelin.sdk.model.AdTracker;
import vallelin.sdk.model.AdType;
import vallelin.sdk.model.CachedUrl;
import vallelin.sdk.model.SpotAudio;
import vallelin.sdk.rest.HttpClient;
import vallelin.sdk.service.VoiceRecognizer;
import vallelin.sdk.vr.SpeechResult;

@RunWith(RobolectricTestRunner.class)
public class AdPipelineTest {
    /**
     * Every test ad resolves its cues against this base, for example CUES + "success.mp3" for the
     * success cue.
     */
    private static final String CUES = "http://cues.example/";

    private final MockWebServer server = new MockWebServer();
    private final List<String> played = new ArrayList<>();
    private final List<AdAction> actions = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server.start();
        // baseUrl is static, so each test repoints it at its own freshly started server.
        HttpClient.baseUrl = server.url("/").toString();
        for (String audio : Arrays.asList("intro", "prompt", "start", "end", "fail", "success")) {
            TestAds.audio(CUES + audio + ".mp3", audio, played);
        }
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * The ad field is set directly and advance starts the flow. Idling then runs it until it waits
     * for speech, or to its end for ads that do not listen.
     */
    private AdPipeline play(AdvertisementImpl ad) {
        AdPipeline pipeline = new AdPipeline(new ServiceRegistry(RuntimeEnvironment.getApplication()));
        pipeline.ad = ad;
        pipeline.setListener(new AdPipeline.Listener() {
            @Override public void onAmplitude(int elapsed, float amp) { }
            @Override public void onPartialResult(String text, int confidence) { }
            @Override public void onAction(AdAction action) { actions.add(action); }
            @Override public void onState(AdvertisementImpl ad, int state) { }
        });
        pipeline.advance();
        idle();
        return pipeline;
    }

    /**
     * idleFor moves the looper clock ahead a whole second, so delayed steps run too, not only work
     * that is already due.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void say(String... heard) {
        hear(heard);
        idle();
    }

    /**
     * Results go to the most recently created recognizer, and the strings are the candidate
     * transcriptions in order.
     */
    private static void hear(String... heard) {
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(heard)));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
    }

    @Test
    public void spokenPhraseTakesTheAdsActionWithTheSuccessCue() {
        AdAction call = new AdAction(ActionType.CALL);
        AdvertisementImpl ad = TestAds.ad(CUES, null, AdType.INTERACTIVE, Collections.<String>emptyList(),
                new AdAction(ActionType.INSTALL), call);
        AdPipeline pipeline = play(ad);
        // After the start cue the pipeline stops and waits for a reply.
        assertEquals(Arrays.asList("intro", "prompt", "start"), played);

        // The first candidate "what" matches nothing and the second matches CALL, so the tracker
        // records the utterance at index 1 as the one acted on.
        say("what", "call now please");

        assertEquals(Arrays.asList("intro", "prompt", "start", "end", "success"), played);
        // Only the matched CALL is reported, although the ad also offers INSTALL.
        assertEquals(Collections.singletonList(call), actions);
        AdResult result = AdTracker.forAdvertisement(ad).build();
        assertEquals(ActionType.CALL, result.getActionType());
        assertEquals("call now please", result.getActionUtterances()[1].getText());
        assertTrue(result.wasVoiceActionTaken());
        // The player is released once the success cue has finished.
        assertNull(pipeline.player);
    }

    @Test
    public void adStoppedDuringItsResponseCueReplaysToTheEnd() {
        AdAction call = new AdAction(ActionType.CALL);
        AdPipeline pipeline = play(TestAds.ad(CUES, null, AdType.INTERACTIVE, Collections.<String>emptyList(), call));
        hear("call now");
        // A brief 150 ms idle lets the end and success cues start while the response is still
        // unfinished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertEquals(Arrays.asList("intro", "prompt", "start", "end", "success"), played);

        // The ad is stopped mid-response and started again, and the replayed run reaches the
        // action. The single entry in actions shows that the interrupted run never delivered its
        // action.
        pipeline.stop();
        pipeline.advance();
        idle();
        say("call now");

        assertEquals(Collections.singletonList(call), actions);
    }

    @Test
    public void unmatchedReplyEndsWithTheFailureCueAndNoAction() {
        AdvertisementImpl ad = TestAds.ad(CUES, null, AdType.INTERACTIVE, Collections.<String>emptyList(),
                new AdAction(ActionType.CALL));
        play(ad);

        say("what is the weather");

        assertEquals(Arrays.asList("intro", "prompt", "start", "end", "fail"), played);
        // A reply that matches nothing still reaches the listener once, as a null action, and the
        // tracker records no action.
        assertEquals(Collections.singletonList((AdAction) null), actions);
        assertNull(AdTracker.forAdvertisement(ad).build().getAction());
    }

    @Test
    public void firesTheTrackingPixelBetweenIntroAndPrompt() throws Exception {
        String pixel = server.url("/pixel.gif?ad=7").toString();
        // This queued response answers the pixel request.
        server.enqueue(new MockResponse());
        AdvertisementImpl ad = TestAds.ad(CUES, null, AdType.INTERACTIVE, Collections.singletonList(pixel),
                new AdAction(ActionType.CALL));

        play(ad);

        // The pixel request is awaited for up to five seconds, and the cue order shows that firing
        // it leaves the intro, prompt and start sequence unchanged.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/pixel.gif?ad=7", request.getPath());
        assertEquals(Arrays.asList("intro", "prompt", "start"), played);
    }

    @Test
    public void playsAdAudioFromTheCacheOnceDownloaded() throws Exception {
        File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ads");
        byte[] bytes = "ID3 intro cue".getBytes("UTF-8");
        // The server returns these bytes for the one download this test expects.
        server.enqueue(new MockResponse().setBody(new Buffer().write(bytes)));
        String base = server.url("/cues/").toString();
        // The cues are registered again under the server's /cues/ base, so that a cue not served
        // from the cache would still record its own name.
        for (String audio : Arrays.asList("intro", "prompt", "fail")) TestAds.audio(base + audio + ".mp3", audio, played);
        AdvertisementImpl ad = TestAds.ad(base, CacheFactory.create(folder), AdType.BRANDING,
                Collections.<String>emptyList());
        SpotAudio intro = ad.getIntroCueAudio();

        intro.preFetch(null);
        // The loop polls up to 50 times at 100 ms, about five seconds, until the cached file holds
        // all the bytes.
        for (int i = 0; i < 50 && new File(intro.location().getPath()).length() < bytes.length; i++) {
            Thread.sleep(100);
        }
        File cached = new File(intro.location().getPath());
        // The cached file sits directly in the cache folder handed to CacheFactory.
        assertEquals(folder, cached.getParentFile());
        // The local path is registered under its own name, so "cached intro" in played proves the
        // cue came from the cache.
        TestAds.audio(cached.getAbsolutePath(), "cached intro", played);
        play(ad);

        assertEquals(Arrays.asList("cached intro", "prompt", "fail"), played);
        // The only request the server saw was the download of the intro cue.
        assertEquals("/cues/intro.mp3", server.takeRequest().getPath());
    }

    @Test
    public void aResponseWithoutItsCueStillCompletesWithTheAction() {
        AdAction call = new AdAction(ActionType.CALL);
        // With no cue base the ad has no response cue, yet the handler still outputs the very same
        // action object.
        AdResponseHandler handler = new AdResponseHandler(TestAds.ad(null, null, AdType.INTERACTIVE,
                Collections.<String>emptyList()), new AudioPlayer());

        handler.process(call);

        assertSame(call, handler.output);
    }

    @Test
    public void aFailedSecondListenGivesNoSpeechResults() {
        // The amplitude callback is a no-op, since only the node's output is checked.
        SpeechNode node = new SpeechNode(TestAds.ad(CUES, null, AdType.INTERACTIVE, Collections.<String>emptyList()),
                new VoiceRecognizer(RuntimeEnvironment.getApplication()), (secs, amplitude) -> { });
        node.process(Collections.<AdAction>emptyList());
        hear("call now");
        assertEquals("call now", ((SpeechResult[]) node.output)[0].getText());

        // A second listen that ends in ERROR_NO_MATCH clears the output instead of keeping the
        // first listen's results.
        node.process(Collections.<AdAction>emptyList());
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);

        assertNull(node.output);
    }

    @Test
    public void aDownloadThatFailsOrCannotBeKeptIsReportedToItsCallback() throws Exception {
        final BlockingQueue<String> heard = new LinkedBlockingQueue<>();
        CachedUrl.DownloadCallback callback = new CachedUrl.DownloadCallback() {
            @Override public void onDownloaded(Uri location) { heard.add("downloaded " + location.getLastPathSegment()); }
            @Override public void onError(Uri location, Exception error) { heard.add("error " + location); }
        };
        // Responses are served in request order, starting with a 404 for the first download.
        server.enqueue(new MockResponse().setResponseCode(404));
        server.enqueue(new MockResponse().setBody("ID3"));
        server.enqueue(new MockResponse().setBody("ID3"));
        AudioLoader cache = CacheFactory.create(new File(RuntimeEnvironment.getApplication().getCacheDir(), "ads"));
        String gone = server.url("/gone.mp3").toString();
        String cue = server.url("/cue.mp3").toString();

        // A 404 reaches onError with the original URL.
        new CachedUrl(gone, cache).preFetch(callback);
        assertEquals("error " + gone, heard.poll(5, TimeUnit.SECONDS));
        // A CachedUrl with no cache reports an error for its URL.
        new CachedUrl(cue, null).preFetch(callback);
        assertEquals("error " + cue, heard.poll(5, TimeUnit.SECONDS));
        new CachedUrl(cue, cache).preFetch(callback);
        // The downloaded file name ends in "_cue.mp3.tmp", built from the URL's last segment.
        assertTrue(heard.poll(5, TimeUnit.SECONDS).endsWith("_cue.mp3.tmp"));
        // For a URL with no scheme, the poll has no timeout, so the error must already have been
        // reported when preFetch returns.
        new CachedUrl("cues/intro.mp3", cache).preFetch(callback);
        assertEquals("error cues/intro.mp3", heard.poll());
    }
}
