/*
 * Checks the sign-in screen. A good name and password open home and store the user, while blank
 * fields and a wrong password show messages and store nothing.
 */
package cn.com.ry.app.teacher.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import cn.com.ry.app.teacher.App;
import cn.com.ry.app.teacher.R;
import cn.com.ry.app.teacher.ScreenTesting;
import cn.com.ry.app.teacher.ui.HomePageActivity;

import org.junit.Test;

public class SignInTest extends ScreenTesting {

    /**
     * This helper is package-private so other tests can sign in through the same screen. It only
     * fills both fields and taps, and leaves any waiting to the caller.
     */
    static void signInWith(SignInActivity screen, String username, String password) {
        ((EditText) screen.findViewById(R.id.et_username)).setText(username);
        ((EditText) screen.findViewById(R.id.et_password)).setText(password);
        screen.findViewById(R.id.btn_sign_in).performClick();
    }

    @Test
    public void signingInOpensHomeAndStoresTheUser() {
        SignInActivity screen = launch(SignInActivity.class);
        signInWith(screen, "teacher01", "abc123");
        assertEquals(HomePageActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        assertEquals("teacher01", App.getCurrentUser().userName);
    }

    @Test
    public void blankFieldsAndAWrongPasswordShowTheirMessages() {
        SignInActivity screen = launch(SignInActivity.class);
        signInWith(screen, "teacher01", " ");
        // Checked without waiting: a blank field, including a lone space, is refused before any
        // request is sent.
        assertEquals("用户名或密码不能为空", latestToast());
        signInWith(screen, "", "abc123");
        assertEquals("用户名或密码不能为空", latestToast());

        signInWith(screen, "teacher01", "wrong1");
        // The wrong password is refused by the server, so the test waits for its message, and no
        // user is stored.
        waitUntil("the server's message", () -> "用户名或密码错误".equals(latestToast()));
        assertNull(App.getCurrentUser());
    }
}
