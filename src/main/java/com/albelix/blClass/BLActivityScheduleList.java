/*
 * Shows a sticky-header list of schedule items fetched from the module's base URL, filters it by a
 * case-insensitive substring search, and opens a detail screen for a tapped row. onCreate builds
 * the RecyclerView and swipe-refresh views, then loadData either refreshes the user's token first
 * or calls loadFromServer directly. Each response goes to the shared listener, which stores it in
 * list and config, sets searchEnabled and calls applyFilter to copy matching items into
 * filteredList for the adapter. The search view's query listener writes queryString and reruns
 * applyFilter, while searchEnabled and isSearching decide when the options menu is rebuilt.
 * Returning from the detail screen with a changed booking, or from login, reloads the list.
 */
package com.albelix.blClass;

import android.animation.LayoutTransition;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.blClass.adapter.BLScheduleListAdapter;
import com.albelix.blClass.api.BLClassRequest;
import com.albelix.blClass.model.BLScheduleItem;
import com.albelix.factorgym.R;
import com.albelix.gsActivity.utils.GSBus;
import com.albelix.modal.AppUser;
import com.albelix.module.BLModule;
import com.albelix.myfitapplib.model.gs.GSGlobalInfo;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.KinesisEventLog;
import com.albelix.utils.LogoutManager;
import com.albelix.utils.MFStyle;
import com.albelix.utils.RecyclerItemClickListener;
import com.albelix.utils.ServerLogRequest;
import com.albelix.views.DividerItemDecoration;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

public class BLActivityScheduleList extends BLBaseActivity {

    /**
     * Intent extra key; onCreate reads its string value into reservationId.
     */
    public static final String BL_LIST_RESERVATION_ITEM_PARCEL_KEY = "BL_LIST_RESERVATION_ITEM_PARCEL_KEY";
    BLScheduleListAdapter   adapter;
    RecyclerView            recyclerView;
    private FlashMessage    flashMessage;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Full result of the last successful response; each success replaces it rather than merging
     * into it.
     */
    ArrayList<BLScheduleItem>   list = new ArrayList<>();
    /**
     * Items that pass the current query; applyFilter clears and rebuilds it, and the same list
     * object goes to the adapter on every call.
     */
    ArrayList<BLScheduleItem> filteredList = new ArrayList<>();
    GSGlobalInfo               config;
    private SearchView searchView;
    private String reservationId;
    /**
     * Current search text; null means no filter, and onQueryTextChange turns an empty query into
     * null.
     */
    private String queryString = null;
    /**
     * Read by onPrepareOptionsMenu to show or hide the search item; set true only by a success
     * response that has at least one item.
     */
    private boolean searchEnabled = false;
    /**
     * True while the search field is open; the success callback skips invalidateOptionsMenu while
     * it is set, so the menu holding the search view is not rebuilt during a search.
     */
    public boolean isSearching = false;

    /**
     * Shared callback for every request fired by loadFromServer; both branches run on the UI
     * thread because they change views and the fields the menu and filter read.
     */
    BaseApiClient.Listener listener = new BaseApiClient.Listener<BLClassRequest>(){
        @Override
        public void onSuccessResponse(final BaseApiClient request, final BLClassRequest response) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    list = response.list;
                    config = response.config;

                    if(list.size() > 0){
                        searchEnabled = true;
                    }else{
                        searchEnabled = false;
                    }

                    if (!isSearching) invalidateOptionsMenu();

                    // Re-applies any active queryString to the fresh data, so a search survives a
                    // pull-to-refresh; with an empty list it returns early and the empty message
                    // below is shown instead.
                    applyFilter();

                    swipeRefreshLayout.setRefreshing(false);
                    // Logs a success event with the request URL and execution time, saving it
                    // before submitting.
                    KinesisEventLog eventLogger = getEventLogger();
                    eventLogger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.BL_LIST_SUCCESS.getValue());
                    eventLogger.addHeaderParam("sourceId", null);
                    eventLogger.addApiParam("url", request.getUrl());
                    eventLogger.addApiParam("duration", request.getExecutionTime());
                    eventLogger.addApiParam("url", request.getUrl());
                    eventLogger.addApiParam("success", true);
                    eventLogger.addApiParam("httpStatus", 200);
                    eventLogger.save();
                    eventLogger.submit();


