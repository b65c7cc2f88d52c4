/*
 * Shows a student's summary page in a web view, titled with the student's name and loaded from the
 * URL passed to launch. A JavaScript bridge lets the page report an invalid token, which clears
 * the current user and opens sign-in.
 */
package cn.com.ry.app.teacher.ui.bankao;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import cn.com.ry.app.common.ui.BaseWebActivity;
import cn.com.ry.app.common.util.JsBridges;
import cn.com.ry.app.teacher.App;
import cn.com.ry.app.teacher.R;
import cn.com.ry.app.teacher.ui.account.SignInActivity;

public class StudentSummaryActivity extends BaseWebActivity {
    public static void launch(Context context, String name, String url) {
        Intent launchIntent = new Intent(context, StudentSummaryActivity.class);
        launchIntent.putExtra("extra_student_name", name);
        launchIntent.putExtra("extra_url", url);
        context.startActivity(launchIntent);
    }

    private final class JsBridge implements JsBridges.JsBridgeHost {
        JsBridge() {
        }

        @Override
        public String getInterfaceName() {
            return "androidJS";
        }

        @JavascriptInterface
        public void tokenInvalid() {
            // The stored user is cleared before sign-in starts, so the old session is not reused.
            App.setUser(null);
            SignInActivity.start(StudentSummaryActivity.this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        Intent launchIntent = getIntent();
        if (launchIntent == null) {
            finish();
        } else {
            String studentName = launchIntent.getStringExtra("extra_student_name");
            setToolbarTitle(studentName);
            initWebView(studentName, new JsBridge());
            String url = launchIntent.getStringExtra("extra_url");
            loadUrl(url);
        }

        showBackButton();
    }
}
