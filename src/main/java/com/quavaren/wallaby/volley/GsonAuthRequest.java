/*
 * Sends an authenticated request and decodes the body into the requested class with Gson. Every
 * instance uses BenNamingStrategy for field names, plus zero, one or a list of custom
 * deserializers, each registered for the type it reports. The same decoding path is reused for
 * errors: on no connection or a timeout, parseNetworkError looks for a cached body for this URL.
 * If that body decodes, the result is attached to a VolleyErrorWithCachedResponse so error
 * handlers can still show data.
 */
package com.quavaren.wallaby.volley;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.quavaren.volley.AuthRequest;
import com.quavaren.volley.VolleyErrorWithCachedResponse;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * Authenticated request whose response is parsed with Gson.
 *
 * @param <T>
 */
public class GsonAuthRequest<T> extends AuthRequest<T> {
    private final Class<T> _clazz;
    private final Gson _gson;

    public GsonAuthRequest(Class<T> clazz, AuthInfo auth, int method, String url, String requestBody, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(auth, method, url, requestBody, listener, errorListener);

        // Create a standard gson with reflection
        _gson = new GsonBuilder()
                .setFieldNamingStrategy(new BenNamingStrategy())
                .create();

        _clazz = clazz;
    }

    public GsonAuthRequest(Class<T> clazz, GsonCustomDeserializer<?> deserializer, AuthInfo auth, int method, String url, String requestBody, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(auth, method, url, requestBody, listener, errorListener);

        _gson = new GsonBuilder()
                .setFieldNamingStrategy(new BenNamingStrategy())
                .registerTypeAdapter(deserializer.getType(), deserializer)
                .create();

        _clazz = clazz;
    }

    public GsonAuthRequest(Class<T> clazz, List<GsonCustomDeserializer<?>> deserializers, AuthInfo auth, int method, String url, String requestBody, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(auth, method, url, requestBody, listener, errorListener);

        GsonBuilder builder = new GsonBuilder().setFieldNamingStrategy(new BenNamingStrategy());
        for (GsonCustomDeserializer<?> deserializer : deserializers) {
            // Each deserializer is bound to the type from its own getType(), so one list can cover
            // several nested types.
            builder.registerTypeAdapter(deserializer.getType(), deserializer);
        }
        _gson = builder.create();

        _clazz = clazz;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> parsedResponse;
        try {
            String json = new String(
                    response.data, HttpHeaderParser.parseCharset(response.headers));
            // Gson returns null for an empty body, which yields a success whose result is null
            // rather than a ParseError.
            parsedResponse = Response.success(_gson.fromJson(json, _clazz),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            parsedResponse = Response.error(new ParseError(e));
        } catch (JsonSyntaxException je) {
            parsedResponse = Response.error(new ParseError(je));
        }
        return parsedResponse;

    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        // On connection failure or timeout, fall back to a cached response if one exists
        if (volleyError instanceof NoConnectionError ||
                volleyError instanceof TimeoutError) {

            // getRequestQueue only returns a queue once the request has been added to one, which
            // holds whenever Volley is reporting its network error.
            Cache cache = getRequestQueue().getCache();
            Cache.Entry entry = cache.get(getUrl());

            if (entry != null && entry.data != null) {
                // The cached bytes and headers are wrapped as a fresh NetworkResponse so they go
                // through the same charset and Gson decoding as a live reply.
                Response<T> response = parseNetworkResponse(new NetworkResponse(entry.data, entry.responseHeaders));
                // An error response has a null result, so a cached body that fails to parse leaves
                // the original error untouched.
                if (response.result != null) {
                    volleyError = new VolleyErrorWithCachedResponse(volleyError, response.result);
                }
            }
        }
        // Other error kinds, and connection failures with no usable cache entry, are returned
        // unchanged.
        return volleyError;
    }
}
