/*
 * Application subclass that, at process start, sets up crash reporting and analytics, loads user
 * progress, creates the billing manager and the chalk typeface, and logs the screen size class and
 * dimensions. It keeps itself in a static field so that the static getters can hand these shared
 * objects to the rest of the app. The getters depend on onCreate having run; before that,
 * mInstance is null.
 */
package com.evtevia.escapology;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;
import com.evtevia.utils.Analytics;
import com.evtevia.utils.Log;

public class Escapology extends Application {

    private static final String TAG = "com.evtevia.escapology.Escapology";

    // Application
    private static Escapology mInstance;

    // User progress
    protected ProgressInfo mProgressInfo;

    // Billing manager
    protected EscapologyBillingManager mBillingManager;

    // Fonts
    protected Typeface mChalkFont;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate()");

        // Started before everything else, so it is active during the rest of this setup.
        if (Config.CRASHLYTICS_ENABLED) Crashlytics.start(this);

        Analytics.initialize(this, Config.DEBUG);

        // Save application instance
        mInstance = this;

        // Load user progress
        mProgressInfo = ProgressInfo.load(mInstance);

        // Create and configure billing manager
        mBillingManager = new EscapologyBillingManager(this);

        // Create fonts
        mChalkFont = Typeface.createFromAsset(getAssets(), "chalkdust.ttf");

        // Check display size flags
        final int sizeMask = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Anything other than the four known size constants, including an undefined size, is
        // logged as "unknown"; the value is used only in the log line below.
        String size;
        switch(sizeMask) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                size = "small";
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                size = "normal";
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                size = "large";
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                size = "xlarge";
                break;
            default:
                size = "unknown";
        }

        // Get device size
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        final float density = metrics.density;
        // Pixels are converted to dp by dividing by density and rounding; for example, 1080 px at
        // density 3.0 gives 360 dp.
        final int widthDp = Math.round(metrics.widthPixels / density);
        final int heightDp = Math.round(metrics.heightPixels / density);
        Log.d(TAG, "onCreate():" +
                " displaySize: " + size +
                " density: " + density +
                " width: " + widthDp + "dp (" + metrics.widthPixels + "px)" +
                " height: " + heightDp + "dp (" + metrics.heightPixels + "px)" +
                " xdpi: " + metrics.xdpi +
                " ydpi: " + metrics.ydpi);
    }

    /**
     * Same default preferences file that AbstractBillingManager uses for its restore flag.
     */
    public static SharedPreferences getSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(mInstance);
    }

    public static Typeface getDefaultFont() {
        return mInstance.mChalkFont;
    }

    public static ProgressInfo getProgressInfo() {
        return mInstance.mProgressInfo;
    }

    public static EscapologyBillingManager getBillingManager() {
        return mInstance.mBillingManager;
    }
}
