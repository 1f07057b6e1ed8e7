/*
 * Shows a web module's page in a WebView, after fetching the optional script and stylesheet it
 * injects and after resolving a member-token placeholder in its URL through a login request or a
 * login screen. gotoPage acts as a gate that each asynchronous step calls again: the script
 * download, the stylesheet download, the login response, the module-type lookup and the login
 * screen's result. Each pass clears one prerequisite, and the last pass loads the URL with a
 * locale header. MyWebViewClient routes special links to other screens or apps, logs each finished
 * page and injects the fetched code once per load. ChromeClient builds a file-and-camera chooser
 * whose result onActivityResult returns to the page.
 */
package com.albelix.myfitapplib;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.api.UpdateAppInstallation;
import com.albelix.aws.SLApiClient;
import com.albelix.config.Club;
import com.albelix.config.Config;
import com.albelix.gsActivity.GSLoginActivity;
import com.albelix.gsActivity.api.GSLogin;
import com.albelix.gsActivity.api.GSModuleTypeApi;
import com.albelix.gsActivity.entity.GSModuleTypeInfo;
import com.albelix.gsClass.modal.GSApiCapabilities;
import com.albelix.modal.AppUser;
import com.albelix.module.WebModule;
import com.albelix.splash.SplashActivity;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.GetUserForCodeRequest;
import com.albelix.utils.KinesisEventLog;
import com.albelix.utils.LicenceCheckManager;
import com.albelix.utils.LogoutManager;
import com.albelix.utils.NetworkUtils;
import com.albelix.utils.Utils;

import io.realm.Realm;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;
import org.parceler.Parcels;

/**
 * The WebModule that drives this screen comes from BaseActivity and is read through the covariant
 * getModule below. It supplies the URL, the title, the bottom-bar flag, the inject URLs and the
 * identity-provider id.
 */
public class ActivityWebView extends BaseActivity {
    /**
     * Placeholder searched for in the module URL. When a login yields no token, gsTokenValue is
     * set to this same text, so the replace leaves the URL unchanged, but the non-null value stops
     * gotoPage from starting another login.
     */
    private static final String URL_TOKEN_KEY = "--MEMBERTOKEN--";
    protected CustomWebView myWebView;
    /**
     * Keeps the module URL with its placeholder intact; gotoPage substitutes into a local copy, so
     * every retry and async re-entry can substitute again from this field.
     */
    protected String url;
    protected String title;
    /**
     * First read from the intent extra in onCreate and then overwritten by the module's flag, so
     * the module value is the one setBottomBarVisibility uses.
     */
    protected boolean allowShowingBottomBar;
    protected String clubName;
    /**
     * Fetched text of the module's inject script; null means not yet fetched, which is what makes
     * gotoPage start the download. enrichScriptToInject later rewrites this field in place.
     */
    protected String jsToInject;
    /**
     * Fetched stylesheet text, null until its download succeeds; gotoPage fetches it only after
     * the script (if any) is present.
     */
    protected String cssToInject;
    /**
     * Stops injectToPage from injecting twice into the same load; resetJSLoad clears it before
     * every new load, reload or login restart.
     */
    protected boolean isJsAlreadyInject = false;
    protected Long moduleId;
    protected FlashMessage flashMessage;
    protected ProgressBar progressBar;
    protected LinearLayout webViewWhiteOverLay;
    /**
     * Token substituted for URL_TOKEN_KEY; null means no login has finished yet. It is set by the
     * login listener's success callback or by the login screen's result in onActivityResult.
     */
    private String gsTokenValue = null;
    /**
     * Public flag that selects the SSO event types in onPageFinished and onReceivedError; this
     * class only reads it.
     */
    public boolean isSSO = false;
    /**
     * Extra request headers passed to every loadUrl call; addLocalHeader puts the locale under the
     * same key each time, so it holds one current value.
     */
    protected Map<String, String> headers = new HashMap<>();
    public ValueCallback<Uri[]> uploadMessage;
    public static final int REQUEST_SELECT_FILE = 100;
    private final static int FILECHOOSER_RESULTCODE = 1;
    private static final String TAG = ActivityWebView.class.getName();
    private ValueCallback<Uri> mUploadMessage;

    /**
     * Request code of the chooser that onShowFileChooser starts with the literal 1;
     * onActivityResult uses it to pick the file-result branch.
     */
    private static final int file_req_code = 1;
    /**
     * MIME type given to the document picker; it is not narrowed by the page's accept types, which
     * only decide which camera options are added.
     */
    private static String file_type = "*/*";
    /**
     * When true, the document picker is asked to allow selecting several files, which then arrive
     * as ClipData items.
     */
    private boolean multiple_files = true;
    private ValueCallback<Uri> file_data;
    /**
     * Callback handed over by onShowFileChooser; onActivityResult must pass it a result or null
     * and then clears it, so one chooser session maps to one delivery.
     */
    private ValueCallback<Uri[]> file_path;
    /**
     * Holds the "file:" URI of the temporary capture file; it becomes the result when the chooser
     * returns OK without any data, as a camera app writing to EXTRA_OUTPUT does.
     */
    private String cam_file_data = null;        // for storing image from camera

