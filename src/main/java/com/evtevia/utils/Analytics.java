/*
 * Sends screen views, events and timings to Google Analytics through static methods that all act
 * on one shared instance, so initialize must run first or every other call fails with a
 * NullPointerException on mInstance. Most arguments are string resource ids, which the methods
 * turn into text with the stored Context, some formatting extra args into the string, before
 * logging the values at debug level and passing them to the Tracker. The constructor reads the
 * tracking id from resources and makes its tracker the library default.
 */
package com.evtevia.utils;

import android.content.Context;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.evtevia.escapology.R;

public class Analytics {
    private static final String TAG = Analytics.class.getName();

    /**
     * Set once by initialize and never cleared; every static method reads it.
     */
    protected static Analytics mInstance;

    /**
     * Context used only to resolve the resource ids given to the static methods.
     */
    protected Context mContext;
    protected Tracker mTracker;

    /**
     * Only the first call builds the instance; a later call, even with another dryRun, changes
     * nothing.
     */
    public static void initialize(Context context, boolean dryRun) {
        if (mInstance == null) {
            mInstance = new Analytics(context, dryRun);
        }
    }

    public static void setCampaign(String campaign) {
        mInstance.mTracker.setCampaign(campaign);
    }

    public static void setReferrer(String referrer) {
        mInstance.mTracker.setReferrer(referrer);
    }

    public static void sendView(int id) {
        String view = mInstance.mContext.getString(id);
        Log.d(TAG, "sendView(): view: \"" + view + "\"");
        mInstance.mTracker.sendView(view);
    }

    /**
     * The id names a format string filled from args, e.g. a resource "Level %1$d" with args 3
     * gives the view "Level 3".
     */
    public static void sendView(int id, Object... args) {
        String view = mInstance.mContext.getString(id, args);
        Log.d(TAG, "sendView(): view: \"" + view + "\"");
        mInstance.mTracker.sendView(view);
    }

    /**
     * Without a label or value the event goes out with an empty label and value 0.
     */
    public static void sendEvent(int categoryId, int actionId) {
        String category = mInstance.mContext.getString(categoryId);
        String action = mInstance.mContext.getString(actionId);
        Log.d(TAG, "sendEvent(): category: \"" + category + "\" action: \"" + action + "\"");
        mInstance.mTracker.sendEvent(category, action, "", 0l);
    }

    public static void sendEvent(int categoryId, int actionId, int labelId) {
        String category = mInstance.mContext.getString(categoryId);
        String action = mInstance.mContext.getString(actionId);
        String label = mInstance.mContext.getString(labelId);
        Log.d(TAG, "sendEvent(): category: \"" + category + "\" action: \"" + action + "\" label: \"" + label);
        mInstance.mTracker.sendEvent(category, action, label, 0l);
    }

    public static void sendEvent(int categoryId, int actionId, int labelId, Object... args) {
        String category = mInstance.mContext.getString(categoryId);
        String action = mInstance.mContext.getString(actionId);
        // Only the label is formatted with args; category and action are plain lookups.
        String label = mInstance.mContext.getString(labelId, args);
        Log.d(TAG, "sendEvent(): category: \"" + category + "\" action: \"" + action + "\" label: \"" + label + "\"");
        mInstance.mTracker.sendEvent(category, action, label, 0l);
    }

    public static void sendEvent(int categoryId, int actionId, String label) {
        String category = mInstance.mContext.getString(categoryId);
        String action = mInstance.mContext.getString(actionId);
        Log.d(TAG, "sendEvent(): category: \"" + category + "\" action: \"" + action + "\" label: \"" + label + "\"");
        mInstance.mTracker.sendEvent(category, action, label, 0l);
    }

    /**
     * Takes the category as a literal string and only the action as a resource id, unlike the
     * other overloads.
     */
    public static void sendEvent(String category, int actionId, String label, long value) {
        String action = mInstance.mContext.getString(actionId);
        Log.d(TAG, "sendEvent(): category: \"" + category + "\" action: \"" + action + "\" label: \"" + label + "\"");
        mInstance.mTracker.sendEvent(category, action, label, value);
    }

    public static void sendEvent(String category, int actionId, String label, long value, Object... args) {
        // Here args fill the action string, not the label.
        String action = mInstance.mContext.getString(actionId, args);
        Log.d(TAG, "sendEvent(): category: \"" + category + "\", action: \"" + action + "\", label: \"" + label + "\", value: " + value);
        mInstance.mTracker.sendEvent(category, action, label, value);
    }

    public static void sendEvent(int categoryId, int actionId, String label, long value) {
        String category = mInstance.mContext.getString(categoryId);
        String action = mInstance.mContext.getString(actionId);
        Log.d(TAG, "sendEvent(): category: \"" + category + "\", action: \"" + action + "\", label: \"" + label + "\", value: " + value);
        mInstance.mTracker.sendEvent(category, action, label, value);
    }

    /**
     * The interval is logged and sent as given, with no unit conversion; category, name and label
     * are all resource ids.
     */
    public static void sendTiming(int categoryId, long interval, int nameId, int labelId) {
        String category = mInstance.mContext.getString(categoryId);
        String name = mInstance.mContext.getString(nameId);
        String label = mInstance.mContext.getString(labelId);
        Log.d(TAG, "sendTiming(): category: \"" + category + "\", interval: " + interval + ", name: \"" + name + "\", label: \"" + label + "\"");
        mInstance.mTracker.sendTiming(category, interval, name, label);
    }

    public static void sendTiming(int categoryId, long interval, int nameId, String label) {
        String category = mInstance.mContext.getString(categoryId);
        String name = mInstance.mContext.getString(nameId);
        Log.d(TAG, "sendTiming(): category: \"" + category + "\", interval: " + interval + ", name: \"" + name + "\", label: \"" + label + "\"");
        mInstance.mTracker.sendTiming(category, interval, name, label);
    }

    protected Analytics(Context context, boolean dryRun) {
        mContext = context;

        String tracking_id = context.getString(R.string.ga_trackingId);
        Log.d(TAG, "Analytics(): tracking id: " + tracking_id);

        GoogleAnalytics ga = GoogleAnalytics.getInstance(context);
        // dryRun goes only to the library's debug flag; the send methods call the tracker
        // regardless.
        ga.setDebug(dryRun);
        mTracker = ga.getTracker(tracking_id);
        // Registering it as the default lets code that asks the library for its default tracker
        // share this one.
        ga.setDefaultTracker(mTracker);
    }
}
