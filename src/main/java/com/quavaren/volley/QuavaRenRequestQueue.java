package com.quavaren.volley;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley request queue, made on first use with its disk cache in the app's cache
 * folder.
 */
public class QuavaRenRequestQueue {

    private static RequestQueue __requestQueue;

    private QuavaRenRequestQueue() {
    }

    public static synchronized RequestQueue getInstance(Context context) {
        if (__requestQueue == null) {
            __requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return __requestQueue;
    }
}
