// Stand-in for the Google Analytics v2 tracker: each hit is written to the log, none is sent.
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {
    public static final String TAG = "GAV2";

    private final String mTrackingId;
    private final boolean mDebug;

    Tracker(String trackingId, boolean debug) {
        mTrackingId = trackingId;
        mDebug = debug;
    }

    private void hit(String hit) {
        Log.i(TAG, mTrackingId + (mDebug ? " (debug) " : " ") + hit);
    }

    /**
     * Logs the campaign at once as its own hit, whereas the real v2 tracker only keeps it for the
     * next hit it sends.
     */
    public void setCampaign(String campaign) {
        hit("campaign: " + campaign);
    }

    public void setReferrer(String referrer) {
        hit("referrer: " + referrer);
    }

    public void sendView(String view) {
        hit("view: " + view);
    }

    public void sendEvent(String category, String action, String label, long value) {
        hit("event: " + category + " / " + action + " / " + label + " / " + value);
    }

    public void sendTiming(String category, long interval, String name, String label) {
        hit("timing: " + category + " / " + interval + " / " + name + " / " + label);
    }
}
