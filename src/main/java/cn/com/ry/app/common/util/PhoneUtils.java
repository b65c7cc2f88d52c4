/*
 * Places phone calls, either to the hotline number stored in string resources or to a given
 * number.
 */
package cn.com.ry.app.common.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import cn.com.ry.app.common.R;

public class PhoneUtils {

    public static void callHotline(Activity activity) {
        String hotline = activity.getString(R.string.service_hotline);
        dialNumber(activity, hotline);
    }

    public static void dialNumber(Activity activity, String number) {
        // ACTION_CALL dials at once rather than opening the dialer, so CALL_PHONE must already be
        // granted (see requestCallPermission). The number is appended to "tel:" as given.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        activity.startActivity(intent);
    }
}
