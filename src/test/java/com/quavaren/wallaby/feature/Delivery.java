/*
 * Collects the outcome of a Volley request for feature tests. await sends the request through the
 * app's shared queue, then polls until a response or an error has been stored by the listener
 * methods.
 */
package com.quavaren.wallaby.feature;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavaren.volley.QuavaRenRequestQueue;

import org.robolectric.RuntimeEnvironment;

/**
 * Receives what a feature's request delivers, sent through the app's queue.
 */
class Delivery<T> implements Response.Listener<T>, Response.ErrorListener {

    /**
     * Stays null when the request fails or no answer arrives in time.
     */
    T result;
    VolleyError error;

    @Override
    public void onResponse(T response) {
        result = response;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        error = volleyError;
    }

    T await(Request<?> request) throws InterruptedException {
        // With caching off, no stored response is reused and this one isn't kept for later tests.
        request.setShouldCache(false);
        QuavaRenRequestQueue.getInstance(RuntimeEnvironment.getApplication()).add(request);
        // Up to 500 passes of 10 ms, about five seconds; listener callbacks run only when the main
        // looper idles. A failure or timeout returns null, with any failure left in error.
        for (int i = 0; i < 500 && result == null && error == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result;
    }
}
