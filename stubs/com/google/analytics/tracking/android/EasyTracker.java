// Stand-in for the Google Analytics v2 EasyTracker: it logs the activity stops it is told of.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.util.Log;

public class EasyTracker {
    private static EasyTracker sInstance;

    public static EasyTracker getInstance() {
        if (sInstance == null) {
            sInstance = new EasyTracker();
        }
        return sInstance;
    }

    public void activityStop(Activity activity) {
        Log.i(Tracker.TAG, "activityStop(): " + activity.getClass().getSimpleName());
    }
}
