/*
 * Serves a session reply and then an ad reply from a MockWebServer, lets the SDK request a media
 * ad through Xapp, and checks how the reply JSON maps onto the AdvertisementImpl it loads. The
 * responses are queued in the order the SDK asks for them: the session first, then the ad. The
 * test thread sleeps and idles the main looper until the load callback fires, then reads the
 * recorded requests and the ad's cues, timings and actions.
 */
package vallelin.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import vallelin.sdk.model.ActionType;
import vallelin.sdk.model.AdAction;
import vallelin.sdk.model.AdType;
import vallelin.sdk.model.MediaAdvertisement;
import vallelin.sdk.rest.HttpClient;

@RunWith(RobolectricTestRunner.class)
public class ReplyAdvertisementTest {

    @Test
    public void replyBecomesAnAdWithServerActionsFirstAndTheExpansionLast() throws Exception {
        MockWebServer server = new MockWebServer();
        // Answers the initialize call; the queued responses are served in the order the requests
        // arrive.
        server.enqueue(new MockResponse().setBody("{\"sessionKey\":\"s-1\"}"));
        server.enqueue(new MockResponse().setBody("{\"adName\":\"Pizza\",\"adId\":\"7\",\"requestKey\":\"r\",\"adType\":\"engagement\","
                + "\"introductoryCueUrl\":\"http://cues.example/intro.mp3\",\"promptUrl\":\"http://cues.example/prompt.mp3\","
                + "\"moreInfoUrl\":\"http://cues.example/more.mp3\",\"moreInfoAlias\":\"more pizza\","
                + "\"phrases\":[{\"phrase\":\"More Pizza\",\"keyword\":\"pizza\",\"homophones\":[\"more piece a\"]}],"
                + "\"actions\":[{\"actionType\":\"call\",\"phoneNumber\":\"5550100\",\"customPhrase\":\"order now\","
                + "\"trailingForegroundAudioUrl\":\"null\"},"
                + "{\"actionType\":\"web\",\"trailingForegroundAudioUrl\":\"http://cues.example/thanks.mp3\"}]}"));
        server.start();
        // The static base URL is set before the request, so every SDK call goes to this server
        // under /v1/.
        HttpClient.baseUrl = server.url("/v1/").toString();
        final List<MediaAdvertisement> loaded = new ArrayList<>();
        try {
            Xapp.from(RuntimeEnvironment.getApplication()).config(new Config().apiKey("api").appKey("app")).xappAds()
                    .newRequest().requestMedia(new LoadCallback<MediaAdvertisement>() {
                        @Override public void onLoad(MediaAdvertisement ad) { loaded.add(ad); }
                        // A load error fails the test from inside the callback.
                        @Override public void onError(Throwable throwable) { throw new AssertionError(throwable); }
                    });
            // Up to 100 rounds of 50 ms each; idling the main looper runs the callbacks posted
            // there once the response has arrived.
            for (int i = 0; i < 100 && loaded.isEmpty(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }

            AdvertisementImpl ad = (AdvertisementImpl) loaded.get(0);
            assertEquals("/v1/initialize", server.takeRequest().getPath());
            assertEquals("/v1/ad", server.takeRequest().getPath());
            assertEquals(AdType.ENGAGEMENT, ad.adType());
            assertFalse(ad.hasMoreInfoAction());
            assertEquals("http://cues.example/intro.mp3", ad.introductoryCueWebUrl());
            // The reply has no listening start cue, so a default cue is used in its place.
            assertEquals("http://static.adsdk.example/audio/defaults/default_listening_start_cue.mp3",
                    ad.listeningStartCueWebUrl());
            // Neither value is in the reply, and both come out as 5000 ms.
            assertEquals(5000, ad.getStartOffset());
            assertEquals(5000, ad.getMaxSpeechDuration());
            Iterator<AdAction> actions = ad.getActions().iterator();
            AdAction call = actions.next();
            assertEquals(ActionType.CALL, call.getActionType());
            // The call action's customPhrase becomes the phrase of its action type.
            assertEquals("order now", call.getActionType().getPhrase());
            // A trailing audio URL whose text is the word null counts as no trailing audio.
            assertFalse(call.hasTrailingAudio());
            assertEquals("http://cues.example/thanks.mp3", actions.next().getTrailingAudioUrl());
            // After the two actions from the server comes an expansion built from moreInfoAlias
            // and from the keyword and homophones of the phrase entry.
            ActionType expansion = actions.next().getActionType();
            assertEquals(ActionType.EXPANSION, expansion);
            assertEquals("more pizza", expansion.getPhrase());
            assertEquals("pizza", expansion.getKeyword());
            assertEquals(Collections.singletonList("more piece a"), expansion.getHomophones());
            assertFalse(actions.hasNext());
        } finally {
            // Shuts the server down even when an assertion fails.
            server.shutdown();
        }
    }
}