                    if(list == null || list.size() == 0)
                    {
                        flashMessage.setTitleText(getString(R.string.GS_LIST_MSGTITLE_EMPTY));
                        flashMessage.setSubTitleText(getString(R.string.GS_LIST_MSG_EMPTY));
                        flashMessage.hideButton();
                        flashMessage.present();
                    }
                    // Resets the shared GSBus flag after a successful load.
                    GSBus.getInstance().setNeedToUpdateBookingsList(false);
                }
            });
        }
        @Override
        public void onErrorResponse(final BaseApiClient request, final MFResponseError error) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Clears the adapter on every error, so no stale rows stay under the error
                    // message.
                    adapter.setData(null);
                    searchEnabled = false;
                    // 1007: the user token has expired
                    if(error.getCode() == 1007)
                    {
                        // The spinner stays on; the outcome arrives through didUpdatedToken or
                        // didFailedToUpdatedToken.
                        refreshToken();
                    }
                    else{
                        // Drops the query and rebuilds the menu, which hides the search item now
                        // that searchEnabled is false.
                        queryString = null;
                        invalidateOptionsMenu();
                        swipeRefreshLayout.setRefreshing(false);
                        flashMessage.setTitleText(error.getTitle());
                        flashMessage.setSubTitleText(error.getDescription());
                        // Code 1005 shows the message with no retry button; any other code gets a
                        // retry that restarts the spinner, reloads and hides the message.
                        if (error.getCode() != 1005) {
                            flashMessage.setReTryButtonText(getString(R.string.re_try));
                            flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                                @Override
                                public void onClicked(FlashMessage flashMessage) {
                                    swipeRefreshLayout.setRefreshing(true);
                                    loadFromServer(true);
                                    BLActivityScheduleList.this.flashMessage.hide(true);
                                }
                            });
                        }
                        flashMessage.present();
                    }

                    // The error event is logged for every code, including the 1007 token case.
                    KinesisEventLog eventLogger = getEventLogger();
                    eventLogger.setApiError(error);
                    eventLogger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.BL_LIST_ERROR.getValue());
                    eventLogger.addHeaderParam("sourceId", null);
                    eventLogger.addApiParam("duration", request.getExecutionTime());
                    eventLogger.addApiParam("url", request.getUrl());
                    eventLogger.save();
                    eventLogger.submit();
                }
            });
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setLogEventType(ServerLogRequest.EventType.MODULE_OPEN);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bl_schedule_list_activity);
        setTitle(getModule().getName());

        reservationId = getIntent().getStringExtra(BL_LIST_RESERVATION_ITEM_PARCEL_KEY);

        ActionBarUtils.setActionBar(this, true);
        updateActionBar();

        recyclerView = findViewById(R.id.recycler_view);


        // Dividers are added first, then the sticky headers drawn from the adapter's grouping.
        recyclerView.addItemDecoration(new DividerItemDecoration());

        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager =
                new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new BLScheduleListAdapter(this);
        recyclerView.setAdapter(adapter);
        StickyRecyclerHeadersDecoration headersDecoration = new StickyRecyclerHeadersDecoration(adapter);
        recyclerView.addItemDecoration(headersDecoration);

        swipeRefreshLayout = findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
              loadFromServer(true);
            }
        });

        // Posted to the view's queue so the spinner is set once the layout is attached; it stays
        // on until a response callback turns it off.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });

        updateRefreshColor(swipeRefreshLayout);
        flashMessage = findViewById(R.id.flash_message);
        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener( this, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Rows with no item are ignored; otherwise the module and item are
                        // parceled for the detail screen, under request code 23, which
                        // onActivityResult checks.
                        BLScheduleItem item = adapter.getItem(position);
                        if(item != null){
                            Intent intent = new Intent(view.getContext(), BLActivityScheduleDetails.class);
                            intent.putExtra("Module_PARCEL_KEY", Parcels.wrap(BLModule.class, getModule()));
                            intent.putExtra("BLScheduleItem_PARCEL_KEY", Parcels.wrap(BLScheduleItem.class, item));
                            startActivityForResult(intent, 23);
                        }
                    }
                }
        ));
        loadData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The inflated menu holds both the login and search items; onPrepareOptionsMenu sets their
        // visibility on each rebuild.
        inflater.inflate(R.menu.mf_login_button_menu, menu);

        final MenuItem searchItem = menu.findItem(R.id.search);

        searchView = (SearchView) searchItem.getActionView();
        LinearLayout searchBar = (LinearLayout) searchView.findViewById(
                androidx.appcompat.R.id.search_bar);
        // Animates the search bar's layout changes as it expands and collapses.
        searchBar.setLayoutTransition(new LayoutTransition());

        // listen for search queries
        if (searchView != null) {
            searchView.setOnQueryTextListener(queryListener);
            // show the search item
            menu.findItem(R.id.search).setVisible(true);
        }

        // get the app theme contrast color
        int contrastColor = MFStyle.getInstance().getThemeContrastColor();

        // Modify Search Text Color
        SearchView.SearchAutoComplete searchTextView = (SearchView.SearchAutoComplete) searchView.findViewById(androidx.mediarouter.R.id.search_src_text);
        searchTextView.setTextColor(contrastColor);

        // Set SearchView Hint and its color
        searchView.setQueryHint("Search Here");
        searchTextView.setHintTextColor(contrastColor);

        // Set background and tint the search and close icons
        searchView.setBackgroundColor(MFStyle.getInstance().getThemeColor());
        ImageView searchIcon = (ImageView) searchView.findViewById(androidx.mediarouter.R.id.search_button);
        searchIcon.setColorFilter(contrastColor, PorterDuff.Mode.SRC_IN);

        ImageView closeIcon = (ImageView) searchView.findViewById(androidx.mediarouter.R.id.search_close_btn);
        closeIcon.setColorFilter(contrastColor, PorterDuff.Mode.SRC_IN);

        // Opening the search field sets isSearching, which stops a success callback from
        // rebuilding the menu.
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isSearching = true;
            }
        });


        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                searchCloseAction();
                // Returning false lets SearchView also carry out its own default close.
                return false;
            }
        });
        return true;
    }

    /**
     * Clears the query and the search flag, then rebuilds the menu so onPrepareOptionsMenu
     * recomputes item visibility.
     */
    private void searchCloseAction(){
        isSearching = false;
        queryString = null;
        invalidateOptionsMenu();
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        AppUser user = getBLUser();
        MenuItem loginMenuItem = menu.findItem(R.id.login);
        // Login item shows only while no user is stored for this module.
        if(user !=null)
        {
            loginMenuItem.setVisible(false);
        }
        else
        {
            loginMenuItem.setVisible(true);
        }


        MenuItem searchMenuItem = menu.findItem(R.id.search);
        // Search item shows only when the last response had items and no error has followed.
        if ( searchEnabled ) {
            searchMenuItem.setVisible(true);
        } else {
            searchMenuItem.setVisible(false);
        }


        updateMenuColor(menu);


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id)
        {
            case android.R.id.home:
            {
                finish();
            }
            break;
            case R.id.login:
            {
               openLoginView();
            }
            break;
        }

        // Handled items also fall through to super.
        return super.onOptionsItemSelected(item);
    }

    private void openLoginView( )
    {
        // A successful login returns LOGIN_RESULT_SUCCESS, which onActivityResult turns into a
        // reload.
        BLLoginActivity.call(this, getModule(), getSourceInfo());
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads when request 23 returns RESULT_BOOKING_CHANGED, or when any request returns
        // LOGIN_RESULT_SUCCESS; RESULT_BOOKING_CHANGED under another request code does nothing.
        if((requestCode == 23 && resultCode == BLActivityScheduleDetails.RESULT_BOOKING_CHANGED) || resultCode == BLLoginActivity.LOGIN_RESULT_SUCCESS)
        {
            invalidateOptionsMenu();
            swipeRefreshLayout.setRefreshing(true);
            loadFromServer(true);
        }
    }
    private void loadData() {
        // A signed-in user without a token gets a token refresh first, and the reload then runs
        // from didUpdatedToken; anonymous users and users with a token load at once.
        if(hasBlUser())
        {
            if(getBLUser().getToken() == null)
            {
                refreshToken();
            }
            else
            {
                loadFromServer(true);
            }
        } else{
            loadFromServer(true);
        }
    }

    private void loadFromServer(boolean forcedRefresh)
    {
        BLModule module = (BLModule) getModule();
        BLClassRequest request = new BLClassRequest(module.getBaseUrl(), listener);
        try {
            // The module's filter string is parsed as JSON and sent as "filters"; if parsing
            // throws JSONException the request is sent without filters.
            JSONObject validatePostParam = new JSONObject(module.getFilters());
            request.addParam("filters", validatePostParam);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The API key is always sent; the token header only when a user is signed in.
        request.addHeader("apikey", module.getApiKey());
        AppUser user = getBLUser();
        if(user !=null)
        {
            request.addHeader("token", user.getToken());
        }
        request.fire();
    }

    @Override
    public void didUpdatedToken() {
        loadFromServer(true);
    }

    @Override
    public void didFailedToUpdatedToken(MFResponseError error) {
        // A failure that is not a network error ends the session: it logs out, removes the stored
        // user, reloads anonymously and opens login; a network error shows a retry message
        // instead.
        if(!error.isANetWorkError())
        {
            LogoutManager.logout(getModule().getProviderIdAsString(), null);
            AppUser.removeUserByProvider(getModule().getProviderIdAsString());
            invalidateOptionsMenu();
            loadFromServer(true);
            openLoginView();
        }
        else
        {
            flashMessage.setTitleText(error.getTitle());
            flashMessage.setSubTitleText(error.getDescription());
            flashMessage.setReTryButtonText(getString(R.string.re_try));
            flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                @Override
                public void onClicked(FlashMessage flashMessage) {
                    swipeRefreshLayout.setRefreshing(true);
                    loadFromServer(true);
                    BLActivityScheduleList.this.flashMessage.hide(true);
                }
            });
            flashMessage.present();
        }
    }

    private void applyFilter()
    {
        // With an empty list this returns at once, leaving filteredList, the adapter and the
        // message as they were.
        if ( list.size() == 0 ) return;
        filteredList.clear();
        for ( BLScheduleItem item : list ) {
            if ( queryString != null && queryString.length() > 0 ) {
                // Pattern.quote makes the query literal, (?i:) makes it case-insensitive and the
                // surrounding .* let matches() act as a contains test; for example the query
                // "yo.ga" matches "Hot YO.GA" but not "yoxga".
                String fixedString = String.format("(?i:.*%s.*)", Pattern.quote(queryString));

                if ( item.getSearchIndex().matches(fixedString) ) {
                    filteredList.add(item);
                }
            } else {
                filteredList.add(item);
            }
        }

        // No matches shows a title-only message without a button; any match hides the message.
        if (filteredList.size() == 0) {
            flashMessage.setTitleText(getString(R.string.mf_list_msgtitle_empty));
            flashMessage.setSubTitleText("");
            flashMessage.hideButton();
            flashMessage.present();
        } else {
            flashMessage.hide(true);
        }

        adapter.setData(filteredList);
    }

    private final SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            // Every keystroke refilters; clearing the text sets queryString to null so every item
            // shows again.
            isSearching = true;
            if (TextUtils.isEmpty(newText)) {
                queryString = null;
            } else {
                queryString = newText;
            }
            applyFilter();
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // An empty submitted query stays an empty string, and applyFilter's length check then
            // lets every item through; clearFocus drops focus from the search field, and returning
            // false leaves the default submit handling to SearchView.
            queryString = query;
            isSearching = true;
            applyFilter();
            searchView.clearFocus();
            return false;
        }
    };
}
