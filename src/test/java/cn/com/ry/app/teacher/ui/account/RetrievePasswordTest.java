/*
 * Drives the password-reset screen against the stub server. It asks for a code, resets the
 * password with the code the server issued, then signs in with the new password. It also checks
 * the message shown for each kind of bad input. fill writes all four fields every time, so a case
 * never inherits a value from the one before it.
 */
package cn.com.ry.app.teacher.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;

import cn.com.ry.app.teacher.R;
import cn.com.ry.app.teacher.ScreenTesting;
import cn.com.ry.app.teacher.ui.HomePageActivity;

import org.junit.Test;

public class RetrievePasswordTest extends ScreenTesting {

    private static void fill(RetrievePasswordActivity screen, String username, String phone, String code, String password) {
        ((EditText) screen.findViewById(R.id.et_username)).setText(username);
        ((EditText) screen.findViewById(R.id.et_phone_number)).setText(phone);
        ((EditText) screen.findViewById(R.id.et_verification_code)).setText(code);
        ((EditText) screen.findViewById(R.id.et_password)).setText(password);
    }

    @Test
    public void resettingThePasswordLetsTheTeacherSignInWithTheNewOne() throws Exception {
        SignInActivity signIn = launch(SignInActivity.class);
        // The reset screen is reached from the sign-in screen's link, so the same sign-in screen
        // can be used again at the end.
        signIn.findViewById(R.id.tv_retrieve_password).performClick();
        RetrievePasswordActivity screen = (RetrievePasswordActivity) open(nextStarted());

        fill(screen, "teacher02", "13800000002", "", "");
        Button codeButton = screen.findViewById(R.id.btn_verification_code);
        codeButton.performClick();
        // The expected message names the phone number the code was sent to.
        waitUntil("the code to be sent", () -> "验证码已发送至13800000002".equals(latestToast()));
        assertFalse(codeButton.isEnabled());
        // After a code is sent, the button is disabled and shows a countdown made of digits
        // followed by fixed text.
        assertTrue(codeButton.getText().toString().matches("\\d+秒后重新获取"));

        // SERVER.verifyCode gives the code the stub issued for this user, so the reset uses a
        // valid code.
        fill(screen, "teacher02", "13800000002", SERVER.verifyCode("teacher02"), "newPass9");
        screen.findViewById(R.id.btn_complete).performClick();
        waitUntil("the password reset", screen::isFinishing);
        assertEquals("密码重置成功，请重新登录", latestToast());

        // signInWith is shared from SignInTest. Reaching home shows that the server now accepts
        // the new password.
        SignInTest.signInWith(signIn, "teacher02", "newPass9");
        assertEquals(HomePageActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void invalidInputShowsItsMessage() {
        RetrievePasswordActivity screen = launch(RetrievePasswordActivity.class);
        // Each row holds username, phone, code, new password and the expected message. A single
        // space counts as blank, a phone starting with 12 is refused, and the password rows cover
        // five characters and a password containing an underscore.
        String[][] cases = {
                {" ", "13800000002", "123456", "newPass9", "请输入用户名"},
                {"teacher02", "12800000002", "123456", "newPass9", "请输入正确的手机号"},
                {"teacher02", "13800000002", " ", "newPass9", "请输入验证码"},
                {"teacher02", "13800000002", "123456", "abc12", "新密码须为6到20位字母或数字"},
                {"teacher02", "13800000002", "123456", "abc_123", "新密码须为6到20位字母或数字"},
        };
        for (String[] c : cases) {
            fill(screen, c[0], c[1], c[2], c[3]);
            screen.findViewById(R.id.btn_complete).performClick();
            // The inputs joined with "/" label the failing row in the assertion message.
            assertEquals(c[0] + "/" + c[1] + "/" + c[2] + "/" + c[3], c[4], latestToast());
        }
        // A ten-digit phone is refused before any code is asked for, so the button stays enabled
        // with no countdown.
        fill(screen, "teacher02", "1380000000", "", "");
        screen.findViewById(R.id.btn_verification_code).performClick();
        assertEquals("请输入正确的手机号", latestToast());
        assertTrue(screen.findViewById(R.id.btn_verification_code).isEnabled());

        // "000000" passes the local checks, so the refusal comes from the server and the screen
        // stays open.
        fill(screen, "teacher02", "13800000002", "000000", "newPass9");
        screen.findViewById(R.id.btn_complete).performClick();
        waitUntil("the server's message", () -> "验证码错误或已失效".equals(latestToast()));
        assertFalse(screen.isFinishing());
    }
}
