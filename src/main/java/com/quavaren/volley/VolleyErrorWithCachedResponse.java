package com.quavaren.volley;

import com.android.volley.VolleyError;

/**
 * A network error that carries the result parsed from the cached response for the same URL, so
 * that the error listener can still show stale data.
 */
public class VolleyErrorWithCachedResponse extends VolleyError {

    private final Object _cachedResponse;

    public VolleyErrorWithCachedResponse(VolleyError cause, Object cachedResponse) {
        super(cause);
        _cachedResponse = cachedResponse;
    }

    /** @return the result parsed from the cache, of the failed request's result type */
    public Object getCachedResponse() {
        return _cachedResponse;
    }
}
