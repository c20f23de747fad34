/*
 * Base Volley request that adds an Authorization header built from AuthInfo, sends an optional
 * UTF-8 JSON body and retries with QuavaRenRetryPolicy. Subclasses supply parseNetworkResponse,
 * and each parsed result goes to the listener given at construction. The queue Volley attaches the
 * request to is remembered for subclasses.
 */
package com.quavaren.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * A request that signs itself with the given AuthInfo (an Authorization header) and sends its
 * body as JSON. It keeps the queue it was added to, so a subclass can reach the queue's cache.
 */
public abstract class AuthRequest<T> extends Request<T> {

    /**
     * The credentials of a request: "Authorization: &lt;scheme&gt; &lt;credentials&gt;".
     */
    public static class AuthInfo {
        private final String _scheme;
        private final String _credentials;

        public AuthInfo(String scheme, String credentials) {
            _scheme = scheme;
            _credentials = credentials;
        }

        /**
         * For example, scheme "Bearer" and credentials "t" give "Bearer t".
         */
        public String getAuthorization() {
            return _scheme + " " + _credentials;
        }
    }

    private final AuthInfo _auth;
    private final String _requestBody;
    private final Response.Listener<T> _listener;
    private RequestQueue _requestQueue;

    public AuthRequest(AuthInfo auth, int method, String url, String requestBody,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        // Set in the constructor, so every subclass uses this policy unless it replaces it
        // afterwards.
        setRetryPolicy(new QuavaRenRetryPolicy());
        _auth = auth;
        _requestBody = requestBody;
        _listener = listener;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Copied into a new HashMap so the header can be added whatever kind of map the base class
        // returns.
        Map<String, String> headers = new HashMap<>(super.getHeaders());
        // A null auth sends the request without an Authorization header.
        if (_auth != null) {
            headers.put("Authorization", _auth.getAuthorization());
        }
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // A null body sends no body at all.
        return _requestBody != null ? _requestBody.getBytes(Charset.forName("UTF-8")) : null;
    }

    @Override
    public Request<?> setRequestQueue(RequestQueue requestQueue) {
        // Volley calls this when the request is added to a queue; before that, getRequestQueue
        // returns null.
        _requestQueue = requestQueue;
        return super.setRequestQueue(requestQueue);
    }

    public RequestQueue getRequestQueue() {
        return _requestQueue;
    }

    @Override
    protected void deliverResponse(T response) {
        _listener.onResponse(response);
    }
}
