/*
 * Checks that home replaces a stale stored user with the one fetched from the server, and that
 * leaving the app takes two back presses.
 */
package cn.com.ry.app.teacher.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.com.ry.app.teacher.App;
import cn.com.ry.app.teacher.R;
import cn.com.ry.app.teacher.ScreenTesting;
import cn.com.ry.app.teacher.model.User;

import org.junit.Test;

public class HomePageTest extends ScreenTesting {

    @Test
    public void showsTheRefreshedUserAndExitsOnSecondBack() {
        signIn();
        User stale = App.getCurrentUser();
        // A different name and a flag of "0" are stored before launch, so the name and the dot can
        // only become right through the refresh.
        stale.userName = "old";
        stale.oresFlagShow = "0";
        App.setUser(stale);

        HomePageActivity home = launch(HomePageActivity.class);
        TextView name = home.findViewById(R.id.tv_username);
        View dot = home.findViewById(R.id.iv_evaluation_dot);
        waitUntil("the user info", () -> name.getText().toString().equals("teacher01"));
        // The dot is visible and the stored flag is "1" afterwards, so the refreshed user was both
        // shown and saved.
        assertEquals(View.VISIBLE, dot.getVisibility());
        assertEquals("1", App.getCurrentUser().oresFlagShow);

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first press only shows the exit prompt and the screen keeps running. Only a second
        // press finishes it.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(home.getString(R.string.confirm_exit_app), latestToast());
        assertFalse(home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(home.isFinishing());
    }
}
