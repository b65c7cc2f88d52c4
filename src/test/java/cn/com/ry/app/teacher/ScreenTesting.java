package cn.com.ry.app.teacher;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ry.app.teacher.api.ApiClient;
import cn.com.ry.app.teacher.network.RetrofitFactory;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import stubserver.TeacherServer;

/** What the screen tests share: the server stand-in, run once in-process, and ways to drive the app. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTesting {

    protected static final TeacherServer SERVER = startServer();

    private static TeacherServer startServer() {
        TeacherServer server = new TeacherServer();
        System.setProperty("teacher.api.url", server.start());
        return server;
    }

    @Before
    public void resetState() {
        SERVER.reset();
        App.setUser(null);
    }

    /** Signs teacher01 in through the app's own login call and stores the user as the sign-in screen does. */
    protected static void signIn() {
        App.setUser(ApiClient.getApi().login("teacher01", RetrofitFactory.decodeString("abc123"))
                .toBlocking().first().user);
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /**
     * Runs the main looper until the condition holds, as answers from the server arrive on it. The clock
     * moves on with every task, so that animations, which post themselves again until their time is up, end.
     */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            while (!looper.isIdle()) {
                looper.runOneTask();
                ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            }
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity the app started, waiting for it; null-safe callers use the returned intent's component. */
    protected static Intent nextStarted() {
        Intent[] next = new Intent[1];
        waitUntil("an activity to start",
                () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the activity of the intent the app handed to Android, as Android would. */
    protected static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return launch(type, intent);
    }

    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts a user sees under a view. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
