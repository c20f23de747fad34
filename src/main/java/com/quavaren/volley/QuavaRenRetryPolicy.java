package com.quavaren.volley;

import com.android.volley.DefaultRetryPolicy;

/**
 * The app's retry policy for feeds: a longer first timeout than Volley's 2.5 s, as feeds can be
 * large and are often fetched over mobile networks, and one retry.
 */
public class QuavaRenRetryPolicy extends DefaultRetryPolicy {

    private static final int TIMEOUT_MS = 10000;
    private static final int MAX_RETRIES = 1;
    private static final float BACKOFF_MULTIPLIER = 1f;

    public QuavaRenRetryPolicy() {
        super(TIMEOUT_MS, MAX_RETRIES, BACKOFF_MULTIPLIER);
    }
}
