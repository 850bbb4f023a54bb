/*
 * Ties a screen to the billing manager in two directions. Purchase requests go out through the
 * app-wide manager. Purchase-change broadcasts come back in through a receiver that exists only
 * between onCreate and onDestroy. The received item id is handed to onPurchaseStateChanged, which
 * here only logs it.
 */
package com.evtevia.escapology;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

import com.evtevia.utils.Log;

/**
 * Hands purchase requests to the billing manager and, while the screen exists, passes each
 * purchase change broadcast to onPurchaseStateChanged.
 */
public class InAppBillingActivity extends Activity {
    private static final String TAG = "com.evtevia.escapology.InAppBillingActivity";

    /**
     * Kept in one final field so the instance registered in onCreate is the same one removed in
     * onDestroy. Unregistering an instance that was never registered throws.
     */
    private final BroadcastReceiver mPurchaseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // getStringExtra returns null when the broadcast has no "itemID" extra, so
            // onPurchaseStateChanged can receive null.
            onPurchaseStateChanged(intent.getStringExtra("itemID"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver(mPurchaseReceiver,
                new IntentFilter(AbstractBillingManager.PURCHASE_ONCHANGE_INTENT));
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy so the registration does not outlive the activity and
        // leak it.
        unregisterReceiver(mPurchaseReceiver);
        super.onDestroy();
    }

    public void onPurchaseStateChanged(String sku) {
        Log.d(TAG, "onPurchaseStateChanged(): sku: " + sku);
    }

    public void requestPurchase(String itemID) {
        // Passes this activity along to the app-wide manager returned by
        // Escapology.getBillingManager().
        Escapology.getBillingManager().requestPurchase(this, itemID);
    }

    public void showToast(String text, int duration) {
        Toast.makeText(this, text, duration).show();
    }
}
