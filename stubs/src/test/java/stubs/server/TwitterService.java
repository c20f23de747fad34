package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for Twitter's api.twitter.com, an outside service: the registered apps' consumer keys
 * and secrets and the accounts' timelines come from api.twitter.com/accounts.json. A registered
 * key and secret get an application bearer token; with it, a timeline answers with the account's
 * tweets newest first, without replies when asked, up to the count asked for (20 by default).
 */
public class TwitterService implements StandInServer.Handler {

    public static final TwitterService INSTANCE = new TwitterService();

    private static final int DEFAULT_COUNT = 20;

    /** The registered apps and the timelines. */
    public final JsonObject data = Services.data("api.twitter.com");
    private final Set<String> _bearerTokens = new HashSet<>();

    @Override
    public synchronized MockResponse handle(RecordedRequest request, String path) {
        if (path.startsWith("/oauth2/token") && "POST".equals(request.getMethod())) {
            return token(request);
        } else if (path.startsWith("/1.1/statuses/user_timeline.json?")) {
            return timeline(request, Services.parameters(path));
        }
        return new MockResponse().setResponseCode(404);
    }

    private MockResponse token(RecordedRequest request) {
        String authorization = request.getHeader("Authorization");
        String credentials = authorization != null && authorization.startsWith("Basic ")
                ? new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8) : ":";
        String key = Services.decode(credentials.substring(0, credentials.indexOf(':')));
        String secret = Services.decode(credentials.substring(credentials.indexOf(':') + 1));
        boolean known = false;
        for (JsonElement consumer : data.getAsJsonArray("consumers")) {
            known |= consumer.getAsJsonObject().get("key").getAsString().equals(key)
                    && consumer.getAsJsonObject().get("secret").getAsString().equals(secret);
        }
        if (!known || !"client_credentials".equals(Services.form(request).get("grant_type"))) {
            return Services.json(403, errors("Unable to verify your credentials"));
        }
        JsonObject token = new JsonObject();
        token.addProperty("token_type", "bearer");
        token.addProperty("access_token", Services.newToken());
        // Each successful call adds a new token and none is ever removed, unlike Twitter, where an
        // app has one outstanding bearer token that repeated requests return until it is
        // invalidated.
        _bearerTokens.add(token.get("access_token").getAsString());
        return Services.json(200, token);
    }

    private MockResponse timeline(RecordedRequest request, Map<String, String> query) {
        String authorization = request.getHeader("Authorization");
        if (authorization == null || !_bearerTokens.contains(authorization.replaceFirst("^Bearer ", ""))) {
            return Services.json(401, errors("Invalid or expired token."));
        }
        String screenName = query.get("screen_name");
        JsonArray stored = screenName != null ? data.getAsJsonObject("timelines").getAsJsonArray(screenName) : null;
        if (stored == null) {
            return Services.json(404, errors("Sorry, that page does not exist."));
        }
        boolean excludeReplies = "true".equals(query.get("exclude_replies"));
        List<JsonObject> tweets = new ArrayList<>();
        // Replies are dropped before count is applied, so up to count tweets come back even with
        // exclude_replies; Twitter takes count tweets first and filters afterwards, so it can
        // return fewer.
        for (JsonElement element : stored) {
            JsonObject tweet = element.getAsJsonObject().deepCopy();
            if (excludeReplies && !tweet.get("in_reply_to_screen_name").isJsonNull()) {
                continue;
            }
            JsonObject user = new JsonObject();
            user.addProperty("screen_name", screenName);
            // The embedded user holds only screen_name, where Twitter embeds the full user object.
            tweet.add("user", user);
            tweets.add(tweet);
        }
        Services.sortNewestFirst(tweets, "created_at", "EEE MMM dd HH:mm:ss Z yyyy");
        int count = query.containsKey("count") ? Integer.parseInt(query.get("count")) : DEFAULT_COUNT;
        JsonArray answer = new JsonArray();
        // No upper limit is put on count, while Twitter caps it at 200.
        for (JsonObject tweet : tweets.subList(0, Math.min(count > 0 ? count : DEFAULT_COUNT, tweets.size()))) {
            answer.add(tweet);
        }
        return Services.json(200, answer);
    }

    private static JsonObject errors(String message) {
        JsonArray errors = new JsonArray();
        errors.add(Services.error("message", message));
        JsonObject answer = new JsonObject();
        answer.add("errors", errors);
        return answer;
    }
}