    /**
     * Handles the GSLogin response started in gotoPage. Callbacks hop to the UI thread because
     * they touch views and then call gotoPage, which now finds gsTokenValue set and goes on to
     * load the page.
     */
    BaseApiClient.Listener listener = new BaseApiClient.Listener<AppUser>() {
        @Override
        public void onSuccessResponse(BaseApiClient request, AppUser response) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgressWheel(true);
                    gsTokenValue = response.getAccessToken();
                    // A missing token is replaced by the placeholder text so gotoPage treats the
                    // login as done and loads the URL unchanged.
                    if(gsTokenValue==null) {
                        gsTokenValue = "--MEMBERTOKEN--";
                    }
                    AppUser platformUser = AppUser.getUserByProviderId(getModule().getProviderIdAsString());
                    // The stored provider user is copied out of Realm with copyFromRealm, and the
                    // copy gets the token and provider type "gs" before save() persists it.
                    AppUser user = Realm.getDefaultInstance().copyFromRealm(platformUser);
                    user.setAccessToken(gsTokenValue);
                    user.setProviderType("gs");
                    user.save();
                    gotoPage(url);
                }
            });
        }

        // Error code 1002 keeps the user here with a retry banner that runs gotoPage again; every
        // other code sends the user to the login screen, whose result returns through
        // onActivityResult.
        @Override
        public void onErrorResponse(BaseApiClient request, MFResponseError error) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgressWheel(true);
                    if (error.getCode() != 1002) {
                        openLoginActivity();
                    } else {
                        flashMessage.setTitleText(error.getTitle());
                        flashMessage.setSubTitleText(error.getDescription());
                        flashMessage.setReTryButtonText(getString(R.string.re_try));
                        flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                            @Override
                            public void onClicked(FlashMessage sender) {
                                gotoPage(url);
                            }
                        });
                        flashMessage.present();
                    }
                }
            });
        }
    };


    /**
     * For screens opened by the licence check, backing out reports false on loggedInSuccessfully
     * before closing, so whoever waits on it learns that the flow ended without success.
     */
    @Override
    public void onBackPressed() {
        if(getIntent().getBooleanExtra(LicenceCheckManager.LICENCE_CHECK_ACTION,false)) {
            Config.getInstance().loggedInSuccessfully.onNext(false);
        }
        super.onBackPressed();
    }

    /**
     * Order matters here: views and moduleId must be set before the bridge is created and before
     * gotoPage runs, because gotoPage uses flashMessage and the white overlay and the bridge
     * receives moduleId and clubName.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        // This intent title is replaced a few lines below by the module name, which is what
        // setTitle receives.
        title = getIntent().getStringExtra("title");
        allowShowingBottomBar = getIntent().getIntExtra("allowShowingBottomBar", 1) == 1;
        Club club = Config.getInstance().getActiveClub();
        if (club != null)
            clubName = club.getName();
        title = this.getModule().getName();
        url = this.getModule().getWebViewUrl();

        allowShowingBottomBar = this.getModule().isWebViewAllowBottomBar();

        // The action bar's extra flag is the negation of isOpnedAppStartLicence, which is the same
        // flag that later suppresses the navigation menu.
        ActionBarUtils.setActionBar(this, !Config.getInstance().isOpnedAppStartLicence);
        setTitle(title);
        updateActionBar();
        // Back and forward buttons start hidden; onPageFinished shows them only when the WebView
        // has history in that direction.
        findViewById(R.id.titlebar_btn_back).setVisibility(View.GONE);
        findViewById(R.id.titlebar_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });

        findViewById(R.id.titlebar_btn_forward).setVisibility(View.GONE);
        findViewById(R.id.titlebar_btn_forward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goForward();
            }
        });

        findViewById(R.id.bottom_navigation_bar).setVisibility(View.GONE);

        moduleId = this.getModule().getId();
        flashMessage = findViewById(R.id.flash_message);
        progressBar = findViewById(R.id.prgrass_bar);
        myWebView = findViewById(R.id.webview);
        webViewWhiteOverLay = findViewById(R.id.webViewWhiteOverLay);
        // JavaScript must stay enabled for the injected script, the injected CSS loader and both
        // bridge objects to work.
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setAllowFileAccess(true);
        myWebView.getSettings().setAllowContentAccess(true);
        myWebView.getSettings().setSupportZoom(true);
        myWebView.getSettings().setBuiltInZoomControls(true);
        myWebView.getSettings().setDisplayZoomControls(false);
        myWebView.getSettings().setLoadWithOverviewMode(true);
        myWebView.getSettings().setUseWideViewPort(true);
        myWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        myWebView.setScrollbarFadingEnabled(false);
        myWebView.getSettings().setDatabaseEnabled(true);
        myWebView.getSettings().setDomStorageEnabled(true);
        // Registered before the first load so the page can reach "NativeBridge" from its first
        // document; the "Interface" bridge is added separately before each load.
        myWebView.addJavascriptInterface(new WebViewJavaScriptBridge(this, myWebView, moduleId, clubName), "NativeBridge");

        myWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        myWebView.setLayerType(View.LAYER_TYPE_HARDWARE,null);


        // Third-party cookies are enabled only on API 21 and newer, where the CookieManager call
        // exists.
        if (Build.VERSION.SDK_INT >= 21) {
            android.webkit.CookieManager.getInstance().setAcceptThirdPartyCookies(myWebView, true);
        }

        myWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
            }
        });

        myWebView.setWebViewClient(new MyWebViewClient());
        myWebView.setWebChromeClient(new ChromeClient());

        // Appends the app version and the last package-name segment to the user agent. For a
        // package named a.b.gym the suffix is " myFitApp/<version> (gym)".
        if (Config.getInstance().getWebViewSendUserAgent()) {
            List<String> tokens = Arrays.asList(getPackageName().split("\\."));
            if (tokens != null && !tokens.isEmpty()) {
                String org = tokens.get(tokens.size() - 1);
                myWebView.getSettings().setUserAgentString(myWebView.getSettings().getUserAgentString() + " myFitApp/" + App.instance().getVersion() + " (" + org + ")");
            }
        }
        // Starts the gate chain; the first pass may return at once to download an inject file
        // instead of loading.
        gotoPage(url);
    }

    /**
     * Narrows the base module to WebModule; a non-web module here would fail with a
     * ClassCastException.
     */
    @Override
    public WebModule getModule() {
        return (WebModule) super.getModule();
    }


    /**
     * Checks run in a fixed order, and any that starts async work returns and is resumed by its
     * callback calling gotoPage again: script download, stylesheet download, offline check, token
     * resolution, then the PDF, external, player-host and plain-load cases. With both inject URLs
     * set and a token needed, the first call fetches the script, the second the stylesheet, the
     * third starts a login, and the fourth loads the page.
     */
    protected void gotoPage(String initialUrl) {
        // Download only when the URL is valid and the text is still null; after a failed download
        // it stays null, so the retry button fetches again.
        if (this.getModule().getInjectJsUrl() != null && URLUtil.isValidUrl(this.getModule().getInjectJsUrl()) && jsToInject == null) {
            download("js", this.getModule().getInjectJsUrl());
            return;
        }

        if (this.getModule().getInjectCssUrl() != null && URLUtil.isValidUrl(this.getModule().getInjectCssUrl()) && cssToInject == null) {
            download("css", this.getModule().getInjectCssUrl());
            return;
        }

        Utils.logB("Web URL", initialUrl + " " + headers);
        flashMessage.hide(true);
        // Shows the white overlay and re-arms injection for the load that is about to start.
        resetJSLoad();
        // Substitution works on this local copy so the url field keeps the placeholder for later
        // passes.
        String url = initialUrl;
        // Offline: the retry button does nothing until the network is back, and then reloads from
        // the url field.
        if (!NetworkUtils.isNetworkAvailable()) {

            flashMessage.setTitleText(getString(R.string.default_error_title_no_networks));
            flashMessage.setSubTitleText(getString(R.string.default_error_description_no_networks));
            flashMessage.setReTryButtonText(getString(R.string.re_try));
            flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                @Override
                public void onClicked(FlashMessage sender) {
                    if (NetworkUtils.isNetworkAvailable()) {
                        gotoPage(ActivityWebView.this.url);
                        flashMessage.hide(false);
                    }

                }
            });
            flashMessage.present();

        } else {
            Log.d(" WEB UTL", url);
            if (url.contains(URL_TOKEN_KEY)) {
                // A token is known, so the placeholder is swapped for it in the local copy only.
                if (gsTokenValue != null) {
                    //gs_token
                    url = url.replace(URL_TOKEN_KEY, gsTokenValue);

                } else {

                    try {

                        // A non-zero provider id means stored credentials can be used for a login
                        // request; a zero id first fetches the module type, which sets the id and
                        // calls gotoPage again. For example, id 0 leads to getGSModuleTypeInfo,
                        // the response sets the id, and the next pass takes this login branch.
                        if (this.getModule().getIdentityProviderId() != 0) {
                            AppUser user             = AppUser.getUserByProviderId(this.getModule().getProviderIdAsString());
                            // No stored user for the provider: the login screen is opened and its
                            // result arrives in onActivityResult.
                            if ( user == null ) {
                                openLoginActivity();

                            } else {
                                GSLogin gsLogin = new GSLogin(listener);
                                // Credentials travel as headers or as parameters depending on the
                                // capability flag; the listener field handles the reply.
                                if ( GSApiCapabilities.getInstance().isAcceptsAuthViaHeader())  {
                                    gsLogin.addHeader("user", user.getUserName());
                                    gsLogin.addHeader("pw", user.getPassword());
                                } else {
                                    gsLogin.addParam("user", user.getUserName());
                                    gsLogin.addParam("pw", user.getPassword());
                                }
                                gsLogin.providerId = this.getModule().getProviderIdAsString();
                                gsLogin.fire();
                                showProgressWheel();
                            }
                        } else {
                            getGSModuleTypeInfo();
                        }
                        // Every branch inside this block returns, so the page is not loaded until
                        // a callback calls gotoPage with the token known.
                        return;
                    } catch (Exception ex) {


                    }
                }

            }
            // These two checks test initialUrl, not the substituted copy, so a placeholder in the
            // URL does not affect them.
            if (initialUrl.endsWith(".pdf")) {
                // The module itself is parcelled for the viewer, and this activity finishes so
                // Back does not return to an empty web page.
                Intent intent = new Intent(this, PDFViewerActivity.class);
                intent.putExtra("Module_PARCEL_KEY", Parcels.wrap(this.getModule()));
                startActivity(intent);
                this.finish();
                return;
            }

            // Hands the substituted URL to whatever app handles ACTION_VIEW and closes this
            // screen.
            if (initialUrl.contains("#openexternal")) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browserIntent);
                this.finish();
                return;
            }


            // Hosts containing the player string open in a custom tab with a black toolbar, pinned
            // to the browser package set on the intent. A malformed URL is only logged, and
            // loading continues below.
            try {
                URL urlobject = new URL(initialUrl);
                String domain = urlobject.getHost();

                if (domain.contains("player.vimeo"))
                {

                    CustomTabsIntent.Builder customTabIntent = new CustomTabsIntent.Builder();
                    int colorInt = Color.BLACK;
                    customTabIntent.setToolbarColor(colorInt);
                    CustomTabsIntent customTabsIntent = customTabIntent.build();
                    customTabsIntent.intent.setPackage("com.android.chrome");
                    customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    customTabsIntent.launchUrl(this, Uri.parse(initialUrl));
                    this.finish();
                    return;
                }


            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            // Headers and the "Interface" bridge are set right before loading, so each load
            // carries the current locale.
            addLocalHeader();
            addInterface();
            myWebView.loadUrl(url, headers);

        }

    }

    /**
     * Called before every load; the page reaches the object below under the name "Interface".
     */
    @SuppressLint("JavascriptInterface")
    private void addInterface() {

        myWebView.addJavascriptInterface(new WebviewInterface(), "Interface");
    }

    /**
     * Receives messages the page sends as JSON strings; only the "type" field is read.
     */
    public class WebviewInterface {

        /**
         * Runs on a WebView worker thread, so view changes are posted to the UI thread.
         * {"type":"stopLoading"} hides the overlay and the progress wheel; {"type":"error"} also
         * shows the download-failed banner; other types change nothing. Text that is not JSON, or
         * that has no "type", throws inside the try and is only logged.
         */
        @JavascriptInterface
        public void handleNativeAction(final String jsonData) {

            Log.i("handleNativeAction", "jsonData : "+jsonData);
            try {
                JSONObject dataObj = new JSONObject(jsonData);
                Log.i("handleNativeAction",dataObj.toString());
                final String type = dataObj.getString("type");
                Log.i("handleNativeAction type ===>>>" , type);
                if (type != null) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(type.equals("stopLoading")) {
                                webViewWhiteOverLay.setVisibility(View.GONE);
                                hideProgressWheel(true);
                            }
                            if(type.equals("error")) {
                                webViewWhiteOverLay.setVisibility(View.GONE);
                                hideProgressWheel(true);
                                flashMessage.setTitleText(getString(R.string.sso_failed_to_download_file_title));
                                flashMessage.setSubTitleText(getString(R.string.sso_failed_to_download_file_message));
                                flashMessage.setReTryButtonText(getString(R.string.re_try));
                                flashMessage.present();
                            }

                        }
                    });
                }


            } catch (Exception e) {


                Log.i("handleNativeAction", "error : "+jsonData);


            }
        }
    }

    /**
     * Fetches an inject file with OkHttp asynchronously; callbacks arrive off the UI thread. On
     * success the text is stored on the UI thread and gotoPage runs again to reach the next gate
     * step; a type of "js" fills jsToInject, and any other type fills cssToInject.
     */
    public void download(final String type, String url) {

        OkHttpClient client = new OkHttpClient();     Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {

                Log.e("APp", e.toString());
                // Network failure leaves the field null, so the banner's retry downloads again
                // through gotoPage.
                showDownloadFailed();
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                if (response.isSuccessful()) {
                    // string() reads the whole body into memory before handing it to the UI
                    // thread.
                    final String aFinalString = response.body().string();
                    Log.e("APp", aFinalString);


                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if(type == "js") {
                                jsToInject = aFinalString;
                            } else {
                                cssToInject = aFinalString;
                            }
                            gotoPage(ActivityWebView.this.url);
                        }
                    });
                } else {
                    Log.e("APp", "Error");
                    // The unsuccessful response is closed here because its body is never read.
                    response.close();
                    showDownloadFailed();
                }
            }
        });

    }

    /** Tells on the main thread that an inject file failed to download, with a button that loads the page again. */
    private void showDownloadFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                flashMessage.setTitleText(getString(R.string.sso_failed_to_download_file_title));
                flashMessage.setSubTitleText(getString(R.string.sso_failed_to_download_file_message));
                flashMessage.setReTryButtonText(getString(R.string.re_try));
                flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                    @Override
                    public void onClicked(FlashMessage sender) {
                        gotoPage(ActivityWebView.this.url);
                    }
                });
                flashMessage.present();
            }
        });
    }

    /**
     * Locale.toString gives values such as "en_US"; put replaces the earlier value under the same
     * key.
     */
    public void addLocalHeader() {
        headers.put("locale", Locale.getDefault().toString());
    }

    /**
     * Called from onPageFinished. Without a script the overlay is hidden at once; with one, the
     * overlay stays until the page script reports stopLoading or error through the bridge.
     */
    public void injectToPage() {

        if(jsToInject == null) {
            webViewWhiteOverLay.setVisibility(View.GONE);
        }

        if (isJsAlreadyInject) {
            return;
        }
        isJsAlreadyInject = true;
        // Placeholders are filled before the first injection; since jsToInject is rewritten in
        // place, later loads reuse the already-filled text.
        enrichScriptToInject();
        try {
            if (jsToInject != null) {
                // Wraps the script in an immediately invoked function run through a javascript:
                // URL.
                myWebView.loadUrl("javascript:(function f() { " + jsToInject + "})()");
            }

            if (cssToInject != null) {
                // Base64 without line breaks keeps the CSS safe inside the single-quoted JS
                // string, and the page decodes it with atob into a new style element in head. For
                // example, "a{}" becomes "YXt9".
                String cssBase64 = Base64.encodeToString(cssToInject.getBytes(),Base64.NO_WRAP);
                myWebView.loadUrl("javascript:(function() {" +
                        "            var parent = document.getElementsByTagName('head').item(0);" +
                        "            var style = document.createElement('style');" +
                        "            style.type = 'text/css';" +
                        "            style.innerHTML = window.atob('" + cssBase64 + "');" +
                        "            parent.appendChild(style)" +
                        "})()");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Replaces fixed placeholders first: member id (only if a current user exists), club id and
     * installation id. Then every key of the module's injectJsParams is replaced by its value, for
     * example a key "##COLOR##" with value "red" turns each "##COLOR##" into "red".
     */
    public void enrichScriptToInject() {
        if (jsToInject == null) {
            return;
        }

        try {
            AppUser user = Config.getInstance().getCurrentUser();
            if (user != null) {
                // A failure while reading the user is ignored, and the member-id placeholder then
                // stays in the script.
                jsToInject = jsToInject.replace("##USERID_ID##", user.getMemberId());
            }
        } catch (Exception ignored){

        }
        // Concatenation with "" turns the numeric club id into text, such as 42 into "42".
        jsToInject = jsToInject.replace("##CLUB_ID##", "" + Config.getInstance().getDefaultClubId());
        jsToInject = jsToInject.replace("##APP_INSTALLATIONID##", Config.getSLAppInstallationId());

        try {
            JSONObject keys = this.getModule().injectJsParams();
            if (keys != null) {
                Iterator<String> iterator = keys.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // getString also accepts non-string values, turning 5 into "5"; an exception
                    // ends the loop but keeps the replacements already made.
                    String value = keys.getString(key);
                    jsToInject = jsToInject.replace(key, value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void refreshPage() {
        myWebView.reload();
    }

    private void goBack() {
        myWebView.goBack();
    }

    private void goForward() {
        myWebView.goForward();
    }

    /**
     * The bar appears only when the module allows it and the WebView has history in some
     * direction; onPageFinished calls this after each load.
     */
    private void setBottomBarVisibility() {
        if (allowShowingBottomBar) {
            Log.d(TAG, "allowShowingBottomBar is TRUE");
        } else {
            Log.d(TAG, "allowShowingBottomBar is FALSE");
        }

        if (allowShowingBottomBar && (myWebView.canGoBack() || myWebView.canGoForward())) {
            findViewById(R.id.bottom_navigation_bar).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.bottom_navigation_bar).setVisibility(View.GONE);
        }
    }

    /**
     * Exchanges a grant code for the user. Success logs a WebLoginSuccess event with the returned
     * member, username and provider, then completes the licence flow; an error shows a dialog and
     * the screen stays open.
     */
    public void getUserForCode(String code) {
        showProgressWheel();
        GetUserForCodeRequest apiClient = new GetUserForCodeRequest(code, new SLApiClient.ResultListener<GetUserForCodeRequest>() {
            @Override
            public void onSuccessResponse(SLApiClient request, GetUserForCodeRequest response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        KinesisEventLog eventLog = getEventLogger();

                        eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.WebLoginSuccess.getValue());
                        eventLog.addBodyParam("webViewUrl", url);
                        eventLog.addHeaderParam("externalIdentityId", response.memberId);
                        eventLog.addHeaderParam("username", response.username);
                        eventLog.addHeaderParam("externalIdentityProvider",response.providerId);
                        eventLog.save();
                        eventLog.submit();

                        hideProgressWheel(true);
                        permissionGrantActionCompleted();

                    }
                });
            }

            @Override
            public void onErrorResponse(SLApiClient request, MFResponseError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressWheel(true);
                        showDialog(error.getTitle(), error.getDescription());
                    }
                });

            }
        });

        apiClient.fire();

    }

    /**
     * For licence-check launches it reports true on loggedInSuccessfully, then closes the screen
     * after 2000 ms. The delay uses a Handler on the calling thread's looper, and the callers here
     * run it on the UI thread.
     */
    public void permissionGrantActionCompleted() {
        if(getIntent().getBooleanExtra(LicenceCheckManager.LICENCE_CHECK_ACTION,false)) {
            Config.getInstance().loggedInSuccessfully.onNext(true);
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ActivityWebView.this.finish();
            }
        }, 2000);
    }

    /**
     * Needs a "text" query parameter and returns without acting if it is absent. The intent is
     * pinned to the messenger package and started only when that package resolves it, so nothing
     * happens when no app matches.
     */
    private void openWhatsApp(Uri uri) {
        String data = uri.getQueryParameter("text"); // message, if any
        if (data == null) return; // data parameter is required

        try {
            PackageManager pm = getPackageManager();
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            try{
                sendIntent.setPackage("com.whatsapp");
                sendIntent.setData(uri);
                if (sendIntent.resolveActivity(pm) != null) {
                    startActivity(sendIntent);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        } catch (Exception e) {
            Toast.makeText(this, "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The module is parcelled as WebModule for the login screen; the result comes back under
     * GS_LOGIN_REQUEST_FLAG.
     */
    private void openLoginActivity() {
        Intent gsLoginIntent = new Intent(this, GSLoginActivity.class);
        gsLoginIntent.putExtra("Module_PARCEL_KEY", Parcels.wrap(WebModule.class, this.getModule()));
        startActivityForResult(gsLoginIntent, GSLoginActivity.GS_LOGIN_REQUEST_FLAG);
    }

    /**
     * Handles page file inputs and full-screen video. The fields below hold what must be restored
     * when full screen ends.
     */
    private class ChromeClient extends WebChromeClient {

        protected FrameLayout mFullscreenContainer;
        private WebChromeClient.CustomViewCallback mCustomViewCallback;
        private View mCustomView;
        private int mOriginalOrientation;
        private int mOriginalSystemUiVisibility;

        /**
         * Returning true commits to answering fpc later, which onActivityResult does. When a
         * permission is missing, the request is shown, false is returned, and the page's chooser
         * gets no result this time.
         */
        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> fpc, FileChooserParams fcp) {
            if(file_permission() && Build.VERSION.SDK_INT >= 21) {

                file_path = fpc;

                String[] acceptTypes;
                String[] mimeTypes = fcp.getAcceptTypes();
                boolean allTypes = false;
                boolean cameraImage = false;
                boolean cameraVideo = false;

                for (String mimeType : mimeTypes) {
                    acceptTypes = mimeType.split(", ?+");

                    for (String acceptType : acceptTypes) {
                        switch (acceptType) {
                            case "*/*":
                                cameraImage = true;
                                cameraVideo = true;
                                allTypes = true;
                                break;
                            case "image/*":
                                cameraImage = true;
                                break;
                            case "video/*":
                                cameraVideo = true;
                                break;
                        }
                    }
                    if (allTypes) break;
                }

                if (fcp.getAcceptTypes().length == 0) {  // both camera options should be given when the input does not express a preference
                    cameraImage = true;
                    cameraVideo = true;
                }

                Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                contentSelectionIntent.setType(file_type);

                if (multiple_files) {
                    contentSelectionIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                }

                Intent intentPhoto = null;

                // A photo option is offered only if a camera app resolves and a temporary file
                // could be created; its "file:" path is stored as the fallback result.
                if (cameraImage) {
                    intentPhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    if (intentPhoto.resolveActivity(getPackageManager()) != null) {
                        File imageFile = null;
                        try {
                            imageFile = create_image();
                            intentPhoto.putExtra("PhotoPath", cam_file_data);
                        } catch (IOException ex) {
                            Log.e(TAG, "Image file creation failed", ex);
                        }
                        if (imageFile != null) {
                            cam_file_data = "file:" + imageFile.getAbsolutePath();
                            intentPhoto.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
                        } else {
                            cam_file_data = null;
                            intentPhoto = null;
                        }
                    }
                }

                Intent intentVideo = null;
                if (cameraVideo) {
                    intentVideo = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    if (intentVideo.resolveActivity(getPackageManager()) != null) {
                        File videoFile = null;
                        try {
                            videoFile = create_video();
                        } catch (IOException ex) {
                            Log.e(TAG, "Video file creation failed", ex);
                        }
                        if (videoFile == null) {
                            cam_file_data = null;
                            intentVideo = null;
                        } else {
                            // When both capture options exist, the photo path wins as the
                            // fallback, so a result without data is read as the photo.
                            if (intentPhoto == null) {
                                cam_file_data = "file:" + videoFile.getAbsolutePath();
                            }
                            intentVideo.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(videoFile));
                        }
                    }
                }

                // Zero, one or two capture intents are offered next to the document picker through
                // EXTRA_INITIAL_INTENTS.
                Intent intentArray[];

                if (intentPhoto != null && intentVideo != null) {
                    intentArray = new Intent[]{intentPhoto, intentVideo};
                } else if (intentPhoto != null) {
                    intentArray = new Intent[]{intentPhoto};
                } else if (intentVideo != null) {
                    intentArray = new Intent[]{intentVideo};
                } else {
                    intentArray = new Intent[0];
                }

                Intent finalIntent = new Intent(Intent.ACTION_CHOOSER);

                finalIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                finalIntent.putExtra(Intent.EXTRA_TITLE, "File chooser");
                finalIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

                // Request code 1 equals file_req_code, which onActivityResult matches.
                startActivityForResult(finalIntent, 1);

                return true;
            } else {
                return false;
            }

        }

        protected void openFileChooser(ValueCallback<Uri> uploadMsg) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
        }

        /**
         * Returns no poster unless a custom view is showing; otherwise the poster bitmap is
         * decoded from an app resource by its numeric id.
         */
        @Override
        public Bitmap getDefaultVideoPoster() {
            if (mCustomView == null) {
                return null;
            }
            return BitmapFactory.decodeResource(getApplicationContext().getResources(), 2130837573);
        }

        /**
         * Reverses onShowCustomView: the view is removed from the decor, and the UI flags and
         * orientation saved there are restored before the WebView is told the view is hidden. It
         * needs the callback saved by onShowCustomView.
         */
        @Override
        public void onHideCustomView() {
            ((FrameLayout) getWindow().getDecorView()).removeView(this.mCustomView);
            this.mCustomView = null;
            getWindow().getDecorView().setSystemUiVisibility(this.mOriginalSystemUiVisibility);
            setRequestedOrientation(this.mOriginalOrientation);
            this.mCustomViewCallback.onCustomViewHidden();
            this.mCustomViewCallback = null;
        }

        /**
         * A second show request while one is visible hides the current view instead. Otherwise the
         * current UI flags and orientation are saved before the view is added to the decor and the
         * new flags are applied.
         */
        @Override
        public void onShowCustomView(View paramView, WebChromeClient.CustomViewCallback paramCustomViewCallback) {
            if (this.mCustomView != null) {
                onHideCustomView();
                return;
            }
            this.mCustomView = paramView;
            this.mOriginalSystemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
            this.mOriginalOrientation = getRequestedOrientation();
            this.mCustomViewCallback = paramCustomViewCallback;
            ((FrameLayout) getWindow().getDecorView()).addView(this.mCustomView, new FrameLayout.LayoutParams(-1, -1));
            getWindow().getDecorView().setSystemUiVisibility(3846);
        }
    }

    /**
     * Decides which links leave the WebView and logs, decorates and injects each loaded page.
     */
    public class MyWebViewClient extends WebViewClient {
        @SuppressLint("LongLogTag")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("shouldOverrideUrlLoading", url);
            if (Utils.isADeepLink(url)) {
                openDeepLink(url);
                return true;
            } else if (url.startsWith("whatsapp:")) {
                Uri uri = Uri.parse(url);
                openWhatsApp(uri);
                return true;
            } else if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(intent);
                return true;
            } else if (url.startsWith("mailto:")) {
                // The recipient and CC lists are split on commas into arrays; SENDTO with a bare
                // "mailto:" limits the choice to mail apps, and body and subject go in as extras.
                MailTo mt = MailTo.parse(url);
                Intent i = new Intent(Intent.ACTION_SENDTO,Uri.parse("mailto:"));
                if ( mt.getTo() != null) {
                    i.putExtra(Intent.EXTRA_EMAIL, mt.getTo().split(","));
                }
                i.putExtra(Intent.EXTRA_TEXT, mt.getBody());
                i.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
                if ( mt.getCc() != null) {
                    i.putExtra(Intent.EXTRA_CC, mt.getCc().split(","));
                }
                startActivity(i);
                return true;
            } else if (url.endsWith(".pdf")) {
                Intent intent = new Intent(ActivityWebView.this, PDFViewerActivity.class);
                getModule().setWebViewUrl(url);
                intent.putExtra("Module_PARCEL_KEY", Parcels.wrap(getModule()));
                startActivity(intent);
                return true;
            } else if (url.contains("play.google.com")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);

                return true;
            } else if (url.contains("#openexternal")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                ActivityWebView.this.finish();
                return true;
            } else if (url.contains("mfa")) {
                return processAppHook(url);
            }


            return false;
        }

        /**
         * Shows a message chosen by the primary SSL error; continuing calls proceed, and
         * cancelling calls cancel and closes the screen.
         */
        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityWebView.this);
            String message;
            switch (error.getPrimaryError()) {
                case SslError.SSL_NOTYETVALID:
                    message = getString(R.string.ssl_error_not_valid);
                    break;
                case SslError.SSL_EXPIRED:
                    message = getString(R.string.ssl_error_expired);
                    break;
                case SslError.SSL_IDMISMATCH:
                    message = getString(R.string.ssl_error_hostname_mismatch);
                    break;
                case SslError.SSL_UNTRUSTED:
                    message = getString(R.string.ssl_error_not_trusted);
                    break;
                default:
                    message = getString(R.string.ssl_error_common);
                    break;
            }
            builder.setTitle(R.string.ssl_error_title);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.ssl_continue, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    handler.proceed();
                }
            });
            builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    handler.cancel();
                    ActivityWebView.this.finish();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }

        private boolean processAppHook(String url) {
            if (url.contains("mfa://closeview")) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ActivityWebView.this.finish();
                    }
                }, 3000);
                return true;
            }  else if (url.contains("payment")) {
                Uri uri = Uri.parse(url);
                String status = uri.getQueryParameter("status");
                String title = uri.getQueryParameter("title");
                String message = uri.getQueryParameter("message");
                String sessionId = uri.getLastPathSegment();

                // A session segment that differs from the stored id shows the failed dialog, and
                // OK closes the screen.
                if (!sessionId.equals(Config.getInstance().getPaymentReturnUUID())) {
                    new AlertDialog.Builder(ActivityWebView.this).setTitle(App.instance().getString(R.string.legend_payment_failed_title)).setMessage("").setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityWebView.this.finish();
                        }
                    }).show();
                    return false;
                }

                // A dialog appears only if title or message is present. Failed and Cancelled close
                // without a result; other statuses leave the screen open.
                if (title != null || message != null) {
                    new AlertDialog.Builder(ActivityWebView.this).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (status) {
                                case "Success":
                                    setResult(RESULT_OK);
                                    ActivityWebView.this.finish();
                                    break;
                                case "Failed":
                                    ActivityWebView.this.finish();
                                    break;
                                case "Cancelled":
                                    ActivityWebView.this.finish();
                                    break;
                            }
                        }
                    }).show();
                }

            } else if (url.contains("mfa") && url.contains("grantSuccess")) {
                processEligibilitySuccessAction(url);
                return true;

            } else if (url.contains("mfa") && url.contains("setlanguage")) {
                userDidSelectLanguage(url);
                return true;
            } else if ( url.contains("mfa") && url.contains("logout") ) {
                this.logOutUser();
                return true;
            }
            return false;
        }

        /**
         * A 401 status calls webviewUnauthorized, whose body is empty in this class.
         */
        @TargetApi(21)
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            if (errorResponse.getStatusCode() == 401) {
                webviewUnauthorized();
            }
        }

        /**
         * Error code -11 gets the handshake banner. Every error replaces the page with
         * about:blank, and SSO screens also log a failure event with the failing URL.
         */
        public void onReceivedError(WebView view, int errorCode,
                                    String description, final String failingUrl) {
            if (-11 == errorCode) {
                flashMessage.setTitleText(getString(R.string.ssl_handshake_error_title));
                flashMessage.setSubTitleText(getString(R.string.ssl_handshake_error_message));
                flashMessage.present();

            }


            Log.d(TAG, "Page can not be loaded, error code"+errorCode + ", loading about:blank");
            Log.d(TAG, description);
            myWebView.loadUrl("about:blank");
            if(isSSO) {
                KinesisEventLog log = getEventLogger();
                log.addHeaderParam("eventType",KinesisEventLog.ServerLogEventType.SSO_WEB_FAILURE.getValue());
                log.addHeaderParam("webViewUrl",failingUrl);
                log.addHeaderParam("webViewTitle",view.getTitle());
                log.save();
                log.submit();
            }
        }

        /**
         * Hides the progress bar, takes the page title unless it contains "http" (as a bare URL
         * does), and updates the back, forward and bottom-bar controls. It then logs an SSO
         * success or a web impression event and injects the fetched code; a NullPointerException
         * in the view updates is caught so logging and injection still run.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d(TAG, "onPageFinished: Page finished loading");

            try {
                progressBar.setVisibility(View.INVISIBLE);
                if (view.getTitle()!= null && !view.getTitle().contains("http")){
                    setTitle(view.getTitle());
                }
                if (myWebView.canGoBack()) {
                    findViewById(R.id.titlebar_btn_back).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.titlebar_btn_back).setVisibility(View.GONE);
                }

                if (myWebView.canGoForward()) {
                    findViewById(R.id.titlebar_btn_forward).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.titlebar_btn_forward).setVisibility(View.GONE);
                }

                setBottomBarVisibility();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            KinesisEventLog log = getEventLogger();
            if(isSSO) {
               log.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.SSO_WEB_SUCCESS.getValue());
            } else {
                log.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.WEB_IMPRESSION.getValue());
            }
            log.addBodyParam("webViewUrl",url);
            log.addBodyParam("webViewTitle",view.getTitle());
            log.save();
            log.submit();
            injectToPage();
        }

        /**
         * Shows the progress bar that onPageFinished hides.
         */
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
        }

        /**
         * After logout, the licence flow is completed whatever the success value, so the screen
         * closes after its delay.
         */
        private void logOutUser()
        {
            LogoutManager.logout(null, new LogoutManager.Listener() {
                @Override
                public void onLogoutCompletionHandler(Boolean success, MFResponseError error) {
                    ActivityWebView.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            permissionGrantActionCompleted();
                        }
                    });
                }
            });
        }

        private void userDidSelectLanguage(String url) {
            Uri uri = Uri.parse(url);
            final String lang = uri.getLastPathSegment();
            ActivityWebView.this.showProgressWheel();
            UpdateAppInstallation apiClient = new UpdateAppInstallation(new SLApiClient.ResultListener() {
                @Override
                public void onSuccessResponse(SLApiClient request, Object response) {
                    ActivityWebView.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ActivityWebView.this.hideProgressWheel(true);
                            Config.getInstance().setSelectedLanguage(ActivityWebView.this,lang);
                            if (Config.getInstance().isOpnedAppStartLicence) {
                                Intent intent = new Intent(ActivityWebView.this, SplashActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                ActivityWebView.this.startActivity(intent);
                            }
                        }
                    });
                }

                @Override
                public void onErrorResponse(final SLApiClient request,final MFResponseError error) {
                    ActivityWebView.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ActivityWebView.this.hideProgressWheel(true);
                            ActivityWebView.this.showDialog(error.getTitle(), error.getDescription());
                        }
                    });
                }
            });
            apiClient.addBodyParam("languagePreference", lang);
            apiClient.fire();

        }

        /**
         * The sessionId query is compared case-insensitively with the stored eligibility session
         * id, and a missing value on either side counts as invalid. With stored "ABC" and
         * "?sessionId=abc&code=123", getUserForCode("123") runs. A valid link with no code
         * completes the flow at once, and an invalid one shows a dialog and closes after 3
         * seconds.
         */
        public void processEligibilitySuccessAction(String url) {
            ActivityWebView.this.showProgressWheel();
            Uri uri = Uri.parse(url);
            boolean isValid = false;
            if (uri.getQueryParameter("sessionId") != null) {


                System.out.println(Config.getInstance().eligibilityGrantSessionId);
                System.out.println(uri.getQueryParameter("sessionId"));
               if ( Config.getInstance().eligibilityGrantSessionId != null ) {
                   isValid = Config.getInstance().eligibilityGrantSessionId.equalsIgnoreCase(uri.getQueryParameter("sessionId"));
               } else {
                   isValid = false;
               }
            }
            if (isValid) {
                if (uri.getQueryParameter("code") != null) {
                    ActivityWebView.this.getUserForCode(uri.getQueryParameter("code"));
                } else {
                    // nothing to do, dismiss the login controller
                    ActivityWebView.this.permissionGrantActionCompleted();
                }
            } else {
                ActivityWebView.this.showDialog(App.instance().getResources().getString(R.string.mf_licence_invalid_session_title), App.instance().getResources().getString(R.string.mf_licence_invalid_session_msg));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ActivityWebView.this.finish();
                    }
                }, 3000);
            }
        }
    }

    /**
     * From API 23 both storage and camera permissions are needed; if either is missing, both are
     * requested with code 1 and false is returned, so the user has to open the chooser again after
     * granting. Below API 23 it returns true.
     */
    public boolean file_permission()
    {
        if (Build.VERSION.SDK_INT >= 23 && (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED))
        {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 1);
            return false;
        }
        return  true;
    }

    /**
     * createTempFile appends a unique suffix to the timestamped prefix, so repeated calls in the
     * same second still give distinct files. If getExternalFilesDir returns null, the default
     * temporary directory is used.
     */
    private File create_image() throws IOException
    {
        @SuppressLint("SimpleDateFormat") String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "img_"+timeStamp+"_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    /**
     * Same scheme as create_image, but with a "file_" prefix and the .3gp suffix, and stored in
     * the same pictures directory.
     */
    private File create_video() throws IOException
    {
        @SuppressLint("SimpleDateFormat") String timeStamp = new SimpleDateFormat("yyyy_mm_ss").format(new Date());
        String videoFileName = "file_"+timeStamp+"_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(videoFileName, ".3gp", storageDir);
    }

    /**
     * The two checks are separate ifs, so each request code reaches its own branch. The login
     * branch restarts the page with the returned token, or the placeholder if none, and any result
     * other than success closes the screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == GSLoginActivity.GS_LOGIN_REQUEST_FLAG) {
            // GSLoginActivity reports a successful login with result code 4
            if (resultCode == GSLoginActivity.GS_ACTIVITY_LOGIN_RESULT_SUCCESS) {
                resetJSLoad();
                gsTokenValue = intent.getStringExtra("GS_TOKEN");
                if(gsTokenValue == null) {
                    gsTokenValue = "--MEMBERTOKEN--";
                }
                gotoPage(url);
            } else {
                this.finish();
            }
        }  if(requestCode == file_req_code)
        {

            // Cancelling answers the page with null so its file input is released.
            if (resultCode == RESULT_CANCELED) {
                file_path.onReceiveValue(null);
                return;
            }

            Uri[] results = null;

            if (resultCode == RESULT_OK) {

                if (file_path == null) {
                    return;
                }
                ClipData clipData;
                String stringData;
                try {
                    clipData = intent.getClipData();
                    stringData = intent.getDataString();
                } catch (Exception e) {
                    clipData = null;
                    stringData = null;
                }

                // The result comes from one of three sources: the camera fallback path when the
                // intent carries neither ClipData nor a data URI; each ClipData item when several
                // files come back; otherwise the data string. A "data" bitmap extra, if present,
                // is inserted into MediaStore and its new URI replaces the data string.
                if (clipData == null && stringData == null && cam_file_data != null) {
                    results = new Uri[]{Uri.parse(cam_file_data)};
                } else
                {
                    if (clipData != null) {
                        final int numSelectedFiles = clipData.getItemCount();
                        results = new Uri[numSelectedFiles];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            results[i] = clipData.getItemAt(i).getUri();
                        }
                    } else {
                        Bitmap m11;
                        try {
                            Bundle b1=intent.getExtras();
                            m11 = (Bitmap) b1.get("data");
                            ByteArrayOutputStream a1 = new ByteArrayOutputStream();
                            m11.compress(Bitmap.CompressFormat.JPEG, 100, a1);
                            stringData = MediaStore.Images.Media.insertImage(getContentResolver(),m11, null, null);
                        }catch (Exception e){
                        }
                        results = new Uri[]{Uri.parse(stringData)};
                    }
                }
            }

            // The callback is answered and cleared so the next chooser starts with a fresh one.
            file_path.onReceiveValue(results);
            file_path = null;

        }
    }

    /**
     * The WebView is destroyed before the activity; a missing view only raises a
     * NullPointerException that is caught.
     */
    @Override
    protected void onDestroy() {

        try {
            myWebView.destroy();
        }
        catch (NullPointerException e) {}

        super.onDestroy();
    }



    /**
     * Resumes the WebView along with the activity; a missing view is ignored.
     */
    @Override
    public void onResume() {

        super.onResume();
        try {
            myWebView.onResume();
        }
        catch (NullPointerException e) {}
    }

    /**
     * Pauses the WebView along with the activity; a missing view is ignored.
     */
    @Override
    public void onPause() {

        super.onPause();
        try {
            myWebView.onPause();
        }
        catch (NullPointerException e) {}
    }

    /**
     * The refresh menu is not inflated during the app-start licence flow.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!Config.getInstance().isOpnedAppStartLicence) {
            getMenuInflater().inflate(R.menu.webview_nav, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Refresh re-arms injection and shows the progress bar before reloading, so the script is
     * injected again. Home reports false to a waiting licence check before the base class handles
     * it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        if (itemId == R.id.refresh) {
            resetJSLoad();
            progressBar.setVisibility(View.VISIBLE);
            myWebView.reload();
            return true;
        }
        if (itemId == android.R.id.home) {
            if (getIntent().getBooleanExtra(LicenceCheckManager.LICENCE_CHECK_ACTION, false)) {
                Config.getInstance().loggedInSuccessfully.onNext(false);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Clearing the flag and showing the overlay together keeps the page hidden until injection or
     * a bridge message hides it again.
     */
    private void resetJSLoad() {
        isJsAlreadyInject = false;
        webViewWhiteOverLay.setVisibility(View.VISIBLE);
    }


    /**
     * Looks up the module's identity provider id. Success stores it on the module and runs
     * gotoPage again; failure shows the error description with a retry that acts only when the
     * network is available.
     */
    private void getGSModuleTypeInfo() {

        GSModuleTypeApi gsModulesApi = new GSModuleTypeApi(new BaseApiClient.Listener<GSModuleTypeInfo>() {
            @Override
            public void onSuccessResponse(BaseApiClient request, GSModuleTypeInfo response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getModule().setIdentityProviderId(response.getIdentityProviderId());
                        gotoPage(url);
                    }
                });
            }

            @Override
            public void onErrorResponse(BaseApiClient request, final MFResponseError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        flashMessage.setTitleText(null);
                        flashMessage.setSubTitleText(error.getDescription());
                        flashMessage.setReTryButtonText(getString(R.string.re_try));
                        flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                            @Override
                            public void onClicked(FlashMessage sender) {
                                if (NetworkUtils.isNetworkAvailable()) {
                                    getGSModuleTypeInfo();
                                    flashMessage.hide(false);
                                }
                            }
                        });
                        flashMessage.present();
                    }
                });

            }
        });
        gsModulesApi.fire();
    }

    /**
     * Called by onReceivedHttpError for 401 responses; its body is empty here.
     */
    public void webviewUnauthorized() {

    }
}
