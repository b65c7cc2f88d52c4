/*
 * Drives the exam-point summary screens under Robolectric. Tapping an exam point's summary opens a
 * screen with one tab per class, each hosting a WebView. Its menu leads to a paged student list,
 * and rows there open per-student pages. The private helpers chain in that order, openStudentList
 * building on openSummary, and each one waits for asynchronous loading before the tests assert.
 * Web pages are checked through the URL the shadow WebView last loaded, which carries the tpid and
 * a webTokenKey. signsOut fires the page's token-invalid callback through its JavaScript bridge
 * and expects the user cleared and sign-in started.
 */
package cn.com.ry.app.teacher.ui.bankao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import cn.com.ry.app.teacher.App;
import cn.com.ry.app.teacher.R;
import cn.com.ry.app.teacher.ScreenTesting;
import cn.com.ry.app.teacher.ui.account.SignInActivity;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ExamPointSummaryTest extends ScreenTesting {

    @Test
    public void summaryShowsOneWebPagePerClass() throws Exception {
        ExamPointSummaryActivity summary = openSummary();
        TabLayout tabs = summary.findViewById(R.id.layout_tab);
        assertEquals("八年级(1)班", tabs.getTabAt(0).getText().toString());
        assertEquals("八年级(2)班", tabs.getTabAt(1).getText().toString());
        // Only the first tab's page is checked. The regex accepts any host and any word characters
        // after the wt prefix, so the exact token is not pinned.
        assertTrue(loadedUrl(webView(summary))
                .matches(".*/page/class/301\\?tpid=5001&webTokenKey=wt\\w+"));
    }

    @Test
    public void studentListShowsAndPagesTheClassStudents() throws Exception {
        ListView list = openStudentList().findViewById(R.id.lv_ptr);
        assertEquals(List.of("王芳", "错1次", "错题1道"), texts(list.getAdapter().getView(1, null, list)));
        // The adapter count includes footer views, so they are subtracted to leave only the 15
        // student rows of the first page.
        assertEquals(15, list.getAdapter().getCount() - list.getFooterViewsCount());
        loadMoreAfterAFailure(list, "eduAid/teacher/getStudents");
        // The first page fills indexes 0 to 14, and the second page adds two rows, making 17.
        // Index 16 is therefore the last appended row.
        waitUntil("the second page", () -> list.getAdapter().getCount() - list.getFooterViewsCount() == 17);
        assertEquals("高翔", texts(list.getAdapter().getView(16, null, list)).get(0));
    }

    @Test
    public void activatedStudentOpensTheirSummaryPage() throws Exception {
        ListView list = openStudentList().findViewById(R.id.lv_ptr);
        // Row 4 is expected only to raise the not-activated toast. Row 0 is then tapped for the
        // screen that nextStarted returns.
        shadowOf(list).performItemClick(4);
        assertEquals("该学生尚未激活", latestToast());
        shadowOf(list).performItemClick(0);
        StudentSummaryActivity page = (StudentSummaryActivity) open(nextStarted());
        assertTrue(texts(page.getWindow().getDecorView()).contains("李明"));
        assertTrue(loadedUrl(webView(page))
                .matches(".*/page/student/401\\?tpid=5001&webTokenKey=wt\\w+"));
    }

    @Test
    public void tokenInvalidFromAPageSignsOut() throws Exception {
        signsOut(openSummary());
        // signIn is repeated on each pass because the previous signsOut cleared the current user.
        // Each page is launched with a bare intent carrying no extras.
        for (Class<? extends Activity> page : List.of(StudentSummaryActivity.class, ClassicQuestionDetailActivity.class)) {
            signIn();
            signsOut(launch(page, new Intent(RuntimeEnvironment.getApplication(), page)));
        }
    }

    @Test
    public void pointWithoutClassesShowsTheRetryView() throws Exception {
        // Exam point (1, 0) differs from the (0, 0) that openSummary uses, and for it no classes
        // arrive, so the screen falls back to the retry view.
        tapOnExamPoint(1, 0, R.id.tv_summary);
        ExamPointSummaryActivity summary = (ExamPointSummaryActivity) open(nextStarted());
        View failed = summary.findViewById(R.id.tv_failed);
        waitUntil("the retry view", () -> failed.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, summary.findViewById(R.id.layout_class).getVisibility());
        // The student-list menu item stays hidden when there are no classes to list students for.
        assertFalse(shadowOf(summary).getOptionsMenu().findItem(R.id.menu_student_list).isVisible());
    }

    private static ExamPointSummaryActivity openSummary() throws Exception {
        tapOnExamPoint(0, 0, R.id.tv_summary);
        ExamPointSummaryActivity summary = (ExamPointSummaryActivity) open(nextStarted());
        TabLayout tabs = summary.findViewById(R.id.layout_tab);
        // Class tabs appear only after loading, so the helper returns once at least one tab
        // exists.
        waitUntil("class tabs", () -> tabs.getTabCount() > 0);
        return summary;
    }

    private static StudentListActivity openStudentList() throws Exception {
        ExamPointSummaryActivity summary = openSummary();
        shadowOf(summary).clickMenuItem(R.id.menu_student_list);
        StudentListActivity students = (StudentListActivity) open(nextStarted());
        refreshedList(students);
        return students;
    }

    private static WebView webView(Activity screen) {
        // The layout_webview container appears only after loading, so the helper waits for it. The
        // WebView is then taken as the container's first child.
        waitUntil("a web view", () -> screen.findViewById(R.id.layout_webview) != null);
        return (WebView) ((ViewGroup) screen.findViewById(R.id.layout_webview)).getChildAt(0);
    }

    private static String loadedUrl(WebView webView) {
        // The last loaded URL stays null until the page starts loading, so the helper polls rather
        // than reading it at once.
        waitUntil("a page to load", () -> shadowOf(webView).getLastLoadedUrl() != null);
        return shadowOf(webView).getLastLoadedUrl();
    }

    private static void signsOut(Activity page) throws Exception {
        // The bridge is registered under the name androidJS. tokenInvalid is looked up by name and
        // made accessible, so a non-public bridge class can still be invoked with no arguments.
        Object bridge = shadowOf(webView(page)).getJavascriptInterface("androidJS");
        Method tokenInvalid = bridge.getClass().getMethod("tokenInvalid");
        tokenInvalid.setAccessible(true);
        tokenInvalid.invoke(bridge);
        assertNull(App.getCurrentUser());
        assertEquals(SignInActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
