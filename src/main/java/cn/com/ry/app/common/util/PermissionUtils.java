/*
 * Checks runtime permissions and requests only the ones not yet granted, from either an activity
 * or a support fragment. Each public request method builds its permission array with a fixed
 * request code from 10001 to 10005 and calls a requestPermissions overload. That overload asks
 * findDeniedPermissions which entries are missing. It returns true at once when none are missing.
 * Otherwise it requests just the missing ones and returns false. After a false return, the answer
 * arrives later in the host's onRequestPermissionsResult, where verifyPermissions checks the grant
 * results.
 */
package cn.com.ry.app.common.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import cn.com.ry.app.common.R;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    private static List<String> findDeniedPermissions(Context context, String[] permissions) {
        List<String> deniedPermissions = new ArrayList<>();
        // The denied list keeps the input order.
        for (String permission : permissions) {
            if (android.support.v4.content.ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permission);
            }
        }
        return deniedPermissions;
    }

    public static boolean requestCameraAndStorage(Activity activity) {
        String[] permissions = new String[] {
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        return requestPermissions(activity, permissions, 10001);
    }

    private static boolean requestPermissions(Activity activity, String[] permissions, int requestCode) {
        List<String> deniedPermissions = findDeniedPermissions(activity, permissions);
        boolean granted;
        // For example, with CAMERA granted but storage not, requestCameraAndStorage requests only
        // WRITE_EXTERNAL_STORAGE under 10001 and returns false.
        if (deniedPermissions.size() > 0) {
            android.support.v4.app.ActivityCompat.requestPermissions(activity, deniedPermissions.toArray(new String[deniedPermissions.size()]), requestCode);
            granted = false;
        } else {
            granted = true;
        }
        return granted;
    }

    public static boolean verifyPermissions(Context context, int[] grantResults) {
        // Verify that each required permission has been granted, otherwise return false.
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                ToastUtils.showToast(context, R.string.no_permissions);
                return false;
            }
        }
        return true;
    }

    public static boolean requestStorage(android.support.v4.app.Fragment fragment) {
        String[] permissions = new String[] {
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        return requestPermissions(fragment, permissions, 10004);
    }

    private static boolean requestPermissions(android.support.v4.app.Fragment fragment, String[] permissions, int requestCode) {
        // The check uses the fragment's activity, so the fragment must be attached when this runs.
        List<String> deniedPermissions = findDeniedPermissions(fragment.getActivity(), permissions);
        boolean granted;
        if (deniedPermissions.size() > 0) {
            // Requesting through the fragment delivers the answer to the fragment's
            // onRequestPermissionsResult instead of the activity's.
            fragment.requestPermissions(deniedPermissions.toArray(new String[deniedPermissions.size()]), requestCode);
            granted = false;
        } else {
            granted = true;
        }
        return granted;
    }

    public static boolean requestStoragePermission(Activity activity) {
        String[] permissions = new String[] {
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        return requestPermissions(activity, permissions, 10002);
    }

    public static boolean requestCameraPermission(Activity activity) {
        String[] permissions = new String[] {
                Manifest.permission.CAMERA
        };
        return requestPermissions(activity, permissions, 10003);
    }

    public static boolean requestCallPermission(Activity activity) {
        String[] permissions = new String[] {
                Manifest.permission.CALL_PHONE
        };
        return requestPermissions(activity, permissions, 10005);
    }
}
