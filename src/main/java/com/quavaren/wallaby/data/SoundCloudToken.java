/*
 * Wraps the JSON from a SoundCloud OAuth2 token response and answers whether it is valid,
 * non-expiring or expired. The constructor turns a relative expires_in into an absolute expires_at
 * inside the same JSON object, so getJsonObject returns JSON that keeps its expiry when stored and
 * later rebuilt. The nested request posts either an authorization code or a refresh token to the
 * token endpoint and parses the reply into a new token.
 */
package com.quavaren.wallaby.data;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.quavaren.wallaby.util.SoundCloudUtil;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Data Object representing a Sound Cloud Access Token JSON response
 */
public class SoundCloudToken {
    // JSON keys
    private static final String JSON_ACCESS_TOKEN = "access_token";
    private static final String JSON_REFRESH_TOKEN = "refresh_token";
    private static final String JSON_EXPIRES_AT = "expires_at";
    private static final String JSON_EXPIRES_IN = "expires_in";
    private static final String JSON_SCOPE = "scope";
    private static final String SCOPE_NON_EXPIRING = "non-expiring";

    private JSONObject _jsonObject;
    /**
     * Lazily computed caches; null means the value has not been worked out yet.
     */
    private Boolean _isNonExpiring;
    private Date _expirationDate;

    public SoundCloudToken(JSONObject jsonObject) {
        // An existing expires_at wins, so a token rebuilt from stored JSON keeps its first expiry
        // instead of restarting the clock. expires_in is in seconds: 3600 at current time T stores
        // T + 3,600,000 ms. If expires_in is not a number the exception is swallowed and no expiry
        // is stored.
        if (!jsonObject.has(JSON_EXPIRES_AT) && jsonObject.has(JSON_EXPIRES_IN)) {
            try {
                jsonObject.put(JSON_EXPIRES_AT,
                        System.currentTimeMillis() + (jsonObject.getLong(JSON_EXPIRES_IN) * 1000));
            } catch (JSONException ignored){}
        }

        _jsonObject = jsonObject;
    }

    public JSONObject getJsonObject() {
        return _jsonObject;
    }

    public String getAccessToken() {
        // Gives null rather than an empty string when the key is absent, which isValid depends on.
        return _jsonObject.optString(JSON_ACCESS_TOKEN, null);
    }

    public String getRefreshToken() {
        return _jsonObject.optString(JSON_REFRESH_TOKEN, null);
    }

    public boolean isNonExpiring() {
        if (_isNonExpiring == null) {
            _isNonExpiring = scoped(SCOPE_NON_EXPIRING);
        }

        return _isNonExpiring;
    }

    public Date getExpirationDate() {
        // Cached once computed; a non-numeric expires_at falls back to 0, the epoch, which
        // isExpired then treats as expired.
        if (_expirationDate == null && _jsonObject.has(JSON_EXPIRES_AT)) {
            _expirationDate = new Date(_jsonObject.optLong(JSON_EXPIRES_AT, 0));
        }

        return _expirationDate;
    }

    public boolean isValid() {
        // An access token alone is not enough: it also needs a refresh token or the non-expiring
        // scope.
        return getAccessToken() != null && (getRefreshToken() != null || isNonExpiring());
    }

    public boolean isExpired() {
        if (isNonExpiring()) return false;

        Date expiration = getExpirationDate();

        // A token with no expiry information counts as expired unless it carries the non-expiring
        // scope.
        return expiration == null || expiration.before(new Date());
    }

    private boolean scoped(String scope) {
        // Scopes are space-separated, so "non-expiring playlist" splits into two words and matches
        // "non-expiring"; an absent or empty scope string matches nothing.
        String allScopes = _jsonObject.optString(JSON_SCOPE);
        if (!TextUtils.isEmpty(allScopes)) {
            String[] scopes = allScopes.split(" ");
            for (String s : scopes) {
                if (scope.equals(s)) return true;
            }
        }

        return false;
    }

    /**
     * A POST whose form-encoded body Volley builds from getParams.
     */
    public static class SoundCloudTokenRequest extends Request<SoundCloudToken> {
        private static final String PARAM_CLIENT_ID = "client_id";
        private static final String PARAM_CLIENT_SECRET = "client_secret";
        private static final String PARAM_REDIRECT_URI = "redirect_uri";
        private static final String PARAM_CODE = "code";
        private static final String PARAM_REFRESH_TOKEN = "refresh_token";
        private static final String PARAM_GRANT_TYPE = "grant_type";
        private static final String GRANT_TYPE_CODE = "authorization_code";
        private static final String GRANT_TYPE_REFRESH = "refresh_token";

        private final Map<String, String> _params;
        private final Response.Listener<SoundCloudToken> _listener;

        public SoundCloudTokenRequest(String clientId, String clientSecret, String code,
                                      Response.Listener<SoundCloudToken> listener, Response.ErrorListener errorListener) {
            this(clientId, clientSecret, false, code, listener, errorListener);
        }

        public SoundCloudTokenRequest(String clientId, String clientSecret, SoundCloudToken oldToken,
                                      Response.Listener<SoundCloudToken> listener, Response.ErrorListener errorListener) {
            // Sends the old token's refresh token; if it has none, that parameter is null.
            this(clientId, clientSecret, true, oldToken.getRefreshToken(), listener, errorListener);
        }

        public SoundCloudTokenRequest(String clientId, String clientSecret, boolean isRefreshRequest,
                                      String codeOrRefreshToken, Response.Listener<SoundCloudToken> listener,
                                      Response.ErrorListener errorListener) {
            super(Method.POST, "https://api.soundcloud.com/oauth2/token", errorListener);
            _listener = listener;

            _params = new HashMap<>(5);
            _params.put(PARAM_CLIENT_ID, clientId);
            _params.put(PARAM_CLIENT_SECRET, clientSecret);
            _params.put(PARAM_REDIRECT_URI, SoundCloudUtil.REDIRECT_URI);

            // grant_type decides which of code or refresh_token is sent; only one of the two is
            // ever put in the map.
            if (isRefreshRequest) {
                _params.put(PARAM_GRANT_TYPE, GRANT_TYPE_REFRESH);
                _params.put(PARAM_REFRESH_TOKEN, codeOrRefreshToken);
            }
            else {
                _params.put(PARAM_GRANT_TYPE, GRANT_TYPE_CODE);
                _params.put(PARAM_CODE, codeOrRefreshToken);
            }
        }

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            return _params;
        }

        @Override
        protected Response<SoundCloudToken> parseNetworkResponse(NetworkResponse networkResponse) {
            try {
                // The body is decoded in the charset taken from the response headers before it is
                // parsed as JSON.
                String json =
                        new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers));
                JSONObject jsonObject = new JSONObject(json);
                SoundCloudToken token = new SoundCloudToken(jsonObject);

                // Going through the constructor converts expires_in to expires_at at parse time;
                // encoding and JSON failures reach the error listener as ParseError.
                return Response.success(token, HttpHeaderParser.parseCacheHeaders(networkResponse));
            } catch (UnsupportedEncodingException e) {
                return Response.error(new ParseError(e));
            } catch (JSONException je) {
                return Response.error(new ParseError(je));
            }
        }

        @Override
        protected void deliverResponse(SoundCloudToken soundCloudToken) {
            _listener.onResponse(soundCloudToken);
        }
    }
}
