/*
 * Shows one news article. It uses a News object passed in the launching intent when there is one;
 * otherwise it fetches the article by id through NewsArticleRequest. The article's image is loaded
 * with Glide, its title and date are set, and its body is rendered in a WebView from a raw HTML
 * template whose [CSS_FILE] and [BODY] placeholders are filled from the article. The share action
 * stays hidden until an article is present. View success, view failure and shares are each sent to
 * the event logger.
 */
package com.albelix.news;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MFWebViewClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.Preferences;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.DateUtils;
import com.albelix.utils.EventSourceType;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.KinesisEventLog;
import com.albelix.utils.LogManager;
import com.albelix.utils.ServerLogRequest;
import com.albelix.utils.Utils;

import org.parceler.Parcels;

public class NewsDetailActivity extends BaseActivity {

    private News news = null;

    /**
     * Null until `updateView` reaches the WebView lookup. The lifecycle methods below catch the
     * NullPointerException for the case where no article was ever shown.
     */
    WebView myWebView = null;
    private FlashMessage flashMessage;
    private String newsId;
    /**
     * Both callbacks move their work onto the UI thread before touching views. Both also hide the
     * progress wheel that `loadFromServer` showed.
     */
    BaseApiClient.Listener newsAPIListener = new BaseApiClient.Listener<NewsArticleRequest>() {
        @Override
        public void onSuccessResponse(BaseApiClient response, NewsArticleRequest request) {
            //Tracking onSuccess to the server
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgressWheel(true);
                    // The field must be set before `updateView`, which reads it.
                    // `invalidateOptionsMenu` then runs `onPrepareOptionsMenu`, which makes the
                    // share item visible.
                    NewsDetailActivity.this.news = request.news;
                    updateView();
                    invalidateOptionsMenu();
                    sendNewsDetailOpenEvent(response);
                }
            });

        }

        @Override
        public void onErrorResponse(BaseApiClient request, MFResponseError error) {
            //Tracking onError to the server
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgressWheel(true);
                    showErrorMessage(error.getTitle(), error.getDescription());
                    KinesisEventLog kinesisEventLog = getEventLogger();
                    kinesisEventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.NEWS_ARTICLE_VIEW_FAILURE.getValue());
                    // The article name is logged as null because no article was loaded. Only the
                    // requested id is known.
                    kinesisEventLog.addHeaderParam("sourceId", newsId);
                    kinesisEventLog.addBodyParam("newsArticleId", newsId);
                    kinesisEventLog.addBodyParam("newsArticleName", null);
                    if (request != null) {
                        kinesisEventLog.addApiParam("url", request.getUrl());
                        kinesisEventLog.addApiParam("duration", request.getExecutionTime());
                        // With method code 1, the request's postParams are logged under "body";
                        // otherwise the same map is logged under "params".
                        if (request.getRequestMethod() == 1) {
                            kinesisEventLog.addApiParam("body", request.postParams);
                            kinesisEventLog.addApiParam("params", null);
                        } else {
                            kinesisEventLog.addApiParam("body", null);
                            kinesisEventLog.addApiParam("params", request.postParams);
                        }
                        kinesisEventLog.setApiError(error);
                    }
                    kinesisEventLog.save();
                    kinesisEventLog.submit();
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before `super.onCreate` so the event type is already in place while the base
        // activity is being created.
        setLogEventType(ServerLogRequest.EventType.NEWS_ARTICLE_VIEW);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.news_info_detail_activity);
        updateActionBar();

        ActionBarUtils.setActionBar(this, true);
        getActiveActionBar().setTitle("");

        // An article passed in the intent takes priority. The id extra is used only when no
        // parceled News was supplied.
        news = Parcels.unwrap(getIntent().getParcelableExtra("News_PARCEL_KEY"));
        try {
            newsId = getIntent().getStringExtra("detail_view_article_id");
        } catch (NullPointerException ignore) {
        }

        getSourceInfo().setMeta1(String.valueOf(news == null ? newsId : news.getId()));

        // When neither a News object nor an id arrived, nothing is loaded or logged, and the page
        // stays empty.
        if (news == null && newsId != null) {
            loadFromServer();
        } else if (news != null) {
            updateView();
            // A null request means the open event is logged without API url, duration or
            // parameters.
            sendNewsDetailOpenEvent(null);
        }

        isSubscribedClub();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.news_detail_menu, menu);
        // At inflation time the article may still be loading, so sharing is hidden until
        // `onPrepareOptionsMenu` finds a News object.
        if (news == null) {
            menu.findItem(R.id.share_button).setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (news != null) {
            menu.findItem(R.id.share_button).setVisible(true);
        }

        return super.onPrepareOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.share_button) {
            shareArticle();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Runs once for a parceled article, or after a successful fetch. A null article shows the
     * no-data message and hides the image instead.
     */
    private void updateView() {

        final ImageView featuredImage = (ImageView) findViewById(R.id.featured_image);
        if (news == null) {
            showErrorMessage(getString(R.string.default_error_title_no_data), null);
            featuredImage.setVisibility(View.GONE);
            return;
        }
        if (featuredImage != null) {
            // The header image is loaded only when the article's auto featured-image flag is
            // false. Otherwise the view is hidden.
            if (!news.getFeaturedImageAuto()) {
                featuredImage.setVisibility(View.VISIBLE);
                final Uri imgUri = Uri.parse(news.getImageUrl());

                // Glide refuses to start a load for an activity that has been destroyed, so the
                // load is skipped once the activity is finishing or gone.
                if (!isFinishing() && !isDestroyed()) {
                    Glide.with(this).asBitmap().load(imgUri).into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            if (featuredImage != null) {
                                featuredImage.setImageBitmap(resource);
                            }
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
                }
            } else {
                featuredImage.setVisibility(View.GONE);
            }
        }

        // A missing view or a null article field throws NullPointerException, which is swallowed.
        // The page is then left partly filled.
        try {
            ((TextView) findViewById(R.id.title)).setText(news.getTitle());
            ((TextView) findViewById(R.id.date)).setText(DateUtils.getLocalDateTimeString(news.getPublishDate()));

            myWebView = (WebView) findViewById(R.id.content);
            myWebView.getSettings().setJavaScriptEnabled(true);
            myWebView.setWebViewClient(new MFWebViewClient(){

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Deep links are opened inside the app and the WebView does not load them. Any
                    // other URL falls through to MFWebViewClient.
                    if(Utils.isADeepLink(url)) {
                        openDeepLink(url);
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                }
            });
            String data = Utils.convertStreamToString(getResources().
                    openRawResource(R.raw.news_detal));
            String cssUrl = news.getCssPath();
            if (cssUrl != null) {
                // A null CSS path or body becomes an empty string, so the literal placeholders
                // never appear in the page.
                data = data.replace("[CSS_FILE]", cssUrl);
            } else {
                data = data.replace("[CSS_FILE]", "");
            }

            if (news.getBody() != null) {

                data = data.replace("[BODY]", news.getBody());
            } else {
                data = data.replace("[BODY]", "");
            }

            // Uses the active host as the base URL, so relative links and resources in the body
            // resolve against it.
            myWebView.loadDataWithBaseURL(Preferences.getActiveHost(App.instance()), data, "text/html", "utf8", null);
        } catch (NullPointerException ignore) {
        }
    }

    /**
     * Dereferences `news` without a check. It is reached only from the share item, which is shown
     * only once an article is present.
     */
    private void shareArticle() {
        /* Share on others **/
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, news.getShareSubject());
        sendIntent.putExtra(Intent.EXTRA_TEXT, news.getShareBody());
        startActivity(Intent.createChooser(sendIntent, getString(R.string.Share_Heading)));

        // Logs the share twice: to the server log with the active club's id and the article URL,
        // and to the event logger below.
        LogManager.logEvent(ServerLogRequest.EventType.SHARE, getModule(), Config.getInstance().getActiveClub().getId(),
                EventSourceType.NATURAL, news.getUrl(), String.valueOf(news.getId()), "NEWS_ARTICLE");

        KinesisEventLog kinesisEventLog = getEventLogger();
        kinesisEventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.NEWS_ARTICLE_SHARE_SUCCESS.getValue());
        kinesisEventLog.addHeaderParam("sourceId", newsId);
        kinesisEventLog.addHeaderParam("confirmed", true);
        // The chooser returns nothing to this code, so the target channel is unknown and is logged
        // as null.
        kinesisEventLog.addBodyParam("sharedChannel", null);
        kinesisEventLog.addBodyParam("newsArticleId", news.getId());
        kinesisEventLog.addBodyParam("newsArticleName", news.getTitle());
        kinesisEventLog.save();
        kinesisEventLog.submit();
    }

    /**
     * Needs a non-null `news`. When a request is given, its url, duration and parameters are
     * added, and success with status 200 is recorded.
     */
    private void sendNewsDetailOpenEvent(BaseApiClient request) {

        KinesisEventLog kinesisEventLog = getEventLogger();
        kinesisEventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.NEWS_ARTICLE_VIEW_SUCCESS.getValue());
        kinesisEventLog.addHeaderParam("sourceId", newsId);
        kinesisEventLog.addBodyParam("newsArticleId", news.getId());
        kinesisEventLog.addBodyParam("newsArticleName", news.getTitle());
        if (request != null) {
            kinesisEventLog.addApiParam("url", request.getUrl());
            kinesisEventLog.addApiParam("duration", request.getExecutionTime());
            if (request.getRequestMethod() == 1) {
                kinesisEventLog.addApiParam("body", request.postParams);
                kinesisEventLog.addApiParam("params", null);
            } else {
                kinesisEventLog.addApiParam("body", null);
                kinesisEventLog.addApiParam("params", request.postParams);
            }
            kinesisEventLog.addApiParam("success", true);
            kinesisEventLog.addApiParam("httpStatus", 200);
        }
        kinesisEventLog.save();
        kinesisEventLog.submit();
    }


    private void loadFromServer() {

        showProgressWheel();

        // The request is created from `newsId`. Its reply comes back through `newsAPIListener`,
        // which hides the progress wheel on both paths.
        NewsArticleRequest request = new NewsArticleRequest(newsAPIListener, newsId);
        request.fire();

    }


    private void showErrorMessage(String title, String description) {
        flashMessage = findViewById(R.id.flash_message);
        flashMessage.setTitleText(title);
        // A null description leaves the flash message subtitle as it was.
        if (description != null) {
            flashMessage.setSubTitleText(description);
        }
        flashMessage.present();
    }

    @Override
    protected void onDestroy() {
        try {
            // Destroys the WebView before the activity itself so that it releases its resources.
            myWebView.destroy();
        } catch (NullPointerException ignore) {
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            myWebView.onResume();
        } catch (NullPointerException ignore) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            myWebView.onPause();
        } catch (NullPointerException ignore) {
        }
    }
}
