/*
 * Checks the settings screen rows: the cache row's size and clearing, and the about page with its
 * version, contact text and terms link. It also checks the non-selectable form of
 * SelectionItemLayout. Finally it checks sign-out after confirmation, which clears the current
 * user and restarts at sign-in on a cleared task.
 */
package cn.com.ry.app.teacher.ui.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import cn.com.ry.app.common.ui.WebViewActivity;
import cn.com.ry.app.common.ui.widget.SelectionItemLayout;
import cn.com.ry.app.teacher.App;
import cn.com.ry.app.teacher.R;
import cn.com.ry.app.teacher.ScreenTesting;
import cn.com.ry.app.teacher.ui.account.SignInActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class SettingsTest extends ScreenTesting {

    @Test
    public void theCacheRowShowsTheSizeAndClearsTheCache() throws Exception {
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        new File(cache, "images").mkdirs();
        // 1536 bytes is 1.5 units of 1024 bytes, which the row shows with two decimals as 1.50 KB.
        Files.write(new File(cache, "images/a.bin").toPath(), new byte[1536]);
        SettingsActivity settings = launch(SettingsActivity.class);
        TextView size = settings.findViewById(R.id.layout_cache).findViewById(R.id.tv_value);
        waitUntil("the cache size", () -> "1.50 KB".equals(size.getText().toString()));

        settings.findViewById(R.id.layout_cache).performClick();
        waitUntil("the cleared cache", () -> "0 B".equals(size.getText().toString()));
        // Clearing removes the images subdirectory as well, leaving the cache directory empty.
        assertArrayEquals(new String[0], cache.list());
    }

    @Test
    public void aboutShowsTheVersionContactAndTerms() throws Exception {
        SettingsActivity settings = launch(SettingsActivity.class);
        settings.findViewById(R.id.layout_about).performClick();
        Activity about = open(nextStarted());
        assertEquals(AboutActivity.class, about.getClass());
        assertEquals("1.0.2", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        // The contact text is three lines joined with newline characters.
        assertEquals("客服电话：400-000-0000\n官方网站：www.example.com\n微信公众号：jiaoshizhushou",
                ((TextView) about.findViewById(R.id.tv_contact)).getText().toString());

        about.findViewById(R.id.tv_terms).performClick();
        Intent terms = nextStarted();
        assertEquals(WebViewActivity.class.getName(), terms.getComponent().getClassName());
        // Only the file name at the end of the terms URL is checked, so its host may vary.
        assertTrue(terms.getStringExtra("extra_url").endsWith("/serviceTerms.html"));
    }

    @Test
    public void anItemThatIsNotSelectableShowsNoArrow() {
        SelectionItemLayout item = new SelectionItemLayout(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.selectionItemSelectable, "false").build());
        assertFalse(item.isClickable());
        assertEquals(View.GONE, item.findViewById(R.id.iv_arrow).getVisibility());
    }

    @Test
    public void signingOutAfterConfirmingClearsTheUser() {
        signIn();
        SettingsActivity settings = launch(SettingsActivity.class);
        settings.findViewById(R.id.layout_sign_out).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Sign-out takes place only after the positive button of the confirmation dialog is
        // pressed.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent next = nextStarted();
        assertNull(App.getCurrentUser());
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
        // The flags are masked so that only FLAG_ACTIVITY_CLEAR_TASK is checked; other flags on
        // the intent may also be set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }
}
