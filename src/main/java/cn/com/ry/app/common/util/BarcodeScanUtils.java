/*
 * Launches a barcode scan through the ZXing IntentIntegrator and reads back its text. Both
 * startScan overloads build an integrator for the calling activity and pass it to configureScan.
 * configureScan turns off image capture and the beep, locks orientation, sets the capture activity
 * and starts the scan. The caller later hands its onActivityResult arguments to parseScanResult.
 */
package cn.com.ry.app.common.util;

import android.app.Activity;
import android.content.Intent;

import cn.com.ry.app.common.ui.barcode.BarcodeScannerActivity;

public class BarcodeScanUtils {

    /**
     * Returns null when the request is not a scan result or it carries no getContents() value.
     */
    public static String parseScanResult(int requestCode, int resultCode, Intent intent) {
        String result = null;
        com.google.zxing.integration.android.IntentResult scanResult = com.google.zxing.integration.android.IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        // parseActivityResult returns null for request codes it does not own, and it may return a
        // result with null contents, so both cases end as a null return.
        if (scanResult != null && scanResult.getContents() != null) {
            result = scanResult.getContents();
        }
        return result;
    }

    public static void startScan(Activity activity) {
        // The default scan screen is the app's own BarcodeScannerActivity, and the other overload
        // lets the caller supply a different one.
        configureScan(new com.google.zxing.integration.android.IntentIntegrator(activity), BarcodeScannerActivity.class);
    }

    public static void startScan(Activity activity, Class<?> scanActivity) {
        configureScan(new com.google.zxing.integration.android.IntentIntegrator(activity), scanActivity);
    }

    // Configures the integrator with the given scanner activity and launches the scan.
    private static void configureScan(com.google.zxing.integration.android.IntentIntegrator integrator, Class<?> scanActivity) {
        integrator
                .setBarcodeImageEnabled(false)
                .setBeepEnabled(false)
                .setCaptureActivity(scanActivity)
                .setOrientationLocked(true)
                .initiateScan();
    }
}
