package com.evtevia.escapology;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.model.Transaction;

/**
 * Class implements billing manager
 */
public class InAppBillingManager extends AbstractBillingManager {
	/**
	 * Constants for item in app billing
	 */
	public static final String IAP_NOADS_ID = "com.evtevia.escapology.iap.noads";
	/**
	 * Item ids are matched with equals in onPurchaseStateChanged, so each must equal the store
	 * product id exactly.
	 */
	public static final String IAP_UNDOREDO_ID = "com.evtevia.escapology.iap.undoredo";
	public static final String IAP_LEVELS_ID = "com.evtevia.escapology.iap.levelpack1";
	/**
	 * These fixed test ids never match any of the three feature ids, so purchases of them change
	 * no progress flag unless debugItemID names a feature.
	 */
	private static final String IAP_STATIC_PURCHASED_ID = "android.test.purchased";
	private static final String IAP_STATIC_CANCELLED_ID = "android.test.canceled";
	private static final String IAP_STATIC_UNAVAILABLE_ID = "android.test.item_unavailable";

	/*
	 * Fields for storing application key in splitted form
	 */
	private String part1 = "YOUR_PUBLIC_KEY_PART_1";
	private String part2 = "YOUR_PUBLIC_KEY_PART_2";
	private String part3 = "YOUR_PUBLIC_KEY_PART_3";
	private String part4 = "YOUR_PUBLIC_KEY_PART_4";

	/**
	 * Field for storing id of debug item
	 */
	private String debugItemID = "";
	/*
	 * Fields to decide if production is running or not
	 */
	private boolean DEBUG = false;
	/**
	 * Constructor initialize super with given context
	 * @param context
	 */
	public InAppBillingManager(Context context) {
		super(context);
	}

	@Override
	public void onBillingChecked(boolean supported) {
		Log.d("Escapology", "InAppBillingManager.onBillingChcked()");		
	}

	@Override
	public void onSubscriptionChecked(boolean supported) {
		Log.d("Escapology", "InAppBillingManager.onSubscriptionChecked()");
	}

	@Override
	public byte[] getObfuscationSalt() {
		Log.d("Escapology", "InAppBillingManager.getObfuscationSalt()");
		/* Placeholder salt */
		return new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	}

	/**
	 * Method reconstructs key from splitted parts
	 */
	@Override
	public String getPublicKey() {
		Log.d("Escapology", "InAppBillingManager.getPublicKey()");
		// The key is rebuilt by joining part1 to part4 in this order. Reordering or dropping a
		// part gives a different key string.
		return part1 + part2 + part3 + part4;
	}


	@Override
	public void onRequestPurchaseResponse(String itemId, BillingRequest.ResponseCode response) {
		Log.d("Escapology", "InAppBillingManager.onRequestPurchaseResponse(" + itemId + " " + response + ")");
	}

	/**
	 * Callbcak method calls when purchase state changes in store. This method is main in class, which 
	 * perform all calculations and it's responsible for progress data to be up to date with store. 
	 */
	@Override
	public void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state, String orderId) {
		/*
		 * Log actual state
		 */
		Log.d("Escapology", "InAppBillingManager.onPurchaseStateChanged()" + itemId + " " + debugItemID);
		
		/*
		 * Getting progress info 
		 */
		ProgressInfo progress = Escapology.getProgressInfo();

		/*
		 * Updating purchased items and saving information
		 */
		if(state == Transaction.PurchaseState.PURCHASED || state == Transaction.PurchaseState.REFUNDED) {
			// Only PURCHASED and REFUNDED reach here. PURCHASED grants the feature and REFUNDED
			// revokes it by passing false to the same setter.
			boolean purchased;
			if(state == Transaction.PurchaseState.PURCHASED) {
				purchased = true;
			} else {
				purchased = false;
			}

			/* track action */
			EasyTracker easy_tracker = EasyTracker.getInstance();
			// The context is set on every call before the tracker is fetched, so the event can be
			// sent even when no activity set it up first.
			easy_tracker.setContext(mContext);
			Tracker tracker = EasyTracker.getTracker();
			// The player's total stars go out as the event value, so each purchase change is
			// recorded with the progress at that moment.
			tracker.trackEvent(
					"iap_action",
					"purchase_state_changed",
					itemId,
					(long)progress.getTotalStars());

			/*
			 * Depending on saved bool and purchased or refunded state
			 * choose proper action.
			 */
			if(!DEBUG) {
			// An item id that matches none of the three constants leaves every progress flag
			// unchanged.
			if(itemId.equals(IAP_LEVELS_ID)) {
					progress.setLevelPurchased(purchased);
				} else if(itemId.equals(IAP_NOADS_ID)) {
					progress.setAdsDisabled(purchased);
				} else if(itemId.equals(IAP_UNDOREDO_ID)) {
					progress.setUndoEnabled(purchased);
				} 
				/* Preparing intent for broadcasting changes of purchases */
				Intent intent = new Intent("com.evtevia.escapology.purchaseChanged");
				intent.putExtra("itemID", itemId);
				/* Sending broadcast, to let activities know purchase has been changed */
				mContext.sendBroadcast(intent);
			} else {
				// In debug mode the feature is chosen by debugItemID rather than by the reported
				// itemId, so a test purchase can unlock a real feature.
				if(debugItemID.equals(IAP_LEVELS_ID)) {
					progress.setLevelPurchased(purchased);
				} else if(debugItemID.equals(IAP_NOADS_ID)) {
					progress.setAdsDisabled(purchased);
				} else if(debugItemID.equals(IAP_UNDOREDO_ID)) {
					progress.setUndoEnabled(purchased);
				} 
			}
			/* Preparing intent for broadcasting changes of purchases */
			Intent intent = new Intent("com.evtevia.escapology.purchaseChanged");
			// This extra carries debugItemID, not the itemId reported by the store.
			intent.putExtra("itemID", debugItemID);
			/* Sending broadcast, to let activities know purchase has been changed */
			mContext.sendBroadcast(intent);
		}
	}

	/**
	 * Method tracks the request and sends it to bill service.
	 */
	@Override
	public void requestPurchase(String itemId, Activity mActivity)  {
		Log.d("Escapology", "InAppBillingManager.requestPurchase()");
		/* track event */
		EasyTracker easy_tracker = EasyTracker.getInstance();
		easy_tracker.setContext(mContext);
		Tracker tracker = EasyTracker.getTracker();
		tracker.trackEvent("iap_action", "request", itemId, 0L);
		// The request is tracked before it is handed to the base class, so it is counted even if
		// the purchase flow later fails.
		super.requestPurchase(itemId, mActivity);
	}
}
