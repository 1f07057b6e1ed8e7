/*
 * Lets the user search clubs by name and pick one as the default club. The query comes from the
 * search box, from a "searchTerm" intent extra or from the configured auto-search term, and is
 * kept in queryString. loadClubs fires a ClubSearchRequest, and clubAPIListener either fills the
 * list adapter or shows the error with a retry button in the flash message view. Submit, swipe
 * refresh and retry all reload with whatever queryString holds at that moment. Tapping a row saves
 * that club as default, opens the splash or main screen, closes the task's activities and logs the
 * selection.
 */
package com.albelix.clubsearch;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.config.Club;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.home.MainActivity;
import com.albelix.myfitapplib.AdapterClubSearchList;
import com.albelix.myfitapplib.App;
import com.albelix.splash.SplashActivity;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.AppSyncDataProvider;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.EventSourceType;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.KinesisEventLog;
import com.albelix.utils.LogManager;
import com.albelix.utils.MFStyle;
import com.albelix.utils.ServerLogRequest;
import com.albelix.utils.Utils;

import java.util.ArrayList;

public class ClubSearchActivity extends BaseActivity {
    private static final String TAG = ClubSearchActivity.class.getCanonicalName();
    public static final int CLUBS_SEARCH_REQUEST = 11;
    public  static  final  int CLUBS_SEARCH_RESULT = 12;

