/*
 * Concrete billing manager that supplies the library's configuration values. It reports each
 * purchase response and state change to analytics along with the user's star count. Purchases and
 * refunds are turned into ProgressInfo feature flags. After such a change it broadcasts
 * PURCHASE_ONCHANGE_INTENT with the item ID as the "itemID" extra so that listeners can refresh.
 * requestPurchase logs the request and remembers the item ID for later log lines before
 * delegating.
 */
package com.evtevia.escapology;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evtevia.utils.Analytics;
import com.evtevia.utils.Log;

import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.model.Transaction;

public class EscapologyBillingManager extends AbstractBillingManager {

    private static final String TAG = "com.evtevia.escapology.EscapologyBillingManager";

    // Public RSA key to verify developer identity
    private static final String LICENSE_KEY =
            "YOUR_LICENSE_KEY";

    /**
     * The three public IDs are the only ones onPurchaseStateChanged maps to feature flags.
     */
    public static class Product {
        public static final String NOADS = "com.evtevia.escapology.iap.noads";
        public static final String UNDOREDO = "com.evtevia.escapology.iap.undoredo";
        public static final String LEVEL_PACK_1 = "com.evtevia.escapology.iap.levelpack1";

        private static final String TEST_PURCHASED = "android.test.purchased";
        private static final String TEST_CANCELLED = "android.test.canceled";
        private static final String UNAVAILABLE = "android.test.item_unavailable";
    }

    /**
     * Last item ID passed to requestPurchase; it appears only in log output.
     */
    private String mDebugItemID = "";

    public EscapologyBillingManager(Context context) {
        super(context);
    }

    /**
     * Byte-Array (20 byte) for obfuscating purchase information stored in SharedPreferences.
     */
    @Override
    public byte[] getObfuscationSalt() {
        Log.d(TAG, "getObfuscationSalt()");
        return new byte[] {
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0
        };
    }

    /**
     * Base-64 encoded public key for verifying purchase signatures.
     */
    @Override
    public String getPublicKey() {
        Log.d(TAG, "getPublicKey()");
        return LICENSE_KEY;
    }

    @Override
    public void onBillingChecked(boolean supported) {
        // The support result is only logged; nothing here acts on it.
        Log.d(TAG, "onBillingChecked()");
    }

    @Override
    public void onSubscriptionChecked(boolean supported) {
        Log.d(TAG, "onSubscriptionChecked()");
    }

    @Override
    public void onRequestPurchaseResponse(String itemID, BillingRequest.ResponseCode responseCode) {
        Log.d(TAG, "onRequestPurchaseResponse():" +
                " item_id: " + itemID +
                " response: " + responseCode +
                " debug_item_id: " + mDebugItemID);
        int stringID;
        // Each library response code maps to its own analytics action, and unlisted codes map to
        // the unknown action. The event also carries the item ID and the current star count.
        switch (responseCode) {
            case RESULT_OK:
                stringID = R.string.ga_action_purchase_response_ok;
                break;
            case RESULT_USER_CANCELED:
                stringID = R.string.ga_action_purchase_response_cancelled;
                break;
            case RESULT_SERVICE_UNAVAILABLE:
                stringID = R.string.ga_action_purchase_response_service_unavailable;
                break;
            case RESULT_BILLING_UNAVAILABLE:
                stringID = R.string.ga_action_purchase_response_billing_unavailable;
                break;
            case RESULT_ITEM_UNAVAILABLE:
                stringID = R.string.ga_action_purchase_response_item_unavailable;
                break;
            case RESULT_DEVELOPER_ERROR:
                stringID = R.string.ga_action_purchase_response_developer_error;
                break;
            case RESULT_ERROR:
                stringID = R.string.ga_action_purchase_response_error;
                break;
            default:
                stringID = R.string.ga_action_purchase_response_unknown;
        }
        Analytics.sendEvent(
                R.string.ga_category_iap,
                stringID,
                itemID,
                Escapology.getProgressInfo().stars);
    }

    @Override
    public void onPurchaseStateChanged(String itemID, Transaction.PurchaseState state, String orderID) {
        Log.d(TAG, "onPurchaseStateChanged():" +
                " item_id: " + itemID +
                " state: " + state +
                " order_id: " + orderID +
                " debug_item_id: " + mDebugItemID);
        int stringID;
        // Only the four listed states get their own analytics action; any other state is logged as
        // unknown.
        switch (state) {
            case PURCHASED:
                stringID = R.string.ga_action_purchase_state_purchased;
                break;
            case CANCELLED:
                stringID = R.string.ga_action_purchase_state_cancelled;
                break;
            case REFUNDED:
                stringID = R.string.ga_action_purchase_state_refunded;
                break;
            case EXPIRED:
                stringID = R.string.ga_action_purchase_state_expired;
                break;
            default:
                stringID = R.string.ga_action_purchase_state_unknown;
        }
        Analytics.sendEvent(
                R.string.ga_category_iap,
                stringID,
                itemID,
                Escapology.getProgressInfo().stars);

        // Update purchased features on purchase and refund
        if (state == Transaction.PurchaseState.PURCHASED || state == Transaction.PurchaseState.REFUNDED) {
            // PURCHASED sets the feature true and REFUNDED sets it false; for example, a refund of
            // UNDOREDO turns undoEnabled off. CANCELLED and EXPIRED change no flag and send no
            // broadcast.
            final boolean value = state == Transaction.PurchaseState.PURCHASED;

            // Update progress and broadcast change
            ProgressInfo progressInfo = Escapology.getProgressInfo();
            // An unrecognised ID changes no flag, but the broadcast below is still sent. A string
            // switch throws NullPointerException for a null itemID. Flags change only in memory
            // and are written when ProgressInfo.save runs, as it does in BaseActivity.onPause.
            switch(itemID) {
                case Product.NOADS:
                    progressInfo.adsDisabled = value;
                    break;
                case Product.UNDOREDO:
                    progressInfo.undoEnabled = value;
                    break;
                case Product.LEVEL_PACK_1:
                    progressInfo.levelsEnabled = value;
                    break;
            }

            // Sent for every purchase or refund that reaches this point, so receivers can re-read
            // ProgressInfo.
            Intent intent = new Intent(PURCHASE_ONCHANGE_INTENT);
            intent.putExtra("itemID", itemID);
            mContext.sendBroadcast(intent);
        }
    }

    @Override
    public void requestPurchase(Activity activity, String itemID) {
        Log.d(TAG, "requestPurchase():" +
                " item_id: " + itemID);
        Analytics.sendEvent(
                R.string.ga_category_iap,
                R.string.ga_action_purchase_request,
                itemID,
                Escapology.getProgressInfo().stars);
        // Recorded before delegating so that the response and state-change log lines show which
        // item was last requested.
        mDebugItemID = itemID;
        super.requestPurchase(activity, itemID);
    }
}
