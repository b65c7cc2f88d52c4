/*
 * Barcode scanner screen with an extra menu action for typing the exam number by hand. The action
 * opens InputExamNumberActivity for a result. A returned number is wrapped as a QR-code scan
 * result and passed to barcodeCallback, so typed and scanned numbers reach the same handler.
 */
package cn.com.ry.app.teacher.ui.evaluation;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import cn.com.ry.app.common.ui.barcode.BarcodeScannerActivity;
import cn.com.ry.app.teacher.R;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.SourceData;

public class ScanExamNumberActivity extends BarcodeScannerActivity {
    /**
     * Request code that ties the typed-number result back to this screen.
     */
    private static final int REQ_EXAM_NUMBER = 1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_EXAM_NUMBER && resultCode == RESULT_OK) {
            // The number arrives under the extra key extra_exam_number; cancelled results and
            // other request codes are skipped by the check above.
            String examNumber = data.getStringExtra("extra_exam_number");

            // Hand the typed exam number on as if it had been scanned
            Result result = new Result(examNumber, null, null, BarcodeFormat.QR_CODE);
            BarcodeResult barcodeResult = new BarcodeResult(result,
                    new SourceData(new byte[0], 0, 0, 0, 0));
            barcodeCallback.barcodeResult(barcodeResult);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_scan_barcode, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_input_exam_number:
                startActivityForResult(new Intent(this, InputExamNumberActivity.class), REQ_EXAM_NUMBER);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        // Returning true marks the input item as handled, while all other items go to the base
        // class.
        return true;
    }
}
