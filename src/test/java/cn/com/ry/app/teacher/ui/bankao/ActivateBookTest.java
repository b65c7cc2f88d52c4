/*
 * Activates a book as a teacher who has none activated. A code in the wrong form is refused on the
 * screen, a wrong code is refused by the server, and the right code activates book 101 and opens
 * its contents. It reuses the book-list helpers from BookListTest to reach the screen.
 */
package cn.com.ry.app.teacher.ui.bankao;

import static cn.com.ry.app.teacher.ui.bankao.BookListTest.bookList;
import static cn.com.ry.app.teacher.ui.bankao.BookListTest.loadedRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.ry.app.teacher.App;
import cn.com.ry.app.teacher.R;
import cn.com.ry.app.teacher.ScreenTesting;
import cn.com.ry.app.teacher.api.ApiClient;
import cn.com.ry.app.teacher.network.RetrofitFactory;

import org.junit.Before;
import org.junit.Test;

public class ActivateBookTest extends ScreenTesting {

    /** teacher02, who has no book activated. */
    @Before
    public void signInTeacher02() {
        // Signs in through the API directly, blocking on the first answer, so each test starts
        // already signed in as teacher02 without driving the sign-in screen.
        App.setUser(ApiClient.getApi().login("teacher02", RetrofitFactory.encodePassword("abc123"))
                .toBlocking().first().user);
    }

    @Test
    public void tappedBookIsActivatedWithItsCodeAndShowsItsContents() throws Exception {
        // Row 0 of the maths list is the year header, so row 1 is the first book.
        shadowOf(bookList(launch(BookListActivity.class), 0)).performItemClick(1);
        ActivateBookActivity screen = (ActivateBookActivity) open(nextStarted());
        EditText code = screen.findViewById(R.id.et_activation_code);
        View activate = screen.findViewById(R.id.btn_activate);

        code.setText("SX-2401");
        activate.performClick();
        // A code with a hyphen fails the local format check, so the message appears at once with
        // no request.
        assertEquals("请输入正确的激活码", latestToast());
        code.setText("SX2402");
        activate.performClick();
        waitUntil("the server's message", () -> "激活码错误，请核对后重新输入".equals(latestToast()));
        // The server refused the code, and the stub confirms book 101 is still not activated for
        // teacher02.
        assertFalse(SERVER.activated("teacher02", 101));

        code.setText("SX2401");
        activate.performClick();
        waitUntil("the activation", () -> "激活成功".equals(latestToast()));
        assertTrue(SERVER.activated("teacher02", 101));
        assertTrue(screen.isFinishing());
        ContentListActivity contents = (ContentListActivity) open(nextStarted());
        assertEquals("七年级数学上册 同步练习", ((TextView) contents.findViewById(R.id.tv_title)).getText().toString());
        // The contents screen carries the activated book's title and has loaded its first catalog.
        assertEquals("第1节 实数", loadedRows(contents.findViewById(R.id.lv_ptr)).get(0));
    }
}
