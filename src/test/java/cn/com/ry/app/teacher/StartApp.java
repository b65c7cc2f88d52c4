/*
 * Runs the app from its launcher entry against a local stub server, follows each screen the app
 * opens until the screens settle, then prints what the last screen shows and saves a picture of
 * it. The server's address reaches the app through a system property that is set before any screen
 * is built. One loop drives the main looper and builds each newly started activity in turn, so the
 * final screen is whichever was opened last.
 */
package cn.com.ry.app.teacher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ry.app.teacher.ui.LauncherActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.TeacherServer;

/**
 * The start command (see README): the host's part of starting the app under Robolectric. Not a test;
 * the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        TeacherServer server = new TeacherServer();
        // start() returns the address the app should call. It is set before the launcher is built
        // so that the first requests already use it.
        System.setProperty("teacher.api.url", server.start());

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity current = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
        long quietSince = System.currentTimeMillis();
        // The loop keeps going while the current screen is finishing, since it has usually handed
        // over to another screen. Otherwise it stops once 3000 ms pass with no new screen, and
        // each new screen restarts that quiet period.
        while (current.isFinishing() || System.currentTimeMillis() - quietSince < 3000) {
            // Runs the tasks posted to the main thread, so that a screen can react to them and
            // decide to open the next one.
            shadowOf(Looper.getMainLooper()).idle();
            // Takes the next intent the app asked to start, if there is one. It is taken off the
            // queue, so each intent is built only once.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                Class<? extends Activity> type =
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                // setup() takes the new activity through create, start and resume.
                current = Robolectric.buildActivity(type, next).setup().get();
                quietSince = System.currentTimeMillis();
            } else {
                // Gives background work time to progress before the looper is idled again.
                Thread.sleep(50);
            }
        }

        View root = current.getWindow().getDecorView();
        TextView title = (TextView) root.findViewById(R.id.tv_title);
        System.out.println("Screen: " + current.getClass().getName());
        System.out.println("Title:  " + (title != null ? title.getText() : current.getTitle()));
        printTexts(root);

        // Draws the decor view at the size setup() laid it out with.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved:  target/start-screen.png");
        server.stop();
    }

    private static void printTexts(View view) {
        // isShown is false when this view or any ancestor is hidden, so hidden parts of the screen
        // are skipped along with all their children.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Prints the text, or the hint in brackets when the field is empty. A view with
            // neither is not printed.
            CharSequence shown = text.length() > 0 ? text.getText() : text.getHint() != null ? "[" + text.getHint() + "]" : null;
            if (shown != null) {
                System.out.println("  " + text.getClass().getSimpleName() + ": " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
