/*
 * Helpers for the SoundCloud OAuth connect flow and for adding a track to the user's favorites.
 * They build the authorization URL, pull the authorization code out of the redirect, and send a
 * Volley PUT request.
 */
package com.quavaren.wallaby.util;

import android.net.Uri;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.quavaren.wallaby.data.SoundCloudToken;

public class SoundCloudUtil {
    public static final String BASE_ENDPOINT = "https://api.soundcloud.com";
    public static final String REDIRECT_URI = "quavaren://oauth/soundcloud";
    public static class Endpoints {
        public static final String CONNECT = "https://soundcloud.com/connect";
        public static final String TOKEN = "https://api.soundcloud.com/oauth2/token";
        public static final String ME_FAVORITES = "https://api.soundcloud.com/me/favorites";
    }

    /**
     * Uri.Builder encodes each query value and keeps the order they are added, so for clientId abc
     * the query reads client_id=abc, then the percent-encoded REDIRECT_URI, then
     * response_type=code and display=popup.
     */
    public static String getConnectUrl(String clientId) {
        Uri baseUri = Uri.parse(Endpoints.CONNECT);
        Uri.Builder uriBuilder = baseUri.buildUpon();
        uriBuilder.appendQueryParameter("client_id", clientId);
        uriBuilder.appendQueryParameter("redirect_uri", REDIRECT_URI);
        uriBuilder.appendQueryParameter("response_type", "code");
        uriBuilder.appendQueryParameter("display", "popup");
        return uriBuilder.build().toString();
    }

    /**
     * Reads the code query parameter from the redirect, so a redirect ending in ?code=xyz gives
     * "xyz", and one without that parameter gives null.
     */
    public static String getCodeFromConnectResponse(String response) {
        return Uri.parse(response).getQueryParameter("code");
    }

    public static class SoundCloudAddFavoriteRequest extends StringRequest {
        public SoundCloudAddFavoriteRequest(SoundCloudToken token, String trackId,
                                            Response.Listener<String> listener,
                                            Response.ErrorListener errorListener) {
            this(token.getAccessToken(), trackId, listener, errorListener);
        }

        public SoundCloudAddFavoriteRequest(String token, String trackId,
                                            Response.Listener<String> listener,
                                            Response.ErrorListener errorListener) {
            // The track id and token are joined into the URL as given, so trackId 42 and token t
            // target ME_FAVORITES/42?oauth_token=t.
            super(Method.PUT,
                    Endpoints.ME_FAVORITES + '/' + trackId + "?oauth_token=" + token,
                    listener,
                    errorListener);
        }
    }

}
