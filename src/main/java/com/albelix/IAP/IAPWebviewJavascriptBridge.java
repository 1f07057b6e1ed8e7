/*
 * Connects the paywall WebView to native code both ways: the three @JavascriptInterface methods
 * pass the page's strings unchanged to the callback, and updateProduct pushes product maps back
 * into the page as a script call. The callback must be set with setCallBack before the page
 * invokes any bridge method.
 */
package com.albelix.IAP;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The paywall page's "NativeBridge": the page asks for the store prices of its products, picks a
 * product or opens a link; the app answers with the priced products through
 * {@code window.updateProducts(products)}.
 */
public class IAPWebviewJavascriptBridge {

    public interface IAPJavascriptBridgeCallBack {
        void loadProductsDetails(String products);

        void didOpenLink(String linkUrl);

        void didSelectProduct(String productDic);
    }

    private final Activity activity;
    private final WebView webView;
    private IAPJavascriptBridgeCallBack callBack;

    public IAPWebviewJavascriptBridge(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    public void setCallBack(IAPJavascriptBridgeCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * WebView calls JavascriptInterface methods on a background thread, so callback
     * implementations must post any view work to the UI thread.
     */
    @JavascriptInterface
    public void loadProducts(String products) {
        callBack.loadProductsDetails(products);
    }

    @JavascriptInterface
    public void selectProduct(String product) {
        callBack.didSelectProduct(product);
    }

    @JavascriptInterface
    public void openLink(String url) {
        callBack.didOpenLink(url);
    }

    public void updateProduct(ArrayList<HashMap<String, String>> products) {
        JSONArray array = new JSONArray();
        for (HashMap<String, String> product : products) {
            array.put(new JSONObject(product));
        }
        // Each map becomes one JSON object: a map with productId p1 and price 1.99 yields
        // window.updateProducts([{"productId":"p1","price":"1.99"}]);.
        final String script = "window.updateProducts(" + array + ");";
        // evaluateJavascript must run on the UI thread, so the call is posted there and
        // updateProduct can be used from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(script, null);
            }
        });
    }
}
