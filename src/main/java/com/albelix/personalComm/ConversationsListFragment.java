/*
 * Shows the signed-in member's conversations in a pull-to-refresh list backed by the local Realm
 * store. loadConversation first asks the server to create missing conversations through
 * CreateMissingConversations. On either outcome it reads cached PCConversation rows from Realm and
 * also enqueues a network-only AppSync GetUserConversations query. The query callback merges the
 * returned items into Realm and then rereads the store to rebuild the adapter's data. A
 * subscription opened in onStart rereads the store whenever the message provider emits, and onStop
 * disposes it. Failures show a toast while rows are listed, or a FlashMessage banner with a retry
 * button when the list is empty.
 */
package com.albelix.personalComm;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.amazonaws.amplify.generated.graphql.GetUserConversationsQuery;
import com.amazonaws.mobileconnectors.appsync.AWSAppSyncClient;
import com.amazonaws.mobileconnectors.appsync.fetcher.AppSyncResponseFetchers;
import com.apollographql.apollo.GraphQLCall;
import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.exception.ApolloException;
import com.apollographql.apollo.exception.ApolloNetworkException;
import com.apollographql.apollo.fetcher.ResponseFetcher;
import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.config.Club;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.login.CreateMissingConversations;
import com.albelix.modal.AppUser;
import com.albelix.myfitapplib.App;
import com.albelix.utils.AppSyncClientFactory;
import com.albelix.utils.AppSyncConversationMessageProvider;
import com.albelix.utils.BaseFragment;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.KinesisEventLog;
import com.albelix.utils.PCConversation;
import com.albelix.utils.PCUserConversation;
import com.albelix.utils.SourceInfo;
import com.albelix.utils.Utils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.ArrayList;

import javax.annotation.Nonnull;

public class ConversationsListFragment extends BaseFragment {


