/*
 * Shows a single event type: a featured image, the title, an HTML body in a WebView and a button
 * that opens the schedule list. The event comes either as a parcel in the launching intent or,
 * when only an id is passed, from an EventTypeDetailRequest. Rendering in updateView and the
 * open-event log in sendNewsDetailOpenEvent run either straight from onCreate or from the request
 * callback on the UI thread. The WebView field stays null until updateView reaches it, which is
 * why the lifecycle methods guard calls on it.
 */
package com.albelix.eventTypeList;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MFWebViewClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.factorgym.R;
import com.albelix.mfClass.MFActivityScheduleList;
import com.albelix.module.EventTypeModule;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.Preferences;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.KinesisEventLog;
import com.albelix.utils.ServerLogRequest;
import com.albelix.utils.Utils;

import org.parceler.Parcels;

import java.io.InputStream;

public class EventTypeDetailActivity extends EventTypeBaseActivity {

    /**
     * Id from the intent, used for the server load and as the log source id when no event object
     * is available.
     */
    private String eventId;
    private FlashMessage flashMessage;
    private Event eventOb = null;
    WebView myWebView = null;
    /**
     * Supplies the timezone handed to the schedule screen.
     */
    private EventTypeModule module;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_type_detail_activity);
        updateActionBar();
        ActionBarUtils.setActionBar(this, true);
        getActiveActionBar().setTitle("");


        setLogEventType(ServerLogRequest.EventType.NEWS_ARTICLE_VIEW);

        eventOb = Parcels.unwrap(getIntent().getParcelableExtra("News_PARCEL_KEY"));

        module = Parcels.unwrap(getIntent().getParcelableExtra("Module_PARCEL_KEY"));


        try {
            eventId = getIntent().getStringExtra("detail_view_article_id");
        }
        catch (NullPointerException e) {

        }

        // Records whichever id is known: the parceled event's id, otherwise the intent id, which
        // may be null.
        getSourceInfo().setMeta1(String.valueOf(eventOb == null ? eventId : eventOb.getId()));

        // A parceled event takes priority. With neither an event nor an id, nothing is loaded or
        // rendered.
        if (eventOb == null && eventId != null) {
            loadFromServer();
        }
        else if (eventOb != null ) {
            updateView();
            sendNewsDetailOpenEvent(null);
        }


        isSubscribedClub();
        getMFModule();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.news_detail_menu, menu);

        // The share item is hidden here when no event is present yet. After a server load,
        // invalidateOptionsMenu makes the framework call onPrepareOptionsMenu.
        if (eventOb == null) {
          menu.findItem(R.id.share_button).setVisible(false);

        }

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Runs each time the menu is prepared and hides the share item once an event is present.
        if (eventOb != null) {
            menu.findItem(R.id.share_button).setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {

        switch (item.getItemId()) {

            // Consumed without further action; other items fall through to the base class.
            case R.id.share_button:

               return true;

        }

        return super.onOptionsItemSelected(item);
    }

    private void updateView() {

        ImageView featuredImage = findViewById(R.id.featured_image);

        // Reached when a server response delivered no event; the flash message shows with the
        // no-data title only.
        if (eventOb == null) {

            showErrorMessage(getString(R.string.default_error_title_no_data), null);
            featuredImage.setVisibility(View.GONE);
            return;
        }


        if (featuredImage != null) {

            if (eventOb.getImage() != null) {
                featuredImage.setVisibility(View.VISIBLE);
                Uri photoUri = Uri.parse(eventOb.getImage());
                // Skips the Glide load when the activity is already going away, since updateView
                // can run from a late network callback.
                if(!isFinishing() && !isDestroyed()){

                    Glide.with(this).load(photoUri).into(featuredImage);
                }

            } else {
                featuredImage.setVisibility(View.GONE);
            }
        }

        // A NullPointerException anywhere in this block, such as a missing view or a null event
        // field, stops the remaining setup without reporting it.
        try {

            TextView newsTitle = findViewById(R.id.title);
            newsTitle.setText(eventOb.getName());

            myWebView = findViewById(R.id.content);

            String buttonText = "Times";

            String myString = buttonText;
            // Forces the first letter upper case and the rest lower case, so "Times" stays
            // "Times"; substring(0, 1) needs a non-empty string.
            String capitalizedButtonText =  myString.substring(0, 1).toUpperCase() + myString.substring(1).toLowerCase();

            Button seeScheduleButton =  (Button) findViewById(R.id.seeScheduleButton);
            if (capitalizedButtonText != null) {
                seeScheduleButton.setText(capitalizedButtonText);
            }

            // Only the exact value "NONE" hides the button; any other source shows it.
            if (!eventOb.getEventSource().equals("NONE")) {
                seeScheduleButton.setVisibility(View.VISIBLE);
            }
            else {
                seeScheduleButton.setVisibility(View.GONE);
            }

                // The listener reads module and eventOb when the button is clicked, not when it is
                // set up, so it sees the current event.
                seeScheduleButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                                Intent mfScheduleActivity = new Intent(view.getContext(), MFActivityScheduleList.class);
                                mfScheduleActivity.putExtra("isFromEventTypeDetail",true);

                                // The timezone extra is omitted when the module has none, leaving
                                // the schedule screen to its own default.
                                if (module.timezone != null) {
                                    mfScheduleActivity.putExtra("timezone",module.timezone);
                                }

                                mfScheduleActivity.putExtra("isShowFavourite",eventOb.getShowFavourite());
                                mfScheduleActivity.putExtra("eventTypeUrl",eventOb.getEventTypeUrl());

                                startActivity(mfScheduleActivity);

                    }
                });


            WebSettings webSettings = myWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);

            // Links that Utils recognises as deep links are opened inside the app and not loaded
            // in the WebView. Returning true tells the WebView the URL was handled.
            myWebView.setWebViewClient(new MFWebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (Utils.isADeepLink(url)){
                        openDeepLink(url);
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(view,url);
                }
            });

            // The raw HTML template has [CSS_FILE] and [BODY] placeholders. Each is replaced with
            // the event's value or with an empty string, so no placeholder text is left in the
            // page.
            InputStream htmlFileStream = getResources().openRawResource(R.raw.news_detal);
            String htmlData = Utils.convertStreamToString(htmlFileStream);
            String contentString;

            String cssPath = eventOb.getCssPath();
            if (cssPath != null) {
                contentString = htmlData.replace("[CSS_FILE]",cssPath);
            }
            else {
                contentString = htmlData.replace("[CSS_FILE]","");
            }


            // The literal text "null" is treated the same as a missing description.
            if (eventOb.getLongDescription() != null && !eventOb.getLongDescription().toString().equals("null")) {
                contentString =  contentString.replace("[BODY]",eventOb.getLongDescription());
            }
            else {
                contentString = contentString.replace("[BODY]","");
            }



            // The active host is the base URL, so relative links and CSS paths in the content
            // resolve against it.
            myWebView.loadDataWithBaseURL(Preferences.getActiveHost(App.instance()), contentString,  "text/html", "utf8", null);

        }
        catch (NullPointerException e) {

        }

    }

    /**
     * Logs a detail-success event. apiResult is null when the event came from the intent and
     * carries the request details when it came from the server.
     */
    private void sendNewsDetailOpenEvent(final SLApiClient apiResult) {
        final KinesisEventLog log = getEventLogger();
        log.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_SCHEDULE_EVENT_DETAIL_SUCESS.getValue());

        // Falls back to the intent id so the log still has a source id when the event or its id is
        // missing.
        if (eventOb != null && eventOb.getId() != null) {
            log.addHeaderParam("sourceId", eventOb.getId());
            addDetail(eventOb, log, null, null);
        }
        else {
            log.addHeaderParam("sourceId", eventId);
        }


        if (apiResult != null) {
            log.setSLApiDetails(apiResult, true);
        }

        // Saved before submit, so the record is persisted even if submission does not complete.
        log.save();
        log.submit();

    }

    private void loadFromServer(){
        showProgressWheel();
        // Both callbacks switch to the UI thread with runOnUiThread, because they update views and
        // the menu.
        new EventTypeDetailRequest(new SLApiClient.ResultListener<EventTypeDetailRequest>() {
            @Override
            public void onSuccessResponse(final SLApiClient requestObject, final EventTypeDetailRequest response) {
                EventTypeDetailActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        hideProgressWheel(true);
                        // May be null if the response had no data; updateView then shows the
                        // no-data message.
                        eventOb  = response.news;

                        updateView();
                        // Rebuilds the menu so the share item's visibility reflects the newly
                        // loaded event.
                        invalidateOptionsMenu();
                        sendNewsDetailOpenEvent(requestObject);
                    }
                });
            }
            @Override
            public void onErrorResponse(final SLApiClient requestObject, final MFResponseError responseError) {
                EventTypeDetailActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressWheel(true);
                        showErrorMessage(responseError.getTitle(), responseError.getDescription());
                        // The failure is logged with the API error and request details under the
                        // failure event type, using the same source-id fallback as the success
                        // log.
                        final KinesisEventLog log = getEventLogger();
                        log.setApiError(responseError);
                        log.setSLApiDetails(requestObject, false);
                        log.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_SCHEDULE_DETAIL_FAILURE.getValue());

                        if (eventOb != null && eventOb.getId() != null) {
                            log.addHeaderParam("sourceId", eventOb.getId());
                            addDetail(eventOb, log, null, null);
                        }
                        else {
                            log.addHeaderParam("sourceId", eventId);
                        }


                        log.save();
                        log.submit();
                    }
                });
            }
        },eventId).fire();
    }


    private void showErrorMessage(final String title, final String description){
        flashMessage = (FlashMessage) findViewById(R.id.flash_message);
        flashMessage.setTitleText(title);
        // A null description leaves the subtitle as it was, so only the title is set.
        if (description != null){
            flashMessage.setSubTitleText(description);
        }
        flashMessage.present();
    }


    @Override
    protected void onDestroy() {
        // myWebView is null if updateView never reached it, as when a server load failed or no
        // event was given; the catch covers that case.
        try {
            myWebView.destroy();
        }
        catch (NullPointerException e) {

        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            myWebView.onResume();
        }
        catch (NullPointerException e) {

        }

    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            myWebView.onPause();
        }
        catch (NullPointerException e) {

        }

    }

}
