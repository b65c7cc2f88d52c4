/*
 * Starts the app the way the launcher does and follows it through the loading screen to home, then
 * checks where a stored user, or none, leads. startApp is shared by both tests and asserts each
 * hand-over on the way. The launcher finishes at once, the loading screen clears the task and
 * shows the version, and home is the screen the loading screen opens.
 */
package cn.com.ry.app.teacher.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import cn.com.ry.app.teacher.R;
import cn.com.ry.app.teacher.ScreenTesting;
import cn.com.ry.app.teacher.ui.account.SignInActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends ScreenTesting {

    /** Launches the app as the launcher does and returns the screen the loading screen opens. */
    private static Activity startApp() throws Exception {
        Activity launcher = launch(LauncherActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setClass(RuntimeEnvironment.getApplication(), LauncherActivity.class));
        assertTrue(launcher.isFinishing());
        Intent toLoading = nextStarted();
        // The loading screen is started with clear-task, so back cannot return to the launcher.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, toLoading.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Activity loading = open(toLoading);
        assertEquals(loading.getString(R.string.version_number, "1.0.2"),
                ((TextView) loading.findViewById(R.id.tv_version)).getText().toString());
        // Home's intent is read first, and only then does the test wait for the loading screen to
        // close, so both hand-overs are checked.
        Intent home = nextStarted();
        waitUntil("the loading screen to close", loading::isFinishing);
        assertEquals(HomePageActivity.class.getName(), home.getComponent().getClassName());
        return open(home);
    }

    @Test
    public void startsAtHomeWhenAUserIsStored() throws Exception {
        signIn();
        Activity home = startApp();
        assertFalse(home.isFinishing());
        assertTrue(texts(home.findViewById(android.R.id.content)).contains("teacher01"));
        // No further screen was started, so a stored user keeps the teacher on home.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void startsAtSignInWhenNoUserIsStored() throws Exception {
        // Without a stored user, home is still opened, and it is home that sends the teacher on to
        // sign-in.
        startApp();
        assertEquals(SignInActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
