/*
 * Shows a WebModule's page in an embedded WebView with JavaScript enabled, after checking for a
 * network. When offline it presents a FlashMessage whose retry button loads the page once a
 * network is available. When online it shows the progress wheel and loads the URL at once, and
 * MyWebViewClient hides the wheel when a page finishes. Links whose URL contains both "mfa" and
 * "setlanguage" are not loaded. Instead they become a language choice that is sent to the server,
 * stored in Config and followed by a restart of MainActivity in a fresh task.
 */
package com.albelix.webview;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.albelix.api.MFResponseError;
import com.albelix.api.UpdateAppInstallation;
import com.albelix.aws.SLApiClient;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.home.MainActivity;
import com.albelix.module.WebModule;
import com.albelix.myfitapplib.App;
import com.albelix.utils.BaseFragment;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.NetworkUtils;

public class WebviewFragment extends BaseFragment {

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed so onCreateOptionsMenu runs, which is where the title is set from the module
        // name.
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.webview_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        final WebView myWebView = (WebView) view.findViewById(R.id.webview);
        myWebView.getSettings().setJavaScriptEnabled(true);
        final FlashMessage flashMessage = (FlashMessage) view.findViewById(R.id.flash_message);
        flashMessage.hide(true);
        myWebView.setWebViewClient(new MyWebViewClient());
        if (!NetworkUtils.isNetworkAvailable()){
            flashMessage.setTitleText(getString(R.string.default_error_title_no_networks));
            flashMessage.setSubTitleText(getString(R.string.default_error_description_no_networks));
            flashMessage.setReTryButtonText(getString(R.string.re_try));
            flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                @Override
                public void onClicked(FlashMessage message) {
                    // The retry button does nothing while still offline, so the message stays up
                    // until a tap finds a network.
                    if (NetworkUtils.isNetworkAvailable()){
                        myWebView.loadUrl(getModule().getWebViewUrl());
                        flashMessage.hide(false);
                    }
                }
            });
            flashMessage.present();
        }else {

            showProgressWheel((ViewGroup)view);
            myWebView.loadUrl(getModule().getWebViewUrl());
        }
    }

    /**
     * Narrows the base module; the cast throws ClassCastException if this fragment was given a
     * module that is not a WebModule.
     */
    public WebModule getModule() {
        return (WebModule)super.getModule();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu,menuInflater);
        setTitle(getModule().getName());
    }

    private void userDidSelectLanguage(String url) {


        // The language code is the URL's last path segment, e.g. a URL ending in
        // /mfa/setlanguage/de gives "de".
        final String lang = Uri.parse(url).getLastPathSegment();
        showProgressWheel((ViewGroup)getView());

        UpdateAppInstallation update = new UpdateAppInstallation(new SLApiClient.ResultListener() {
            @Override
            public void onSuccessResponse(SLApiClient apiClient, Object data) {
                // The fragment may be detached before the response arrives; then nothing is
                // updated and the choice is not stored.
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The language is stored only after the server accepted it. MainActivity
                        // is then started with NEW_TASK|CLEAR_TASK, so the existing activity stack
                        // is dropped and the app starts again from MainActivity. NEW_TASK is also
                        // what lets the application context start an activity.
                        Config.getInstance().setSelectedLanguage(getActivity(), lang);
                        hideProgressWheel(true);
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        App.instance().getApplicationContext().startActivity(intent);

                    }
                });
            }

            @Override
            public void onErrorResponse(SLApiClient apiClient, MFResponseError error) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure only the wheel is hidden, and the stored language stays
                        // unchanged.
                        hideProgressWheel(true);
                    }
                });
            }
        });

        update.addBodyParam("languagePreference",lang);
        update.fire();
    }


    public class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("shouldOverrideUrl",url);
            // Returning true stops the WebView from loading the language link; returning false
            // lets the WebView load every other URL itself.
            if (url.contains("mfa") && url.contains("setlanguage")) {
                userDidSelectLanguage(url);
                return true;
            } else {
                // Otherwise let the WebView load it
                return false;
            }
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            hideProgressWheel(true);
        }
    }
}
