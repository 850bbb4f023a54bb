// Stand-in for the robotmedia billing library, which no registry serves. Billing is unsupported
// here: every purchase or subscription request is answered RESULT_BILLING_UNAVAILABLE, and a
// restore finds no transactions. Nothing in it can make an item paid.
package net.robotmedia.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.LinkedHashSet;
import java.util.Set;

public class BillingController {

    public interface IConfiguration {
        byte[] getObfuscationSalt();

        String getPublicKey();
    }

    public enum BillingStatus {
        UNSUPPORTED
    }

    private static final Set<IBillingObserver> sObservers = new LinkedHashSet<IBillingObserver>();

    public static void registerObserver(IBillingObserver observer) {
        sObservers.add(observer);
    }

    public static void unregisterObserver(IBillingObserver observer) {
        sObservers.remove(observer);
    }

    /**
     * No purchase is ever verified here, so the key and salt are not needed.
     */
    public static void setConfiguration(IConfiguration configuration) {
    }

    public static BillingStatus checkBillingSupported(Context context) {
        for (IBillingObserver observer : observers()) {
            observer.onBillingChecked(false);
        }
        return BillingStatus.UNSUPPORTED;
    }

    public static BillingStatus checkSubscriptionSupported(Context context) {
        for (IBillingObserver observer : observers()) {
            observer.onSubscriptionChecked(false);
        }
        return BillingStatus.UNSUPPORTED;
    }

    public static void requestPurchase(Context context, String itemId) {
        for (IBillingObserver observer : observers()) {
            observer.onRequestPurchaseResponse(itemId, BillingRequest.ResponseCode.RESULT_BILLING_UNAVAILABLE);
        }
    }

    public static void requestSubscription(Context context, String itemId) {
        // Sent as a plain purchase, whereas the real library makes a separate subscription
        // request.
        requestPurchase(context, itemId);
    }

    public static void restoreTransactions(Context context) {
        for (IBillingObserver observer : observers()) {
            observer.onTransactionsRestored();
        }
    }

    /**
     * Never reached here, since no request yields a purchase intent.
     */
    public static void startPurchaseIntent(Activity activity, PendingIntent purchaseIntent, Intent intent) {
    }

    private static IBillingObserver[] observers() {
        return sObservers.toArray(new IBillingObserver[0]);
    }
}
