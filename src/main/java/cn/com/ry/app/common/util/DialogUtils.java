/*
 * Shows untitled two-button alert dialogs built with the support library and closes them.
 * showConfirmDialog is the ok/cancel form of showAlertDialog. dismissDialog can be called with a
 * dialog that is null or already closed.
 */
package cn.com.ry.app.common.util;

import android.content.Context;
import android.content.DialogInterface;

import cn.com.ry.app.common.R;

public class DialogUtils {

    public static void showAlertDialog(Context context, int messageResId,
                                       int yesText, DialogInterface.OnClickListener yesListener,
                                       int noText, DialogInterface.OnClickListener noListener) {
        new android.support.v7.app.AlertDialog.Builder(context)
                .setTitle(null)
                .setMessage(messageResId)
                .setPositiveButton(yesText, yesListener)
                .setNegativeButton(noText, noListener)
                .create()
                .show();
    }

    public static void showConfirmDialog(Context context, int messageResId, DialogInterface.OnClickListener listener) {
        // The cancel button has a null listener, so clicking it just dismisses the dialog.
        showAlertDialog(context, messageResId, R.string.ok, listener, R.string.cancel, null);
    }

    public static void dismissDialog(android.support.v7.app.AlertDialog dialog) {
        // The isShowing check skips dismiss for a dialog that is already closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
