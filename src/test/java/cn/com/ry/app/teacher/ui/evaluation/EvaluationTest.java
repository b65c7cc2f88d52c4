/*
 * Drives the evaluation grading flow: exam list, then test list, then question list, then
 * QuestionDetailActivity. That last screen hosts a local HTML page in a WebView and talks with it
 * both ways. The page calls into the app through the JavaScript interface named testDetail, which
 * page() imitates. The app answers by loading javascript: URLs, which the tests read back as the
 * WebView's last loaded URL. A student is picked through the scanner screen's manual exam-number
 * entry, with each result passed back by hand. Answers are photographed, cropped and uploaded.
 * grading and webView are per-test state, set by openGradingScreen or by the list test.
 */
package cn.com.ry.app.teacher.ui.evaluation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import cn.com.ry.app.common.ui.crop.CropImageActivity;
import cn.com.ry.app.teacher.R;
import cn.com.ry.app.teacher.ScreenTesting;
import cn.com.ry.app.teacher.ui.HomePageActivity;

import com.theartofdev.edmodo.cropper.CropImageView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.FutureTask;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class EvaluationTest extends ScreenTesting {

    /**
     * The grading screen loads this asset first. While the last loaded URL still equals it, no
     * script call has been made into the page.
     */
    private static final String PAGE = "file:///android_asset/report/performance_datail.html";

    private QuestionDetailActivity grading;
    private WebView webView;

    @Test
    public void examTestAndQuestionListsLeadToTheGradingScreen() throws Exception {
        signIn();
        HomePageActivity home = launch(HomePageActivity.class);
        home.findViewById(R.id.layout_evaluation).performClick();
        ExamListActivity exams = (ExamListActivity) open(nextStarted());
        ListView examList = exams.findViewById(R.id.lv_ptr);
        // The +1 is the extra row the adapter counts alongside the 15 exams of the first page.
        waitUntil("the first page of exams", () -> examList.getAdapter().getCount() == 15 + 1);
        View first = examList.getAdapter().getView(0, null, examList);
        assertEquals(List.of("2024年春 八年级 第一次月考", "2024-03-01"), texts(first));
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_evaluation_dot).getVisibility());
        // The dot shows on only some exams: row 0 has it and row 2 does not.
        assertEquals(View.GONE, examList.getAdapter().getView(2, null, examList)
                .findViewById(R.id.iv_evaluation_dot).getVisibility());

        // The first scroll to the end loads a second page adding one exam. A second scroll finds
        // nothing more and shows the no-more text.
        scrollToEnd(examList);
        waitUntil("the second page", () -> examList.getAdapter().getCount() == 16 + 1);
        scrollToEnd(examList);
        waitUntil("the end of the list", () -> texts(examList).contains(exams.getString(R.string.load_more_no_more)));

        shadowOf(examList).performItemClick(0);
        TestListActivity tests = (TestListActivity) open(nextStarted());
        ListView testList = tests.findViewById(R.id.lv_ptr);
        waitUntil("the tests", () -> testList.getAdapter().getCount() == 2 + 1);
        assertTrue(texts(tests.findViewById(R.id.toolbar)).contains("2024年春 八年级 第一次月考"));
        assertEquals(List.of("物理"), texts(testList.getAdapter().getView(1, null, testList)));

        shadowOf(testList).performItemClick(0);
        QuestionListActivity questions = (QuestionListActivity) open(nextStarted());
        ListView questionList = questions.findViewById(R.id.lv_ptr);
        waitUntil("the questions", () -> questionList.getAdapter().getCount() == 4 + 1);
        // A row's name is built from the format string with the question number and type, followed
        // by a second text.
        assertEquals(List.of(questions.getString(R.string.format_question_name, "第2题", "填空题"), "2"),
                texts(questionList.getAdapter().getView(1, null, questionList)));
        loadMoreAfterAFailure(questionList, "teacher/ores/questionsList");

        shadowOf(questionList).performItemClick(1);
        grading = (QuestionDetailActivity) open(nextStarted());
        webView = grading.findViewById(R.id.webview);
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        // getPerformanceDetail returns a JSON string whose question object carries the tapped
        // row's name and testQuestionId.
        JSONObject question = new JSONObject((String) page("getPerformanceDetail")).getJSONObject("question");
        assertEquals("第2题 填空题", question.getString("name"));
        assertEquals(60002, question.getInt("testQuestionId"));
    }

    @Test
    public void answersWithoutTheirListShowEmptyLists() {
        signIn();
        // Each named field is left out of that endpoint's response, so every screen must show an
        // empty list when the field is missing.
        SERVER.omit("teacher/ores/examList", "exams");
        SERVER.omit("teacher/ores/oresTestList", "tests");
        SERVER.omit("teacher/ores/questionsList", "questions");
        for (Class<? extends Activity> screen : List.of(ExamListActivity.class, TestListActivity.class, QuestionListActivity.class)) {
            refreshedEmpty(launch(screen));
        }
    }

    @Test
    public void anExamNumberPicksTheStudent() throws Exception {
        openGradingScreen();
        enterExamNumber("20240102");
        waitUntil("the student", () -> "王芳 20240102".equals(subtitle()));
        // Picking a student makes the app pass the student's id, 402, to the page through
        // app_setStudentId.
        assertEquals("javascript:app_setStudentId('402')", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void anUnknownOrBlankExamNumberPicksNoStudent() throws Exception {
        openGradingScreen();
        enterExamNumber("20249999");
        waitUntil("the server's message", () -> "未找到考号 20249999 对应的学生".equals(latestToast()));
        assertNull(subtitle());
        // The last loaded URL is still the page, which shows no student id was sent for the
        // unknown number.
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());

        InputExamNumberActivity input = launch(InputExamNumberActivity.class);
        ((EditText) input.findViewById(R.id.et_exam_number)).setText("  ");
        shadowOf(input).clickMenuItem(R.id.menu_ok);
        assertEquals(input.getString(R.string.empty_exam_number), latestToast());
        assertFalse(input.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(input).getResultCode());
    }

    @Test
    public void aPickedPhotoIsCroppedAndUploaded() throws Exception {
        openGradingScreen();
        enterExamNumber("20240102");
        waitUntil("the student", () -> subtitle() != null);
        // Permissions and mounted storage are set up before callCamera, so the flow reaches the
        // source picker dialog.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        page("callCamera", 60003);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picker item 1 is the album source, which starts a chooser intent for a result.
        shadowOf(picker.getListView()).performItemClick(1);
        IntentForResult album = shadowOf(grading).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, album.intent.getAction());
        shadowOf(grading).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));

        IntentForResult crop = shadowOf(grading).getNextStartedActivityForResult();
        CropImageActivity cropper = (CropImageActivity) open(crop.intent);
        CropImageView cropView = cropper.findViewById(R.id.iv_crop);
        // The crop rectangle is null until the photo has loaded into the view.
        waitUntil("the photo to load", () -> cropView.getCropRect() != null);
        cropper.findViewById(R.id.btn_done).performClick();
        waitUntil("the cropped photo", cropper::isFinishing);
        Intent cropped = shadowOf(cropper).getResultIntent();
        byte[] jpeg = Files.readAllBytes(new File(((Uri) cropped.getParcelableExtra("extra_output_uri")).getPath()).toPath());
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(jpeg));
        // The 1600x1200 photo comes back as 1024x768, scaled by the same factor of 1.5625 on both
        // sides.
        assertEquals(1024, image.getWidth());
        assertEquals(768, image.getHeight());

        shadowOf(grading).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), cropped);
        waitUntil("the answer", () -> shadowOf(webView).getLastLoadedUrl().startsWith("javascript:onAnswer('"));
        String answer = shadowOf(webView).getLastLoadedUrl();
        // substring(21, length - 2) strips the 21-character prefix javascript:onAnswer(' and the
        // closing '), leaving the JSON argument.
        String imgUrl = new JSONObject(answer.substring(21, answer.length() - 2)).getString("imgUrl");
        // The uploaded name ends with the student id 402 and the question id 60003 that callCamera
        // was given.
        assertTrue(imgUrl, imgUrl.endsWith("_402_60003.jpg"));
        // The server must hold exactly the cropped bytes, so the upload sends the crop output
        // unchanged.
        assertArrayEquals(jpeg, SERVER.upload(imgUrl));
    }

    @Test
    public void submittedScoresAreStoredAndTheStudentCleared() throws Exception {
        openGradingScreen();
        enterExamNumber("20240102");
        waitUntil("the student", () -> subtitle() != null);
        page("getSubmitPerformanceDetail", "[{\"testQuestionId\":60001,\"score\":2}]");
        waitUntil("the success toast", () -> grading.getString(R.string.submit_success).equals(latestToast()));
        // The fake server stores the score as a Double, keyed by student 402 and question 60001.
        assertEquals(Double.valueOf(2), SERVER.score(402, 60001));
        assertNull(subtitle());
        // After a successful submit the student is cleared by sending an empty id to the page.
        assertEquals("javascript:app_setStudentId('')", shadowOf(webView).getLastLoadedUrl());
    }

    private void openGradingScreen() throws Exception {
        signIn();
        grading = launch(QuestionDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), QuestionDetailActivity.class)
                .putExtra("extra_je_id", 7001).putExtra("extra_jot_id", 801).putExtra("extra_test_question_id", 60001));
        webView = grading.findViewById(R.id.webview);
    }

    /** Calls the page's bridge object as the page's script does, on the WebView's bridge thread. */
    private Object page(String method, Object... args) throws Exception {
        // The bridge object is looked up under the name testDetail.
        Object bridge = shadowOf(webView).getJavascriptInterface("testDetail");
        for (Method m : bridge.getClass().getMethods()) {
            // Only methods annotated with JavascriptInterface are reachable from a page, so
            // same-named methods without the annotation are skipped.
            if (m.getName().equals(method) && m.isAnnotationPresent(JavascriptInterface.class)) {
                m.setAccessible(true);
                FutureTask<Object> call = new FutureTask<>(() -> m.invoke(bridge, args));
                // The call runs off the main thread as a page's bridge call would. Work the bridge
                // posts to the main thread therefore runs only when the main looper is idled after
                // the result is in.
                new Thread(call, "JavaBridge").start();
                // get blocks until the call returns, and surfaces any exception it throws wrapped
                // in an ExecutionException.
                Object result = call.get();
                shadowOf(Looper.getMainLooper()).idle();
                return result;
            }
        }
        throw new AssertionError("the page has no " + method);
    }

    /** The page's scan button, the scanner's menu, the typed number, and the results back to the page. */
    private void enterExamNumber(String number) throws Exception {
        page("scanBarcode");
        IntentForResult scan = shadowOf(grading).getNextStartedActivityForResult();
        Activity scanner = open(scan.intent);
        // This menu item opens manual exam-number entry in place of scanning.
        shadowOf(scanner).clickMenuItem(R.id.menu_input_exam_number);
        IntentForResult typing = shadowOf(scanner).getNextStartedActivityForResult();
        Activity input = open(typing.intent);
        ((EditText) input.findViewById(R.id.et_exam_number)).setText(number);
        shadowOf(input).clickMenuItem(R.id.menu_ok);
        // Results are passed back innermost first: from the input screen to the scanner, then from
        // the scanner to the grading screen.
        shadowOf(scanner).receiveResult(typing.intent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        shadowOf(grading).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    private String subtitle() {
        CharSequence subtitle = ((Toolbar) grading.findViewById(R.id.toolbar)).getSubtitle();
        // Null is returned when no subtitle is set, so tests can assert that no student is picked.
        return subtitle == null ? null : subtitle.toString();
    }

    /** A 1600x1200 JPEG as a gallery would hand it over. */
    private static File photo() throws Exception {
        BufferedImage image = new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB);
        // A filled rectangle gives the image some content rather than leaving it a single flat
        // colour.
        image.getGraphics().fillRect(100, 100, 800, 600);
        File file = File.createTempFile("answer", ".jpg");
        // The temporary file is removed when the JVM exits.
        file.deleteOnExit();
        ImageIO.write(image, "jpg", file);
        return file;
    }
}
