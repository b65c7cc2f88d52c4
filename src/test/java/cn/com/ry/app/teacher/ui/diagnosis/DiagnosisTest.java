/*
 * Checks that the home page's diagnosis tile opens the exam list titled with exam_diagnosis, and
 * that with no exams the empty view appears with its text.
 */
package cn.com.ry.app.teacher.ui.diagnosis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import cn.com.ry.app.teacher.R;
import cn.com.ry.app.teacher.ScreenTesting;
import cn.com.ry.app.teacher.ui.HomePageActivity;

import org.junit.Test;

public class DiagnosisTest extends ScreenTesting {

    @Test
    public void theDiagnosisTileOpensTheEmptyExamList() throws Exception {
        signIn();
        launch(HomePageActivity.class).findViewById(R.id.layout_diagnosis).performClick();
        ExamListActivity exams = (ExamListActivity) open(nextStarted());
        // The title is matched as one of the toolbar's texts, not as the whole toolbar content.
        assertTrue(texts(exams.findViewById(R.id.toolbar)).contains(exams.getString(R.string.exam_diagnosis)));
        TextView empty = exams.findViewById(R.id.tv_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(exams.getString(R.string.diagnosis_exam_list_empty), empty.getText().toString());
    }
}
