// Stand-in for the Google Analytics v2 library, which no registry serves: it hands out trackers
// that log their hits and send nothing.
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics sInstance;

    private boolean mDebug;

    public static GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    /**
     * Only tags later trackers' hits, unlike the library's debug logging.
     */
    public void setDebug(boolean debug) {
        mDebug = debug;
    }

    public Tracker getTracker(String trackingId) {
        return new Tracker(trackingId, mDebug);
    }

    /**
     * Nothing here looks the default tracker up, so it is not kept.
     */
    public void setDefaultTracker(Tracker tracker) {
    }
}
