/*
 * Tests the update flow in Robolectric. Signing in and opening the home page brings up an update
 * offer. Accepting it shows a download dialog, and the test then checks the install Intent, the
 * finished progress bar and the saved package. A second test sets the installed version to the
 * latest and expects only the up-to-date toast.
 */
package cn.com.ry.app.teacher.ui.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.ry.app.teacher.R;
import cn.com.ry.app.teacher.ScreenTesting;
import cn.com.ry.app.teacher.ui.HomePageActivity;
import cn.com.ry.app.teacher.ui.settings.SettingsActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class UpdateTest extends ScreenTesting {

    @Test
    public void updatingDownloadsTheApkAndHandsItToTheInstaller() throws Exception {
        signIn();
        HomePageActivity home = launch(HomePageActivity.class);
        // The offer is waited for rather than read at once, since it appears some time after
        // launch returns.
        waitUntil("the update dialog", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) offer.findViewById(android.R.id.message)).getText().toString().startsWith("1. 新增成绩评测的拍照上传"));
        assertEquals("取消", offer.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Compared by identity with offer, so the wait ends only once a different dialog, the
        // download one, has become the latest.
        waitUntil("the download dialog", () -> ShadowDialog.getLatestDialog() != offer);
        Dialog download = ShadowDialog.getLatestDialog();
        ProgressBar progress = download.findViewById(R.id.pb_dialog);

        // The progress and dismissal checks come after nextStarted, so they test the dialog's
        // state once the install Intent has been started.
        Intent install = nextStarted();
        assertEquals(100, progress.getProgress());
        assertFalse(download.isShowing());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://cn.com.ry.app.teacher.FileProvider/cache/sample-teacher-android.apk", install.getData().toString());
        // The data is a content uri into the app's FileProvider, so the installer can open it only
        // with this read grant.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File apk = new File(home.getExternalCacheDir(), "sample-teacher-android.apk");
        // ISO-8859-1 maps each byte to one char, so the random tail decodes without error; only
        // the leading text header is compared.
        assertTrue(new String(Files.readAllBytes(apk.toPath()), "ISO-8859-1").startsWith("PK teacher 1.0.3"));
    }

    @Test
    public void theManualCheckSaysWhenTheAppIsUpToDate() {
        SettingsActivity settings = launch(SettingsActivity.class);
        // Sets the installed version to 1.0.3, the version named in the first test's package
        // header, before the check is triggered.
        shadowOf(settings.getPackageManager()).getInternalMutablePackageInfo(settings.getPackageName()).versionName = "1.0.3";
        settings.findViewById(R.id.layout_update).performClick();
        waitUntil("the up-to-date message", () -> "当前已是最新版本".equals(latestToast()));
        // When the app is up to date no update offer may appear, so the latest dialog, if any,
        // must not be an AlertDialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }
}
