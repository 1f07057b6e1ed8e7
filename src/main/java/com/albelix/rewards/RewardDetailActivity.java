/*
 * Shows the details of one reward and lets the member redeem it. onCreate reads a Reward from the
 * launching intent and fills the title bar and basic texts from it. It then posts loadData, which
 * fetches a RewardDetailModel for the current user and program and repaints the button, texts,
 * image and an HTML WebView with it. The submit button either opens a RedeemDialogClass or returns
 * a result to the caller and finishes; redeemApi puts that dialog into a loading state and reports
 * the outcome through its result method. Pull-to-refresh and the flash message's retry button both
 * re-run loadData.
 */
package com.albelix.rewards;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MFWebViewClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.factorgym.R;
import com.albelix.modal.AppUser;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.Preferences;
import com.albelix.rewards.api.RewardDetailApi;
import com.albelix.rewards.api.RewardRedeemAPI;
import com.albelix.rewards.model.RedeemModel;
import com.albelix.rewards.model.Reward;
import com.albelix.rewards.model.RewardDetailModel;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.KinesisEventLog;
import com.albelix.utils.MFStyle;
import com.albelix.utils.ServerLogRequest;
import com.albelix.utils.SourceInfo;
import com.albelix.utils.Utils;

import org.parceler.Parcels;

public class RewardDetailActivity extends RewardsBaseActivity {

