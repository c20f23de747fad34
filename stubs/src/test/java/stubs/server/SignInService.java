package stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for a sign-in service (Auth0, Gigya, Triton loyalty): a POST to the sign-in path,
 * signed with the app's own credentials ("Basic" id:secret), takes {"email","password"} of one of
 * the members it holds and gives {"access_token"}; a GET of the member path with "Bearer
 * &lt;token&gt;" gives that member's {"email","name"}. Anything else is refused with 401.
 */
public class SignInService implements StandInServer.Handler {

    /** The members every service holds: e-mail, password, name. */
    private static final String[][] MEMBERS = {
            {"joey@wallaby.example", "pouch-123", "Joey Hopper"},
            {"skippy@wallaby.example", "bush-456", "Skippy Roo"},
    };

    private final String _signInPath;
    private final String _memberPath;
    private final String _appCredentials;
    private final Map<String, String[]> _sessions = new HashMap<>();

    public SignInService(String signInPath, String memberPath, String appCredentials) {
        _signInPath = signInPath;
        _memberPath = memberPath;
        _appCredentials = appCredentials;
    }

    @Override
    public synchronized MockResponse handle(RecordedRequest request, String path) {
        String authorization = String.valueOf(request.getHeader("Authorization"));
        JsonObject answer = new JsonObject();
        if (path.equals(_signInPath) && "POST".equals(request.getMethod())
                && authorization.equals("Basic " + Base64.getEncoder().encodeToString(_appCredentials.getBytes(StandardCharsets.UTF_8)))) {
            JsonObject credentials = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
            for (String[] member : MEMBERS) {
                if (member[0].equalsIgnoreCase(credentials.get("email").getAsString())
                        && member[1].equals(credentials.get("password").getAsString())) {
                    String token = UUID.randomUUID().toString();
                    _sessions.put(token, member);
                    answer.addProperty("access_token", token);
                }
            }
        } else if (path.equals(_memberPath) && authorization.startsWith("Bearer ")) {
            String[] member = _sessions.get(authorization.substring("Bearer ".length()));
            if (member != null) {
                answer.addProperty("email", member[0]);
                answer.addProperty("name", member[2]);
            }
        }
        return new MockResponse().setResponseCode(answer.size() > 0 ? 200 : 401)
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setHeader("Cache-Control", "no-store")
                .setBody(answer.size() > 0 ? answer.toString() : "{\"error\":\"access_denied\"}");
    }
}
