package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics (play-services-analytics 17.0.0 is served, but the
 * play-services-analytics-impl and tagmanager-v4-impl 17.0.0 it needs are not): one instance
 * that keeps the app's opt-out.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics _instance;

    private boolean _appOptOut;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (_instance == null) {
            _instance = new GoogleAnalytics();
        }
        return _instance;
    }

    public void setAppOptOut(boolean optOut) {
        _appOptOut = optOut;
    }

    public boolean getAppOptOut() {
        return _appOptOut;
    }
}
