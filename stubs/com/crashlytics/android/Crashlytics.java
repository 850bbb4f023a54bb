// Stand-in for the Crashlytics crash reporter, which no registry serves: it reports nothing.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public class Crashlytics {
    public static void start(Context context) {
        Log.d("Crashlytics", "start(): " + context.getPackageName());
    }
}
