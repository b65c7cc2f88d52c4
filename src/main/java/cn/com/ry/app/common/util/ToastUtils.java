/*
 * Shows short toasts from a string or a string resource and returns the shown Toast, or null when
 * the context is null. The resource overload reads the text from the context first, so it needs a
 * non-null context.
 */
package cn.com.ry.app.common.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    public static Toast showToast(Context context, int resId) {
        String text = context.getString(resId);
        return makeToast(context, text, Toast.LENGTH_SHORT);
    }

    public static Toast showToast(Context context, String text) {
        return makeToast(context, text, Toast.LENGTH_SHORT);
    }

    private static Toast makeToast(Context context, String text, int duration) {
        Toast toast = null;
        if (context != null) {
            toast = Toast.makeText(context, text, duration);
            toast.show();
        }
        return toast;
    }
}
