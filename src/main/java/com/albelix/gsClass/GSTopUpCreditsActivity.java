/*
 * Screen that shows the member's credit balance and a list of top-up options. Loading is a
 * two-step chain: loadUserProfile fetches the profile, and only its success shows the balance and
 * requests the top-up list, so the refresh spinner stays on until the second call finishes. Every
 * success and failure of both calls is sent as a Kinesis event; failures also clear the list, post
 * a GSLogApi error entry and show a flash message whose retry restarts the chain. When the payment
 * screen returns (request code 21), a dialog reports the outcome, its OK reloads the profile, and
 * a successful payment sets result code 8 for the caller.
 */
package com.albelix.gsClass;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.factorgym.R;
import com.albelix.gsClass.adapter.GSTopUpOptionsAdapter;
import com.albelix.gsClass.api.GSBaseRequest;
import com.albelix.gsClass.api.GSGetProfile;
import com.albelix.gsClass.api.GSGetTopUpListApi;
import com.albelix.gsClass.api.GSLogApi;
import com.albelix.gsClass.modal.GSScheduleItem;
import com.albelix.gsClass.modal.GSTopUp;
import com.albelix.gsClass.modal.GSUserProfile;
import com.albelix.module.Module;
import com.albelix.myfitapplib.model.gs.GSPaymentSuccessType;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.GSErrorLog;
import com.albelix.utils.KinesisEventLog;
import com.albelix.utils.MFStyle;
import com.albelix.views.DividerItemDecoration;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Locale;

public class GSTopUpCreditsActivity extends GSBaseActivity {


    /**
     * Result code set for the caller after a successful payment.
     */
    public static final int GS_TOP_UP_RESULT_SUCCESS=8;
    public static final int GS_TOP_UP_REQUEST_FLAG=116;

    private FlashMessage flashMessage;

    RecyclerView recyclerView;

    ArrayList<GSScheduleItem> list=new ArrayList<>();
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Latest profile response; null hides the balance section in updateProfile.
     */
    GSUserProfile userProfile;

