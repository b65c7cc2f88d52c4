/*
 * Checks the classic-question list opened from an exam point, the page that a question opens, and
 * how TopCropImageView scales its image. openClassicQuestions taps the classic-question link of
 * the first exam point and returns the new screen's list once it is refreshed.
 */
package cn.com.ry.app.teacher.ui.bankao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Matrix;
import android.graphics.drawable.ShapeDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import cn.com.ry.app.common.ui.widget.TopCropImageView;
import cn.com.ry.app.teacher.R;
import cn.com.ry.app.teacher.ScreenTesting;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ClassicQuestionTest extends ScreenTesting {

    @Test
    public void classicQuestionsAreListedAsImages() throws Exception {
        ListView list = openClassicQuestions();
        // Six questions, counting only the rows before the footers.
        assertEquals(6, list.getAdapter().getCount() - list.getFooterViewsCount());
        View row = list.getAdapter().getView(5, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.layout_qa_image).getVisibility());
        // The last row shows its image area and no text at all.
        assertEquals(List.of(), texts(row));
        loadMoreAfterAFailure(list, "eduAid/getTypicalTqs");
    }

    @Test
    public void questionOpensItsPageWithTheWebToken() throws Exception {
        shadowOf(openClassicQuestions()).performItemClick(1);
        ClassicQuestionDetailActivity page = (ClassicQuestionDetailActivity) open(nextStarted());
        assertTrue(texts(page.getWindow().getDecorView()).contains("经典例题"));
        WebView webView = (WebView) ((ViewGroup) page.findViewById(R.id.layout_webview)).getChildAt(0);
        // The page loads a URL ending in question 9002, with a webTokenKey that starts with "wt"
        // followed by word characters.
        assertTrue(shadowOf(webView).getLastLoadedUrl().matches(".*/page/question/9002\\?webTokenKey=wt\\w+"));
    }

    @Test
    public void aQuestionImageIsScaledToEachNewFrame() {
        ShapeDrawable image = new ShapeDrawable();
        image.setIntrinsicWidth(100);
        image.setIntrinsicHeight(50);
        TopCropImageView view = new TopCropImageView(RuntimeEnvironment.getApplication());
        view.setImageDrawable(image);
        float[] matrix = new float[9];
        // A 100×50 image in a 200×400 frame gets a vertical scale of 8. That is the larger of
        // 200/100 = 2 and 400/50 = 8, so the image covers the whole frame.
        view.layout(0, 0, 200, 400);
        view.getImageMatrix().getValues(matrix);
        assertEquals(8f, matrix[Matrix.MSCALE_Y], 0.001f);
        // Laying out again at 400×100 gives max(400/100 = 4, 100/50 = 2) = 4, so the matrix is
        // recomputed for each new frame.
        view.layout(0, 0, 400, 100);
        view.getImageMatrix().getValues(matrix);
        assertEquals(4f, matrix[Matrix.MSCALE_Y], 0.001f);
    }

    private static ListView openClassicQuestions() throws Exception {
        tapOnExamPoint(0, 0, R.id.tv_classic_question);
        return refreshedList(open(nextStarted()));
    }
}
