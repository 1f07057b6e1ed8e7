/*
 * Hosts a paywall web page in a WebView and runs the in-app subscription purchases that the page
 * asks for through a JavaScript bridge registered as "NativeBridge". The page first sends a JSON
 * list of product and method ids to loadProductsDetails. That method asks InAppHelper for store
 * prices and sends the matched products back through IAPWebviewJavascriptBridge.updateProduct.
 * When the page reports a choice, didSelectProduct builds an IAPProduct and createSubscription
 * registers it with the server. Only after the server returns a subscription does purchaseProduct
 * start the store purchase. Every finish call here comes after setResult, so the caller reads
 * NEED_TO_GO_BACK, NEED_TO_LICENCE_CHECK or LICENCE_ACTION, and the shared isPurchasing flag
 * blocks a second selection while one is in flight.
 */
package com.albelix.IAP;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.modal.AppUser;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.CustomWebView;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.KinesisEventLog;
import com.albelix.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the bridge callback, so the IAPWebviewJavascriptBridge created in onCreate can call
 * the overriding bridge methods further down on this activity.
 */
public class IapWebviewController extends BaseActivity implements IAPWebviewJavascriptBridge.IAPJavascriptBridgeCallBack {
    /**
     * Request code for launching this screen, followed by the three result codes it reports:
     * NEED_TO_GO_BACK after close, back or a confirmed error dialog; NEED_TO_LICENCE_CHECK when
     * the purchase callback reports completion; LICENCE_ACTION when the page opens a link, which
     * is passed in the "link" extra.
     */
    public static final int REQUEST_WEB = 23;
    public static final int NEED_TO_GO_BACK = 44;
    public static final int NEED_TO_LICENCE_CHECK = 45;
    public static final int LICENCE_ACTION = 46;
    protected CustomWebView myWebView;
    public InAppHelper helper;
    protected ProgressBar progressBar;
    /**
     * Set in didSelectProduct just before the subscription request. It is cleared when that
     * request fails and when the purchase callback reports completion, failure or cancellation.
     * While it is true, further selections are ignored.
     */
    private boolean isPurchasing = false;
    /**
     * Paywall address read from the "url" intent extra. The retry buttons reuse it, and it is
     * logged as paywallUrl in the load and click events.
     */
    public String url = "";
    /**
     * Extra HTTP headers passed to every loadUrl call in this class; the map starts empty here.
     */
    protected Map<String, String> headers = new HashMap<>();
    protected LinearLayout progressView;
    protected FlashMessage flashMessage;
    /**
     * Kept so the price lookup in loadProductsDetails can push results back to the page; the null
     * check there guards against calls made before onCreate creates it.
     */
    IAPWebviewJavascriptBridge jsBridge = null;
    /**
     * One map per entry of the page's product list, holding productId and methodId. The price
     * callback uses it to attach the right methodId to each store product.
     */
    public ImageButton close;public ArrayList<Map<String, String>> productsArrayList = new ArrayList<Map<String, String>>();

