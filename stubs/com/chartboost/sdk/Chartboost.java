// Stand-in for the Chartboost ad SDK, which no registry serves: it shows no real ad. An
// interstitial asked for opens when the delegate allows it and stays open until back closes it.
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

public class Chartboost {
    private static final String TAG = "Chartboost";
    private static final String DEFAULT_LOCATION = "Default";
    private static Chartboost sInstance;

    private ChartboostDefaultDelegate mDelegate;
    private boolean mInterstitialOpen;

    public static Chartboost sharedChartboost() {
        if (sInstance == null) {
            sInstance = new Chartboost();
        }
        return sInstance;
    }

    public void onCreate(Activity activity, String appId, String appSignature, ChartboostDefaultDelegate delegate) {
        Log.d(TAG, "onCreate(): " + activity.getClass().getSimpleName() + " app: " + appId);
        mDelegate = delegate;
    }

    public void startSession() {
        Log.d(TAG, "startSession()");
    }

    public void onStart(Activity activity) {
        Log.d(TAG, "onStart(): " + activity.getClass().getSimpleName());
    }

    public void onStop(Activity activity) {
        Log.d(TAG, "onStop(): " + activity.getClass().getSimpleName());
    }

    public void onDestroy(Activity activity) {
        Log.d(TAG, "onDestroy(): " + activity.getClass().getSimpleName());
    }

    /**
     * Nothing is fetched here, while the SDK downloads an ad to cache.
     */
    public void cacheInterstitial() {
        Log.d(TAG, "cacheInterstitial()");
    }

    public void showInterstitial() {
        Log.d(TAG, "showInterstitial()");
        if (mDelegate.shouldDisplayInterstitial(DEFAULT_LOCATION)) {
            mInterstitialOpen = true;
            mDelegate.didShowInterstitial(DEFAULT_LOCATION);
        }
    }

    /**
     * Closes an open interstitial and returns true; with none open, returns false.
     */
    public boolean onBackPressed() {
        if (!mInterstitialOpen) {
            return false;
        }
        mInterstitialOpen = false;
        mDelegate.didCloseInterstitial(DEFAULT_LOCATION);
        return true;
    }
}
