/*
 * Bridges the app to the billing library. On construction it registers itself with
 * BillingController as both observer and configuration, checks whether billing is supported, and
 * restores past transactions. The restore runs only until a boolean in the default
 * SharedPreferences records that it completed. Purchase and subscription requests remember the
 * calling Activity so that onPurchaseIntent can later launch the purchase flow from it. Subclasses
 * supply the result callbacks and the configuration values.
 */
package com.evtevia.escapology;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evtevia.utils.Log;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.IBillingObserver;
import net.robotmedia.billing.model.Transaction;

public abstract class AbstractBillingManager implements IBillingObserver, BillingController.IConfiguration {

    private static final String TAG = "com.evtevia.escapology.AbstractBillingManager";

    public static final String PURCHASE_ONCHANGE_INTENT = "com.evtevia.escapology.purchaseChanged";

    /**
     * Written true by onTransactionsRestored and read by isTransactionsRestored; once set, later
     * constructions no longer request a restore.
     */
    protected static final String KEY_TRANSACTIONS_RESTORED = "com.evtevia.escapology.transactionsRestored";

    // Application Context
    protected Context mContext;

    // Activity that requested the last purchase
    protected Activity mActivity;

    /**
     * Registration comes before the support check and the restore so that the callbacks those
     * calls trigger are delivered to this object.
     */
    public AbstractBillingManager(Context context) {
        mContext = context;
        BillingController.registerObserver(this);
        BillingController.setConfiguration(this);
        checkBillingSupported();
        if (!isTransactionsRestored()) {
            restoreTransactions();
        }
    }

    /**
     * Undoes both registrations made in the constructor, leaving BillingController with no
     * configuration.
     */
    @Override
    public void finalize() {
        BillingController.unregisterObserver(this);
        BillingController.setConfiguration(null);
    }

    @Override
    public abstract void onBillingChecked(boolean supported);

    @Override
    public abstract void onSubscriptionChecked(boolean supported);

    @Override
    public abstract void onPurchaseStateChanged(String itemID, Transaction.PurchaseState state, String orderID);

    @Override
    public abstract void onRequestPurchaseResponse(String itemID, BillingRequest.ResponseCode responseCode);

    /**
     * Uses the activity stored by the latest requestPurchase or requestSubscription; if none has
     * been stored, the pending intent is never started.
     */
    @Override
    public void onPurchaseIntent(String itemID, PendingIntent purchaseIntent) {
        if (mActivity != null) {
            BillingController.startPurchaseIntent(mActivity, purchaseIntent, null);
        }
    }

    /**
     * Persisting the flag here is what makes the constructor skip restoreTransactions on later
     * runs; commit writes synchronously.
     */
    @Override
    public void onTransactionsRestored() {
        Log.d(TAG, "onTransactionsRestored()");
        // Save preference
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_TRANSACTIONS_RESTORED, true);
        editor.commit();
    }

    public BillingController.BillingStatus checkBillingSupported() {
        return BillingController.checkBillingSupported(mContext);
    }

    public BillingController.BillingStatus checkSubscriptionSupported() {
        return BillingController.checkSubscriptionSupported(mContext);
    }

    /**
     * The activity is stored before the request goes out because onPurchaseIntent arrives later
     * and needs it; each new request overwrites the previous one.
     */
    public void requestPurchase(Activity activity, String itemID) {
        mActivity = activity;
        BillingController.requestPurchase(mContext, itemID);
    }

    public void requestSubscription(Activity activity, String itemID) {
        mActivity = activity;
        BillingController.requestSubscription(mContext, itemID);
    }

    protected boolean isTransactionsRestored() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        return prefs.getBoolean(KEY_TRANSACTIONS_RESTORED, false);
    }

    protected void restoreTransactions() {
        BillingController.restoreTransactions(mContext);
    }
}
