/*
 * Shows a classic-question web page and lets the page's script report an expired token. The URL
 * comes either from an extra put by startWithUrl, in which case a back button is shown, or from
 * the url query parameter of the intent's data URI, in which case a close icon is shown. The web
 * view is set up with a bridge object whose tokenInvalid clears the stored user and restarts
 * sign-in.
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

/**
 * Classic Question
 */
public class ClassicQuestionDetailActivity extends BaseWebActivity {

    private String url = "";

    public static void startWithUrl(Context context, String url) {
        Intent starter = new Intent(context, ClassicQuestionDetailActivity.class);
        starter.putExtra("extra_tq_url", url);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        setTitle(R.string.classic_question);

        Intent intent = getIntent();
        // A data URI is present when the screen is opened by a view intent, and absent when
        // startWithUrl opened it.
        if (intent.getData() == null) {
            // start activity show url
            url = intent.getStringExtra("extra_tq_url");
            showBackButton();
        } else {
            // start activity with action view
            url = intent.getData().getQueryParameter("url");
            setBackIcon(R.drawable.ic_close_green);
        }
        initWebView(getString(R.string.classic_question), new JavascriptBridge());
        loadUrl(url);
    }

    private final class JavascriptBridge implements JsBridges.JsBridgeHost {

        @Override
        public String getInterfaceName() {
            // The page's script reaches this bridge under the name androidJS.
            return "androidJS";
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void tokenInvalid() {
            // Clears the stored user and then opens sign-in as the root of a new task, which
            // removes this screen and every other open screen.
            App.setUser(null);
            SignInActivity.start(ClassicQuestionDetailActivity.this);
        }
    }
}
