/*
 * Lists scheduled classes fetched from the server, lets the user filter them by a text query, and
 * opens a details screen for a tapped entry. loadFromServer fires a request whose listener stores
 * the full list and config on the UI thread. applyFilter then copies the matching items into
 * filteredList and gives that to the adapter. searchEnabled, set by the listener, decides in
 * onPrepareOptionsMenu whether the search action shows, while isSearching and queryString hold the
 * search state. Returning from the details screen reloads only when the shared GSBus flag asks for
 * it.
 */
package com.albelix.gsClass;

import android.animation.LayoutTransition;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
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
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.gsActivity.utils.GSBus;
import com.albelix.gsClass.adapter.ScheduleListAdapter;
import com.albelix.gsClass.api.GSBaseRequest;
import com.albelix.gsClass.api.GSClassRequest;
import com.albelix.gsClass.api.GSLogApi;
import com.albelix.gsClass.modal.GSScheduleItem;
import com.albelix.module.Module;
import com.albelix.myfitapplib.model.gs.GSGlobalInfo;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.GSErrorLog;
import com.albelix.utils.KinesisEventLog;
import com.albelix.utils.MFStyle;
import com.albelix.utils.RecyclerItemClickListener;
import com.albelix.utils.ServerLogRequest;
import com.albelix.views.DividerItemDecoration;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.parceler.Parcels;

public class GSActivityScheduleList extends GSBaseActivity
{
    /**
     * Intent extra key for a reservation id, whose value is sent as reservationId with every list
     * request.
     */
    public static final String GS_LIST_RESERVATION_ITEM_PARCEL_KEY = "GS_LIST_RESERVATION_ITEM_PARCEL_KEY";

    RecyclerView recyclerView;
    ScheduleListAdapter adapter;
    private FlashMessage flashMessage;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * True while the search action is in use. While it is set, a successful load does not rebuild
     * the menu.
     */
    public boolean isSearching = false;
    private SearchView searchView;
    /**
     * list holds the last server result and filteredList the subset on screen. filteredList is
     * cleared and refilled in place on each filter pass.
     */
    ArrayList<GSScheduleItem> list = new ArrayList<GSScheduleItem>();
    ArrayList<GSScheduleItem> filteredList = new ArrayList<>();
    /**
     * null means no filter, so every item passes.
     */
    private String queryString = null;
    private boolean searchEnabled = false;
    GSGlobalInfo config;
    private String reservationId;
    /**
     * Guards the single automatic retry on error code 1007. Nothing in this class clears it, so at
     * most one such retry happens per activity instance.
     */
    private boolean retriedAfterInvalidLogin = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Set before super.onCreate, so the value is already in place while the base class's
        // onCreate runs.
        setLogEventType(ServerLogRequest.EventType.MODULE_OPEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gs_schedule_list_activity);
        setTitle(this.getModule().getName());
        reservationId = getIntent().getStringExtra(GS_LIST_RESERVATION_ITEM_PARCEL_KEY);

        ActionBarUtils.setActionBar(this, true);
        updateActionBar();
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration();
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ScheduleListAdapter(this);
        recyclerView.setAdapter(adapter);

        // Headers come from the same adapter, so they follow its data whenever setData is called.
        StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(adapter);
        recyclerView.addItemDecoration(headersDecor);

