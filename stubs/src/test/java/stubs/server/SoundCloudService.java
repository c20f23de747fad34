/*
 * handle is synchronized, so the code and token maps change under one lock. A code is removed on
 * its first exchange even when the app or redirect uri does not match, so it never works twice; a
 * refresh revokes the old access token and issues a new pair. Expiry is checked only when
 * favoriting, and the users path needs just a known client_id. Favorites form one set for every
 * token, so a favorited track shows one more favoritings_count to all callers, while the favorite
 * answer gives the stored, uncounted figure.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for SoundCloud, an outside service (soundcloud.com's connect page and
 * api.soundcloud.com): the registered apps and the accounts with their tracks come from
 * api.soundcloud.com/accounts.json. The connect page gives a registered app's redirect uri a code
 * (the listener is taken as signed in and agreeing); the token endpoint exchanges a code for the
 * same app and redirect uri, or a refresh token, for an access token that lasts an hour; an
 * account answers with its tracks newest first; a favorite needs a live access token.
 */
public class SoundCloudService implements StandInServer.Handler {

    public static final SoundCloudService INSTANCE = new SoundCloudService();

    private static final long TOKEN_SECONDS = 3600;
    private static final String API = "https://api.soundcloud.com";

    private final JsonObject _data = Services.data("api.soundcloud.com");
    /** Each code issued, with the app and redirect uri it was issued for. */
    private final Map<String, String> _codes = new HashMap<>();
    /** Each live access token, with the time it expires. */
    private final Map<String, Long> _accessTokens = new HashMap<>();
    /** Each live refresh token, with the access token issued beside it. */
    private final Map<String, String> _refreshTokens = new HashMap<>();
    /** The ids of the tracks the connected listener has favorited. */
    public final Set<String> favorites = new HashSet<>();

    @Override
    public synchronized MockResponse handle(RecordedRequest request, String path) {
        String[] parts = path.split("\\?")[0].split("/");
        Map<String, String> query = Services.parameters(path);
        if (parts.length == 2 && parts[1].equals("connect")) {
            return connect(query);
        } else if (path.startsWith("/oauth2/token") && "POST".equals(request.getMethod())) {
            return token(Services.form(request));
        } else if (parts.length == 3 && parts[1].equals("users")) {
            return user(parts[2], query);
        } else if (parts.length == 4 && path.startsWith("/me/favorites/") && "PUT".equals(request.getMethod())) {
            return favorite(parts[3], query);
        }
        return new MockResponse().setResponseCode(404);
    }

    private JsonObject client(String clientId) {
        for (JsonElement client : _data.getAsJsonArray("clients")) {
            if (client.getAsJsonObject().get("client_id").getAsString().equals(clientId)) {
                return client.getAsJsonObject();
            }
        }
        return null;
    }

    private MockResponse connect(Map<String, String> query) {
        JsonObject client = client(query.get("client_id"));
        String redirectUri = query.get("redirect_uri");
        if (client == null || !client.get("redirect_uri").getAsString().equals(redirectUri)
                || !"code".equals(query.get("response_type"))) {
            return new MockResponse().setResponseCode(400).setBody("Unknown app or redirect uri");
        }
        String code = Services.newToken();
        _codes.put(code, query.get("client_id") + " " + redirectUri);
        return new MockResponse().setResponseCode(302).setHeader("Location", redirectUri + "?code=" + code);
    }

    private MockResponse token(Map<String, String> form) {
        JsonObject client = client(form.get("client_id"));
        if (client == null || !client.get("client_secret").getAsString().equals(form.get("client_secret"))) {
            return Services.json(401, Services.error("error", "invalid_client"));
        }
        if ("authorization_code".equals(form.get("grant_type"))) {
            String issuedFor = _codes.remove(form.get("code"));
            if (issuedFor == null || !issuedFor.equals(form.get("client_id") + " " + form.get("redirect_uri"))) {
                return Services.json(400, Services.error("error", "invalid_grant"));
            }
        } else if ("refresh_token".equals(form.get("grant_type"))) {
            String oldAccessToken = _refreshTokens.remove(form.get("refresh_token"));
            if (oldAccessToken == null) {
                return Services.json(400, Services.error("error", "invalid_grant"));
            }
            _accessTokens.remove(oldAccessToken);
        } else {
            return Services.json(400, Services.error("error", "unsupported_grant_type"));
        }
        JsonObject token = new JsonObject();
        token.addProperty("access_token", Services.newToken());
        token.addProperty("refresh_token", Services.newToken());
        token.addProperty("expires_in", TOKEN_SECONDS);
        token.addProperty("scope", "*");
        _accessTokens.put(token.get("access_token").getAsString(), System.currentTimeMillis() + TOKEN_SECONDS * 1000);
        _refreshTokens.put(token.get("refresh_token").getAsString(), token.get("access_token").getAsString());
        return Services.json(200, token);
    }

    private MockResponse user(String permalink, Map<String, String> query) {
        if (client(query.get("client_id")) == null) {
            return Services.json(401, Services.error("error", "invalid_client"));
        }
        for (JsonElement element : _data.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (user.get("permalink").getAsString().equals(permalink)) {
                JsonObject answer = new JsonObject();
                answer.addProperty("kind", "user");
                answer.addProperty("permalink", permalink);
                answer.addProperty("username", user.get("username").getAsString());
                answer.add("tracks", tracks(user));
                return Services.json(200, answer);
            }
        }
        return Services.json(404, Services.error("error", "not_found"));
    }

    /**
     * The account's tracks, newest first, each with its links and its favorites counted now.
     */
    private JsonArray tracks(JsonObject user) {
        List<JsonObject> tracks = new ArrayList<>();
        for (JsonElement element : user.getAsJsonArray("tracks")) {
            JsonObject track = element.getAsJsonObject().deepCopy();
            String id = track.get("id").getAsString();
            track.addProperty("kind", "track");
            track.addProperty("permalink_url", "https://soundcloud.com/" + user.get("permalink").getAsString() + "/"
                    + track.get("permalink").getAsString());
            track.addProperty("stream_url", API + "/tracks/" + id + "/stream");
            track.addProperty("favoritings_count", track.get("favoritings_count").getAsInt() + (favorites.contains(id) ? 1 : 0));
            tracks.add(track);
        }
        Services.sortNewestFirst(tracks, "created_at", "yyyy/MM/dd HH:mm:ss Z");
        JsonArray array = new JsonArray();
        for (JsonObject track : tracks) {
            array.add(track);
        }
        return array;
    }

    private MockResponse favorite(String trackId, Map<String, String> query) {
        Long expires = _accessTokens.get(query.get("oauth_token"));
        if (expires == null || expires < System.currentTimeMillis()) {
            return Services.json(401, Services.error("error", "invalid_token"));
        }
        for (JsonElement user : _data.getAsJsonArray("users")) {
            for (JsonElement track : user.getAsJsonObject().getAsJsonArray("tracks")) {
                if (track.getAsJsonObject().get("id").getAsString().equals(trackId)) {
                    favorites.add(trackId);
                    return Services.json(200, track);
                }
            }
        }
        return Services.json(404, Services.error("error", "not_found"));
    }
}
