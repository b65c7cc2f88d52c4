/*
 * Uri helpers for building a Uri for a local file and for testing a Uri's scheme.
 */
package cn.com.ry.app.common.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

public class UriUtils {
    public static Uri getUriForFile(Context context, String authority, File file) {
        // Below Android N a plain file Uri is returned; from N on the file is served through the
        // FileProvider registered under the given authority, which must cover the file's location.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Uri.fromFile(file);
        } else {
            return FileProvider.getUriForFile(context, authority, file);
        }
    }

    /**
     * 判断给定的 Uri 是否是一个 HTTP Uri
     */
    public static boolean isHttpUri(Uri uri) {
        boolean result = false;
        String scheme = uri.getScheme();
        // The scheme match ignores case, so HTTPS counts too; a Uri without a scheme returns
        // false.
        if (scheme != null && (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))) {
            result = true;
        }
        return result;
    }

    /**
     * 判断给定的 Uri 是否是一个文件 Uri
     */
    public static boolean isFileUri(Uri uri) {
        String scheme = uri.getScheme();
        return (scheme == null) ? false : scheme.equalsIgnoreCase("file");
    }
}
