/*
 * Shows a single info article in a WebView, either from an Info passed in the intent or, when only
 * an article id is given, by fetching it with InfoArticleRequest. Both paths end in updateView,
 * which fills the title and featured image and loads the body into an HTML template. Request
 * callbacks switch to the main thread before touching info and the views, and every outcome is
 * logged as a view success or failure event. The share item shows only once info is set, and the
 * WebView is paused, resumed and destroyed along with the activity.
 */
package com.albelix.info;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MFWebViewClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.Preferences;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.EventSourceType;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.KinesisEventLog;
import com.albelix.utils.LogManager;
import com.albelix.utils.ServerLogRequest;
import com.albelix.utils.Utils;

import org.parceler.Parcels;

public class InfoDetailActivity extends BaseActivity{

    private FlashMessage flashMessage;

    private String infoId =null;
    private Info info = null;

    /**
     * Null until updateView reaches the content view, so the lifecycle methods below guard against
     * NullPointerException.
     */
    WebView myWebView = null;

    private void updateView() {

        // Callers pass a loaded article, but a null one shows the no-data message rather than
        // failing further down.
        if (this.info == null) {
            showErrorMessage(getString(R.string.default_error_title_no_data), null);
            return;
        }

        ActionBarUtils.setActionBar(this, true);
        this.getActiveActionBar().setTitle("");


        ImageView image = findViewById(R.id.featured_image);
        if(image != null){
            if(!info.getFeaturedImageAuto()){
                image.setVisibility(View.VISIBLE);
                Uri uri = Uri.parse(info.getImageUrl());
                // Skips starting a Glide load once the activity is finishing or destroyed, since a
                // late callback could otherwise load into an activity that is going away.
                if(!this.isFinishing() && !this.isDestroyed()){
                Glide.with(this)

                        .load(uri)

                        .into(image);
            }
            }else{
                image.setVisibility(View.GONE);
            }
        }

        // The date view is hidden for articles; a layout without it simply skips this step.
        try {
            TextView date = (TextView) findViewById(R.id.date);
            date.setVisibility(View.GONE);
        }
        catch (NullPointerException e)
        {

        }

        // A missing view ends this block early through the catch below, which can leave the
        // WebView unloaded.
        try {
            TextView title = (TextView) findViewById(R.id.title);
            title.setText(this.info.getTitle());

            // The raw news_detal template holds [CSS_FILE] and [BODY] placeholders. Each is
            // replaced with the article's value or with an empty string, because String.replace
            // throws on a null replacement.
            String html_news_detail = Utils.convertStreamToString(this.getResources().openRawResource(R.raw.news_detal));

            String css_file = this.info.getCssPath();
            if (css_file != null )
            {
                html_news_detail = html_news_detail.replace("[CSS_FILE]", css_file);
            }
            else
            {
                html_news_detail = html_news_detail.replace("[CSS_FILE]", "");
            }

            String body = info.getBody();

            if(body != null )
            {
                html_news_detail = html_news_detail.replace("[BODY]", body);
            }
            else
            {
                html_news_detail = html_news_detail.replace("[BODY]", "");
            }

            this.myWebView = (WebView) this.findViewById(R.id.content);
            this.myWebView.getSettings().setJavaScriptEnabled(true);
            this.myWebView.setWebViewClient(new MFWebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    // Deep links are handled inside the app and consumed by returning true; other
                    // URLs get MFWebViewClient's default handling.
                    if (Utils.isADeepLink(url)) {
                        openDeepLink(url);
                        return true;

                    }
                    return super.shouldOverrideUrlLoading(view, url);
                }

            });
            // Using the active host as the base URL lets relative links and resources in the body
            // resolve against the server.
            this.myWebView.loadDataWithBaseURL(Preferences.getActiveHost(App.instance()), html_news_detail, "text/html", "utf8", null);
        }
        catch (NullPointerException ignored)
        {

        }
    }

    /**
     * Callbacks for loadFromServer. Each posts its work to the main thread because it touches
     * views and the menu.
     */
    BaseApiClient.Listener infoAPIListener = new BaseApiClient.Listener<Info>() {
        @Override
        public void onSuccessResponse(final BaseApiClient request, Info response) {

            final Info _response = response;

            InfoDetailActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    InfoDetailActivity.this.info = _response;


                    // Rebuilds the menu so the share button appears now that info is set, which is
                    // why it must follow the assignment above.
                    invalidateOptionsMenu();
                    updateView();
                    InfoDetailActivity.this.hideProgressWheel(true);
                    sendInfoDetailOpenEvent(request);
                }
            });

        }

        @Override
        public void onErrorResponse(final BaseApiClient request, final MFResponseError error) {
            final MFResponseError _error = error;

            InfoDetailActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    InfoDetailActivity.this.hideProgressWheel(true);
                    invalidateOptionsMenu();

                    showErrorMessage(_error.getTitle(), _error.getDescription());


                    // No article was loaded, so the failure event carries only the requested id
                    // and a null name; API details are added when the request is known.
                    KinesisEventLog eventLog = getEventLogger();
                    eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.INFO_ARTICLE_VIEW_FAILURE.getValue());
                    eventLog.addHeaderParam("sourceId", InfoDetailActivity.this.infoId);
                    eventLog.addBodyParam("infoArticleId", infoId);
                    eventLog.addBodyParam("infoArticleName", null);
                    if (request !=null) {
                        eventLog.addApiParam("url",request.getUrl());
                        eventLog.addApiParam("duration",request.getExecutionTime());
                        // 1 = POST
                        if(request.getRequestMethod() == 1) {
                            eventLog.addApiParam("body", request.postParams);
                            eventLog.addApiParam("params",null);
                        }
                        else
                        {
                            eventLog.addApiParam("body",null);
                            eventLog.addApiParam("params",request.postParams);
                        }

                        eventLog.setApiError(_error);

                    }
                    eventLog.save();
                    eventLog.submit();
                }
            });

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setLogEventType(ServerLogRequest.EventType.INFO_ARTICLE_VIEW);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_info_detail_activity);
        updateActionBar();

        this.getActiveActionBar().setTitle("");

        // There are two ways in. An Info parcel, as InfoListAdapter sends, is shown at once, while
        // "detail_view_article_id" alone triggers a fetch. With neither, the page stays empty.
        info = Parcels.unwrap(getIntent().getParcelableExtra("Info_PARCEL_KEY"));

        try
        {
            infoId = getIntent().getStringExtra("detail_view_article_id");
        }
        catch (NullPointerException e) { }

        if (info == null && infoId != null) {
            loadFromServer();
        }
        else
        if (info!= null)
        {
            updateView();
            invalidateOptionsMenu();
            // Passing null leaves the API details out of the event, since no request was made.
            sendInfoDetailOpenEvent(null);
        }

        // Meta1 is the loaded article's id, or else the requested id, such as "42". With neither,
        // String.valueOf turns it into the text "null".
        getSourceInfo().setMeta1(String.valueOf(info == null ? (Object) infoId : info.getId()));

        isSubscribedClub();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.news_detail_menu, menu);

        MenuItem shareButton = menu.findItem(R.id.share_button);

        // onCreateOptionsMenu runs again after each invalidateOptionsMenu, so the share button
        // stays hidden until an article is loaded.
        if (info != null)
            shareButton.setVisible(true);
        else
            shareButton.setVisible(false);

        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection

        switch (item.getItemId()) {
            case R.id.share_button:
                shareArticle();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }


    /**
     * Only reachable from the share button, which is visible only when info is set. The chooser
     * returns no result here, so the event is logged as confirmed with a null channel.
     */
    private void shareArticle() {

        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, this.info.getShareSubject());
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, info.getShareBody());
        startActivity(Intent.createChooser(shareIntent, getString(R.string.Share_Heading)));



        LogManager.logEvent(ServerLogRequest.EventType.SHARE, this.getModule(), Config.getInstance().getActiveClub().getId(), EventSourceType.NATURAL, info.getUrl(), String.valueOf(info.getId()), "INFO_ARTICLE");

        KinesisEventLog eventLog = getEventLogger();
        eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.INFO_ARTICLE_SHARE_SUCCESS.getValue());
        eventLog.addHeaderParam("sourceId", String.valueOf(this.info.getId()));
        eventLog.addHeaderParam("confirmed",true);
        eventLog.addBodyParam("sharedChannel",null);
        eventLog.addBodyParam("infoArticleId", this.info.getId());
        eventLog.addBodyParam("infoArticleName", this.info.getTitle());
        eventLog.save();
        eventLog.submit();


    }

    /**
     * Logs a view success event for the current info. With a request, it also adds the URL, timing
     * and parameters, plus a fixed success flag and a 200 status.
     */
    private void sendInfoDetailOpenEvent(BaseApiClient request)
    {
        KinesisEventLog eventLog = getEventLogger();
        eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.INFO_ARTICLE_VIEW_SUCCESS.getValue());
        eventLog.addHeaderParam("sourceId", this.info.getId());
        eventLog.addBodyParam("infoArticleId", this.info.getId());
        eventLog.addBodyParam("infoArticleName", this.info.getTitle());
        if (request !=null) {
            eventLog.addApiParam("url",request.getUrl());
            eventLog.addApiParam("duration",request.getExecutionTime());
            // 1 = POST
            if(request.getRequestMethod() == 1) {
                eventLog.addApiParam("body", request.postParams);
                eventLog.addApiParam("params",null);
            }
            else
            {
                eventLog.addApiParam("body",null);
                eventLog.addApiParam("params",request.postParams);
            }
            eventLog.addApiParam("success",true);
            eventLog.addApiParam("httpStatus",200);

        }
        eventLog.save();
        eventLog.submit();
    }

    private void loadFromServer() {

        // Either listener callback hides the wheel, so the error path is covered too.
        showProgressWheel();

        InfoArticleRequest request = new InfoArticleRequest(infoAPIListener, infoId);
        request.fire();
    }

    private void showErrorMessage(String title, String subTitle) {

        updateActionBar();
        ActionBarUtils.setActionBar(this, true);
        this.getActiveActionBar().setTitle("");
        flashMessage = (FlashMessage) findViewById(R.id.flash_message);

        flashMessage.setTitleText(title);
        if (subTitle != null)
            flashMessage.setSubTitleText(subTitle);
        flashMessage.present();

    }

    @Override
    protected void onDestroy() {

        try
        {
            // Frees the WebView when it exists; before an article loads there is none, and the
            // catch skips it.
            myWebView.destroy();
        }
        catch (NullPointerException ignored)
        {
        }

        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        super.onResume();
try
{
    myWebView.onResume();
}
catch (NullPointerException ignored)
{
}
    }

    @Override
    public void onPause()
    {
        super.onPause();
try
{
    myWebView.onPause();
}
catch (NullPointerException ignored)
{
}
    }
}
