/*
 * Reads the app's version name from the package manager and opens the system installer on an APK
 * file. Both methods work only through the Context or Activity passed in and keep no state.
 */
package cn.com.ry.app.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

public class AppInfo {

    /**
     * 当前应用的版本名称（versionName），取不到时为空字符串
     */
    public static String getVersionName(Context context) {
        try {
            // Flag 0 asks for no extra package details, because only versionName is read.
            String versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string also covers a missing package, so callers never need a null check.
            return "";
        }
    }

    /**
     * Opens the system installer on the given APK. The file is handed over through the
     * FileProvider of the given authority, with read permission granted to the installer.
     */
    public static void installApk(Activity activity, String authority, File apkFile) {
        Uri uri = UriUtils.getUriForFile(activity, authority, apkFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Lets the receiving installer read the URI for as long as its activity runs.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Throws ActivityNotFoundException if nothing handles the APK type; it is not caught here.
        activity.startActivity(intent);
    }
}
