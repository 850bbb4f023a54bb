/*
 * Small UI helpers: alert dialogs and long toasts that are skipped silently when the activity is
 * null or finishing, loading a typeface from the app's assets, and applying a typeface to a whole
 * view tree. The int-message alertDialog overloads all funnel into the seven-argument one, where
 * -1 as a button text id means that button is left out.
 */
package com.evtevia.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

public class AndroidUtils {
    private static final String TAG = AndroidUtils.class.getName();

    public static void alertDialog(Activity activity, int title, int message, int positive_button_text) {
        alertDialog(activity, title, message, positive_button_text, null);
    }

    public static void alertDialog(Activity activity, int title, int message, int positive_button_text, DialogInterface.OnClickListener listener) {
        // The -1 negative text means the dialog shows only the positive button.
        alertDialog(activity, title, message, positive_button_text, -1, listener, null);
    }

    public static void alertDialog(Activity activity, int title, String message, int positive_button_text) {
        if (activity != null && !activity.isFinishing()) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(title);
            builder.setMessage(message);
            // A null listener still shows the button; tapping it just closes the dialog.
            builder.setPositiveButton(positive_button_text, null);
            builder.create().show();
        }
    }

    public static void alertDialog(final Activity activity, int title, int message, int positive_button_text, int negative_button_text, DialogInterface.OnClickListener positive_listener, DialogInterface.OnClickListener negative_listener) {
        if (activity != null && !activity.isFinishing()) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(title);
            builder.setMessage(message);
            // Either button is added only when its text id isn't -1, so passing -1 for both gives
            // a dialog with no buttons.
            if (positive_button_text != -1) {
                builder.setPositiveButton(positive_button_text, positive_listener);
            }
            if (negative_button_text != -1) {
                builder.setNegativeButton(negative_button_text, negative_listener);
            }
            builder.create().show();
        }
    }

    public static void toast(Activity activity, int id) {
        if (activity != null && !activity.isFinishing()) {
            Toast.makeText(activity, id, Toast.LENGTH_LONG).show();
        }
    }

    public static Typeface loadFont(Context context, String name) {
        // The name is relative to the assets fonts folder, e.g. "x.ttf" is read from
        // "fonts/x.ttf".
        return Typeface.createFromAsset(context.getAssets(), "fonts/" + name);
    }

    /**
     * Walks the tree depth first; each call has its own try block, so a failure on one view is
     * logged and its siblings are still processed.
     */
    public static void overrideFonts(Context context, View v, Typeface typeface) {
        try {
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    overrideFonts(context, child, typeface);
                }
            } else if (v instanceof TextView) {
                TextView text = ((TextView) v);
                Typeface old_typeface = text.getTypeface();
                // Carries over a bold style: a bold label gets the new face in bold, any other
                // label gets the new face as it is.
                if (old_typeface != null && old_typeface.isBold()) {
                    text.setTypeface(typeface, Typeface.BOLD);
                } else {
                    text.setTypeface(typeface);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "overrideFonts(): failed to set custom font", e);
        }
    }
}
