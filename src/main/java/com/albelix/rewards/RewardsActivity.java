/*
 * Shows the member's loyalty point balance and card image above a two-tab body: tab 0 lists
 * rewards in a two-column grid, and tab 1 lists point history in one column. Every load starts
 * with the balance request. Only when that request returns a non-null model does loadContent run,
 * and it picks the second request from currentLayout. The balance reaches the reward list request
 * through walletBalance. Two sets of header widgets, the plain ones and the ones named Copy, get
 * the same values, and their tab bars keep each other's selection in step.
 */
package com.albelix.rewards;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.factorgym.R;
import com.albelix.modal.AppUser;
import com.albelix.module.RewardsModule;
import com.albelix.myfitapplib.App;
import com.albelix.rewards.api.LoyaltyBalanceApi;
import com.albelix.rewards.api.PointHistoryAPI;
import com.albelix.rewards.api.RewardListApi;
import com.albelix.rewards.model.LoyaltyBalanceModel;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.MFStyle;
import com.albelix.utils.ServerLogRequest;
import com.albelix.views.GridRecyclerView;

import java.util.ArrayList;

import org.parceler.Parcels;

public class RewardsActivity extends RewardsBaseActivity {

    private GridRecyclerView listView;
    private RewardsListAdapter rewardListAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FlashMessage flashMessage;

    private FlashMessage flashMessageList;
    private TextView pointLabelTextView;
    private TextView pointLabelTextViewCopy;
    private TextView pointTextView;
    private TextView pointTextViewCopy;

    private ImageView cardImageView;
    private Button getMore;
    private Button getMoreCopy;
    private LinearLayout subTitleBarBg;

    private TabLayout allTabs;
    private TabLayout allTabsCopy;

    /**
     * Decides which request loadContent makes and how many columns setLayout uses. It starts as
     * GRID_VIEW to match tab 0, which setupTabLayout selects.
     */
    private RewardLayoutOptions currentLayout = RewardLayoutOptions.GRID_VIEW;

    /**
     * Result code that onActivityResult checks. The status extra in the returned intent is read
     * only when the result code equals this value.
     */
    public static final int REWARD_DETAIL_ACTIVITY_RESULT_SUCCESS = 151;

    /**
     * Holds the balance from the last successful balance response and is passed to RewardListApi.
     * It stays 0 until the first balance arrives.
     */
    public int walletBalance = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setLogEventType(ServerLogRequest.EventType.MODULE_OPEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mf_rewards_activity);
        setTitle(getModule().name);
        ActionBarUtils.setActionBar(this, true);

        //Bind all views
        listView = findViewById(R.id.recycler_view);
        allTabs = findViewById(R.id.tabs);
        allTabsCopy = findViewById(R.id.tabs_copy);
        pointTextView = findViewById(R.id.point_text_view);
        pointTextViewCopy = findViewById(R.id.point_text_view_copy);
        pointLabelTextView = findViewById(R.id.point_label_text_view);
        pointLabelTextViewCopy = findViewById(R.id.point_label_text_view_copy);
        cardImageView = findViewById(R.id.card_image);
        subTitleBarBg = findViewById(R.id.sub_nav_bar);
        getMore = findViewById(R.id.get_more);
        getMoreCopy = findViewById(R.id.get_more_copy);
        // Tints the copy button's background with the theme contrast color. The alpha of 100 out
        // of 255 leaves it at about 40% opacity.
        Drawable drawable = getMoreCopy.getBackground();
        drawable.setColorFilter(MFStyle.getInstance().getThemeContrastColor(), PorterDuff.Mode.SRC_ATOP);
        drawable.setAlpha(100);

        // Must run after the findViewById calls above, because updateActionBar colors those views
        // and would hit null fields if called earlier.
        this.updateActionBar();

        //Setup recycler view
        rewardListAdapter = new RewardsListAdapter(this,null);
        listView.setAdapter(rewardListAdapter);
        listView.setHasFixedSize(true);

        //Setup refresh
        swipeRefreshLayout = findViewById(R.id.swipe_container);
        this.updateRefreshColor(swipeRefreshLayout);
        // Pull-to-refresh runs the whole chain again: the balance request first, then the list for
        // the current tab.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });

        //Setup MessagesView
        flashMessage = findViewById(R.id.flash_message);
        // Looks up the same id as flashMessage, so both fields refer to one view. Text set through
        // either field replaces what the other set.
        flashMessageList = findViewById(R.id.flash_message);

        //Entry point for Reward activity. Here activity will be loaded for the first time.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        });

        // Tabs are added before bindWidgetsWithAnEvent attaches listeners, so selecting tab 0 here
        // calls no listener and starts no extra load.
        setupTabLayout();

        bindWidgetsWithAnEvent();

        getMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getmoreButtonAction();
            }
        });

        getMoreCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getmoreButtonAction();
            }
        });

        LinearLayout overlayMenu = findViewById(R.id.overlay_menu);
        NestedScrollView nsv = findViewById(R.id.my_scroll);

        // The overlay starts hidden. If the layout has no scroll view, the listener below is never
        // set and the overlay stays hidden.
        overlayMenu.setVisibility(View.GONE);

        if (nsv!=null){
            nsv.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {

                @Override
                public void onScrollChange(NestedScrollView nestedScrollView, int i, int i1, int i2, int i3) {

                    Log.i("tag" ,""+ pxToDp(i1) );

                    // Show the overlay menu once the header has scrolled out of view
                    if(pxToDp(i1) > 131){

                        overlayMenu.setVisibility(View.VISIBLE);
                    }

                    else{
                        overlayMenu.setVisibility(View.GONE);
                    }

                    int height = nestedScrollView.getMeasuredHeight();
                    int nestedScrollViewHeight= nestedScrollView.getChildAt(0).getMeasuredHeight();

                }
            });
        }

    }

    /**
     * Divides by the display density as a float and rounds to the nearest int. At density 3.0, 300
     * px gives 100 dp and 301 px (100.33) also gives 100.
     */
    public int pxToDp(int px) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int dp = Math.round(px / displayMetrics.density);
        return dp;
    }

    /**
     * Colors the sub bar and both tab indicators with the theme color. The plain button and point
     * labels are white, while the copy versions use the theme contrast color.
     */
    @Override
    public void updateActionBar() {
        super.updateActionBar();

        subTitleBarBg.setBackgroundColor(MFStyle.getInstance().getThemeColor());
        allTabsCopy.setSelectedTabIndicatorColor(MFStyle.getInstance().getThemeColor());
        allTabs.setSelectedTabIndicatorColor(MFStyle.getInstance().getThemeColor());

        getMore.setTextColor(getResources().getColor(R.color.white));
        getMoreCopy.setTextColor(MFStyle.getInstance().getThemeContrastColor());
        pointTextViewCopy.setTextColor(MFStyle.getInstance().getThemeContrastColor());
        pointLabelTextViewCopy.setTextColor(MFStyle.getInstance().getThemeContrastColor());

        pointTextView.setTextColor(getResources().getColor(R.color.white));
        pointLabelTextView.setTextColor(getResources().getColor(R.color.white));
        pointTextViewCopy.setTextColor(MFStyle.getInstance().getThemeContrastColor());
        pointLabelTextViewCopy.setTextColor(MFStyle.getInstance().getThemeContrastColor());
    }

    /**
     * The order of addTab fixes the positions that selectTab maps: position 0 is rewards and
     * position 1 is history, the same in both bars.
     */
    private void setupTabLayout(){

        allTabs.addTab(allTabs.newTab().setText(App.instance().getString(R.string.mf_rewards_tab)),true);
        allTabs.addTab(allTabs.newTab().setText(App.instance().getString(R.string.mf_rewards_history_tab)));

        allTabsCopy.addTab(allTabsCopy.newTab().setText(App.instance().getString(R.string.mf_rewards_tab)),true);
        allTabsCopy.addTab(allTabsCopy.newTab().setText(App.instance().getString(R.string.mf_rewards_history_tab)));
    }

    /**
     * Selecting a tab in either bar reloads and selects the same position in the other bar. That
     * mirrored select fires the other bar's onTabSelected too. The chain stops there, because the
     * tab it selects back is already selected, and TabLayout reports that as a reselect, which
     * these listeners ignore.
     */
    private void bindWidgetsWithAnEvent(){
        allTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectTab(tab.getPosition());

                // getTabAt is non-null here only because setupTabLayout gives both bars the same
                // two tabs.
                allTabsCopy.getTabAt(tab.getPosition()).select();
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });

        allTabsCopy.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectTab(tab.getPosition());
                allTabs.getTabAt(tab.getPosition()).select();
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Maps position 0 to GRID_VIEW and 1 to LIST_VIEW; any other position leaves currentLayout
     * unchanged. Every call reloads from the balance request, not only the list.
     */
    public void selectTab(int position){
        switch (position){
            case 0:{
                currentLayout = RewardLayoutOptions.GRID_VIEW;
                break;
            }
            case 1 :{
                currentLayout = RewardLayoutOptions.LIST_VIEW;
                break;
            }
        }
        loadData();
    }

    /**
     * Glide will not start a load for a destroyed activity. The check lets a response that arrives
     * after the user has left skip the image.
     */
    public void setCardImage(LoyaltyBalanceModel model) {
        Uri uri = Uri.parse(model.imageUrl);
        if (!this.isFinishing() && !this.isDestroyed()) {
            Glide.with(this).load(uri).into(cardImageView);
        }
    }

    /**
     * Entry point for every refresh, retry and tab change. With no current user it only stops the
     * spinner. On a non-null balance the spinner keeps running, because loadContent's request
     * stops it when it finishes.
     */
    private void loadData(){
        AppUser user = AppUser.getMFUserForCurrentAccount();
        if(user != null) {
            swipeRefreshLayout.setRefreshing(true);
            new LoyaltyBalanceApi(user.getMemberId(), getRewardModule().getProgramId(), user.getAccountId(), new SLApiClient.ResultListener() {
                @Override
                public void onSuccessResponse(SLApiClient service, Object result) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            LoyaltyBalanceModel myResponse = (LoyaltyBalanceModel) result;
                            // Clears any earlier message before this response decides whether a
                            // new one is needed.
                            flashMessage.hide(false);
                            // A null model shows a no-data message with no retry button and skips
                            // the content request.
                            if (myResponse == null) {
                                swipeRefreshLayout.setRefreshing(false);
                                flashMessage.setTitleText("");
                                flashMessage.hideButton();
                                flashMessage.setSubTitleText(getString(R.string.No_News_found_));
                                flashMessage.present();
                            }else {
                                // Stored before loadContent so that RewardListApi gets this
                                // balance and not the previous one.
                                walletBalance = myResponse.value;
                                // Joining with an empty string turns the int into decimal text; a
                                // value of 250 shows as "250".
                                String balanceString = "" + (myResponse.value);

                                pointTextView.setText(balanceString);
                                pointTextViewCopy.setText(balanceString);
                                pointLabelTextView.setText(myResponse.currency());
                                pointLabelTextViewCopy.setText(myResponse.currency());
                                setCardImage(myResponse);
                                loadContent();
                            }

                            // Runs on both branches, so the progress wheel is hidden whether or
                            // not content loading follows.
                            hideProgressWheel(true);
                        }
                    });
                }

                @Override
                public void onErrorResponse(SLApiClient service, final MFResponseError error) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                                swipeRefreshLayout.setRefreshing(false);
                                flashMessage.setTitleText(error.getTitle());
                                flashMessage.setSubTitleText(error.getDescription());
                                flashMessage.setReTryButtonText(getString(R.string.re_try));
                                flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                                    @Override
                                    public void onClicked(FlashMessage message) {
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

    /**
     * Calls setLayout(true) first, so the column count and adapter type switch and the layout
     * animation is scheduled before the data arrives. Then it picks the request from
     * currentLayout.
     */
    private void loadContent(){
            setLayout(true);
            switch (currentLayout) {
                case GRID_VIEW:
                    loadRewardDataFromServer();
                    break;
                case LIST_VIEW:
                    loadPointHistoryDataFromServer();
                    break;
            }
    }

    /**
     * Sends the program id, account id and current walletBalance. On success it fills the adapter
     * and re-applies the layout without animation. A null or empty list shows a rewards-not-found
     * message with no retry button.
     */
    private void loadRewardDataFromServer() {
        AppUser user = AppUser.getMFUserForCurrentAccount();
        if (user != null) {
            swipeRefreshLayout.setRefreshing(true);
            new RewardListApi(getRewardModule().getProgramId(), user.getAccountId(), walletBalance, new SLApiClient.ResultListener() {
                @Override
                public void onSuccessResponse(SLApiClient service, Object result) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            ArrayList myResponse = (ArrayList) result;
                            swipeRefreshLayout.setRefreshing(false);

                            // Runs before setLayout(false), so the full data-set change notified
                            // there covers the new rewards.
                            rewardListAdapter.setData(myResponse);
                            setLayout(false);
                            flashMessage.hide(false);
                            flashMessageList.hide(false);
                            if (myResponse == null || myResponse.size() == 0) {
                                flashMessageList.setTitleText("");
                                flashMessageList.hideButton();
                                flashMessageList.setSubTitleText(getString(R.string.mf_rewards_404_error_title));
                                flashMessageList.present();
                            }

                            hideProgressWheel(true);
                        }
                    });
                }

                @Override
                public void onErrorResponse(SLApiClient service, final MFResponseError error) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Replaces the rewards with an empty list so that rewards from an
                            // earlier load do not stay under the error message.
                            rewardListAdapter.setData(new ArrayList<>());
                            swipeRefreshLayout.setRefreshing(false);

                            flashMessageList.setTitleText(error.getTitle());
                            flashMessageList.setSubTitleText(error.getDescription());
                            flashMessageList.setReTryButtonText(getString(R.string.re_try));
                            // Retry starts again from loadData, so the balance is fetched again
                            // before the reward list.
                            flashMessageList.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                                @Override
                                public void onClicked(FlashMessage flashMessage) {
                                    flashMessageList.hide(true);
                                    loadData();
                                    showProgressWheel();
                                }
                            });
                            flashMessageList.present();

                            hideProgressWheel(true);
                        }
                    });
                }
            }).fire();
        }
    }

    /**
     * Same pattern as loadRewardDataFromServer, but it fetches point history, which takes the
     * member id and not the wallet balance. It fills the adapter through setHistoryData.
     */
    private void loadPointHistoryDataFromServer() {
        AppUser user = AppUser.getMFUserForCurrentAccount();
        if(user != null) {
            swipeRefreshLayout.setRefreshing(true);
            new PointHistoryAPI(user.getMemberId(), getRewardModule().getProgramId(), user.getAccountId(), new SLApiClient.ResultListener() {
                @Override
                public void onSuccessResponse(SLApiClient service, Object result) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            ArrayList myResponse = (ArrayList) result;
                            swipeRefreshLayout.setRefreshing(false);

                            rewardListAdapter.setHistoryData(myResponse);
                            setLayout(false);
                            flashMessage.hide(false);
                            flashMessageList.hide(false);

                            // A null or empty history shows its own not-found text, with no retry
                            // button.
                            if (myResponse == null || myResponse.size() == 0) {
                                flashMessageList.setTitleText("");
                                flashMessageList.hideButton();
                                flashMessageList.setSubTitleText(getString(R.string.mf_reward_history_404_error_title));
                                flashMessageList.present();
                            }

                            hideProgressWheel(true);
                        }
                    });
                }

                @Override
                public void onErrorResponse(SLApiClient service, final MFResponseError error) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Empties the history so that entries from an earlier load do not
                            // remain next to the error.
                            rewardListAdapter.setHistoryData(new ArrayList<>());
                            swipeRefreshLayout.setRefreshing(false);

                            flashMessageList.setTitleText(error.getTitle());
                            flashMessageList.setSubTitleText(error.getDescription());
                            flashMessageList.setReTryButtonText(getString(R.string.re_try));
                            // Retry goes back to loadData, so the balance is refreshed along with
                            // the history.
                            flashMessageList.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                                @Override
                                public void onClicked(FlashMessage flashMessage) {
                                    flashMessageList.hide(true);
                                    loadData();
                                    showProgressWheel();
                                }
                            });
                            flashMessageList.present();

                            hideProgressWheel(true);
                        }
                    });
                }
            }).fire();
        }
    }

    /**
     * Builds a new GridLayoutManager on each call: 2 columns for GRID_VIEW and 1 for LIST_VIEW. It
     * copies currentLayout.id into the adapter's type and redraws every item. Only a forceful call
     * schedules the layout animation.
     */
    private void setLayout(boolean forcefully) {

        int numberOfColumns = (currentLayout == RewardLayoutOptions.GRID_VIEW) ? 2 : 1;

        try {
            GridLayoutManager lLayout = new GridLayoutManager(RewardsActivity.this, numberOfColumns);
            listView.setLayoutManager(lLayout);
            rewardListAdapter.type = currentLayout.id;
            rewardListAdapter.notifyDataSetChanged();
            if (forcefully) {
                listView.scheduleLayoutAnimation();
            }
        } catch (Exception e) {

        }
    }


    /**
     * Opens IncentivesActivity with this screen's module wrapped by Parceler under
     * "Module_PARCEL_KEY", with RewardsModule as the declared type.
     */
    private void getmoreButtonAction() {
        Intent activityIntent = new Intent(RewardsActivity.this, IncentivesActivity.class);
        activityIntent.putExtra("Module_PARCEL_KEY", Parcels.wrap(RewardsModule.class, getModule()));
        startActivity(activityIntent);

    }

    /**
     * Only the result code is checked, for any request code. A missing status reads as 0 and does
     * nothing. Status 1 opens incentives, 2 switches to rewards and 3 switches to history.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == REWARD_DETAIL_ACTIVITY_RESULT_SUCCESS) {
            int status = data.getIntExtra("REWARD_PARCEL_RESULT_KEY", 0);
            switch (status) {
                case 1:
                    getmoreButtonAction();
                    break;
                case 2:
                    // selectTab reloads before the tabs are selected. If the tab was not already
                    // selected, its listener reloads again.
                    selectTab(0);
                    allTabs.getTabAt(0).select();
                    allTabsCopy.getTabAt(0).select();
                    break;
                case 3:
                    selectTab(1);
                    allTabs.getTabAt(1).select();
                    allTabsCopy.getTabAt(1).select();
                    break;

            }

        }
    }

    /**
     * Adds nothing to the base teardown. Nothing here cancels requests in flight, and their
     * callbacks still run on the UI thread afterwards.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
