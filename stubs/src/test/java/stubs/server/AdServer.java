package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Stand-in for the ad SDK's ad server (vallelin.sdk.rest.XappRestApi at HttpClient.baseUrl): it
 * starts a session for an app's keys, answers an ad request of a session with an interactive ad
 * built from it (its name, length and DFP unit, a call and a web action, "tell me more", cues and
 * prompt, a tracking pixel), offers a permission strategy for each permission asked about, takes
 * pixels and strategy reports, and serves the audio it names as short generated WAV tones.
 */
public class AdServer implements StandInServer.Handler {
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private final AtomicInteger counter = new AtomicInteger();

    @Override
    public MockResponse handle(RecordedRequest request, String path) {
        String base = (request.getTlsVersion() != null ? "https://" : "http://") + request.getHeader("Host") + "/";
        String endpoint = path.split("\\?")[0];
        if (endpoint.startsWith("/audio/") && endpoint.endsWith(".wav")) {
            return new MockResponse().setHeader("Content-Type", "audio/wav").setBody(tone(endpoint));
        } else if (endpoint.equals("/pixel")) {
            return new MockResponse().setResponseCode(204);
        } else if (!"POST".equals(request.getMethod())) {
            return new MockResponse().setResponseCode(404);
        }
        JsonObject body = JsonParser.parseString(request.getBody().clone().readUtf8()).getAsJsonObject();
        switch (endpoint) {
            case "/initialize":
                if (text(body, "apiKey") == null || text(body, "applicationKey") == null) {
                    return json(401, error("An api key and an application key are needed."));
                }
                String session = "session-" + counter.incrementAndGet() + "-" + text(body, "applicationKey");
                sessions.add(session);
                JsonObject started = new JsonObject();
                started.addProperty("sessionKey", session);
                return json(200, started);
            case "/ad":
            case "/ad/dfp":
                if (!sessions.contains(text(body, "sessionKey"))) {
                    return json(401, error("No such session."));
                }
                return json(200, ad(base, body, endpoint.equals("/ad/dfp")));
            case "/strategy":
                return json(200, strategies(body));
            case "/strategy/report":
                JsonObject report = new JsonObject();
                report.addProperty("code", 0);
                report.addProperty("description", "Status " + text(body, "status") + " of strategy "
                        + text(body, "strategyId") + ", creative " + text(body, "creativeId") + " recorded.");
                return json(200, report);
            default:
                return new MockResponse().setResponseCode(404);
        }
    }

    private JsonObject ad(String base, JsonObject request, boolean dfp) {
        int id = counter.incrementAndGet();
        JsonObject dfpRequest = request.has("dfpRequest") ? request.getAsJsonObject("dfpRequest") : null;
        String name = text(request, "adName") != null ? text(request, "adName")
                : dfp && dfpRequest != null ? "DFP " + text(dfpRequest, "adUnit") : "Stand-in ad " + id;
        JsonObject ad = new JsonObject();
        ad.addProperty("adId", "ad-" + id);
        ad.addProperty("adName", name);
        ad.addProperty("adType", "interactive");
        ad.addProperty("accountName", "Stand-in account");
        ad.addProperty("campaignName", dfp && dfpRequest != null ? "network " + text(dfpRequest, "networkId") : "stand-in");
        ad.addProperty("requestKey", "request-" + id);
        ad.addProperty("duration", request.has("duration") ? request.get("duration").getAsInt() : 20);
        ad.addProperty("adEnabled", true);
        ad.addProperty("nowPlayingText", name);
        for (String cue : new String[] {"prompt", "introductoryCue", "listeningStartCue", "listeningEndCue",
                "recognitionFailureCue", "recognitionSuccessCue", "moreInfo"}) {
            ad.addProperty(cue + "Url", base + "audio/" + cue + ".wav");
        }
        ad.addProperty("pixelTrackingUrl", base + "pixel?ad=ad-" + id);
        ad.addProperty("moreInfoAlias", "tell me more");
        JsonObject phrase = new JsonObject();
        phrase.addProperty("phrase", "tell me more");
        phrase.addProperty("keyword", "more");
        JsonArray homophones = new JsonArray();
        homophones.add("tell me moore");
        phrase.add("homophones", homophones);
        JsonArray phrases = new JsonArray();
        phrases.add(phrase);
        ad.add("phrases", phrases);
        JsonObject call = new JsonObject();
        call.addProperty("actionType", "call");
        call.addProperty("phoneNumber", "555010" + id % 10);
        JsonObject web = new JsonObject();
        web.addProperty("actionType", "web");
        web.addProperty("gotoUrl", "https://www.wallaby.example/ads/" + id);
        JsonArray actions = new JsonArray();
        actions.add(call);
        actions.add(web);
        ad.add("actions", actions);
        return ad;
    }

    /**
     * A strategy with one text creative for each permission asked about, but the excluded ones.
     */
    private static JsonObject strategies(JsonObject request) {
        JsonArray strategies = new JsonArray();
        JsonArray types = request.getAsJsonArray("permissionTypes");
        for (int i = 0; types != null && i < types.size(); i++) {
            String type = types.get(i).getAsString();
            int id = 10 + i;
            if (request.has("excludedStrategies") && request.getAsJsonArray("excludedStrategies").contains(new JsonPrimitive(id))) {
                continue;
            }
            JsonObject creative = new JsonObject();
            creative.addProperty("id", 100 + i);
            creative.addProperty("type", "text");
            creative.addProperty("headerText", "microphone".equals(type) ? "Talk back to ads" : "Use your headset");
            creative.addProperty("bodyText", "Answer an ad by voice when it asks you.");
            JsonArray creatives = new JsonArray();
            creatives.add(creative);
            JsonObject strategy = new JsonObject();
            strategy.addProperty("id", id);
            strategy.addProperty("name", type + " strategy");
            strategy.addProperty("permissionType", type);
            strategy.add("creatives", creatives);
            strategies.add(strategy);
        }
        JsonObject response = new JsonObject();
        response.add("strategies", strategies);
        return response;
    }

    /**
     * A quarter second of 8 kHz 8-bit mono tone, its pitch from the file's name.
     */
    private static Buffer tone(String name) {
        int samples = 2000;
        double hertz = 300 + Math.abs(name.hashCode() % 500);
        Buffer wav = new Buffer();
        wav.writeUtf8("RIFF").writeIntLe(36 + samples).writeUtf8("WAVEfmt ").writeIntLe(16)
                .writeShortLe(1).writeShortLe(1).writeIntLe(8000).writeIntLe(8000).writeShortLe(1).writeShortLe(8)
                .writeUtf8("data").writeIntLe(samples);
        for (int i = 0; i < samples; i++) {
            wav.writeByte((int) (128 + 60 * Math.sin(2 * Math.PI * hertz * i / 8000)));
        }
        return wav;
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }

    private static MockResponse json(int code, JsonObject body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(body.toString());
    }
}
