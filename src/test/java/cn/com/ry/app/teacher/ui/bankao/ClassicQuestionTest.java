package cn.com.ry.app.teacher.ui.bankao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import cn.com.ry.app.teacher.App;
import cn.com.ry.app.teacher.R;
import cn.com.ry.app.teacher.ScreenTesting;
import cn.com.ry.app.teacher.api.ApiClient;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ClassicQuestionTest extends ScreenTesting {

    @Test
    public void classicQuestionsAreListedAsImages() throws Exception {
        ListView list = openClassicQuestions();
        assertEquals(6, list.getAdapter().getCount() - list.getFooterViewsCount());
        View row = list.getAdapter().getView(5, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.layout_qa_image).getVisibility());
        assertEquals(List.of(), texts(row));
    }

    @Test
    public void questionOpensItsPageWithTheWebToken() throws Exception {
        shadowOf(openClassicQuestions()).performItemClick(1);
        ClassicQuestionDetailActivity page = (ClassicQuestionDetailActivity) open(nextStarted());
        assertTrue(texts(page.getWindow().getDecorView()).contains("经典例题"));
        WebView webView = (WebView) ((ViewGroup) page.findViewById(R.id.layout_webview)).getChildAt(0);
        assertTrue(shadowOf(webView).getLastLoadedUrl().matches(".*/page/question/9002\\?webTokenKey=wt\\w+"));
    }

    private static ListView openClassicQuestions() throws Exception {
        signIn();
        ExamPointListActivity points = launch(ExamPointListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ExamPointListActivity.class)
                        .putExtra("extra_catalog_name", "第1节 实数")
                        .putExtra("extra_edu_aid_exam_point_list", ApiClient.getApi()
                                .getPoints(App.getCurrentUser().accessToken, 1001).toBlocking().first().catalogAndPoints));
        ExpandableListView groups = points.findViewById(R.id.elv_exam_point);
        groups.getExpandableListAdapter().getChildView(0, 0, false, null, groups)
                .findViewById(R.id.tv_classic_question).performClick();
        Activity screen = open(nextStarted());
        refreshed(screen);
        return screen.findViewById(R.id.lv_ptr);
    }

    /** Runs the list's first pull-to-refresh, its header animation cut to nothing: under a still clock it never ends. */
    private static void refreshed(Activity screen) {
        waitUntil("the list", () -> screen.findViewById(R.id.layout_ptr) != null);
        ((PtrFrameLayout) screen.findViewById(R.id.layout_ptr)).setDurationToCloseHeader(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        waitUntil("the rows", () -> ((ListView) screen.findViewById(R.id.lv_ptr)).getAdapter().getCount() > 1);
    }
}
