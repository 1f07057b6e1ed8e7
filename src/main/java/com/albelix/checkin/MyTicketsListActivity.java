/*
 * Lists the signed-in member's check-in passes. When the screen is opened with a location, it
 * first gets a new pass for that site, saves it, and then shows only that pass. Every step runs
 * through triggerPendingTask, which checks four things in order: the auth token, the loaded
 * member, a location still waiting for a pass, and pendingTask. Each API callback moves back to
 * the UI thread, updates the shared fields (interFitUser, location, newPass, pendingTask) and
 * calls the dispatcher again, so the next step follows from the new state. Failures appear in the
 * flash message, and its retry button goes back into the same dispatcher.
 */
package com.albelix.checkin;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.checkin.api.CheckInPassApi;
import com.albelix.checkin.api.GetMemberInfo;
import com.albelix.checkin.api.GetMyPasses;
import com.albelix.checkin.api.SavePass;
import com.albelix.factorgym.R;
import com.albelix.locationFinder.Location;
import com.albelix.module.CheckInModule;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.LogManager;
import com.albelix.utils.ServerLogRequest;
import com.albelix.utils.SourceInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.parceler.Parcels;

/**
 * Implements LoadMoreClickListener so that clicks on the adapter's previous-passes button arrive
 * at onClick below.
 */
public class MyTicketsListActivity extends BaseActivity implements PassesListAdapter.LoadMoreClickListener{

