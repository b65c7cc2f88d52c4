/*
 * Opens a URL on a full web screen with a back button, an optional toolbar title and an optional
 * options menu. start drops the request when the context is null or the URL is blank. onCreate
 * reads the extras, calls initWebView with no JavaScript bridge host and then loads the URL. The
 * back key walks back through the WebView history before leaving the screen. The menu offers
 * refresh and opening the current page in an outside browser.
 */
package cn.com.ry.app.common.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import cn.com.ry.app.common.R;
import cn.com.ry.app.common.util.StringUtils;

public class WebViewActivity extends BaseWebActivity {

    private String url;
    private String title;
    /**
     * Read from the launching Intent; decides whether the menu is inflated at all.
     */
    private boolean showMenu;

    public static void start(Context context, String url, String title, boolean showMenu) {
        if (context == null || StringUtils.isBlank(url)) {
            return;
        }
        final Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("extra_url", url);
        intent.putExtra("extra_title", title);
        intent.putExtra("extra_show_menu", showMenu);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back goes through the page history first: after following two links, two presses return
        // to the first page and a third closes the activity.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);

        final Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("extra_url");
            title = intent.getStringExtra("extra_title");
            showMenu = intent.getBooleanExtra("extra_show_menu", false);
        }

        showBackButton();

        // A null or empty title makes the toolbar follow the page title; the null host means no
        // JavaScript interface is added.
        initWebView(title, null);
        if (url != null) {
            loadUrl(url);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (showMenu) {
            getMenuInflater().inflate(R.menu.activity_webview, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        if (showMenu) {
            // The share entry is hidden whenever the menu is shown.
            final MenuItem menuShare = menu.findItem(R.id.menu_share);
            if (menuShare != null) {
                menuShare.setVisible(false);
            }
        }

        // Returning true lets the menu be displayed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The refresh, share and browser items are consumed here; every other item goes to the
        // superclass.
        boolean result = true;
        int id = item.getItemId();
        if (id == R.id.menu_refresh) {
            webView.reload();
        } else if (id == R.id.menu_share) {
            share();
        } else if (id == R.id.menu_view_in_browser) {
            // Uses the WebView's current URL, which may differ from the starting one after
            // navigation; nothing happens when no page is loaded.
            String url = webView.getUrl();
            if (url != null) {
                final Uri uri = Uri.parse(url);
                if (uri != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    startActivity(intent);
                }
            }
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void share() {
    }
}
