/*
 * Base class for the Robolectric screen tests. One TeacherServer is started when the class loads,
 * and its address is set in the teacher.api.url system property. Before each test the server and
 * the signed-in user are reset. The helpers sign in through the real API, launch activities and
 * pump the main looper on a fake clock until a condition holds. They also drive lists either by
 * touch or by calling the scroll listener directly.
 */
package cn.com.ry.app.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ry.app.teacher.api.ApiClient;
import cn.com.ry.app.teacher.network.RetrofitFactory;
import cn.com.ry.app.teacher.ui.bankao.ExamPointListActivity;

import in.srain.cube.views.ptr.PtrFrameLayout;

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

    /**
     * Static, so every subclass and test shares one running server; resetState clears what one
     * test leaves behind.
     */
    protected static final TeacherServer SERVER = startServer();

    private static TeacherServer startServer() {
        TeacherServer server = new TeacherServer();
        // Set while the class loads, so the address is in place before any test makes its first
        // call.
        System.setProperty("teacher.api.url", server.start());
        return server;
    }

    @Before
    public void resetState() {
        SERVER.reset();
        // Every test starts signed out; those that need a user call signIn.
        App.setUser(null);
    }

    /** Signs teacher01 in through the app's own login call and stores the user as the sign-in screen does. */
    protected static void signIn() {
        // toBlocking().first() waits on the test thread for the login reply, so a failed login
        // throws here and fails the test. The password is encoded as the app would send it.
        App.setUser(ApiClient.getApi().login("teacher01", RetrofitFactory.encodePassword("abc123"))
                .toBlocking().first().user);
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, post-create, resume and visible, as
        // when a screen first shows.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /**
     * Runs the main looper until the condition holds, as answers from the server arrive on it. The clock
     * moves on with every task, so that animations, which post themselves again until their time is up,
     * end; once the condition holds it moves on 1.2 s more, past the list screens' delayed closing of
     * their refresh header, so that no animation is left for a later idle of the looper.
     */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        // A real-time deadline of 10 s, because the fake clock that tick advances does not bound
        // the wait.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            // Pump first and check after, so tasks already queued get a chance to make the
            // condition true.
            tick();
            if (condition.getAsBoolean()) {
                // 120 ticks of at least 10 ms each move the fake clock 1.2 s or more.
                for (int i = 0; i < 120; i++) {
                    tick();
                }
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            try {
                // A real sleep gives the server's threads time to answer and post their replies to
                // the looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static void tick() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The clock moves 10 ms before the loop and after every task, so delayed tasks fall due.
        // Example: with an empty queue, a task posted 30 ms ahead runs on the third tick.
        ShadowSystemClock.advanceBy(Duration.ofMillis(10));
        while (!looper.isIdle()) {
            looper.runOneTask();
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
        }
    }

    /** The next activity the app started, waiting for it; null-safe callers use the returned intent's component. */
    protected static Intent nextStarted() {
        // A one-element array lets the lambda keep the intent it took, because a local used in a
        // lambda must be effectively final.
        Intent[] next = new Intent[1];
        waitUntil("an activity to start",
                () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the activity of the intent the app handed to Android, as Android would. */
    protected static Activity open(Intent intent) throws ClassNotFoundException {
        // The intent must name its component, and that class must be an Activity, or asSubclass
        // throws ClassCastException.
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return launch(type, intent);
    }

    /** Signs in, opens the exam points of catalog 1001 as the contents screen hands them on, and taps an action of one. */
    protected static void tapOnExamPoint(int group, int child, int action) {
        signIn();
        // The exam points come from the real getPoints call for catalog 1001, so the screen shows
        // what the server returns for it.
        ExamPointListActivity list = launch(ExamPointListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ExamPointListActivity.class)
                        .putExtra("extra_catalog_name", "第1节 实数")
                        .putExtra("extra_edu_aid_exam_point_list", ApiClient.getApi()
                                .getPoints(App.getCurrentUser().accessToken, 1001).toBlocking().first().catalogAndPoints));
        ExpandableListView points = list.findViewById(R.id.elv_exam_point);
        // getChildView builds a fresh row from the adapter instead of using one on screen, so no
        // group has to be expanded first. group and child index the adapter's data, and action is
        // a view id inside the row.
        points.getExpandableListAdapter().getChildView(group, child, false, null, points)
                .findViewById(action).performClick();
    }

    /** The list of a list screen, once its first refresh has brought rows. */
    protected static ListView refreshedList(Activity screen) {
        // The adapter's count includes any footer, so a count above 1 means at least one real row
        // beside a footer.
        waitUntil("the rows", () -> {
            ListView list = screen.findViewById(R.id.lv_ptr);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 1;
        });
        return screen.findViewById(R.id.lv_ptr);
    }

    /** A finger dragging the list up slowly until its last row shows, then lifting. */
    protected static void scrollToEnd(ListView list) {
        long start = SystemClock.uptimeMillis();
        // The touch starts in the middle of the list, 10 px above its bottom edge.
        float x = list.getWidth() / 2f;
        float y = list.getHeight() - 10;
        list.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        // Up to 50 moves of 50 px each. The first three always run so the drag passes the touch
        // slop, and after that moves stop once the list cannot scroll further. Events 10 s apart
        // keep the speed low, so lifting starts no fling.
        for (int i = 1; i <= 50 && (i <= 3 || list.canScrollVertically(1)); i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 10000, MotionEvent.ACTION_MOVE, x, y -= 50, 0));
        }
        // The up comes long after the last move, again so that no fling follows.
        list.dispatchTouchEvent(MotionEvent.obtain(start, start + 600000, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Asks for more rows while the server fails the list's call, then again once it answers: the
     * failure must end the footer's loading, or the second time asks for nothing.
     */
    protected static void loadMoreAfterAFailure(ListView list, String call) {
        // Order matters: the failure must arrive and clear the footer's loading before the server
        // answers again.
        SERVER.fail(call, true);
        restAtTheEnd(list);
        waitUntil("the failure", () -> "请求失败，请稍后重试".equals(latestToast()));
        SERVER.fail(call, false);
        int count = list.getAdapter().getCount();
        // The last adapter entry is the footer; its view is kept so its text can be read later.
        View footer = list.getAdapter().getView(count - 1, null, list);
        restAtTheEnd(list);
        // Either more rows arrived or the footer reports the end; both show the second request
        // reached the handler.
        waitUntil("the next page", () -> list.getAdapter().getCount() > count || texts(footer).contains("没有更多了"));
    }

    /** A scroll of the list coming to rest with its last row showing, on a phone-sized list. */
    protected static void restAtTheEnd(ListView list) {
        // The list has no window, so it is measured and laid out by hand at 480 × 800 px before
        // its visible positions mean anything.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // Selects the last data row. Footers are counted, so 21 entries with one footer select
        // position 19.
        list.setSelection(list.getCount() - list.getFooterViewsCount() - 1);
        list.layout(0, 0, 480, 800);
        // Calls the listener set on the list with the idle state, as the end of a real scroll
        // would.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Waits for a list screen's refresh to run and end; it must leave the empty text and no error. */
    protected static void refreshedEmpty(Activity screen) {
        PtrFrameLayout refresh = screen.findViewById(R.id.layout_ptr);
        // The first wait sees the refresh begin, so the second cannot pass before it has started.
        waitUntil("the refresh", refresh::isRefreshing);
        waitUntil("its end", () -> !refresh.isRefreshing());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_empty).getVisibility());
        // Any error would show a toast, so a null text means none was shown.
        assertNull(latestToast());
    }

    protected static String latestToast() {
        // Null when no toast has been shown.
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts a user sees under a view. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view hides its whole subtree, so the recursion stops here; INVISIBLE and GONE
        // both count as hidden.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty text views are skipped, so blank labels never appear in the list.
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