    @Override
    public void onBackPressed() {
        // Records NEED_TO_GO_BACK before finishing, so the calling screen can tell the user left
        // the paywall without buying.
        Intent returnIntent = new Intent();
        setResult(NEED_TO_GO_BACK, returnIntent);
        finish();
        super.onBackPressed();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iap_webview);
        // Lets desktop developer tools inspect the WebViews of this app.
        WebView.setWebContentsDebuggingEnabled(true);
        // Created up front so the bridge callbacks find a helper; getInAppHelper recreates it if
        // it was set to null.
        helper = new InAppHelper(this);
        try {
            // If the extra is absent, url stays null and gotoPage shows the unknown-error message
            // instead of loading anything.
            url = this.getIntent().getStringExtra("url");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("IapWebviewController", String.valueOf(url));
        this.myWebView = (CustomWebView) this.findViewById(R.id.webview);
        this.flashMessage = (FlashMessage) this.findViewById(R.id.flash_message);
        this.progressView = (LinearLayout) this.findViewById(R.id.progress_view);

        // The full-screen progress overlay stays hidden until a product is selected.
        this.progressView.setVisibility(View.GONE);
        close = (ImageButton) findViewById(R.id.close_button);
        progressBar = (ProgressBar) findViewById(R.id.prgrass_bar);
        WebSettings webSettings = myWebView.getSettings();
        // Needed for the page's scripts to run at all, including their calls into NativeBridge.
        webSettings.setJavaScriptEnabled(true);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent returnIntent = new Intent();
                setResult(NEED_TO_GO_BACK, returnIntent);
                finish();
            }
        });
        myWebView.getSettings().setLoadWithOverviewMode(true);
        myWebView.getSettings().setUseWideViewPort(true);
        myWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        myWebView.setScrollbarFadingEnabled(false);
        WebSettings settings = myWebView.getSettings();
        // Lets the paywall page use web storage and databases.
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        // The bridge is registered before the first gotoPage call, so the first page to load
        // already sees NativeBridge.
        this.jsBridge = new IAPWebviewJavascriptBridge(this, myWebView);
        this.jsBridge.setCallBack(this);
        this.myWebView.addJavascriptInterface(jsBridge, "NativeBridge");
        this.myWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                IapWebviewController.this.hideProgressWheel(false);
                Log.d("setWebChromeClient", "onProgressChanged");
            }
        });
        this.myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hides the page progress bar and logs a paywall load success with the URL that
                // finished loading.
                IapWebviewController.this.progressBar.setVisibility(View.INVISIBLE);
                KinesisEventLog eventLogger = IapWebviewController.this.getEventLogger();
                eventLogger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_PAYWALL_LOAD_SUCCESS.getValue());
                eventLogger.addBodyParam("paywallUrl", url);
                eventLogger.save();
                eventLogger.submit();
            }

            // Runs on each navigation. When offline, it shows the flash message with a retry
            // button that reloads this same URL once the network is back. A retry while still
            // offline does nothing.
            public void onPageStarted(WebView view, final String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (NetworkUtils.isNetworkAvailable()) {
                } else {
                    flashMessage.setTitleText(getString(R.string.default_error_title_no_networks));
                    flashMessage.setSubTitleText(getString(R.string.default_error_description_no_networks));
                    flashMessage.setReTryButtonText(getString(R.string.re_try));
                    flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                        @Override
                        public void onClicked(FlashMessage flashMessage) {
                            if (NetworkUtils.isNetworkAvailable()) {
                                gotoPage(url);
                                hideProgressWheel(true);
                                IapWebviewController.this.flashMessage.hide(false);
                            }
                        }
                    });
                    flashMessage.present();
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The base WebViewClient implementation cancels the load, so a certificate error
                // always stops the page. The switch below only chooses the text shown.
                super.onReceivedSslError(view, handler, error);
                String errorMessage = "";
                // For example, an expired certificate reports SSL_EXPIRED and shows
                // ssl_error_expired; any code not listed here falls through to ssl_error_common.
                switch (error.getPrimaryError()) {
                    case SslError.SSL_NOTYETVALID:
                        errorMessage = getString(R.string.ssl_error_not_valid);
                        break;
                    case SslError.SSL_EXPIRED:
                        errorMessage = getString(R.string.ssl_error_expired);
                        break;
                    case SslError.SSL_IDMISMATCH:
                        errorMessage = getString(R.string.ssl_error_hostname_mismatch);
                        break;
                    case SslError.SSL_UNTRUSTED:
                        errorMessage = getString(R.string.ssl_error_not_trusted);
                        break;
                    default:
                        errorMessage = getString(R.string.ssl_error_common);
                }
                // The failure event logs view.getUrl(), the page the WebView is showing, rather
                // than the stored url field.
                KinesisEventLog eventLogger = IapWebviewController.this.getEventLogger();
                eventLogger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_PAYWALL_LOAD_FAILURE.getValue());
                eventLogger.addBodyParam("paywallUrl", view.getUrl());
                eventLogger.save();
                eventLogger.submit();
                flashMessage.setTitleText(getString(R.string.ssl_error_title));
                flashMessage.setSubTitleText(errorMessage);
                // Unlike the offline case, certificate errors offer no retry button.
                flashMessage.hideButton();
                flashMessage.present();
            }
        });
        // First load; it goes through the same null and network checks as the retries.
        gotoPage(url);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Toggles progressView, the overlay shown during a purchase, which is separate from
     * progressBar. Callers on other threads post it through runOnUiThread, as didSelectProduct
     * does.
     */
    public void showProgressWheel(Boolean status) {
        if (status) {
            this.progressView.setVisibility(View.VISIBLE);
        } else {
            this.progressView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows an alert with the error's title and description, falling back to the no-network texts
     * when e is null, as didSelectProduct passes when offline. Pressing OK leaves with
     * NEED_TO_GO_BACK only if the network is back; otherwise the dialog simply closes and the
     * paywall stays.
     */
    public void showErrorDialog(InAppHelper.IAPError e, boolean closeOnError) {
        try {
            showProgressWheel(false);
            String title = getString(R.string.default_error_title_no_networks);
            String description = getString(R.string.default_error_description_no_networks);
            if (e != null) {
                title = e.title;
                description = e.desctiption;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(description).setTitle(title);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (NetworkUtils.isNetworkAvailable()) {
                        Intent returnIntent = new Intent();
                        setResult(NEED_TO_GO_BACK, returnIntent);
                        finish();
                    }
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        } catch (WindowManager.BadTokenException e1) {
            e1.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * The e argument must not be null, since its type is read at once. NETWORK uses the fixed
     * no-network texts. SLAPIERROR uses the error's own title and description, with the
     * unknown-error texts standing in for nulls. Any other type leaves both texts empty.
     */
    public void showFlashMessage(InAppHelper.IAPError e, MFResponseError error, Boolean isRetryPossible) {
        String pageTitle = "";
        String errorMessage = "";
        switch (e.type) {
            case NETWORK: {
                pageTitle = getString(R.string.default_error_title_no_networks);
                errorMessage = getString(R.string.default_error_description_no_networks);
            }
            break;
            case SLAPIERROR: {
                pageTitle = e.title != null ? e.title : getString(R.string.default_error_title_unknown);
                errorMessage = e.desctiption != null ? e.desctiption : getString(R.string.default_error_description_unknown);
            }
        }
        flashMessage.setTitleText(pageTitle);
        flashMessage.setSubTitleText(errorMessage);
        // When retry is allowed, the button reloads the stored url, not whatever page was showing.
        if (!isRetryPossible) {
            flashMessage.hideButton();
        } else {
            flashMessage.showButtonIcon();
            flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                @Override
                public void onClicked(FlashMessage flashMessage) {
                    IapWebviewController.this.gotoPage(url);
                }
            });
        }
        flashMessage.present();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("ondestro", "ondes");
    }

    @Override
    public void finish() {
        super.finish();
        Log.d("onfinis", "onfinis");
    }

    /**
     * Returns the existing helper, or builds one if helper was set to null, which is possible
     * because the field is public.
     */
    private InAppHelper getInAppHelper() {
        if (helper == null) {
            helper = new InAppHelper(this);
        }
        return helper;
    }

    /**
     * Has three outcomes. A null URL shows the unknown-error message with no button. When offline,
     * it shows the no-network message with a retry that loads the same URL and hides the message
     * once the network is back. Otherwise the page loads with headers.
     */
    protected void gotoPage(final String finalWebUrl) {
        if (finalWebUrl != null) {
            if (NetworkUtils.isNetworkAvailable()) {
                // Hides the purchase overlay before the page load starts.
                showProgressWheel(false);
                this.myWebView.loadUrl(finalWebUrl, this.headers);
                hideProgressWheel(true);
            } else {
                flashMessage.setTitleText(getString(R.string.default_error_title_no_networks));
                flashMessage.setSubTitleText(getString(R.string.default_error_description_no_networks));
                flashMessage.setReTryButtonText(getString(R.string.re_try));
                flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                    @Override
                    public void onClicked(FlashMessage flashMessage) {

                        if (NetworkUtils.isNetworkAvailable()) {
                            myWebView.loadUrl(finalWebUrl, headers);
                            hideProgressWheel(true);
                            IapWebviewController.this.flashMessage.hide(false);
                        }
                    }
                });
                flashMessage.present();

            }
        } else {
            flashMessage.setTitleText(getString(R.string.default_error_title_unknown));
            flashMessage.setSubTitleText(getString(R.string.default_error_description_unknown));
            flashMessage.hideButton();
            flashMessage.present();
        }
    }

    /**
     * Posts provider, methodId, productId and, when a user is logged in, their member id as userId
     * through IAPCreateSubscription. The store purchase starts only from the success callback, so
     * a failed request ends with an error dialog and no purchase.
     */
    public void createSubscription(final IAPProduct product) {
        final IAPCreateSubscription iapCreateSubscription = new IAPCreateSubscription(new SLApiClient.ResultListener<IAPCreateSubscription>() {
            @Override
            public void onSuccessResponse(SLApiClient srl, final IAPCreateSubscription response) {
                // The rest of the success path is posted to the UI thread, because it leads into
                // the purchase flow started from this activity.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if ((response.subscription) != null) {
                            IAPSubscription sub = response.subscription;
                            // Copies the server's id onto the product, then fills the local
                            // record's productId and, if someone is logged in, the member id
                            // before saving it.
                            product.subscriptionId = sub.getId();
                            sub.realmSet$productId(product.productId);
                            AppUser user = Config.getInstance().getCurrentUser();
                            if (user != null) {
                                sub.realmSet$userId(user.getMemberId());
                            }
                            sub.save();
                            KinesisEventLog eventLogger = IapWebviewController.this.getEventLogger();
                            eventLogger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_IAP_SUBSCRIPTION_CREATE_SUCCESS.getValue());
                            Map<String, String> subscriptionDescription = new HashMap<>();
                            subscriptionDescription.put("methodId", sub.realmGet$methodId());
                            subscriptionDescription.put("productId", sub.realmGet$productId());
                            subscriptionDescription.put("provider", "googleInAppPurchase");
                            eventLogger.addBodyParam("subscriptionId", sub.realmGet$subscriptionId());
                            eventLogger.addBodyParam("subscription", subscriptionDescription);
                            eventLogger.setSLApiDetails(srl, true);
                            eventLogger.save();
                            eventLogger.submit();

                            // The store purchase is reached only when the response carries a
                            // subscription; without one, the success callback does nothing
                            // further.
                            purchaseProduct(product);
                        }
                    }
                });

            }

            @Override
            public void onErrorResponse(SLApiClient srl, final MFResponseError e) {
                // Cleared before the dialog is posted, so the page can start a new selection after
                // the failure.
                isPurchasing = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showProgressWheel(false);
                        KinesisEventLog eventLogger = IapWebviewController.this.getEventLogger();
                        eventLogger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_IAP_SUBSCRIPTION_CREATE_FAILURE.getValue());
                        Map<String, String> subscriptionDescription = new HashMap<>();
                        subscriptionDescription.put("methodId", product.methodId);
                        subscriptionDescription.put("productId", product.productId);
                        subscriptionDescription.put("provider", "googleInAppPurchase");
                        eventLogger.addBodyParam("subscription", subscriptionDescription);
                        eventLogger.setSLApiDetails(srl, false);
                        eventLogger.save();
                        eventLogger.submit();

                        // A null error object shows a default IAPError; otherwise the dialog shows
                        // the server's title and description.
                        InAppHelper.IAPError iapError = new InAppHelper.IAPError();
                        if (e != null) {
                            iapError = new InAppHelper.IAPError(e.getTitle(), e.getDescription(), InAppHelper.IAPError.IAPErrorType.SLAPIERROR);
                        }
                        IapWebviewController.this.showErrorDialog(iapError, true);
                    }
                });
            }
        });
        iapCreateSubscription.addBodyParam("provider", "googleInAppPurchase");
        iapCreateSubscription.addBodyParam("methodId", product.methodId);
        iapCreateSubscription.addBodyParam("productId", product.productId);
        AppUser currentUser = Config.getInstance().getCurrentUser();
        if (currentUser != null) {
            iapCreateSubscription.addBodyParam("userId", currentUser.getMemberId());
        }
        iapCreateSubscription.fire();
    }

    /**
     * Logs the click on the subscription method with the paywall URL and both ids, then hands the
     * product to InAppHelper. Its callbacks below decide how the screen ends.
     */
    private void purchaseProduct(IAPProduct product) {
        KinesisEventLog eventLogger = this.getEventLogger();
        eventLogger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_IAP_DID_CLICK_ON_SUBSCRIPTION_METHOD.getValue());
        eventLogger.addBodyParam("paywallUrl", url);
        eventLogger.addBodyParam("methodId", product.methodId);
        eventLogger.addBodyParam("productId", product.productId);
        eventLogger.save();
        eventLogger.submit();
        this.getInAppHelper().purchaseProduct(product, new InAppHelper.IAPCallback() {
            @Override
            public void didCompletedPurchase(Boolean success, Boolean needToTryAgainForTransaction) {
                isPurchasing = false;
                IapWebviewController.this.setResult(NEED_TO_LICENCE_CHECK);
                if (NetworkUtils.isNetworkAvailable()) {
                    finish();

                }
            }

            @Override
            public void didFailedPurchase(InAppHelper.IAPError e, boolean isCallForTransction) {
                isPurchasing = false;
                // With no error object, the inapp_failed_to_update_transaction texts are shown as
                // an SLAPIERROR.
                if (e == null) {
                    String title = App.instance().getString(R.string.inapp_failed_to_update_transaction_tittle);
                    String description = App.instance().getString(R.string.inapp_failed_to_update_transaction_description);
                    e = new InAppHelper.IAPError(title, description, InAppHelper.IAPError.IAPErrorType.SLAPIERROR);
                }
                IapWebviewController.this.showErrorDialog(e, isCallForTransction);

            }

            @Override
            public void purchaseCanceled() {
                isPurchasing = false;
            }
        });
    }

    /**
     * Called by the page with a JSON array such as [{"productId":"p1","methodId":"m1"}]. It stores
     * the id pair and asks the store for p1. If the store returns p1 priced "4.99", the page gets
     * back {priceToDisplay:"4.99", title:"4.99", productId:"p1", methodId:"m1"}.
     */
    @Override
    public void loadProductsDetails(final String products) {
        if (NetworkUtils.isNetworkAvailable()) {
            final ArrayList<String> productIdArray = new ArrayList<>();

            try {
                JSONArray productsArray = new JSONArray(products);
                // An entry missing either key throws and ends the loop. Entries before it are kept
                // and requested; later ones are not.
                for (int i = 0; i < productsArray.length(); i++) {
                    JSONObject obj = (JSONObject) productsArray.get(i);
                    productIdArray.add(obj.getString("productId"));
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("productId", obj.getString("productId"));
                    map.put("methodId", obj.getString("methodId"));
                    this.productsArrayList.add(map);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d("productIds", products.toString());
            Log.d("productIdArray", String.valueOf(productIdArray.size()));
            this.getInAppHelper().requestProducts(productIdArray, new InAppHelper.ProductRequests() {
                @Override
                public void didReceiveProduct(ArrayList<IAPProduct> productResult) {
                    if (productResult != null) {
                        ArrayList<HashMap<String, String>> productList = new ArrayList<>();
                        for (IAPProduct p : productResult) {
                            // Store products without a price are dropped. A product that matches
                            // several stored pairs gives one output entry per match.
                            if (p.price != null) {
                                for(int i = 0; i < IapWebviewController.this.productsArrayList.size(); i++)
                                {
                                    Map<String, String> originalProductDic = IapWebviewController.this.productsArrayList.get(i);
                                    if (originalProductDic.get("productId").equals(p.productId))
                                    {
                                        HashMap<String, String> product = new HashMap<>();
                                        product.put("priceToDisplay", p.price);
                                        product.put("title", p.price);
                                        product.put("productId", p.productId);
                                        product.put("methodId",originalProductDic.get("methodId"));
                                        productList.add(product);
                                    }
                                }
                            }
                        }
                        // Nothing is sent back when productResult is null.
                        if (jsBridge != null) {
                            jsBridge.updateProduct(productList);
                        }
                    }
                }
            });

        } else {
            // When offline, the page gets a no-network flash message without a retry button, and
            // no price request is made.
            showProgressWheel(false);
            InAppHelper. IAPError iapError = new InAppHelper.IAPError();
            iapError.type = InAppHelper.IAPError.IAPErrorType.NETWORK;
            showFlashMessage(iapError, null, false);
        }
    }

    @Override
    public void didOpenLink(String linkUrl) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("link", linkUrl);
        setResult(LICENCE_ACTION, returnIntent);
        finish();
    }

    @Override
    public void didSelectProduct(String productDic) {
        if (NetworkUtils.isNetworkAvailable()) {
            // A second tap while a subscription request or purchase is in progress is ignored.
            if (isPurchasing) {
                return;
            }
            // Bridge calls can arrive off the UI thread, so the overlay change is posted.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        showProgressWheel(true);
                    } catch (NullPointerException e) {
                    }
                }
            });
            // Malformed JSON or a missing key leaves the matching IAPProduct field null without
            // stopping. The subscription request still goes out with whatever was parsed.
            JSONObject productJson = new JSONObject();
            try {
                productJson = new JSONObject(productDic);
            } catch (Exception e) {

            }
            IAPProduct product = new IAPProduct();
            try {
                product.methodId = productJson.getString("methodId");
            } catch (Exception e) {

            }
            try {
                product.productId = productJson.getString("productId");
            } catch (Exception e) {

            }
            // Set before the network call, so a quick second tap hits the guard above.
            isPurchasing = true;
            createSubscription(product);

        } else {
            // When offline, it shows the error dialog with the default no-network texts.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgressWheel(false);
                    showErrorDialog(null, true);
                }
            });
        }
    }

    /**
     * Every event in this class is built through this override. It takes the logger from
     * BaseActivity and then sets four header fields to null before returning it.
     */
    @Override
    public KinesisEventLog getEventLogger() {
        KinesisEventLog eventLogger = super.getEventLogger();
        // clear the source and module headers for paywall events
        eventLogger.addHeaderParam("sourceId", null);
        eventLogger.addHeaderParam("moduleId", null);
        eventLogger.addHeaderParam("moduleTypeId", null);
        eventLogger.addHeaderParam("moduleName", null);
        return eventLogger;
    }
}
