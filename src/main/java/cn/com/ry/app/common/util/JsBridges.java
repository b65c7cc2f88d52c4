/*
 * Creates and tears down the WebViews used by the web screens. createWebView fills the given
 * container with a new full-size WebView that has JavaScript on and caching off. It exposes the
 * optional host object to page scripts under the name the host supplies. destroyWebView undoes
 * this and must receive the same container and view.
 */
package cn.com.ry.app.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * webview与 js 交互
 */
public class JsBridges {

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface","AddJavascriptInterface"})
    public static WebView createWebView(Context context, ViewGroup container, JsBridgeHost host) {
        final WebView webView = new WebView(context);
        final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes every load fetch from the network instead of the HTTP cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (host != null) {
            // The host object becomes reachable from page scripts under the name it returns.
            webView.addJavascriptInterface(host, host.getInterfaceName());
        }

        // Previous children are removed, so the container holds exactly this one WebView.
        container.removeAllViews();
        container.addView(webView);

        return webView;
    }

    public static void destroyWebView(ViewGroup container, WebView webView) {
        // The view is detached from its container before its content, history and native resources
        // are released.
        container.removeAllViews();
        webView.loadUrl(null);
        webView.removeAllViews();
        webView.clearHistory();
        webView.destroy();
    }

    /**
     * JavaScript Bridge Host interface
     */
    public interface JsBridgeHost {
        String getInterfaceName();
    }
}
