/*
 * Shows short messages: a toast, optionally placed by gravity and offsets, or a long snackbar with
 * one action on the activity's content view, falling back to a plain toast when that view is not
 * found.
 */
package com.valdadex.android.util;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.Toast;

/**
 * Short messages: a toast, or a snackbar with one action.
 */
public class ToastUtil {

    public static void showToast(Context context, String msg) {
        // A null context or empty message shows nothing; the toast is made on the application
        // context rather than the given one.
        if (context == null || StringUtils.isEmpty(msg)) return;
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, String msg) {
        showToast(context, msg);
    }

    public static void showToastWithGravity(Context context, String msg, int gravity, int xOffset, int yOffset) {
        if (context == null || StringUtils.isEmpty(msg)) return;
        Toast toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        toast.setGravity(gravity, xOffset, yOffset);
        toast.show();
    }

    /** The message with a tappable action at the foot of the screen. */
    public static void showMessageWithAction(Activity activity, String msg, String action, View.OnClickListener listener) {
        // Nothing is shown for a missing or finishing activity; when the content view is missing
        // the action is dropped and only the message appears, as a toast.
        if (activity == null || activity.isFinishing()) return;
        View root = activity.findViewById(android.R.id.content);
        if (root == null) {
            showToast(activity, msg);
            return;
        }
        Snackbar.make(root, msg, Snackbar.LENGTH_LONG).setAction(action, listener).show();
    }
}
