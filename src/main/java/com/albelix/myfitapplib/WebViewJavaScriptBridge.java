/*
 * Gives a web module's page three calls: the module id and club name, both fixed when the bridge
 * is built, and openAppLink, which forwards a link to the hosting activity.
 */
package com.albelix.myfitapplib;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * The "NativeBridge" of a web module's page: tells the page its module and club and lets it open
 * app links.
 */
public class WebViewJavaScriptBridge {
    private final ActivityWebView activity;
    private final WebView webView;
    private final Long moduleId;
    private final String clubName;

    public WebViewJavaScriptBridge(ActivityWebView activity, WebView webView, Long moduleId, String clubName) {
        this.activity = activity;
        this.webView = webView;
        this.moduleId = moduleId;
        this.clubName = clubName;
    }

    @JavascriptInterface
    public String getModuleId() {
        // A missing id reaches the page as null, not as the text "null".
        return moduleId == null ? null : moduleId.toString();
    }

    @JavascriptInterface
    public String getClubName() {
        return clubName;
    }

    @JavascriptInterface
    public void openAppLink(final String url) {
        // WebView runs JavascriptInterface methods on its own background thread, so post moves the
        // call onto the UI thread before the activity acts on it.
        webView.post(new Runnable() {
            @Override
            public void run() {
                activity.openAppLink(url);
            }
        });
    }
}