    private RecyclerView recyclerView = null;
    PassesListAdapter adapter = null;
    ArrayList<CheckInPass> rows = new ArrayList<CheckInPass>();
    /**
     * Starts as MY_PASSES. triggerPendingTask acts only on MY_PASSES and SAVE_PASS, so any other
     * value makes it do nothing.
     */
    PendingTask pendingTask = PendingTask.MY_PASSES;
    /**
     * Stays null until the member info request succeeds. While it is null, the dispatcher goes no
     * further than loading the member.
     */
    InterFitUser interFitUser = null;
    /**
     * A non-null location with no newPass makes the dispatcher request a fresh pass for this site.
     * reloadData clears it once that pass is shown.
     */
    Location location = null;
    /**
     * Set from the check-in API response. While it is set, reloadData keeps only the row with the
     * same entry pass code.
     */
    CheckInPass newPass = null;
    private SwipeRefreshLayout swipeRefreshLayout;
    FlashMessage flashMessage = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place when BaseActivity's onCreate
        // runs.
        this.setLogEventType(ServerLogRequest.EventType.MODULE_OPEN);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.check_in_pass_list_activity);
        setTitle(getString(R.string.my_tickets));
        ActionBarUtils.setActionBar(this, true);
        updateActionBar();
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);

        // A location passed in the intent makes this screen issue a new pass first, instead of
        // only listing existing passes.
        location = (Location) Parcels.unwrap(getIntent().getParcelableExtra("PARCEL_KEY_Location"));

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter starts with an empty list, and rows arrive later through setData once the
        // passes request returns.
        adapter = new PassesListAdapter(this,new ArrayList<CheckInPass>());
        adapter.setOnLoadMoreClickListener(this);
        recyclerView.setAdapter(adapter);
        flashMessage = (FlashMessage)findViewById(R.id.flash_message);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Pull-to-refresh reruns the same dispatcher, so it carries on from
                        // whatever step the state currently points to.
                        triggerPendingTask();
                    }
                });

        triggerPendingTask();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any login result other than success closes this screen, because nothing can be loaded
        // without a token. Success resumes the dispatcher.
        if (requestCode == InterFitLoginActivity.ES_LOGIN_REQUEST_FLAG) {
            if(resultCode != InterFitLoginActivity.INTER_FIT_ACTIVITY_LOGIN_RESULT_SUCCESS) {
                this.finish();
            }else{
                triggerPendingTask();
            }
        }
    }

    /**
     * Builds the rows shown for a server list. When a new pass was just issued, only that pass is
     * kept plus a previous-passes button. Otherwise the rows are every pass sorted by validity,
     * with a history header placed between valid and expired passes.
     */
    private void reloadData(ArrayList<CheckInPass> results)
    {
        rows.clear();
        if(newPass != null) {
            for(CheckInPass row:results)
            {
                if(row.getEntryPassCode().equals(newPass.getEntryPassCode()))
                {
                    rows.add(row);
                }
            }
        }else {

            // Sorts by validity, latest first.
            Collections.sort(results, new Comparator<CheckInPass>() {
                @Override
                public int compare(CheckInPass o1, CheckInPass o2) {
                  return o2.getValidity().compareTo(o1.getValidity());
                }

            });

            // the history section header goes after the passes that are still valid
            int headerPosition = 0;
            // Counts the passes whose validity is not earlier than now. For validities of
            // tomorrow, yesterday and last week, headerPosition ends at 1, so the header is
            // inserted at index 1, after the single valid pass.
            for(CheckInPass row:results)
            {
                if(row.getValidity().compareTo(new Date()) == -1)
                {}else {
                    headerPosition++;
                }
            }
            // The sentinel check-in id is what the adapter uses to recognise this row as the
            // section header.
            CheckInPass header = new CheckInPass(PassesListAdapter.CHECK_IN_HISTORY_SECTION_ID);
            results.add(headerPosition,header);
            // rows now refers to the same list object as results, header included.
            rows = results;
        }
        View success_banner = findViewById(R.id.success_banner);
        if(newPass != null) {
            // Appends a pass built with no arguments. The adapter draws a row with null validity
            // and null entry code as the previous-passes button.
            rows.add(new CheckInPass());
            // findViewById returns null when the layout has no success_banner, and the catch
            // absorbs that case.
            try {
                success_banner.setVisibility(View.VISIBLE);
            } catch (NullPointerException e) {

            }
            // Clearing both fields means the next dispatch, from the button or from refresh, lists
            // all passes instead of asking for another pass.
            location = null;
            newPass = null;
        }else {
            try {
                success_banner.setVisibility(View.GONE);
            } catch (NullPointerException e) {

            }
        }
        adapter.setData(rows,interFitUser);
    }

    /**
     * Used when saving fails: shows the unsaved pass on its own, with the current location
     * attached and issue time set to now.
     */
    private void showLocalPass() {

        rows.clear();
        newPass.setLocation(location);
        newPass.setTimeIssued(new Date());
        rows.add(newPass);
        adapter.setData(rows,interFitUser);
    }

    /**
     * The order of checks matters: a token is needed before member info, member info before
     * issuing a pass, and an issued pass before saving or listing.
     */
    private void triggerPendingTask()
    {

        if(InterFitUser.instance().getAuthToken() == null)
        {
            // With no token, the login screen opens and its result comes back through
            // onActivityResult, which resumes or closes this screen.
            InterFitLoginActivity.call(this,getModule());
            stopLoading();
            return;
        }
        if(interFitUser == null)
        {
            loadUserFromServer();
            return;
        }
        if(location != null && newPass == null)
        {
            getNewPass();
            return;
        }
        if(pendingTask == PendingTask.SAVE_PASS)
        {
            savePass();
            return;
        }
        if(pendingTask == PendingTask.MY_PASSES)
        {
            getAllPasses();
            return;
        }

    }

    /**
     * Ends both the refresh spinner and the progress wheel. A null pointer here is caught, so
     * calls made before the views exist do nothing.
     */
    private void stopLoading()
    {
        try
        {
            swipeRefreshLayout.setRefreshing(false);
            hideProgressWheel(true);
        }catch (NullPointerException e)
        {

        }
    }

    /**
     * Fetches member info using the stored token and member id. On success it stores the member,
     * sets pendingTask to MY_PASSES and redispatches, unless the activity is already destroyed.
     * With no module, no request is sent.
     */
    private void loadUserFromServer()
    {

        CheckInModule module = (CheckInModule) getModule();

        if(module != null) {

            showProgressWheel();

            GetMemberInfo getMemberInfo = new GetMemberInfo(module.getBaseUrl() ,new BaseApiClient.Listener<InterFitUser>() {
                @Override
                public void onSuccessResponse(BaseApiClient request, final InterFitUser response) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            interFitUser = response;
                            pendingTask = PendingTask.MY_PASSES;
                            if(isActivityDestroyed() == false) {
                                triggerPendingTask();
                            }
                        }
                    });
                }

                @Override
                public void onErrorResponse(final BaseApiClient request, final MFResponseError error) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            didFailedInterfitApi (request.getUrl(),error);
                            if(isActivityDestroyed() == false) {
                                stopLoading();
                                // Error code 1007 opens the login screen. Every other error is
                                // shown in the flash message.
                                if(error.getCode() == 1007)
                                {
                                    openLoginActivity();
                                }
                                else {
                                    showErrorOnFlashMessage(error);
                                }
                            }
                        }
                    });
                }
            });
            getMemberInfo.addParam("authToken", InterFitUser.instance().getAuthToken());
            getMemberInfo.addParam("memberId", InterFitUser.instance().getMemberId());
            getMemberInfo.addParam("servletAction", "memberDataAction");
            getMemberInfo.fire();
        }
    }

    /**
     * Requests a check-in pass for the current location. On success it stores newPass and sets
     * pendingTask to SAVE_PASS, so the next dispatch goes to savePass. It needs location to be
     * non-null, which the dispatcher checks before calling.
     */
    private void getNewPass() {

        CheckInModule module = (CheckInModule) getModule();

        if(module != null) {

            CheckInPassApi checkInPassApi = new CheckInPassApi(module.getBaseUrl() ,new BaseApiClient.Listener<CheckInPass>() {
                @Override
                public void onSuccessResponse(BaseApiClient request, final CheckInPass response) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            newPass = response;
                            pendingTask = PendingTask.SAVE_PASS;
                            triggerPendingTask();
                        }
                    });
                }

                @Override
                public void onErrorResponse(final BaseApiClient request, final MFResponseError error) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            didFailedInterfitApi (request.getUrl(),error);
                            showErrorOnFlashMessage(error);
                            stopLoading();
                        }
                    });
                }
            });
            checkInPassApi.addParam("authToken", InterFitUser.instance().getAuthToken());
            checkInPassApi.addParam("memberId", InterFitUser.instance().getMemberId());
            checkInPassApi.addParam("siteId", location.getLocationId());
            checkInPassApi.addParam("servletAction", "chekinAction");
            checkInPassApi.fire();
        }
    }


    /**
     * Stores the new pass on the server using newPass and location, so both must still be set when
     * this runs. On success it switches to listing all passes. On failure it shows a toast and the
     * local, unsaved pass instead.
     */
    private void savePass() {

        SavePass savePass = new SavePass(new BaseApiClient.Listener<Object>() {
            @Override
            public void onSuccessResponse(BaseApiClient request, Object response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pendingTask = PendingTask.MY_PASSES;
                        triggerPendingTask();
                    }
                });
            }

            @Override
            public void onErrorResponse(BaseApiClient request, final MFResponseError e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Toast toast = Toast.makeText(MyTicketsListActivity.this, getString(R.string.faild_to_save_pass), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER, 0, 0);
                        toast.show();
                        showLocalPass();
                        stopLoading();
                    }
                });
            }
        });
        savePass.setRequestMethod(1);
        savePass.addParam("externalId", InterFitUser.instance().getMemberId());
        // providerId is added only when a module is available, so without one the request goes out
        // without it.
        if(getModule() != null) {
            savePass.addParam("providerId", getModule().getIdentityProviderId());
        }
        savePass.addParam("checkInId", newPass.getCheckInId());
        savePass.addParam("entryPassCode", newPass.getEntryPassCode());
        savePass.addParam("locationId", location.getLocationId());
        savePass.addParam("validUntil", newPass.getValidityTimeForApi());
        savePass.fire();
    }

    /**
     * Fetches every pass for the member id, plus provider id when a module exists. The spinner is
     * stopped before reloadData rebuilds the rows.
     */
    private void getAllPasses() {

        GetMyPasses getMyPasses = new GetMyPasses(new BaseApiClient.Listener<ArrayList<CheckInPass>>() {
            @Override
            public void onSuccessResponse(final BaseApiClient request, final ArrayList<CheckInPass> response) {
              runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                      stopLoading();
                      reloadData(response);
                  }
              });
            }

            @Override
            public void onErrorResponse(BaseApiClient request, final MFResponseError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showErrorOnFlashMessage(error);
                        stopLoading();
                    }
                });
            }
        });
        getMyPasses.addParam("externalId",InterFitUser.instance().getMemberId());
        if(getModule() != null) {
            getMyPasses.addParam("providerId", getModule().getIdentityProviderId());
        }
        getMyPasses.fire();
    }

    private void openLoginActivity() {
        InterFitLoginActivity.call(this,getModule());
    }

    /**
     * Fills the flash message from the error. Code 1008 hides the button. Any other code gets a
     * retry button that hides the message, reruns the dispatcher and shows the progress wheel.
     */
    private void showErrorOnFlashMessage(MFResponseError e)
    {
        flashMessage.setTitleText(e.getTitle());
        flashMessage.setSubTitleText(e.getDescription());
        if(e.getCode() != 1008) {
            flashMessage.setReTryButtonText(getString(R.string.re_try));
            flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                @Override
                public void onClicked(FlashMessage sender) {
                    flashMessage.hide(true);
                    triggerPendingTask();
                    showProgressWheel();
                }
            });
        }else{
            flashMessage.hideButton();
        }
        flashMessage.present();
    }


    /**
     * Fired by the adapter's previous-passes button. reloadData has already cleared newPass and
     * location, so with pendingTask at MY_PASSES this dispatch fetches the full list.
     */
    @Override
    public void onClick(View v) {
        showProgressWheel();
        triggerPendingTask();
    }

    /**
     * Logs a check-in failure with the request URL and a message. A non-null, non-zero HTTP status
     * is put in front of the message, so status 500 gives "500 - description".
     */
    private void didFailedInterfitApi(String apiName, MFResponseError error) {
        String errorMsg = error.getDescription();

        if ((error.getHttpStatusCode() != null) && (error.getHttpStatusCode() != 0)) {
            errorMsg = error.getHttpStatusCode() + " - " + errorMsg;
        }

        SourceInfo actionSourceInfo = new SourceInfo(Integer.valueOf(6), sourceInfo.getSourceId());
        actionSourceInfo.setMeta1(apiName);
        actionSourceInfo.setMeta2(errorMsg);

        LogManager.logEvent(actionSourceInfo, ServerLogRequest.EventType.INTRATECH_CHECKIN_FAILURE, getModule());
    }

    /**
     * Only MY_PASSES and SAVE_PASS are ever checked by triggerPendingTask.
     */
    enum PendingTask {
        MY_PASSES,GET_PASS,GET_USER,SAVE_PASS,NONE
    }

}