    //appsync related ----
    private AWSAppSyncClient mAWSAppSyncClient;
    /**
     * The adapter holds the same list instance as the field below; setData is called again after
     * each rebuild so it redraws.
     */
    ConversationsListAdapter adapter ;
    RecyclerView recyclerView;
    /**
     * Rebuilt from Realm on every completed local read, skipping rows flagged deleted; showError
     * checks its size to choose between a toast and the banner.
     */
    public ArrayList<PCConversation> list = new ArrayList<>();
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Holds the provider subscription made in onStart so onStop can drop it.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private SourceInfo sourceInfo;
    /**
     * Lets only the first completed local read scroll to the top, so later refreshes keep the
     * user's scroll position.
     */
    private Boolean isFirstLoad = true;
    /**
     * In-layout banner used both for errors with a retry button and for the empty-list notice.
     */
    private FlashMessage flashMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu runs, which is where the title is set.
        setHasOptionsMenu(true);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.mf_conversation_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateActionBar();
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setBackgroundColor(Color.WHITE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ConversationsListAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        // The list field outlives the view, so a recreated view shows the rows from the previous
        // load until the next read replaces them.
        adapter.setData(list);
        swipeRefreshLayout = view.findViewById(R.id.swipe_container);
        updateRefreshColor(swipeRefreshLayout);

        // A pull runs the full load, including the server-side conversation creation, not just the
        // query.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadConversation();
            }
        });
        flashMessage = view.findViewById(R.id.flash_message);

    }

    @Override
    public void onStart() {
        super.onStart();
        Config.getInstance().clearAllConversationNotification();
        // Cancels the system notification posted under id 237 as well as the ones Config tracks,
        // since the user is now looking at the list.
        NotificationManager mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(237);
        // Each emission triggers a local reread only (false), without a new remote query.
        Disposable disposable = AppSyncConversationMessageProvider.getInstance().userConversation
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        String error = "Throwable " + throwable.getMessage();
                        Log.e("RX", error);
                    }
                })
                .subscribe(new Consumer<PCUserConversation>() {
                    @Override
                    public void accept(PCUserConversation userConversation) throws Exception {
                        // Realm results and the adapter are touched on the UI thread, so the
                        // reread is posted there.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fetchFromLocalDb(false);
                            }
                        });
                    }
                });

        disposables.add(disposable);
        loadConversation();
    }


    @Override
    public void onStop() {
        // clear disposes the subscription but keeps the container usable, so the next onStart can
        // add a new one; dispose would reject later additions.
        disposables.clear();
        super.onStop();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        String titleStr = getString(R.string.conversation_list_title);
        setTitle(titleStr);
    }

    /**
     * Logs a failure event carrying the title and description as an MFResponseError before
     * choosing how to show the error.
     */
    private void showError(String title, String subTitle) {


        final MFResponseError error = new MFResponseError();
        error.setTitle(title);
        error.setDescription(subTitle);

        KinesisEventLog myEvent = getEventLogger();
        myEvent.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.PC_CONVERSATION_LIST_FAILURE.getValue());
        myEvent.setApiError(error);
        myEvent.save();
        myEvent.submit();


        // With rows on screen a centered long toast keeps the list visible; with none, the banner
        // takes the space and offers a retry.
        if(list.toArray().length > 0){
            Toast toast = Toast.makeText(App.instance().getApplicationContext(), title, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }else {
            flashMessage.setTitleText(title);
            flashMessage.setSubTitleText(subTitle);
            flashMessage.setReTryButtonText(getString(R.string.re_try));
            flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                @Override
                public void onClicked(FlashMessage flashMessage) {
                    ConversationsListFragment.this.flashMessage.hide(true);
                    // Retry only repeats the network query; it skips server-side creation and the
                    // local read, which the query callback triggers itself.
                    fetchData(AppSyncResponseFetchers.NETWORK_ONLY);
                }
            });
            flashMessage.present();
        }
    }

    /**
     * Shared by every fetchData call. Apollo delivers these callbacks off the UI thread, so each
     * one posts its work to the activity and does nothing once the fragment is detached
     * (getActivity null).
     */
    private GraphQLCall.Callback<GetUserConversationsQuery.Data> eventsCallback = new GraphQLCall.Callback<GetUserConversationsQuery.Data>() {
        @Override
        public void onResponse(@Nonnull final Response<GetUserConversationsQuery.Data> response) {
            Log.d("GraphQLCall", "Success GraphQLCall");
            final Activity activityObj = getActivity();
            if (activityObj != null) {

                activityObj.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                        // An empty GraphQL error list means success; any error entry sends the
                        // flow to the error branch.
                        if (response.errors().size() < 1) {
                            flashMessage.hide(false);
                            Realm realm = null;
                            try {
                                realm = Realm.getDefaultInstance();
                                // One transaction applies the whole page. Items not flagged
                                // deleted are upserted by primary key with copyToRealmOrUpdate.
                                // Flagged items remove the conversation and every PCMessage
                                // sharing its conversationId. Example: two items, one flagged,
                                // give one upsert and one conversation deleted along with its
                                // messages.
                                realm.executeTransaction(new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm realm) {
                                        for (GetUserConversationsQuery.Item CQ:response.data().getUserConversations().items()) {
                                            PCConversation conversation = new PCConversation(CQ);
                                            if(!conversation.realmGet$isDeleted()){
                                                realm.copyToRealmOrUpdate(conversation);
                                            }else {
                                                realm.where(PCConversation.class)
                                                        .equalTo("conversationId", conversation.realmGet$conversationId())
                                                        .findAll().deleteAllFromRealm();

                                                realm.where(PCMessage.class).equalTo("conversationId", conversation.realmGet$conversationId())
                                                        .findAll().deleteAllFromRealm();

                                            }
                                        }
                                    }
                                });

                            } finally {
                                // Runs even if the transaction throws, so the spinner is hidden,
                                // the Realm instance closed and the list redrawn from whatever the
                                // store holds. Passing false stops a query from triggering another
                                // query.
                                hideProgressWheel(true);
                                if (realm != null) {
                                    realm.close();
                                }
                                fetchFromLocalDb(false);
                            }

                            // The success event is sent only for answers that came from the
                            // server, not from the AppSync cache.
                            if(!response.fromCache()) {
                                KinesisEventLog eventLogger = getEventLogger();
                                eventLogger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.PC_CONVERSATION_LIST_SUCCESS.getValue());
                                eventLogger.save();
                                eventLogger.submit();
                            }

                        } else {
                            // Offline, a GraphQL error is left silent and the locally read rows
                            // stay as they are.
                            if (Utils.isOnline(getActivity()))
                                showError(getString(R.string.conversation_list_unknown_error_title), getString(R.string.conversation_list_unknown_error_message));
                        }
                    }
                });
            }
        }

        @Override
        public void onFailure(@Nonnull ApolloException e) {
            final Activity activityObj = getActivity();
            if (activityObj != null) activityObj.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        swipeRefreshLayout.setRefreshing(false);
                        if (Utils.isOnline(getActivity()))
                            showError(getString(R.string.conversation_list_unknown_error_title), getString(R.string.conversation_list_unknown_error_message));
                    } catch (NullPointerException exception) {
                    }
                }
            });
            Log.d("GraphQLCall", "ApolloException GraphQLCall");
        }

        @Override
        public void onNetworkError(@Nonnull ApolloNetworkException e) {
            // Unlike the other failure paths, the no-internet message is shown without checking
            // Utils.isOnline.
            super.onNetworkError(e);
            final Activity activityObj = getActivity();
            if (activityObj != null) activityObj.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                    showError(getString(R.string.conversation_list_no_internet_title), getString(R.string.conversation_list_no_internet_message));
                }
            });
        }
    };

    public void loadConversation() {


        // The spinner is turned off again by whichever local read or query callback completes.
        swipeRefreshLayout.setRefreshing(true);
        AppUser appUser =  AppUser.getMFUserForCurrentAccount();
        Club activeClub = Config.getInstance().getActiveClub();

        // Without a member or an active club, server-side creation is skipped and the flow goes
        // straight to the local read plus remote fetch.
        if (appUser == null || activeClub == null) {
            fetchFromLocalDb(true);
            return;
        }
        createConversations(activeClub.getAccountId(),appUser.getMemberId());
    }


    /**
     * Shorthand for a local read that also starts a remote fetch.
     */
    private void fetchFromLocalDb() {
        fetchFromLocalDb(true);
    }

    /**
     * Runs an async Realm query for the current member's conversations. A one-shot listener
     * rebuilds the list once results load. When fetchRemote is true the network query is enqueued
     * right away, so it runs alongside the local read; its callback later calls back in with
     * false. Nothing is read when there is no current user or member id.
     */
    private void fetchFromLocalDb(Boolean fetchRemote) {
        AppUser user = Config.getInstance().getCurrentUser();
        if (user != null) {
            String memberId = user.getMemberId();
            if (memberId != null) {
                Realm realm = Realm.getDefaultInstance();
                final RealmResults<PCConversation> chats = realm.where(PCConversation.class).
                                                                    equalTo("userId", memberId)
                                                                    .findAllAsync();

                chats.addChangeListener(new RealmChangeListener<RealmResults<PCConversation>>() {
                    @Override
                    public void onChange(RealmResults<PCConversation> results) {
                        // Async results can report before the query finishes; only loaded results
                        // are used.
                        if (chats.isLoaded()) {
                            swipeRefreshLayout.setRefreshing(false);
                            hideProgressWheel(true);
                            list.clear();
                            for (PCConversation conversation: chats) {
                                if(!conversation.realmGet$isDeleted()){
                                  list.add(conversation);
                                }
                            }
                            adapter.setData(list);
                            if(isFirstLoad) {
                                recyclerView.scrollToPosition(0);
                                isFirstLoad = false;
                            }
                            // Removing the listener makes this a one-shot read; later Realm writes
                            // reach the list only through another call to this method.
                            chats.removeAllChangeListeners();
                            // Empty list: offline shows the error banner with retry; online shows
                            // a blank title, the no-data subtitle and no button. For example, zero
                            // stored rows while online give only the no-data notice.
                            if(list.size() <= 0){
                                if(!Utils.isOnline(getActivity())) {
                                    showError(getString(R.string.conversation_list_unknown_error_title), getString(R.string.conversation_list_unknown_error_message));
                                }else {
                                    flashMessage.setTitleText("");
                                    flashMessage.setSubTitleText(getString(R.string.conversation_list_no_data) );
                                    flashMessage.hideButton();
                                    flashMessage.present();
                                }
                            }
                        }
                    }
                });
            }
        }
        // Runs even when no user was found; fetchData returns early itself in that case.
        if(fetchRemote) {
            fetchData(AppSyncResponseFetchers.NETWORK_ONLY);
        }
    }

    /**
     * Asks the server to create any conversations the member lacks. Success records that fact in
     * Config for the current member. Both success and error lead to the same local read and remote
     * fetch on the UI thread, and only while the fragment is attached.
     */
    public void createConversations(String accountId, String memberId) {

        new CreateMissingConversations(accountId, memberId, new SLApiClient.ResultListener() {
             @Override
             public void onSuccessResponse(SLApiClient requester, Object result) {
                 AppUser appUser = AppUser.getMFUserForCurrentAccount();
                 if(appUser != null){
                     Config.didCreatedMissingConversationsFor(appUser.getMemberId());
                 }
                 if(getActivity() !=null) {
                     getActivity().runOnUiThread(new Runnable() {
                         @Override
                         public void run() {
                             fetchFromLocalDb(true);
                         }
                     });
                 }
             }

             @Override
             public void onErrorResponse(SLApiClient requester, MFResponseError error) {
                 if(getActivity() !=null) {
                     getActivity().runOnUiThread(new Runnable() {
                         @Override
                         public void run() {
                             fetchFromLocalDb(true);
                         }
                     });
                 }
              }
        }).fire();
    }

    /**
     * The AppSync client is created once and reused. The query is keyed by the current member id,
     * and results land in eventsCallback. Callers pass NETWORK_ONLY, which skips the local AppSync
     * cache.
     */
    private void fetchData(@Nonnull ResponseFetcher  responseFetcher) {

        if (mAWSAppSyncClient == null) {
            mAWSAppSyncClient = AppSyncClientFactory.getInstance(getActivity());
        }
        AppUser user = Config.getInstance().getCurrentUser();
        if (user == null)
            return;

        final GetUserConversationsQuery getUserConversationsQuery = GetUserConversationsQuery.builder().userId(user.getMemberId()).build();
        mAWSAppSyncClient.query(getUserConversationsQuery).responseFetcher(responseFetcher).enqueue(eventsCallback);
    }


    /**
     * Character.toChars gives one char for code points up to 0xFFFF and a surrogate pair above
     * that; for example, 0x1F600 gives a two-char string. An invalid code point throws
     * IllegalArgumentException.
     */
    public String getEmojiByUnicode(int unicode) {
        return new String(Character.toChars(unicode));
    }

    /**
     * Builds a fresh, unsent event tagged with its source. When sourceInfo is null the source type
     * defaults to 4 with a null source id. Module and identity-provider headers are added only
     * when a module is set. Callers add the event type, then save and submit.
     */
    public KinesisEventLog getEventLogger() {
        KinesisEventLog myEvent = new KinesisEventLog();
        if (sourceInfo != null) {
            myEvent.addHeaderParam("sourceTypeId", new Integer(sourceInfo.getSourceType().intValue()));
            myEvent.addHeaderParam("sourceId", sourceInfo.getSourceId());
        } else {
            myEvent.addHeaderParam("sourceTypeId", new Integer(4));
            myEvent.addHeaderParam("sourceId", null);
        }
        if (getModule() != null) {
            myEvent.setModule(getModule());
            myEvent.addHeaderParam("externalIdentityProvider", getModule().getProviderIdAsString());
        }
        return myEvent;
    }
}
