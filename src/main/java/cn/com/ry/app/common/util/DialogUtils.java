package cn.com.ry.app.common.util;

import android.content.Context;
import android.content.DialogInterface;

import cn.com.ry.app.common.ResourceIds;

public class DialogUtils {

    /**
     * Builds a dialog without a title, using the message and the two button labels given as
     * resource ids.
     */
    public static void showAlertDialog(Context context, int messageResId,
                                       int yesText, DialogInterface.OnClickListener yesListener,
                                       int noText, DialogInterface.OnClickListener noListener) {
        new android.support.v7.app.b_2.a_2(context)
                .a((CharSequence) null)
                .b(messageResId)
                .a(yesText, yesListener)
                .b(noText, noListener)
                .b()
                .show();
    }

    /**
     * Uses the shared ok and cancel labels. Only the ok button gets a listener.
     */
    public static void showConfirmDialog(Context context, int messageResId, DialogInterface.OnClickListener listener) {
        showAlertDialog(context, messageResId, ResourceIds.string.ok, listener, ResourceIds.string.cancel, null);
    }

    /**
     * Null is ignored, and a dialog that is not showing is left alone.
     */
    public static void dismissDialog(android.support.v7.app.b_2 dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