    private GSTopUpOptionsAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gs_top_up_credits_activity);
        setTitle(getString(R.string.TOP_UP_CREDITS));
        ActionBarUtils.setActionBar(this, true);
        updateActionBar();

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        // Pull-to-refresh restarts the whole chain from the profile, not just the top-up list.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadUserProfile();

            }
        });
        // Posting delays the first load until the layout is attached, so the spinner that
        // loadUserProfile switches on actually shows.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                loadUserProfile();
            }
        });

        recyclerView=(RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(new DividerItemDecoration());
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        adapter = new GSTopUpOptionsAdapter(this,module);
        // The adapter gets the numeric identity provider id, while the requests in this class use
        // the string provider id.
        adapter.providerId=this.getModule().getIdentityProviderId();
        recyclerView.setAdapter(adapter);



    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 21: payment screen request code
        if(requestCode==21 && data != null){


            // Outcome of the payment screen, parsed from its "status" extra.
            GSPaymentSuccessType status = GSPaymentSuccessType.getFromString(data.getStringExtra("status"));
            String title = null;
            String msg = null;

            // Any exception reading the extras is swallowed, leaving title and message null so the
            // defaults below apply.
            try {
                title=data.getStringExtra("title");
                msg=data.getStringExtra("message");
            }catch (Exception ex){

            }
            // SUCCESS, FAILED and ABORTED each fill in a missing title or message with their own
            // default strings; any other status keeps the values as received.
            switch (status){

                case SUCCESS:
                    if(title==null)title=getString(R.string.GS_PAY_MSGTITLE_SUCCESS_DEFAULT);
                    if(msg==null)msg=getString(R.string.GS_PAY_MSG_SUCCESS_DEFAULT);
                    // Only SUCCESS sets result code 8, returned with this screen's original intent
                    // once it finishes.
                    setResult(GS_TOP_UP_RESULT_SUCCESS,getIntent());

                    break;
                case FAILED:
                    if(title==null)title=getString(R.string.GS_PAY_MSGTITLE_FAILURE_DEFAULT);
                    if(msg==null)msg=getString(R.string.GS_PAY_MSG_FAILURE_DEFAULT);

                    break;
                case ABORTED:
                    if(title==null)title=getString(R.string.GS_PAY_MSGTITLE_CANCELLED_DEFAULT);
                    if(msg==null)msg=getString(R.string.GS_PAY_MSG_CANCELLED_DEFAULT);

                    break;

            }


            // The dialog appears for every payment result that comes back with data, whatever its
            // status.
            showLoginSuccess(title, msg);


        }
    }

    /**
     * Null profile hides the section. A null pointer anywhere in the pay-option chain writes a
     * zero balance and then hides the section anyway.
     */
    private void updateProfile(){

        ViewGroup profileWrapper=(ViewGroup)findViewById(R.id.profile_wrapper);
        if(userProfile==null){
            profileWrapper.setVisibility(View.GONE);
            return;
        }

        TextView balance=(TextView)findViewById(R.id.current_balance);
        try {

            profileWrapper.setVisibility(View.VISIBLE);

            balance.setText(userProfile.getPayOption().getTotalCashLessToDisplay());
        }catch (NullPointerException ex){
            NumberFormat cf = NumberFormat.getCurrencyInstance();
            // Zero is formatted in the currency of Locale.UK, using the device's default locale
            // for the layout.
            cf.setCurrency(Currency.getInstance(Currency.getInstance(Locale.UK).getCurrencyCode()));
            balance.setText(cf.format(0));
            balance.setTextColor(MFStyle.getInstance().getThemeContrastColor());

            profileWrapper.setVisibility(View.GONE);

        }
    }
    BaseApiClient.Listener profileListener=new BaseApiClient.Listener<GSUserProfile>() {
        @Override
        public void onSuccessResponse(BaseApiClient request, final GSUserProfile response) {


            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Response saved before updateProfile, which reads the field rather than this
                    // argument.
                    userProfile=response;
                    updateProfile();
                    // The top-up list is requested only here, so a failed profile call never loads
                    // top-ups.
                    loadFromServer();

                    // The request is cast to GSBaseRequest so its url, timing and parameters can
                    // be logged; httpStatus is always logged as 200 on this path.
                    KinesisEventLog eventLog= getEventLoggerForRequest((GSBaseRequest) request);
                    eventLog.addHeaderParam("eventType",KinesisEventLog.ServerLogEventType.GS_USER_PROFILE_SUCCESS.getValue());
                    eventLog.addHeaderParam("sourceId",null);
                    eventLog.addApiParam("success",true);
                    eventLog.addApiParam("httpStatus",200);
                    eventLog.save();

                    eventLog.submit();



                }
            });
        }

        @Override
        public void onErrorResponse(BaseApiClient request, final MFResponseError response) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Clearing the adapter removes options from an earlier load so they are not
                    // shown under the error.
                    adapter.setData(null);
                    swipeRefreshLayout.setRefreshing(false);
                    showErrorMessage(response.getTitle(),response.getDescription());
                    GSLogApi log=new GSLogApi(null, GSErrorLog.GSActivityLogTypes.LIST_ERROR);
                    Module module=getModule();
                    log.addParam("err",response.getDescription());
                    log.addParam("rURL",request.getUrl());

                    // scopeId and mod are added only when a module is present.
                    if (module!=null){
                        log.addParam("scopeId",getModule().getParam1());
                        log.addParam("mod",getModule().getId());
                    }
                    log.fire();

                    KinesisEventLog eventLog= getEventLoggerForRequest((GSBaseRequest) request);
                    eventLog.addHeaderParam("eventType",KinesisEventLog.ServerLogEventType.GS_USER_PROFILE_FAILURE.getValue());
                    eventLog.addHeaderParam("sourceId",null);
                    eventLog.setApiError(response);
                    eventLog.save();

                    eventLog.submit();



                }
            });



        }
    };

    /**
     * Single entry point for the initial load, pull-to-refresh, the payment dialog's OK and the
     * flash message retry.
     */
    public void loadUserProfile(){


        swipeRefreshLayout.setRefreshing(true);
        GSGetProfile getProfile =new GSGetProfile(profileListener);
        getProfile.providerId=this.getModule().getProviderIdAsString();
        getProfile.fire();


    }


    /**
     * Called only after a successful profile load; results go to the listener field below.
     */
    private void loadFromServer(){
        GSGetTopUpListApi getTopUp =new GSGetTopUpListApi(listener);
        getTopUp.providerId=this.getModule().getProviderIdAsString();
        getTopUp.fire();



    }

    BaseApiClient.Listener listener =new BaseApiClient.Listener<ArrayList<GSTopUp>>() {
        @Override
        public void onSuccessResponse(BaseApiClient request, final ArrayList<GSTopUp> response) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The response replaces the adapter's data instead of being added to it.
                    adapter.setData(response);
                    swipeRefreshLayout.setRefreshing(false);
                    hideProgressWheel(true);
                    KinesisEventLog eventLog= getEventLoggerForRequest((GSBaseRequest) request);
                    eventLog.addHeaderParam("eventType",KinesisEventLog.ServerLogEventType.GS_TOPUPS_SUCCESS.getValue());
                    eventLog.addHeaderParam("sourceId",null);
                    eventLog.addApiParam("success",true);
                    eventLog.addApiParam("httpStatus",200);
                    eventLog.save();
                    eventLog.submit();

                }
            });






        }

        @Override
        public void onErrorResponse(BaseApiClient request, final MFResponseError response) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Clears the list and stops both progress indicators before showing the error,
                    // so no spinner stays on under the message.
                    adapter.setData(null);
                    hideProgressWheel(true);
                    swipeRefreshLayout.setRefreshing(false);
                    swipeRefreshLayout.setRefreshing(false);
                    showErrorMessage(response.getTitle(),response.getDescription());

                    GSLogApi log=new GSLogApi(null, GSErrorLog.GSActivityLogTypes.LIST_ERROR);
                    Module module=getModule();
                    log.addParam("err",response.getDescription());
                    log.addParam("rURL",request.getUrl());
                    log.addParam("scopeId",getModule().getParam1());
                    if (module!=null){

                        log.addParam("mod",getModule().getId());
                    }
                    log.fire();
                    // Same logging shape as the profile failure, but with the top-ups failure
                    // event type.
                    KinesisEventLog eventLog= getEventLoggerForRequest((GSBaseRequest) request);
                    eventLog.addHeaderParam("eventType",KinesisEventLog.ServerLogEventType.GS_TOPUPS_FAILURE.getValue());
                    eventLog.addHeaderParam("sourceId",null);
                    eventLog.setApiError(response);
                    eventLog.save();

                    eventLog.submit();


                }
            });


        }
    };
    /**
     * Used for every payment outcome, not only success; OK reloads the profile so the balance
     * reflects the payment.
     */
    private void showLoginSuccess(String title, String message){


        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                loadUserProfile();

            }
        });


        builder.setTitle(title);
        builder.setMessage(message);

        AlertDialog alert = builder.create();
        alert.show();



    }
    private void showErrorMessage(String title,String message){


        // The flash message view is looked up on each error; its retry hides it and restarts the
        // load from the profile.
        flashMessage=(FlashMessage) findViewById(R.id.flash_message);

        flashMessage.setTitleText(title);
        if (message!=null)
            flashMessage.setSubTitleText(message);


        flashMessage.setReTryButtonText(getString(R.string.re_try));
        flashMessage.setOnButtonClickListener( new FlashMessage.OnClickRefreshListener() {
            @Override
            public void onClicked(FlashMessage flashMessage) {
                GSTopUpCreditsActivity.this.flashMessage.hide(true);
                loadUserProfile();
            }
        });


        flashMessage.present();

    }

}
