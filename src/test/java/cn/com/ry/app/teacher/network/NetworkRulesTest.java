/*
 * Checks two network rules. A request made with an expired token sends the teacher back to sign-in
 * with the stored user cleared. The password encoding must match a fixed expected value.
 */
package cn.com.ry.app.teacher.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import cn.com.ry.app.teacher.App;
import cn.com.ry.app.teacher.R;
import cn.com.ry.app.teacher.ScreenTesting;
import cn.com.ry.app.teacher.model.User;
import cn.com.ry.app.teacher.ui.HomePageActivity;
import cn.com.ry.app.teacher.ui.account.SignInActivity;

import org.junit.Test;

public class NetworkRulesTest extends ScreenTesting {

    @Test
    public void anExpiredTokenSignsTheUserOut() {
        signIn();
        User user = App.getCurrentUser();
        // Only the token is replaced and the user is stored again, so the next request made from
        // home carries that token.
        user.accessToken = "expired";
        App.setUser(user);

        HomePageActivity home = launch(HomePageActivity.class);
        home.findViewById(R.id.layout_bankao).performClick();
        Intent next = nextStarted();
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
        // Masking checks that the clear-task flag is set, whatever other flags the intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        assertNull(App.getCurrentUser());
    }

    @Test
    public void thePasswordIsSentAsBase64OfItsLowercaseHexMd5() {
        // trim() compares only the encoded characters, not any whitespace around them.
        assertEquals("ZTp6WVC5OzUxPDNlZfrgBVDdTnH7SQA1Mka9JuOvRQO=", RetrofitFactory.encodePassword("abc123").trim());
    }
}
