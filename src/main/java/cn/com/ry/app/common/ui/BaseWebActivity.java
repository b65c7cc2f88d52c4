/*
 * Hosts a JavaScript-enabled WebView inside a toolbar activity and switches among three views: the
 * page, a loading indicator and a failure message. Which one shows depends on the WebView's
 * progress and error callbacks. A subclass must set a layout holding layout_webview, tv_loading
 * and tv_failed and then call initWebView before loadUrl or any show method, because those use the
 * fields it fills. Progress events drive showLoading and showContent, and error events drive
 * showError. The shared loadFailed flag keeps a failed page on the error view until the user taps
 * it to reload. The lifecycle overrides forward pause and resume to the WebView and destroy it
 * with the activity.
 */
package cn.com.ry.app.common.ui;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.com.ry.app.common.R;
import cn.com.ry.app.common.util.JsBridges;
import cn.com.ry.app.common.util.StringUtils;

/**
 * 通用的 WebView Activity
 */
public abstract class BaseWebActivity extends ToolbarActivity {
    protected FrameLayout webContainer;
    protected TextView loadingView;
    protected TextView failedView;
    protected WebView webView;
    protected String toolbarTitle;
    /**
     * Set once in initWebView; when true the toolbar title follows the loaded page's own title
     * instead of a fixed one.
     */
    protected boolean isTitleEmpty;
    /**
     * Latched true by showError and cleared only by initWebView or the retry tap; while true
     * showLoading does nothing and showContent reveals the failure view instead of the page.
     */
    protected boolean loadFailed;

    protected void initWebView(String title, JsBridges.JsBridgeHost host) {
        webContainer = (FrameLayout) findViewById(R.id.layout_webview);
        loadingView = (TextView) findViewById(R.id.tv_loading);
        failedView = (TextView) findViewById(R.id.tv_failed);
        // Tapping the failure view clears the flag before reloading, so the progress callbacks
        // that follow can show the loading indicator and then the page again.
        failedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadFailed = false;
                failedView.setVisibility(View.GONE);
                webView.reload();
            }
        });

        this.toolbarTitle = title;
        isTitleEmpty = StringUtils.isEmpty(title);
        loadFailed = false;
        if (!isTitleEmpty) {
            setToolbarTitle(toolbarTitle);
        }

        // Any earlier child of the container is replaced by this fresh WebView.
        webView = JsBridges.createWebView(this, webContainer, host);

        // Both overloads of each callback are overridden, so the same handling applies whether the
        // WebView calls the request-based form or the older URL-based one.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
                webView.loadUrl(request.getUrl().toString());
                return false;
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                webView.loadUrl(url);
                return false;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                showError();
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                showError();
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                // Callbacks can still arrive while the activity is finishing; skipping them avoids
                // touching views during teardown.
                if (isFinishing()) {
                    return;
                }

                // Only exactly 100 counts as done; any lower value, e.g. 10 or 80, keeps or puts
                // the loading view up.
                if (newProgress == 100) {
                    showContent();
                } else {
                    showLoading();
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (isFinishing()) {
                    return;
                }
                // After a failure the page title is not copied, so the toolbar keeps the empty
                // title that showError set.
                if (isTitleEmpty && !loadFailed) {
                    setToolbarTitle(view.getTitle());
                }
            }
        });
    }

    /**
     * 显示加载状态
     */
    protected void showLoading() {
        // Once a load has failed, later progress below 100 must not hide the error view.
        if (loadFailed) {
            return;
        }
        if (webView.getVisibility() != View.GONE) {
            webView.setVisibility(View.GONE);
        }
        startLoading();

        if (failedView.getVisibility() != View.GONE) {
            failedView.setVisibility(View.GONE);
        }

        if (isTitleEmpty) {
            setToolbarTitle(webView.getTitle());
        }
    }

    /**
     * 渲染完成
     */
    protected void showContent() {
        // The indicator is hidden first, then the view matching the load result is shown, so a
        // progress of 100 after an error leaves the failure view visible.
        stopLoading();

        if (loadFailed) {
            failedView.setVisibility(View.VISIBLE);
        } else {
            webView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加载错误
     */
    protected void showError() {
        loadFailed = true;
        webView.setVisibility(View.GONE);

        stopLoading();

        failedView.setVisibility(View.VISIBLE);

        // Clears any title taken from the failed page when the title is page-driven.
        if (isTitleEmpty) {
            setToolbarTitle(null);
        }
    }

    /**
     * 开始加载动画
     */
    protected void startLoading() {
        if (loadingView.getVisibility() != View.VISIBLE) {
            // Expects the loading text's left compound drawable to be an AnimationDrawable; the
            // visibility check starts the animation only when the view was hidden, so repeated
            // progress events do not restart it.
            AnimationDrawable animationDrawable = (AnimationDrawable) loadingView.getCompoundDrawables()[0];
            if (animationDrawable != null) {
                animationDrawable.start();
            }
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 停止加载动画
     */
    protected void stopLoading() {
        if (loadingView.getVisibility() != View.GONE) {
            // Stops the animation only if the view is currently shown, mirroring startLoading.
            AnimationDrawable animationDrawable = (AnimationDrawable) loadingView.getCompoundDrawables()[0];
            if (animationDrawable != null) {
                animationDrawable.stop();
            }
            loadingView.setVisibility(View.GONE);
        }
    }

    protected void loadUrl(String url) {
        // Does nothing if initWebView has not run yet.
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches and destroys the WebView; both fields are used directly, so initWebView must
        // have run.
        JsBridges.destroyWebView(webContainer, webView);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }
}
