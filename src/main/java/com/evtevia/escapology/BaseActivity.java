/*
 * Base activity that picks up the shared game progress and, while ads are not disabled, drives
 * Chartboost interstitials through the activity lifecycle. Ad pacing lives in two static fields
 * shared by every instance of this class and its subclasses. An interstitial may show only once
 * more than AD_INTERVAL ms have passed since the last one. A counter cycling modulo
 * ADS_PER_IN_APP_REQUEST opens a dialog offering ad removal when the first ad of each cycle
 * closes. Progress is saved on every pause.
 */
package com.evtevia.escapology;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDefaultDelegate;
import com.chartboost.sdk.Model.CBError;
import com.evtevia.utils.Analytics;
import com.evtevia.utils.Log;
import com.evtevia.utils.PlayGamesHelper;

public class BaseActivity extends InAppBillingActivity {

    private static final String TAG = "com.evtevia.escapology.BaseActivity";

    /**
     * Compared against the time elapsed since the last interstitial was shown, not since it was
     * closed.
     */
    private static final long AD_INTERVAL = 30000; // 30 seconds
    /**
     * Length of the counter cycle. With 5, the no-ads dialog follows the 1st, 6th, 11th and so on
     * interstitials shown in the process.
     */
    private static final int ADS_PER_IN_APP_REQUEST = 5;

    /**
     * Static and starting at 0, so the first interval check in a process always passes, and later
     * checks span all activities.
     */
    private static long mAdTimestamp;
    /**
     * Stays in the range 0 to ADS_PER_IN_APP_REQUEST - 1 because of the modulo in
     * didShowInterstitial.
     */
    private static long mAdCount;

    // Game resources
    protected Resources mResources;
    protected ProgressInfo mProgressInfo;
    protected WorldLevelManager mLevelManager;

    protected PlayGamesHelper mGameHelper;

    // Chartboost
    protected Chartboost mChartboost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");

        mResources = getResources();
        // Shared object owned by the application; its adsDisabled value at this point decides
        // whether Chartboost is created at all.
        mProgressInfo = Escapology.getProgressInfo();
        mLevelManager = new WorldLevelManager(this);

        // Create and configure Chartboost
        if (!mProgressInfo.adsDisabled) {
            mChartboost = Chartboost.sharedChartboost();
            mChartboost.onCreate(this,
                    getString(R.string.cb_app_id),
                    getString(R.string.cb_app_signature),
                    new ChartboostDefaultDelegate() {

                        @Override
                        public boolean shouldDisplayInterstitial(String location) {
                            Log.d(TAG, "ChartboostDelegate.shouldDisplayInterstitial(): location: " + location);
                            // Example: an ad shown at t=100000 and a request at t=125000 give
                            // 25000, not over 30000, so it is declined; at t=130001 it is allowed.
                            return System.currentTimeMillis() - mAdTimestamp > AD_INTERVAL;
                        }

                        @Override
                        public void didShowInterstitial(String location) {
                            Log.d(TAG, "ChartboostDelegate.didShowInterstitial(): location: " + location);
                            mAdTimestamp = System.currentTimeMillis();
                            // Counts 1, 2, 3, 4, 0, 1, and so on as ads are shown; the value after
                            // the first ad of each cycle is 1.
                            mAdCount = (mAdCount + 1) % ADS_PER_IN_APP_REQUEST;
                        }

                        @Override
                        public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
                            Log.e(TAG, "ChartboostDelegate.didFailToLoadInterstitial(): location: " + location + ", error: " + error);
                        }

                        @Override
                        public void didCloseInterstitial(String location) {
                            Log.d(TAG, "ChartboostDelegate.didCloseInterstitial(): location: " + location);
                            // A count of 1 means the interstitial just closed was the first of a
                            // cycle, so the purchase offer appears once per cycle.
                            if (mAdCount == 1) {
                                showPurchaseNoAdsRequest();
                            }
                        }
                    });
            mChartboost.startSession();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart()");

        // Each lifecycle hook repeats the adsDisabled check because mChartboost is only assigned
        // when ads were enabled in onCreate.
        if (!mProgressInfo.adsDisabled) {
            mChartboost.onStart(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");

        if (!mProgressInfo.adsDisabled) {
            // Asks Chartboost to cache an interstitial on every resume so one is ready when a
            // location requests it.
            mChartboost.cacheInterstitial();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause()");

        // Saves through the application's instance, which is the same object held in
        // mProgressInfo.
        Escapology.getProgressInfo().save();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop()");

        if (!mProgressInfo.adsDisabled) {
            mChartboost.onStop(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy()");

        if (!mProgressInfo.adsDisabled) {
            mChartboost.onDestroy(this);
        }
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed()");

        if (!mProgressInfo.adsDisabled) {
            // When Chartboost returns true it has handled the back press, and the default handling
            // is skipped.
            if (!mChartboost.onBackPressed()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Show dialog with a request of purchasing ads removal.
     */
    private void showPurchaseNoAdsRequest() {
        Log.d(TAG, "showPurchaseNoAdsRequest()");

        // Recorded as soon as the dialog is built, before the user responds.
        Analytics.sendEvent(
                R.string.ga_category_ui,
                R.string.ga_action_purchase_no_ads_request,
                R.string.ga_label_dialog_shown);

        // Yes, No and cancel each log a different analytics label; only Yes starts a purchase,
        // using the NOADS product ID.
        new AlertDialog.Builder(this)
            .setTitle(R.string.purchase_no_ads_request_dialog_title)
            .setMessage(R.string.purchase_no_ads_request_dialog_message)
            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Analytics.sendEvent(
                            R.string.ga_category_ui,
                            R.string.ga_action_purchase_no_ads_request,
                            R.string.ga_label_dialog_confirmed);
                    requestPurchase(EscapologyBillingManager.Product.NOADS);
                }
            })
            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Analytics.sendEvent(
                            R.string.ga_category_ui,
                            R.string.ga_action_purchase_no_ads_request,
                            R.string.ga_label_dialog_declined);
                }
            })
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    Analytics.sendEvent(
                            R.string.ga_category_ui,
                            R.string.ga_action_purchase_no_ads_request,
                            R.string.ga_label_dialog_cancelled);
                }
            })
            .show();
    }
}
