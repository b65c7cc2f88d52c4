/*
 * Shows a camera preview that decodes one barcode and hands it back to the calling activity.
 * onCreate builds the view, arms a single decode with barcodeCallback and then asks for the camera
 * permission. onResume and onPause start and stop the preview in step with the activity. The first
 * decoded result is set as RESULT_OK and finishes the screen. A refused permission finishes it
 * with no result set, which the caller receives as a cancel.
 */
package cn.com.ry.app.common.ui.barcode;

import android.os.Bundle;

import cn.com.ry.app.common.R;
import cn.com.ry.app.common.ui.ToolbarActivity;
import cn.com.ry.app.common.util.PermissionUtils;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.List;

/**
 * Scans a barcode. The capture activity that BarcodeScanUtils hands to IntentIntegrator: the
 * first code decoded is returned in IntentIntegrator's result format, so
 * BarcodeScanUtils.parseScanResult can read it.
 */
public class BarcodeScannerActivity extends ToolbarActivity {

    /**
     * Found in onCreate and used by onResume and onPause, which Android always calls after
     * onCreate.
     */
    private DecoratedBarcodeView barcodeScannerView;

    /**
     * Finishes with the decoded text. Only the result's text and format are read, never its
     * bitmap, so a result without camera frame data works too.
     */
    protected BarcodeCallback barcodeCallback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            // The result is set before finish so that the caller's onActivityResult receives this
            // intent and not a cancel.
            setResult(RESULT_OK, CaptureManager.resultIntent(result, null));
            finish();
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scan_barcode);
        setTitle(R.string.scan_barcode);
        showBackButton();

        barcodeScannerView = (DecoratedBarcodeView) findViewById(R.id.barcode_scanner);
        // Armed before the permission request, so decoding is ready as soon as the preview starts
        // running.
        barcodeScannerView.decodeSingle(barcodeCallback);

        // Without the camera permission the preview stays dark; the answer arrives in
        // onRequestPermissionsResult, and the camera opens in the onResume that follows it.
        PermissionUtils.requestCameraPermission(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A denied camera permission leaves nothing to scan with.
        if (requestCode == 10003 && !PermissionUtils.verifyPermissions(this, grantResults)) {
            // Finishing without setResult leaves the caller the default RESULT_CANCELED. Replies
            // that carry any other request code are ignored and leave the screen open.
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with pause in onPause, so the camera preview runs only while the activity is in
        // the foreground.
        barcodeScannerView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeScannerView.pause();
    }
}
