/*
 * Opens app screens, the service terms page in WebViewActivity, and arbitrary Uris through
 * ACTION_VIEW. openUri shows an error toast instead of throwing when no app can handle the Uri.
 */
package cn.com.ry.app.common.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.com.ry.app.common.R;
import cn.com.ry.app.common.ui.WebViewActivity;

public class NavigationUtils {

    public static void openServiceTerms(Activity activity) {
        WebViewActivity.start(activity, "https://api.sample.example/serviceTerms.html", null, false);
    }

    public static void openUri(Context context, Uri uri) {
        try {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_VIEW);
            i.setData(uri);
            context.startActivity(i);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToast(context, R.string.error_uri);
        }
    }

    /**
     * A plain explicit Intent is used, with no extras or flags.
     */
    public static void openActivity(Context context, Class activityClass) {
        context.startActivity(new Intent(context, activityClass));
    }
}