        swipeRefreshLayout = findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFromServer(true);
            }
        });
        // Posted rather than called directly, so the spinner is switched on once the view has been
        // laid out. Either response handler turns it off again.
        swipeRefreshLayout.post(new Runnable()
        {
            @Override
            public void run()
            {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
        updateRefreshColor(swipeRefreshLayout);

        this.flashMessage = (FlashMessage) findViewById(R.id.flash_message);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override public void onItemClick(View view, int position) {
                GSScheduleItem item = adapter.getItem(position);
                if (item != null)
                {
                    Intent intent  = new Intent(view.getContext(), GSActivityScheduleDetails.class);
                    // config is whatever the last successful load stored, and it is null if no
                    // load has finished yet.
                    intent.putExtra("GSScheduleItem.PARCEL_KEY", Parcels.wrap(GSScheduleItem.class, item));
                    intent.putExtra("Module_PARCEL_KEY", Parcels.wrap(Module.class, getModule()));
                    intent.putExtra("GSGlobalInfo.PARCEL_KEY", Parcels.wrap(GSGlobalInfo.class, config));
                    // Request code 23 is what onActivityResult checks before deciding whether to
                    // reload.
                    startActivityForResult(intent, 23);
                }
            }
        }));
        // The first load starts at once, and loginGs runs only when the config reports the GS user
        // id as not synced.
        loadFromServer(true);
        if(!Config.getInstance().isGSSyncUserId()){
            loginGs();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Refresh Bookings List
        if(requestCode == 23 && GSBus.getInstance().isNeedToUpdateBookingsList()){
            // Reached only when the request code matches and another screen has flagged, through
            // GSBus, that bookings changed. The success handler clears that flag again.
            swipeRefreshLayout.setRefreshing(true);
            loadFromServer(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.mf_login_button_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.search);
        searchView = (SearchView)searchItem.getActionView();
        // Set a custom attribute on the layout //
        LinearLayout searchBarLayout = (LinearLayout)searchView.findViewById(androidx.appcompat.R.id.search_bar);
        LayoutTransition layoutTransition = new LayoutTransition();
        searchBarLayout.setLayoutTransition(layoutTransition);
        if(searchView != null)
        {
            // Every keystroke and submit goes through queryListener, which reruns applyFilter.
            searchView.setOnQueryTextListener(queryListener);
            menu.findItem(R.id.search).setVisible(true);
        }
        int searchIconColor = MFStyle.getInstance().getThemeContrastColor();
        // The field text, hint and the search and close icons are all tinted with the theme
        // contrast color over the theme-colored background.
        SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete)searchView.findViewById(androidx.mediarouter.R.id.search_src_text);
        searchAutoComplete.setTextColor(searchIconColor);
        searchView.setQueryHint("Search Here");
        searchAutoComplete.setHintTextColor(searchIconColor);

        searchView.setBackgroundColor(MFStyle.getInstance().getThemeColor());

        // get the view objects of the search and close buttons
        ImageView theSearchButton = (ImageView)searchView.findViewById(androidx.mediarouter.R.id.search_button);
        theSearchButton.setColorFilter(searchIconColor, PorterDuff.Mode.SRC_IN);
        ImageView theCloseButton = (ImageView)searchView.findViewById(androidx.mediarouter.R.id.search_close_btn);
        theCloseButton.setColorFilter(searchIconColor, PorterDuff.Mode.SRC_IN);

        // Opening the field marks a search in progress. Closing it clears the query, and returning
        // false from onClose keeps SearchView's default close behavior.
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSearching = true;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                isSearching = false;
                queryString = null;
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Do not display the login button
        MenuItem loginItem = menu.findItem(R.id.login);
        loginItem.setVisible(false);
        // show search button only data available
        MenuItem searchItem = menu.findItem(R.id.search);
        // searchEnabled is set by the response handlers, so the search action appears only after a
        // load returned at least one item. invalidateOptionsMenu brings this method back in.
        if(searchEnabled){
            searchItem.setVisible(true);
        }else{
            searchItem.setVisible(false);
        }
        updateMenuColor(menu);
        return true;
    }

    private void loadFromServer(boolean forceLoad)
    {
        GSClassRequest request = new GSClassRequest(listener);
        // A module with no param1 sends an empty scopeIds value rather than omitting the
        // parameter.
        if (this.getModule().getParam1() == null) {
            request.addParam("scopeIds", "");
        } else {
            request.addParam("scopeIds", this.getModule().getParam1());
        }
        // reservationId is null when the starting intent carried no such extra.
        request.addParam("reservationId",this.reservationId);
        request.addParam("globalInfo","1");
        request.providerId = this.getModule().getProviderIdAsString();
        request.fire();
    }

    /**
     * Both callbacks move their work onto the UI thread with runOnUiThread, since they touch views
     * and the fields applyFilter reads.
     */
    BaseApiClient.Listener listener = new BaseApiClient.Listener<GSClassRequest>() {
        @Override
        public void onSuccessResponse(BaseApiClient request, GSClassRequest response) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    list = response.list;
                    config = response.config;

                    // An empty result disables search, but the change only shows once the menu is
                    // rebuilt.
                    if(list.size() > 0){
                        searchEnabled = true;
                    }else{
                        searchEnabled = false;
                    }
                    // invalidateOptionsMenu reruns onCreateOptionsMenu, which inflates a new
                    // search view, so it is skipped while the user is searching.
                    if(!isSearching){
                        invalidateOptionsMenu();
                    }
                    // With an empty list, applyFilter returns at once and leaves the adapter's
                    // earlier data, so the empty-list message below is the one shown.
                    applyFilter();
                    swipeRefreshLayout.setRefreshing(false);
                    GSLogApi logApi = new GSLogApi(null,GSErrorLog.GSActivityLogTypes.LIST_SUCCESS);
                    if(getModule()!=null)
                        logApi.addParam("mod",getModule().getId());
                    logApi.addParam("scopeId",getModule().getParam1());
                    logApi.fire();
                    if(list == null || list.size() == 0){
                        flashMessage.setTitleText(getString(R.string.GS_LIST_MSGTITLE_EMPTY));
                        flashMessage.setSubTitleText(getString(R.string.GS_LIST_MSG_EMPTY));
                        flashMessage.hideButton();
                        flashMessage.present();
                    }

                    // Clearing the shared flag means a later return from the details screen will
                    // not reload unless something sets it again.
                    GSBus.getInstance().setNeedToUpdateBookingsList(false);


                    KinesisEventLog kinesisEventLog = getEventLoggerForRequest((GSBaseRequest) request);
                    kinesisEventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.GS_CLASS_LIST_SUCCESS.getValue());
                    kinesisEventLog.addHeaderParam("sourceId", null);
                    kinesisEventLog.addApiParam("success",true);
                    kinesisEventLog.addApiParam("httpStatus",HttpURLConnection.HTTP_OK);
                    kinesisEventLog.save();
                    kinesisEventLog.submit();
                }
            });
        }

        @Override
        public void onErrorResponse(BaseApiClient request, MFResponseError error) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.setData(null);
                    searchEnabled = false;
                    // Code 1007 triggers one silent reload with the spinner still running. If that
                    // load fails too, or any other code arrives, the error is shown.
                    if(error.getCode() == 1007 && !retriedAfterInvalidLogin){
                        retriedAfterInvalidLogin = true;
                        loadFromServer(true);
                    }else{
                        swipeRefreshLayout.setRefreshing(false);

                        flashMessage.setTitleText(error.getTitle());
                        flashMessage.setSubTitleText(error.getDescription());
                        // Code 1005 gets no retry action. Every other error offers a retry that
                        // restarts the spinner, reloads and hides the message.
                        if (error.getCode() != 1005) {
                            flashMessage.setReTryButtonText(getString(R.string.re_try));
                            flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                                @Override
                                public void onClicked(FlashMessage message) {
                                    swipeRefreshLayout.setRefreshing(true);
                                    loadFromServer(true);
                                    flashMessage.hide(true);
                                }
                            });
                        }

                        flashMessage.present();
                        // Search state is reset and the menu rebuilt, so the search action
                        // disappears to match searchEnabled being false.
                        isSearching = false;
                        queryString = null;
                        invalidateOptionsMenu();
                    }

                    // Logging runs for every failure, including the one that started the silent
                    // retry.
                    GSLogApi logApi = new GSLogApi(null,GSErrorLog.GSActivityLogTypes.LIST_ERROR);
                    Module mod = getModule();
                    logApi.addParam("err",error.getDescription());
                    logApi.addParam("rURL",request.getUrl());
                    logApi.addParam("scopeId",getModule().getParam1());
                    if(mod!=null)
                        logApi.addParam("mod",getModule().getId());
                    logApi.fire();
                    KinesisEventLog eventLog = getEventLoggerForRequest((GSBaseRequest) request);
                    eventLog.setApiError(error);
                    eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.GS_CLASS_LIST_FAILURE.getValue());
                    eventLog.addHeaderParam("sourceId", null);
                    eventLog.save();
                    eventLog.submit();
                }
            });
        }
    };

    private final SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener()
    {
        @Override
        public boolean onQueryTextChange(String newText)
        {
            isSearching = true;
            // An empty field maps to null, which applyFilter treats as no filter, so clearing the
            // text brings back the full list.
            if (TextUtils.isEmpty(newText))
            {
                queryString = null;
            }
            else
            {
                queryString = newText;
            }
            applyFilter();
            // Returning false leaves SearchView's own default handling of the change in place.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query)
        {
            queryString = query;
            isSearching = true;
            applyFilter();
            // Focus leaves the field after a submit, and the filter has already been applied with
            // the submitted text.
            searchView.clearFocus();
            return false;
        }
    };

    /**
     * Rebuilds filteredList from list using queryString and hands it to the adapter, showing a
     * no-results message when nothing matches. When list is empty it returns without touching the
     * adapter or the message.
     */
    private void applyFilter(){

        if(list.size() == 0){
            return;
        }

        filteredList.clear();

        for(GSScheduleItem item: this.list){

            if(queryString!=null && queryString.length()>0) {
                // match the query literally, case-insensitive
                String matchString = String.format("(?i:.*%s.*)", Pattern.quote(queryString));
                // Pattern.quote makes characters such as + or ( literal, and matches() must cover
                // the whole index. The leading and trailing .* therefore turn the check into a
                // case-insensitive contains test; e.g. the query "yoga" matches "Morning YOGA
                // Flow". Because . does not cross line breaks here, a query cannot match across a
                // newline in the index.
                if (!item.getSearchIndex().matches(matchString))
                    continue;
            }
            filteredList.add(item);
        }

        if (filteredList.size() == 0){
            flashMessage.setTitleText(getString(R.string.mf_list_msgtitle_empty));
            flashMessage.setSubTitleText("");
            flashMessage.hideButton();
            flashMessage.present();
        }else{
            flashMessage.hide(true);
        }

        // The adapter receives the same filteredList instance each time, and that list is refilled
        // in place on the next pass.
        adapter.setData(filteredList);

    }
}
