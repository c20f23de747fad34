package vallelin.sdk.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Iterator;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import vallelin.sdk.model.AdType;
import vallelin.sdk.rest.models.AdRequestAction;
import vallelin.sdk.rest.models.AdRequestCall;
import vallelin.sdk.rest.models.AdRequestReply;

@RunWith(RobolectricTestRunner.class)
public class XappRestApiTest {

    @Test
    public void adReplyIsParsedWithItsActionsAndCues() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"adName\":\"Pizza\",\"adType\":\"engagement\","
                + "\"introductoryCueUrl\":\"http://cues.example/intro.mp3\",\"promptUrl\":\"http://cues.example/prompt.mp3\","
                + "\"moreInfoUrl\":\"http://cues.example/more.mp3\",\"moreInfoAlias\":\"more pizza\","
                + "\"phrases\":[{\"phrase\":\"More Pizza\",\"keyword\":\"pizza\",\"homophones\":[\"more piece a\"]}],"
                + "\"actions\":[{\"actionType\":\"call\",\"phoneNumber\":\"5550100\",\"customPhrase\":\"order now\"}]}"));
        server.start();
        HttpClient.baseUrl = server.url("/v1/").toString();
        try {
            XappRestApi api = HttpClient.retrofit().create(XappRestApi.class);

            AdRequestReply reply = api.requestAd(new AdRequestCall.Builder().adName("Pizza").duration(20).build())
                    .execute().body();

            RecordedRequest request = server.takeRequest();
            assertEquals("/v1/ad", request.getPath());
            assertTrue(request.getBody().readUtf8().contains("\"adName\":\"Pizza\""));
            assertEquals(AdType.ENGAGEMENT, AdType.fromReply(reply));
            assertEquals("http://cues.example/intro.mp3", reply.introductoryCueUrl());
            assertEquals("http://cues.example/prompt.mp3", reply.promptUrl());
            assertTrue(reply.hasMoreInfoUrl() && reply.hasMoreInfoAlias());
            assertTrue(reply.phrases().iterator().next().phraseEquals(reply.moreInfoAlias()));
            assertEquals(20, reply.optDuration(20));
            Iterator<AdRequestAction> actions = reply.adRequestActions().iterator();
            AdRequestAction call = actions.next();
            assertEquals("call", call.actionType());
            assertEquals("5550100", call.phoneNumber());
            assertEquals("order now", call.customPhrase());
        } finally {
            server.shutdown();
        }
    }
}
