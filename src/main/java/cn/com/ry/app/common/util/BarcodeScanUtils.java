package cn.com.ry.app.common.util;

import android.app.Activity;
import android.content.Intent;

import cn.com.ry.app.common.ui.barcode.BarcodeScannerActivity;

public class BarcodeScanUtils {

    /**
     * Returns null when the request is not a scan result or it carries no a() value.
     */
    public static String parseScanResult(int requestCode, int resultCode, Intent intent) {
        String result = null;
        com.google.a.e.a.b_2 scanResult = com.google.a.e.a.a_2.a(requestCode, resultCode, intent);
        if (scanResult != null && scanResult.a() != null) {
            result = scanResult.a();
        }
        return result;
    }

    /**
     * Uses BarcodeScannerActivity as the scanner screen. The overload below lets a caller supply
     * another activity class.
     */
    public static void startScan(Activity activity) {
        configureScan(new com.google.a.e.a.a_2(activity), BarcodeScannerActivity.class);
    }

    public static void startScan(Activity activity, Class<?> scanActivity) {
        configureScan(new com.google.a.e.a.a_2(activity), scanActivity);
    }

    // Configures the integrator with the given scanner activity and launches the scan.
    private static void configureScan(com.google.a.e.a.a_2 integrator, Class<?> scanActivity) {
        integrator
                .c(false)
                .b(false)
                .a(scanActivity)
                .a(true)
                .c();
    }
}
