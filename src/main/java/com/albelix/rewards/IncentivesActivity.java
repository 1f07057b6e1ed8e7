/*
 * Shows the current account's reward-program incentives as a single-column, animated list that
 * reloads on pull-to-refresh. onCreate builds the views and an adapter with no data, then queues
 * loadData. loadData asks IncentivesApi for rows using the program id and account id. Back on the
 * UI thread, it hands the rows to the adapter, or shows the flash message for an empty list or an
 * error. The swipe indicator and progress wheel are switched off on each outcome, and the error
 * message offers a retry that runs loadData again.
 */
package com.albelix.rewards;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.factorgym.R;
import com.albelix.modal.AppUser;
import com.albelix.rewards.api.IncentivesApi;
import com.albelix.rewards.model.IncentivesModel;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.MFStyle;
import com.albelix.utils.ServerLogRequest;
import com.albelix.views.GridRecyclerView;

import java.util.ArrayList;

/**
 * Incentives list
 */

public class IncentivesActivity extends RewardsBaseActivity {

    /**
     * Starts with null rows and gets data only from loadData's success callback, through setData.
     */
    private IncentivesAdapter incentivesAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * One banner serves both the empty-list notice and the error-with-retry state, and it is
     * hidden again on each successful load.
     */
    private FlashMessage flashMessage;
    GridRecyclerView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The event type is set before super.onCreate, so it is already in place for whatever the
        // base class does while creating.
        setLogEventType(ServerLogRequest.EventType.MODULE_OPEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mf_incentives_activity);
        //set the title
        this.setTitle(this.getModule().name);
        //customize action bar
        ActionBarUtils.setActionBar(this, true);
        // Runs after setContentView because it looks up the sub bar and subtitle in this layout;
        // called earlier, findViewById would return null.
        updateActionBar();
        listView = findViewById(R.id.recycler_view);
        incentivesAdapter = new IncentivesAdapter(IncentivesActivity.this,null);
        //set adapter
        listView.setAdapter(incentivesAdapter);
        listView.setHasFixedSize(true);
        // setLayout uses both listView and incentivesAdapter, so it must follow their setup.
        setLayout(true);
        swipeRefreshLayout = findViewById(R.id.swipe_container);
        updateRefreshColor(swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
        flashMessage = findViewById(R.id.flash_message);
        // Posting defers the first load until the view's queue runs after layout, so the refresh
        // indicator that loadData turns on can actually be drawn.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        });


    }

    @Override
    public void updateActionBar(){
        super.updateActionBar();
        LinearLayout customBar = findViewById(R.id.sub_nav_bar);
        customBar.setBackgroundColor(MFStyle.getInstance().getThemeColor());

        TextView titleText = this.findViewById(R.id.sub_title);
        titleText.setText("You can get coins in a lot \n more ways");
        titleText.setTextColor(MFStyle.getInstance().getThemeContrastColor());
    }

    /**
     * With no user for the current account this only stops the spinner. Otherwise it turns the
     * spinner on and fires one request, and each pull or retry fires another.
     */
    private void loadData(){
        AppUser appUser=AppUser.getMFUserForCurrentAccount();
        if(appUser!=null){
            swipeRefreshLayout.setRefreshing(true);
            new IncentivesApi(getRewardModule().getProgramId(),appUser.getAccountId(), new SLApiClient.ResultListener() {
                @Override
                public void onSuccessResponse(SLApiClient client, Object resultObject) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The result object is cast to the row list without a check; null is
                            // allowed and is treated as empty below.
                            ArrayList<IncentivesModel> rowObjects = (ArrayList<IncentivesModel>) resultObject;
                            swipeRefreshLayout.setRefreshing(false);
                            // Data is set before the empty check, so an empty result also clears
                            // rows left from an earlier load.
                            incentivesAdapter.setData(rowObjects);
                            flashMessage.hide(false);
                            if(rowObjects==null ||rowObjects.size()==0){
                                //show no news
                                flashMessage.setTitleText("");
                                flashMessage.hideButton();
                                flashMessage.setSubTitleText(IncentivesActivity.this.getString(R.string.No_News_found_));
                                flashMessage.present();
                            }
                            hideProgressWheel(true);
                        }
                    });
                }

                @Override
                public void onErrorResponse(SLApiClient client, MFResponseError error) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);

                            // Retry text and listener are set on each error, while the empty-state
                            // path hides the button, so the two states reuse one banner.
                            flashMessage.setTitleText(error.getTitle());
                            flashMessage.setSubTitleText(error.getDescription());
                            flashMessage.setReTryButtonText(IncentivesActivity.this.getString(R.string.re_try));
                            flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                                @Override
                                public void onClicked(FlashMessage message) {
                                    // Hides the banner, starts a new load and shows the progress
                                    // wheel, which the next callback hides again.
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
            }).fire();
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private void setLayout(boolean animate) {
        try {
            // A grid with a span count of 1 lays the items out as a single column.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(IncentivesActivity.this, 1);
            listView.setLayoutManager(gridLayoutManager);
            incentivesAdapter.notifyDataSetChanged();
            // Any exception from this layout setup is swallowed, so the screen still opens if this
            // step fails.
            if (animate)
                listView.scheduleLayoutAnimation();
        } catch (Exception ignored) {

        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
