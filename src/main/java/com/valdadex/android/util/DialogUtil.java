/*
 * Builds an AlertDialog from whichever parts are given and shows it; both public variants pass
 * their arguments unchanged to showDialog. Each button handler dismisses the dialog first and then
 * calls the caller's listener, so a null listener just closes the dialog. The dismiss listener,
 * when given, runs however the dialog is closed, including after a button press.
 */
package com.valdadex.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * A dialog with a title, a message and up to two buttons. An empty title or button text leaves
 * that part out; a button closes the dialog and then runs its listener.
 */
public class DialogUtil {

    public interface DialogClickListener {
        void onClick();
    }

    /**
     * Adds nothing to DialogClickListener, so an instance of either type can be passed as a button
     * listener.
     */
    public interface OnDialogClickListener extends DialogClickListener {
    }

    public static AlertDialog showDialog(Context context, String title, String message, String positiveText, String negativeText,
                                         final DialogClickListener positive, final DialogClickListener negative,
                                         DialogInterface.OnDismissListener onDismissListener) {
        // Returns null without showing anything when there is no context or the activity is
        // finishing, because showing a window over a finishing activity can throw. Callers must
        // therefore handle a null dialog.
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) return null;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!StringUtils.isEmpty(title)) builder.setTitle(title);
        // The message is always set, even when it is null or empty, while title and buttons are
        // left out when empty.
        builder.setMessage(message);
        if (!StringUtils.isEmpty(positiveText)) {
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (positive != null) positive.onClick();
                }
            });
        }
        if (!StringUtils.isEmpty(negativeText)) {
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (negative != null) negative.onClick();
                }
            });
        }
        if (onDismissListener != null) builder.setOnDismissListener(onDismissListener);
        // show() creates and displays the dialog in one step and returns it, so the caller can
        // dismiss it later.
        return builder.show();
    }

    public static AlertDialog showConfirmDialog(Context context, String title, String message, String positiveText, String negativeText,
                                                DialogClickListener positive, DialogClickListener negative,
                                                DialogInterface.OnDismissListener onDismissListener) {
        return showDialog(context, title, message, positiveText, negativeText, positive, negative, onDismissListener);
    }

    public static AlertDialog showConfirm(Context context, String title, String message, String positiveText, String negativeText,
                                          DialogClickListener positive, DialogClickListener negative,
                                          DialogInterface.OnDismissListener onDismissListener) {
        return showDialog(context, title, message, positiveText, negativeText, positive, negative, onDismissListener);
    }
}