    protected ListView mList;
    private FlashMessage flashMessage = null;
    private AdapterClubSearchList adapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    private String queryString = null;
    private ArrayList<Club> clubList = null;
    private ImageView backgroundImage = null;
    private boolean hasParentActivity = false;
    private SearchView searchView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_club_search);

        this.getActiveActionBar().setTitle(getString(R.string.Select_Your_Club));

        // Whether any club is already saved is passed to the action bar setup.
        boolean clubs = Club.getAll().size() > 0;
        ActionBarUtils.setActionBar(this, clubs);
        updateActionBar();
        try {
            // A missing extra leaves the default of false; any exception while reading it is
            // ignored.
            hasParentActivity = getIntent().getBooleanExtra("HAS_PARENT_ACTIVITY", false);
        }catch (Exception e){
            
        }
        flashMessage = (FlashMessage) findViewById(R.id.flash_message);
        mList = (ListView) findViewById(R.id.list_view);

        // The adapter starts empty and is refilled through updateTable after each successful
        // search.
        adapter = new AdapterClubSearchList(this, new ArrayList<Club>());
        mList.setAdapter(adapter);

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Club club = adapter.getItem(position);

                try {
                    Config.getCurrentAccountId();
                    // The tapped club becomes the default before either screen is opened, so the
                    // next screen sees it.
                    Club.setAsDefaultClub(club);

                    if (Utils.needToLoadSplashScreen()) {
                        Intent intent = new Intent(ClubSearchActivity.this, SplashActivity.class);
                        startActivity(intent);
                    } else {
                        // When no splash is needed, the installation is flagged for update and
                        // synced right away, then the main screen is opened.
                        Config.updateNeedToUpdateAppInstallation(true);

                        AppSyncDataProvider.updateAppInstallation(null);

                        Intent intent = new Intent(ClubSearchActivity.this, MainActivity.class);

                        startActivity(intent);
                    }

                    try {
                        // finishAffinity closes this activity and those below it in the task, so
                        // back does not return here; if it throws, only this activity is finished.
                        ActivityCompat.finishAffinity(ClubSearchActivity.this);
                    }catch (Exception e){
                        ClubSearchActivity.this.finish();
                    }

                    // The selection is logged after navigation starts; the name and id come from
                    // the tapped club.
                    KinesisEventLog eventLog = new KinesisEventLog();
                    eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.CLUB_SELECTED.getValue());
                    eventLog.setSourceInfo(sourceInfo);
                    eventLog.addHeaderParam("sourceId", null);

                    eventLog.addBodyParam("clubName", club.getName());
                    eventLog.addBodyParam("clubId", club.getId());
                    eventLog.addBodyParam("clubSelectedFrom", "ClubSearchList");

                    eventLog.save();
                    eventLog.submit();
                } catch (Exception e) {
                    // Any failure in the steps above is logged here and stops the steps after it.
                    Log.e(TAG, "Unable to add club to club list on persistent storage!", e);
                }
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        updateRefreshColor(swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With an empty query loadClubs only stops the spinner, so pulling to refresh
                // before any search does nothing else.
                loadClubs();
            }
        });

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        backgroundImage.setColorFilter(MFStyle.getInstance().getThemeColor());
        backgroundImage.setAlpha(0.2f);

        initSearch();
    }

    private void initSearch() {
        searchView = (SearchView) findViewById(R.id.searchView);
        LinearLayout searchEditFrame = (LinearLayout) searchView.findViewById(androidx.appcompat.R.id.search_bar);
        searchEditFrame.setBackgroundColor(getResources().getColor(R.color.white));
        Utils.log(searchView);
        // The configured auto-search term is the default start query; a "searchTerm" intent extra
        // below overrides it.
        String autoSearchTerm = Config.getInstance().getAutoSearchTerm();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The submitted text replaces queryString, so later refreshes and retries repeat
                // this search.
                queryString = query;
                swipeRefreshLayout.setRefreshing(true);
                loadClubs();
                // Returning false leaves the default submit handling to SearchView.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        try {
            String searchTerm = getIntent().getStringExtra("searchTerm");
            if(searchTerm != null){
                autoSearchTerm = searchTerm;
            }
        }catch (Exception e){

        }

        // queryString is still null at this point in onCreate, so only autoSearchTerm carries the
        // start term in this log.
        LogManager.logEvent(ServerLogRequest.EventType.CLUB_SEARCH, null, null,
                EventSourceType.NATURAL, null, queryString, autoSearchTerm);

        if (autoSearchTerm != null && autoSearchTerm.length() > 0) {
            queryString = autoSearchTerm;
            // The query is shown in the box without triggering a submit; the search is started
            // below instead.
            searchView.setQuery(queryString, false);
            searchView.setFocusable(false);
            // Posting to the refresh layout runs the spinner and request after the view is
            // attached, instead of during onCreate.
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                    loadClubs();
                }
            });
        }
    }

    private void loadClubs() {
        // A null or empty query sends nothing and only stops the spinner.
        if (queryString != null && queryString.length() > 0) {
            // The result comes back through clubAPIListener.
            new ClubSearchRequest(clubAPIListener, queryString).fire();
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private void updateTable() {
        adapter.setDat(clubList);
    }

    @Override
    public void onResume() {
        App.instance().appActivityResumed();
        super.onResume();
    }

    BaseApiClient.Listener clubAPIListener = new BaseApiClient.Listener<ArrayList<Club>>() {
        @Override
        public void onSuccessResponse(final BaseApiClient request, final ArrayList<Club> clubs) {
            // Both callbacks switch to the UI thread because they touch views, whichever thread
            // delivers the response.
            ClubSearchActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    backgroundImage.setVisibility(View.INVISIBLE);
                    clubList = clubs;

                    // Any earlier error or empty-result message is hidden first, so only the
                    // outcome of this search shows.
                    flashMessage.hide(false);

                    // An empty or null result shows a no-clubs message without a title or button;
                    // the list is still updated below, which clears old rows.
                    if (clubList == null || clubList.size() == 0) {

                        flashMessage.setSubTitleText(getString(R.string.No_Clubs_are_found));
                        flashMessage.setTitleText(null);

                        flashMessage.hideButton();

                        flashMessage.present();
                    }

                    updateTable();
                    swipeRefreshLayout.setRefreshing(false);

                    KinesisEventLog eventLog = new KinesisEventLog();

                    // An empty list is logged as no results, any other list as success.
                    if (clubs.size() > 0) {
                        eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.CLUB_SEARCH_SUCCESS.getValue());
                    } else {
                        eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.CLUB_SEARCH_NO_RESULTS.getValue());
                    }

                    eventLog.setModule(getModule());
                    eventLog.setSourceInfo(sourceInfo);

                    if (request != null) {
                        eventLog.addApiParam("url", request.getUrl());
                        eventLog.addApiParam("duration", request.getExecutionTime());
                        // 1 = POST
                        if (request.getRequestMethod() == 1) {
                            eventLog.addApiParam("body", request.postParams);
                            eventLog.addApiParam("params", null);
                        } else {
                            eventLog.addApiParam("body", null);
                            eventLog.addApiParam("params", request.postParams);
                        }
                    }

                    if (queryString != null && queryString.length() > 0) {
                        eventLog.addBodyParam("clubSearchTerm", queryString);
                    }

                    // The autoSearchTerm key is always written, null when no term is configured.
                    String autoSearchTerm = Config.getInstance().getAutoSearchTerm();
                    if (autoSearchTerm != null) {
                        eventLog.addBodyParam("autoSearchTerm", autoSearchTerm);
                    } else {
                        eventLog.addBodyParam("autoSearchTerm", null);
                    }

                    // Success and status 200 are logged as fixed values for every response that
                    // reaches this callback.
                    eventLog.addApiParam("success", true);
                    eventLog.addApiParam("httpStatus", 200);

                    eventLog.save();
                    eventLog.submit();
                }
            });
        }

        @Override
        public void onErrorResponse(BaseApiClient request, final MFResponseError error) {
            ClubSearchActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    backgroundImage.setVisibility(View.INVISIBLE);
                    swipeRefreshLayout.setRefreshing(false);
                    // The title and description come from the request's handleErrorResponse, which
                    // fills in default texts when they are missing.
                    flashMessage.setTitleText(error.getTitle());
                    flashMessage.setSubTitleText(error.getDescription());
                    flashMessage.setReTryButtonText(getString(R.string.re_try));

                    flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                        @Override
                        public void onClicked(FlashMessage f) {
                            // Retry hides the message and repeats the search with the current
                            // queryString.
                            swipeRefreshLayout.setRefreshing(true);
                            flashMessage.hide(true);
                            loadClubs();
                        }
                    });
                    flashMessage.present();
                }
            });
        }
    };

    @Override
    public void onBackPressed() {
        // With no saved club there is nothing to go back to, so the whole task is closed; this
        // activity is finished in either case.
        if (Club.getAll().size() == 0) {
            try {
                ActivityCompat.finishAffinity(this);
            } catch (Exception e){

            }
        }
        finish();
    }
}
