/*
 * Takes only an app token and answers with no paging object, unlike the Graph API, which also
 * takes user and page tokens and adds paging links; a field the post lacks is left out, and a
 * limit that is absent or not above zero becomes 25.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for Facebook's Graph API (graph.facebook.com), an outside service: the registered apps'
 * ids and secrets and the pages' posts come from graph.facebook.com/accounts.json. With a
 * registered app's access token ("id|secret"), a page's posts answer newest first, up to the
 * limit asked for (25 by default), with the fields asked for.
 */
public class FacebookService implements StandInServer.Handler {

    public static final FacebookService INSTANCE = new FacebookService();

    private static final int DEFAULT_LIMIT = 25;

    private final JsonObject _data = Services.data("graph.facebook.com");

    @Override
    public synchronized MockResponse handle(RecordedRequest request, String path) {
        String[] parts = path.split("\\?")[0].split("/");
        if (parts.length != 3 || !parts[2].equals("posts")) {
            return new MockResponse().setResponseCode(404);
        }
        Map<String, String> query = Services.parameters(path);
        boolean known = false;
        for (JsonElement app : _data.getAsJsonArray("apps")) {
            known |= (app.getAsJsonObject().get("id").getAsString() + "|" + app.getAsJsonObject().get("secret").getAsString())
                    .equals(query.get("access_token"));
        }
        if (!known) {
            return Services.json(400, error("Invalid OAuth access token.", 190));
        }
        JsonArray stored = _data.getAsJsonObject("pages").getAsJsonArray(Services.decode(parts[1]));
        if (stored == null) {
            return Services.json(404, error("Unsupported get request.", 100));
        }
        List<JsonObject> posts = new ArrayList<>();
        for (JsonElement post : stored) {
            posts.add(post.getAsJsonObject());
        }
        Services.sortNewestFirst(posts, "created_time", "yyyy-MM-dd'T'HH:mm:ssZ");
        int limit = query.containsKey("limit") && Integer.parseInt(query.get("limit")) > 0
                ? Integer.parseInt(query.get("limit")) : DEFAULT_LIMIT;
        String fields = query.containsKey("fields") ? query.get("fields") : "message,created_time";
        JsonArray data = new JsonArray();
        for (JsonObject post : posts.subList(0, Math.min(limit, posts.size()))) {
            JsonObject answer = new JsonObject();
            answer.add("id", post.get("id"));
            for (String field : fields.split(",")) {
                if (post.has(field)) {
                    answer.add(field, post.get(field));
                }
            }
            data.add(answer);
        }
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        return Services.json(200, answer);
    }

    private static JsonObject error(String message, int code) {
        JsonObject error = Services.error("message", message);
        error.addProperty("code", code);
        JsonObject answer = new JsonObject();
        answer.add("error", error);
        return answer;
    }
}
