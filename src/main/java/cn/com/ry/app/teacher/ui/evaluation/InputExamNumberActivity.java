/*
 * Lets the teacher type an exam number and hands it back to the calling activity as its result.
 * Only the toolbar's OK item submits; any other menu item goes to the base class.
 */
package cn.com.ry.app.teacher.ui.evaluation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import cn.com.ry.app.common.ui.ToolbarActivity;
import cn.com.ry.app.common.util.StringUtils;
import cn.com.ry.app.common.util.ToastUtils;
import cn.com.ry.app.teacher.R;

public class InputExamNumberActivity extends ToolbarActivity {

    private EditText examNumberInput;

    private void submitExamNumber() {
        String examNumber = examNumberInput.getText().toString();
        // Blank input, such as only spaces, shows a toast and keeps the screen open.
        if (StringUtils.isBlank(examNumber)) {
            ToastUtils.showToast(this, R.string.empty_exam_number);
            return;
        }
        Intent data = new Intent();
        // The number is trimmed before it is returned under the extra_exam_number key.
        data.putExtra("extra_exam_number", examNumber.trim());
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_exam_number);
        setTitle(R.string.input_exam_number);
        showBackButton();

        examNumberInput = (EditText) findViewById(R.id.et_exam_number);

        // Presetting the canceled result means the caller gets RESULT_CANCELED, for example after
        // the back button, unless a submit succeeds.
        setResult(Activity.RESULT_CANCELED);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_input_exam_number, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            default:
                return super.onOptionsItemSelected(item);

            case R.id.menu_ok:
                submitExamNumber();
                return true;
        }
    }
}