    /**
     * Summary passed in by the caller; updateTitleBar, updateView, loadData and redeemApi all
     * dereference it, so the screen depends on this extra being present.
     */
    private Reward reward = null;
    /**
     * Set only in loadData's success callback. submitButtonClicked reads getRedeemable from it,
     * and the submit button stays hidden until that callback makes it visible.
     */
    public RewardDetailModel rewardDetailModel = null;
    /**
     * Id from the intent extra; used as meta1 when reward is null and as the event log's sourceId.
     */
    private String rewardId;
    /**
     * Looked up only in updateContent, so it stays null until a detail load succeeds; the
     * lifecycle hooks below catch the resulting NullPointerException.
     */
    private WebView myWebView = null;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FlashMessage flashMessage;
    private ImageButton closeBtn;
    private Button submitButton;
    private ImageView imageView;
    private TextView eligibilityTxtView;
    private TextView descTxtView;
    /**
     * Recreated on every redeem click; redeemApi writes failedTitle and failedDesc on it before
     * calling result(false).
     */
    public RedeemDialogClass redeemDialog;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reward_detail_activity);
        setLogEventType(ServerLogRequest.EventType.NEWS_ARTICLE_VIEW);

        // The reward arrives as a Parceler-wrapped parcelable under this key and is unwrapped back
        // into a Reward.
        reward = Parcels.unwrap(getIntent().getParcelableExtra("Rewards_PARCEL_KEY"));

        try {
            rewardId = getIntent().getStringExtra("detail_view_article_id");
        } catch (NullPointerException e) {

        }

        // meta1 prefers the reward's id and falls back to the intent's id string; String.valueOf
        // turns a null id into the text "null".
        getSourceInfo().setMeta1(String.valueOf(reward == null ? rewardId : reward.getId()));

        updateTitleBar();
        submitButton    = findViewById(R.id.submit_button);
        imageView       = findViewById(R.id.reward_image);
        descTxtView     = findViewById(R.id.desc);
        eligibilityTxtView  = findViewById(R.id.elgibilty);
        closeBtn        = findViewById(R.id.reward_detail_close_button);
        // SRC_ATOP tints only the icon's opaque pixels with the contrast color, so the icon's
        // shape is kept.
        closeBtn.setColorFilter(MFStyle.getInstance().getThemeContrastColor(), PorterDuff.Mode.SRC_ATOP);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Hidden until loadData has a detail model to label and color it.
        submitButton.setVisibility(View.GONE);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitButtonClicked();
            }
        });

        swipeRefreshLayout  = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        updateRefreshColor(swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
        flashMessage    = (FlashMessage) findViewById(R.id.flash_message);

        // Posting runs the first load after onCreate returns, once the layout is attached, so the
        // refresh indicator started in loadData can appear.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        });

        // Runs before the posted load, so the summary reward's image, description and eligibility
        // show until the details replace them.
        updateView();


    }

    public void updateTitleBar() {
        // On API 21 and later the status bar takes the theme color; older versions keep their
        // default.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            getWindow().setStatusBarColor(MFStyle.getInstance().getThemeColor());
        }
        else if (android.os.Build.VERSION.SDK_INT >= 21)
        {
            getWindow().setStatusBarColor(MFStyle.getInstance().getThemeColor());
        }
        LinearLayout subnav             = (LinearLayout) findViewById(R.id.sub_nav_bar);
        subnav.setBackgroundColor(MFStyle.getInstance().getThemeColor());
        TextView subTitle               = (TextView) findViewById(R.id.sub_title);
        // The sub-nav title comes from the summary reward, not the detail model, so it does not
        // change after a reload.
        subTitle.setText(reward.getName());
        subTitle.setTextColor(MFStyle.getInstance().getThemeContrastColor());
    }


    public void submitButtonClicked()
    {
        // Redeemable rewards open a fresh dialog each click. Otherwise the activity returns
        // RESULT_SUCCESS with the extra set to 1 to its caller and closes.
        if(rewardDetailModel.getRedeemable()){
            redeemDialog = null;
            redeemDialog = new RedeemDialogClass(this);
            redeemDialog.show();
        }else {

                Intent data = new Intent();
                data.putExtra("REWARD_PARCEL_RESULT_KEY", 1);
                setResult(RewardsActivity.REWARD_DETAIL_ACTIVITY_RESULT_SUCCESS, data);
                finish();


        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.news_detail_menu, menu);

        // The share item is hidden when no reward was passed; onPrepareOptionsMenu turns it back
        // on whenever a reward exists.
        if (reward == null) {
            menu.findItem(R.id.share_button).setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (reward != null) {
            menu.findItem(R.id.share_button).setVisible(true);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Selecting share is reported as handled here, so the base class never receives it.
        if (item.getItemId() == R.id.share_button) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void updateView() {
        imageView.setVisibility(View.VISIBLE);
        Uri imageUrl = Uri.parse(reward.getImageUrl());
        // Glide.with throws for an activity that is finishing or destroyed, so the load is skipped
        // in that state.
        if (!(isFinishing() || isDestroyed())) {
            Glide.with(this).load(imageUrl).into(imageView);
        }

        // Without a reward, the flash message shows a no-data title with no subtitle and the image
        // is hidden.
        if (reward == null) {
            showErrorMessage(getString(R.string.default_error_title_no_data), null);
            imageView.setVisibility(View.GONE);
        }
        else {
            descTxtView.setText(reward.getDescription());
            eligibilityTxtView.setText(reward.eligibilty());
        }


    }



    /**
     * Any NullPointerException in the model or views aborts the remaining steps silently, leaving
     * whatever was already drawn.
     */
    private void updateContent() {
        try {
            // Replaces the summary image with the detail model's image URL.
            Uri imageUrl = Uri.parse(rewardDetailModel.getImageUrl());
            if (!(isFinishing() || isDestroyed())) {
                Glide.with(this).load(imageUrl).into(imageView);
            }
            myWebView = (WebView)findViewById(R.id.content);
            myWebView.getSettings().setJavaScriptEnabled(true);
            myWebView.setWebViewClient(new MFWebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Deep-link URLs are handed to openDeepLink; returning true stops the WebView
                    // from navigating to them itself.
                    if (Utils.isADeepLink(url)) {
                        openDeepLink(url);
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                }
            });

            // The body comes from a raw HTML template with [CSS_FILE] and [BODY] placeholders.
            String html = Utils.convertStreamToString(getResources().openRawResource(R.raw.news_detal));
            String cssPath = rewardDetailModel.getCssPath();

            // String.replace throws on a null replacement, so a missing CSS path or long
            // description becomes an empty string instead.
            if (cssPath != null) {
                html = html.replace("[CSS_FILE]", cssPath);
            }
            else {
                html = html.replace("[CSS_FILE]", "");
            }

            if (rewardDetailModel.getLongDesc() != null) {
                html = html.replace("[BODY]", rewardDetailModel.getLongDesc());
            }
            else {
                html = html.replace("[BODY]", "");
            }

            // Using the active host as base URL lets relative links and the CSS path in the
            // template resolve against that server.
            myWebView.loadDataWithBaseURL(Preferences.getActiveHost(App.instance()), html, "text/html", "utf8", null);
        } catch (NullPointerException e)
        {

        }


    }

    private void loadData() {
        AppUser user = AppUser.getMFUserForCurrentAccount();
        // With no signed-in user no request is sent and the refresh indicator is just stopped.
        if (user != null) {
            swipeRefreshLayout.setRefreshing(true);

            // The request is keyed by account, member, reward program and reward id.
            RewardDetailApi api = new RewardDetailApi(user.getAccountId(), user.getMemberId(),getRewardModule().getProgramId(), reward.getId(), new SLApiClient.ResultListener() {
                @Override
                public void onSuccessResponse(SLApiClient client, Object data) {
                    // The view updates are done on the main thread through runOnUiThread, since
                    // the callback's thread is not fixed here.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            rewardDetailModel = (RewardDetailModel) data;
                            swipeRefreshLayout.setRefreshing(false);


                            submitButton.setVisibility(View.VISIBLE);
                            submitButton.setText(rewardDetailModel.redeemButtonTitle());
                            descTxtView.setText(rewardDetailModel.getDescription());
                            eligibilityTxtView.setText(rewardDetailModel.getEligibilePoints());
                            // Color.parseColor throws IllegalArgumentException if the server's
                            // color string is not a valid color such as #RRGGBB.
                            eligibilityTxtView.setTextColor(android.graphics.Color.parseColor(rewardDetailModel.eligibiltyTextColor()));
                            submitButton.setBackgroundColor(android.graphics.Color.parseColor(rewardDetailModel.redeemButtonBgColor()));

                            // Replacing the background with the rounded-corner drawable discards
                            // the color set just above, so the drawable is recolored next; the
                            // cast needs that drawable to be a GradientDrawable.
                            submitButton.setBackgroundResource(R.drawable.button_rounded_corners);
                            GradientDrawable drawable = (GradientDrawable) submitButton.getBackground();
                            drawable.setColor(android.graphics.Color.parseColor(rewardDetailModel.redeemButtonBgColor()));


                            // Builds the WebView body from the same model, then hides any earlier
                            // error message.
                            updateContent();
                            flashMessage.hide(false);

                            if (rewardDetailModel == null) {
                                flashMessage.setSubTitleText(getString(R.string.No_News_found_));
                                flashMessage.present();
                            }

                            hideProgressWheel(true);
                        }
                    });

                }

                @Override
                public void onErrorResponse(SLApiClient client, final MFResponseError error) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Errors show the server's title and description with a retry button;
                            // retry hides the message, reloads and shows the progress wheel.
                            swipeRefreshLayout.setRefreshing(false);
                            flashMessage.setTitleText(error.getTitle());
                            flashMessage.setSubTitleText(error.getDescription());
                            flashMessage.setReTryButtonText(getString(R.string.re_try));

                            flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                                @Override
                                public void onClicked(FlashMessage view) {

                                    flashMessage.hide(true);

                                    loadData();
                                    showProgressWheel();
                                }
                            });
                            flashMessage.present();
                            hideProgressWheel(true);
                        }
                    });

                }
            });
            api.fire();
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }


    }

    /********* API**********************************/
    public void redeemApi(){

        // With no user nothing happens and the dialog stays as it was. Otherwise it switches to
        // loading before the request fires.
        AppUser user = AppUser.getMFUserForCurrentAccount();
        if (user != null) {
            redeemDialog.setupView(RedeemDialogViewMode.Loading);
            RewardRedeemAPI api = new RewardRedeemAPI(user.getAccountId(), user.getMemberId(),getRewardModule().getProgramId(), reward.getId(), new SLApiClient.ResultListener() {
                @Override
                public void onSuccessResponse(SLApiClient client, Object data) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            RedeemModel redeemModel = (RedeemModel) data;

                            // A non-null RedeemModel counts as success; a null one fails with
                            // empty failure texts.
                            if (redeemModel != null) {

                                redeemDialog.result(true);
                            }else {
                                redeemDialog.failedTitle = "";
                                redeemDialog.failedDesc = "";
                                redeemDialog.result(false);
                            }

                        }
                    });

                }

                @Override
                public void onErrorResponse(SLApiClient client, final MFResponseError error) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Server errors pass their title and description to the dialog before
                            // it shows the failure.
                            redeemDialog.failedTitle = error.getTitle();
                            redeemDialog.failedDesc = error.getDescription();
                            redeemDialog.result(false);

                        }
                    });


                }
            });
            api.fire();
        }
    }

    /************** Methods************************/
    private void sendNewsDetailOpenEvent(BaseApiClient client) {
        // Records a view event with the reward's id and name, plus the API call's URL, duration
        // and parameters when a client is given.
        KinesisEventLog log = getEventLogger();
        log.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.NEWS_ARTICLE_VIEW_SUCCESS.getValue());
        log.addHeaderParam("sourceId", rewardId);

        log.addBodyParam("newsArticleId", reward.getId());
        log.addBodyParam("newsArticleName", reward.getName());
        if (client != null) {
            log.addApiParam("url", client.getUrl());
            log.addApiParam("duration", client.getExecutionTime());
            // 1 is the POST request method
            if (client.getRequestMethod() == 1) {
                // POST parameters are logged as the body; for other methods the same map is logged
                // as query params.
                log.addApiParam("body", client.postParams);
                log.addApiParam("params", null);
            }
            else {
                log.addApiParam("body", null);
                log.addApiParam("params", client.postParams);
            }
            // Success and status 200 are recorded as fixed values, not read from the client.
            log.addApiParam("success", true);
            log.addApiParam("httpStatus", 200);
        }
        // The event is saved before it is submitted.
        log.save();
        log.submit();
    }

    private void showErrorMessage(String title, String subTitle) {
        // Looks the flash view up again, then sets the title; a null subtitle leaves the existing
        // subtitle text unchanged.
        flashMessage = (FlashMessage) findViewById(R.id.flash_message);
        flashMessage.setTitleText(title);
        if (subTitle != null) {
            flashMessage.setSubTitleText(subTitle);
        }
        flashMessage.present();
    }
    /************** Web View************************/

    @Override
    protected void onDestroy() {
        try {
            // The WebView is destroyed before super.onDestroy; if it was never created the
            // NullPointerException is swallowed.
            myWebView.destroy();
        } catch (NullPointerException e) {

        }


        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Forwards the activity's resume to the WebView, if one exists, so its processing
            // restarts.
            myWebView.onResume();
        } catch (NullPointerException e) {

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Pauses the WebView's processing along with the activity; a missing WebView is
            // ignored.
            myWebView.onPause();
        } catch (NullPointerException e) {
        }
    }


}
