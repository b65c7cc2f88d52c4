/*
 * Checks how a scanned QR code is routed from the two screens that offer a scan menu item.
 * handBackScan stands in for the barcode scanner: it catches the scanner's startActivityForResult
 * and feeds back a RESULT_OK intent carrying the code. scan then returns whatever activity the
 * screen started in response. Depending on the code, the outcome is a WebViewActivity, the book
 * activation screen, a deep-link VIEW intent, or only a toast with the server's message. The
 * activation and classic-question tests then follow one route on to its screen and check what it
 * loads or stores.
 */
package cn.com.ry.app.teacher.ui.bankao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import cn.com.ry.app.common.ui.WebViewActivity;
import cn.com.ry.app.common.ui.barcode.BarcodeScannerActivity;
import cn.com.ry.app.teacher.R;
import cn.com.ry.app.teacher.ScreenTesting;

import com.google.zxing.client.android.Intents;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class ScanRouteTest extends ScreenTesting {

    @Test
    public void codesScannedOnTheBookListOpenTheirScreens() throws Exception {
        signIn();
        assertScansRoute(loadedBookList());
    }

    @Test
    public void codesScannedOnTheExamPointsOpenTheirScreens() throws Exception {
        signIn();
        assertScansRoute(launch(ExamPointListActivity.class));
    }

    private static void assertScansRoute(Activity screen) {
        Intent web = scan(screen, "https://qr.ry.example/w/notice2024");
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The expected URL is derived from the fake server's base URL by replacing its api/
        // segment with page/web/ and the page name.
        assertEquals(SERVER.baseUrl().replace("api/", "page/web/notice2024"), web.getStringExtra("extra_url"));

        Intent card = scan(screen, "https://qr.ry.example/c/103");
        assertEquals(ActivateBookActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("https://qr.ry.example/c/103", card.getStringExtra("extra_scan_url"));
        // The default of -1 makes a missing extra fail the check rather than pass as 0.
        assertEquals(103, card.getIntExtra("extra_edu_aid_book_id", -1));

        Intent link = scan(screen, "https://qr.ry.example/tp/5001");
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // This route is an implicit deep link with no component, so its action and data string are
        // compared instead.
        assertEquals("ruiyun://app/bankao/examPointSummary?tpid=5001", link.getDataString());

        // An unrecognised code starts no screen, so only handBackScan is used and the test waits
        // for the toast instead of calling nextStarted.
        handBackScan(screen, "https://qr.ry.example/x/unknown");
        waitUntil("the server's message", () -> "无法识别的二维码".equals(latestToast()));
    }

    @Test
    public void scannedBookCardActivatesTheBookAndOpensTheCardsPage() throws Exception {
        signIn();
        ActivateBookActivity activation = (ActivateBookActivity) open(scan(loadedBookList(),
                "https://qr.ry.example/c/102"));
        ((EditText) activation.findViewById(R.id.et_activation_code)).setText("SX2402");
        // Activation only happens once a code is typed and the button is pressed. The page for the
        // book opens afterwards.
        activation.findViewById(R.id.btn_activate).performClick();

        Intent page = nextStarted();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(SERVER.baseUrl().replace("api/", "page/web/book102"), page.getDataString());
        // The fake server is asked whether this user now has book 102 activated.
        assertTrue(SERVER.activated("teacher01", 102));
    }

    @Test
    public void scannedQuestionLinkOpensTheClassicQuestionPage() throws Exception {
        signIn();
        Intent link = scan(loadedBookList(), "https://qr.ry.example/q/9001");
        // The link is implicit, so the package manager resolves which activity would handle it.
        assertEquals(ClassicQuestionDetailActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        ClassicQuestionDetailActivity page = launch(ClassicQuestionDetailActivity.class, link);
        assertTrue(texts(page.getWindow().getDecorView()).contains("经典例题"));
        WebView webView = (WebView) ((ViewGroup) page.findViewById(R.id.layout_webview)).getChildAt(0);
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url.matches(".*/page/question/9001\\?webTokenKey=wt\\w+"));
        // The loaded URL is fetched directly to confirm it serves the question's content.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("典型例题 9001"));
        }
    }

    private static BookListActivity loadedBookList() {
        BookListActivity screen = launch(BookListActivity.class);
        BookListTest.bookList(screen, 0);
        return screen;
    }

    private static Intent scan(Activity screen, String code) {
        handBackScan(screen, code);
        return nextStarted();
    }

    /** Taps the scan item and hands the code back as BarcodeScannerActivity does. */
    private static void handBackScan(Activity screen, String code) {
        shadowOf(screen).clickMenuItem(R.id.menu_scan);
        // The scan menu item must start the scanner for a result. The test takes that request and
        // answers it itself.
        IntentForResult scanner = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(BarcodeScannerActivity.class.getName(), scanner.intent.getComponent().getClassName());
        // The request code is pinned. receiveResult below passes the same intent back so that the
        // screen's result handler matches it.
        assertEquals(49374, scanner.requestCode);
        // The scanner intent also sits in the plain started-activity queue. Clearing that queue
        // makes scan's nextStarted return the screen opened by the result.
        shadowOf(screen).clearNextStartedActivities();
        shadowOf(screen).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, code));
    }
}
