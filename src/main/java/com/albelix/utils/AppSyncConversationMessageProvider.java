package com.albelix.utils;

import android.util.Log;

import androidx.annotation.NonNull;

import com.amazonaws.AmazonClientException;
import com.amazonaws.amplify.generated.graphql.GetUserConversationsQuery;
import com.amazonaws.amplify.generated.graphql.ListNewMessagesByTimeQuery;
import com.amazonaws.amplify.generated.graphql.OnCreateMessageForUserSubscription;
import com.amazonaws.amplify.generated.graphql.OnUpdateLastMessageInUserConversationSubscription;
import com.amazonaws.amplify.generated.graphql.UpdateReceivedAndReadTimeInMessageMutation;
import com.amazonaws.mobileconnectors.appsync.AWSAppSyncClient;
import com.amazonaws.mobileconnectors.appsync.AppSyncSubscriptionCall;
import com.amazonaws.mobileconnectors.appsync.fetcher.AppSyncResponseFetchers;
import com.apollographql.apollo.GraphQLCall;
import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.exception.ApolloException;
import com.apollographql.apollo.fetcher.ResponseFetcher;
import com.albelix.config.Config;
import com.albelix.modal.AppUser;
import com.albelix.myfitapplib.App;
import com.albelix.personalComm.PCMessage;
import com.albelix.personalComm.PCMessageSyncHistory;

import io.reactivex.subjects.PublishSubject;
import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Nonnull;

public class AppSyncConversationMessageProvider {
    public static AppSyncConversationMessageProvider sharedInstance = null;
    public  PublishSubject<Integer> totalUnreadCount = PublishSubject.create();
    public Integer lastUpdatedTotalUnreadCount = 0;
    public PublishSubject<PCUserConversation> userConversation = PublishSubject.create();
    public PublishSubject<PCMessage> userMessage = PublishSubject.create();
    private AppSyncSubscriptionCall<OnUpdateLastMessageInUserConversationSubscription.Data> userConversationSubscriptionWatcher;
    private AppSyncSubscriptionCall<OnCreateMessageForUserSubscription.Data> userPrivateMessagesWatcher;


    public static AppSyncConversationMessageProvider getInstance(){
        if (sharedInstance == null) {
            sharedInstance = new AppSyncConversationMessageProvider();
        }
        return sharedInstance;
    }

    public static AWSAppSyncClient getAppSyncClient(){
        return AppSyncDataProvider.getInstance().getAWSAppSyncClient();
    }

    public void startSubscription(){
        Log.d( "scribeUserMessage","scribeUserMessage 10");
        if (Config.getInstance().isEnabledPersonalComm()){
            Log.d( "scribeUserMessage","scribeUserMessage 11");
            lastUpdatedTotalUnreadCount = 0;
            totalUnreadCount.onNext(0);
            try {
                fetchConversations();
                scribeUserConversation();
                scribeUserMessage();
                updateUnreadCount();
            }catch (AmazonClientException amazonClientException){
                //do nothing
            }
        }
    }

    public void restartSubscription(){
        this.clearAllSubscriptions();
        new Thread(new Runnable() {
            @Override
            public void run() {
                startSubscription();
            }
        }).start();
    }

    public void fetchMessages(final String conversationId){
        AppUser user = Config.getInstance().getCurrentUser();
        if (user == null || conversationId == null)
            return;

        final String userId = user.getMemberId();
        AWSAppSyncClient awsAppSyncClient = getInstance().getAppSyncClient();
        if(awsAppSyncClient != null){
            String convUserId = conversationId+"_"+userId;
            String createdTime = getInstance().getLastMessageTime(conversationId,userId);
            if(createdTime == null)
                createdTime = DateUtils.getISO8601StringFromDateWithMilliSecEn(new Date(0));
            ListNewMessagesByTimeQuery newQuery = ListNewMessagesByTimeQuery.builder()
                    .convUserId(convUserId)
                    .createdTime(createdTime)
                    .build();

            awsAppSyncClient.query(newQuery).responseFetcher(AppSyncResponseFetchers.NETWORK_ONLY).enqueue(new GraphQLCall.Callback<ListNewMessagesByTimeQuery.Data>() {
                @Override
                public void onResponse(@Nonnull final Response<ListNewMessagesByTimeQuery.Data> response) {

                    if (response.data() == null)
                        return;
                    Date latestMessageCreatedTime = null;
                    for (ListNewMessagesByTimeQuery.Item item : response.data().listNewMessagesByTime().items()) {
                        PCMessage messageOb =   new PCMessage(item);
                        if(null == item.receivedTime()) {
                            messageDidReceived(messageOb, false);
                            updateMessageReceivedTime(messageOb);
                            Log.e("Message Received","messageOb.id"+messageOb.realmGet$id());
                        }else{
                            Log.e("Message Received","messageOb.id"+messageOb.realmGet$id());
                        }

                        if (latestMessageCreatedTime == null || latestMessageCreatedTime.before(messageOb.realmGet$createdTime())) {
                            latestMessageCreatedTime = messageOb.realmGet$createdTime();
                        }
                    }

                    new KinesisEventLog().submit();

                    Realm realm = null;
                    try {
                        realm = Realm.getDefaultInstance();
                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                for (ListNewMessagesByTimeQuery.Item item : response.data().listNewMessagesByTime().items()) {
                                    PCMessage messageOb =   new PCMessage(item);
                                    realm.copyToRealmOrUpdate(messageOb);
                                }
                            }
                        });
                    }
                    finally {
                        if(realm != null) {
                            realm.close();
                        }
                    }

                    if (latestMessageCreatedTime != null) {
                        getInstance().setLastMessageTime(conversationId, userId, DateUtils.getISO8601StringFromDateWithMilliSecEn(latestMessageCreatedTime));
                    }

                }

                @Override
                public void onFailure(@Nonnull ApolloException e) {

                }
            });
        }
    }

    public void fetchConversations(){
        fetchConversations(AppSyncResponseFetchers.NETWORK_ONLY);
    }

    public void fetchConversations(@Nonnull ResponseFetcher cacheAfterFetch) {
            fetchConversations(true, cacheAfterFetch);
    }

    public void fetchConversations(final Boolean needToFetchMessages, @Nonnull final ResponseFetcher cacheAfterFetch) {
        final AppUser user = Config.getInstance().getCurrentUser();
        if (user != null) {
            AWSAppSyncClient awsAppSyncClient = getInstance().getAppSyncClient();
            if(awsAppSyncClient != null) {
                GetUserConversationsQuery query = GetUserConversationsQuery.builder().userId(user.getMemberId()).build();

                awsAppSyncClient.query(query).responseFetcher(cacheAfterFetch).enqueue(new GraphQLCall.Callback<GetUserConversationsQuery.Data>() {
                    @Override
                    public void onResponse(@Nonnull final Response<GetUserConversationsQuery.Data> response) {
                        if (response.data() == null)
                            return;
                        Realm realm = null;
                        try {
                            realm = Realm.getDefaultInstance();
                            realm.executeTransaction(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {
                                    for (GetUserConversationsQuery.Item item : response.data().getUserConversations().items()) {
                                        PCConversation conversation = new PCConversation(item);
                                        if(! conversation.realmGet$isDeleted() && conversation.realmGet$conversationId() != null) {
                                            realm.copyToRealmOrUpdate(conversation);

                                            if (needToFetchMessages)
                                                fetchMessages(conversation.realmGet$conversationId());
                                        }else{
                                            realm.where(PCConversation.class).equalTo("conversationId",conversation.realmGet$conversationId()).findAll().deleteAllFromRealm();
                                            realm.where(PCMessage.class).equalTo("conversationId",conversation.realmGet$conversationId()).findAll().deleteAllFromRealm();
                                        }
                                    }
                                }
                            });
                        }
                        finally {
                            updateUnreadCount();
                            if(realm != null) {
                                realm.close();
                            }
                        }
                    }

                    @Override
                    public void onFailure(@Nonnull ApolloException e) {

                    }
                });

            }
        }
    }

    public void updateUnreadCount(){
        AppUser user = Config.getInstance().getCurrentUser();
        if (user != null) {
            String userId = user.getMemberId();
            if (userId != null) {
                RealmResults<PCConversation> userConversations = App.getRealmInstance().where(PCConversation.class).equalTo("userId", userId).findAll();
                int unreadCount = 0;
                for (PCConversation conversation : userConversations) {
                    if (!conversation.realmGet$isDeleted() && conversation.realmGet$notificationStatus()) {
                        unreadCount += conversation.realmGet$unreadCount().intValue();
                    }
                }

                lastUpdatedTotalUnreadCount = unreadCount;

                totalUnreadCount.onNext(unreadCount);
            }
        }
    }


    public void updateMessageReceivedTime(PCMessage message){
        AppUser user = Config.getInstance().getCurrentUser();
        if (user != null) {
            String userId = user.getMemberId();
            String username = "";
            if (userId != null && userId.length() > 0) {
                username = message.realmGet$conversationId() + "_" + userId;
            }

            AWSAppSyncClient awsAppSyncClient = getInstance().getAppSyncClient();
            UpdateReceivedAndReadTimeInMessageMutation messageMutation = UpdateReceivedAndReadTimeInMessageMutation.builder().conversationIdUserId(username).msgCreatedTime(message.realmGet$createdTimeString())
                    .id(message.realmGet$id()).from(message.realmGet$from()).to(message.realmGet$to()).receivedTime(message.realmGet$receivedTimeString()).readTime(message.realmGet$readTimeString()).build();
            if(awsAppSyncClient != null) {
                awsAppSyncClient.mutate(messageMutation).enqueue(new GraphQLCall.Callback<UpdateReceivedAndReadTimeInMessageMutation.Data>() {

                    @Override
                    public void onResponse(@Nonnull Response<UpdateReceivedAndReadTimeInMessageMutation.Data> response) {
                        if(!response.hasErrors()){
                            UpdateReceivedAndReadTimeInMessageMutation.Data data = response.data();
                            if(data != null){
                                if(data.updateReceivedAndReadTimeInMessage().id() != null){
                                    PCMessage.update(message,false);
                                }
                            }
                        }
                    }
                    @Override
                    public void onFailure(@Nonnull ApolloException e) {
                        Log.e("ReceivedMutation","Error response for update"+e);
                    }
                });
            }
        }
    }

    public void scribeUserConversation() {
        if( userConversationSubscriptionWatcher != null ) {
            return;
        }

        AppUser user = Config.getInstance().getCurrentUser();
        if (user != null) {

            AWSAppSyncClient awsAppSyncClient = getInstance().getAppSyncClient();
            if(awsAppSyncClient != null) {


                OnUpdateLastMessageInUserConversationSubscription onUpdateLastMessageInUserConversationSubscription = OnUpdateLastMessageInUserConversationSubscription.builder()
                        .userId(user.getMemberId()).build();


                userConversationSubscriptionWatcher = AppSyncClientFactory.getInstance(App.instance()).subscribe(onUpdateLastMessageInUserConversationSubscription);

                userConversationSubscriptionWatcher.execute(subscriptionCallback);
            }
        }
    }

    private AppSyncSubscriptionCall.Callback<OnUpdateLastMessageInUserConversationSubscription.Data> subscriptionCallback = new AppSyncSubscriptionCall.Callback<OnUpdateLastMessageInUserConversationSubscription.Data>() {
        @Override
        public void onResponse(@NonNull final Response<OnUpdateLastMessageInUserConversationSubscription.Data> response) {
            if (response != null && response.data() != null) {
                com.amazonaws.amplify.generated.graphql.OnUpdateLastMessageInUserConversationSubscription.OnUpdateLastMessageInUserConversation onUpdateLastMessageInUserConversation = response.data().onUpdateLastMessageInUserConversation();

                if (onUpdateLastMessageInUserConversation != null) {
                    PCUserConversation userConversation = new PCUserConversation(onUpdateLastMessageInUserConversation);

                    PCConversation.update(userConversation,onUpdateLastMessageInUserConversation);

                    updateUnreadCount();
                    AppSyncConversationMessageProvider.this.userConversation.onNext(userConversation);
                }
            }

        }

        @Override
        public void onFailure(@NonNull ApolloException e) {

        }

        @Override
        public void onCompleted() {

        }
    };


    public void addUserConversationToCache(OnUpdateLastMessageInUserConversationSubscription.OnUpdateLastMessageInUserConversation userConversation){
        AppUser user = Config.getInstance().getCurrentUser();
        if (user != null) {
            AWSAppSyncClient awsAppSyncClient = getInstance().getAppSyncClient();
            if(awsAppSyncClient != null) {
                try{
                    GetUserConversationsQuery query = GetUserConversationsQuery.builder()
                            .userId(user.getMemberId()).build();
                    GetUserConversationsQuery.Data userConversationsFromCache = awsAppSyncClient.getStore().read(query).execute();
                    GetUserConversationsQuery.GetUserConversations userConversations = userConversationsFromCache.getUserConversations();

                    List<GetUserConversationsQuery.Item> tempList = new ArrayList<>();
                    for(GetUserConversationsQuery.Item item:userConversations.items()){
                        if(item.conversationId().equals(userConversation.conversationId())){
                            Log.e("UserConversationToCache","Failed to update local database");
                            GetUserConversationsQuery.Item content = new GetUserConversationsQuery.Item(
                                    item.__typename(),
                                    item.id(),
                                    item.conversationId(),
                                    item.conversation(),
                                    item.userId(),
                                    item.isAdmin(),
                                    item.notification(),
                                    item.snoozeNotificationUntil(),
                                    userConversation.lastMessageAt(),
                                    userConversation.lastMessageText(),
                                    userConversation.unread(),
                                    userConversation.total()
                            );
                            tempList.add(content);
                        }else{
                            tempList.add(item);

                        }

                    }

                    GetUserConversationsQuery.GetUserConversations getUserConversations = new GetUserConversationsQuery.GetUserConversations(userConversationsFromCache.getUserConversations().__typename(), tempList, userConversations.nextToken());
                    GetUserConversationsQuery.Data data = new GetUserConversationsQuery.Data(getUserConversations);

                    awsAppSyncClient.getStore().write(query, data);

                }catch (ApolloException exception){
                    Log.e("UserConversationToCache", "Failed to update local database");
                }
            }
        }
    }


    public void scribeUserMessage() {
        if( userPrivateMessagesWatcher != null ) {
            return;
        }
        AppUser user = Config.getInstance().getCurrentUser();
        if (user != null) {
            final AWSAppSyncClient awsAppSyncClient = getInstance().getAppSyncClient();
            String userId = user.getMemberId();
            if(awsAppSyncClient != null) {
                OnCreateMessageForUserSubscription subscription = OnCreateMessageForUserSubscription.builder()
                        .to(userId).build();

                userPrivateMessagesWatcher = awsAppSyncClient.subscribe(subscription);

                userPrivateMessagesWatcher.execute(
                        new AppSyncSubscriptionCall.Callback<OnCreateMessageForUserSubscription.Data>() {
                            @Override
                            public void onResponse(@Nonnull final Response<OnCreateMessageForUserSubscription.Data> response) {

                                if (response != null && response.data() != null) {
                                    OnCreateMessageForUserSubscription.OnCreateMessageForUser message = response.data().onCreateMessageForUser();
                                    if (message != null) {

                                        final PCMessage messageOb =   new PCMessage(message);
                                        Realm realm = null;
                                        try {
                                            realm = Realm.getDefaultInstance();
                                            realm.executeTransaction(new Realm.Transaction() {
                                                @Override
                                                public void execute(Realm realm) {
                                                    realm.copyToRealmOrUpdate(messageOb);
                                                }
                                            });
                                        }
                                        finally {
                                            if(realm != null) {
                                                realm.close();
                                            }
                                        }

                                        updateMessageReceivedTime(messageOb);
                                        messageDidReceived(messageOb,true);
                                        Log.e("Message Received","message.id"+messageOb.realmGet$id());

                                        addUserMessageToCache(message);

                                        userMessage.onNext(messageOb);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(@Nonnull ApolloException e) {
                                Log.d( "scribeUserMessage", e.getMessage() );

                            }

                            @Override
                            public void onCompleted() {
                                Log.d( "scribeUserMessage", "onCompleted" );
                            }
                        }
                );
            }
        }
    }

    public void addUserMessageToCache(OnCreateMessageForUserSubscription.OnCreateMessageForUser message){
        AppUser user = Config.getInstance().getCurrentUser();
        String conversationId = message.conversationId();
        if (user != null && conversationId != null) {
            final PCMessage messageOb =   new PCMessage(message);
            Realm realm = null;
            try {
                realm = Realm.getDefaultInstance();
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        realm.copyToRealmOrUpdate(messageOb);
                    }
                });
            }
            finally {
                if(realm != null) {
                    realm.close();
                }
            }

        }

    }

    public void setLastMessageTime(String conversationId, String userId, String lastFetchedMessageTime){
        PCMessageSyncHistory sync = new PCMessageSyncHistory();
        sync.realmSet$userConversationId(conversationId+"_"+userId);
        sync.realmSet$conversationId(conversationId);
        sync.realmSet$userId(userId);
        sync.realmSet$lastMessageFetchTime(lastFetchedMessageTime);
        PCMessageSyncHistory.add(sync);
    }

    public String getLastMessageTime(String conversationId,String userId){
        PCMessageSyncHistory timeLog = App.getRealmInstance().where(PCMessageSyncHistory.class).equalTo("conversationId",conversationId).equalTo("userId",userId).findFirst();
        return timeLog != null ?  timeLog.realmGet$lastMessageFetchTime() : null;
    }

    public void removeAllSyncTime(String userId){
        Realm realmInstance = App.getRealmInstance();
        realmInstance.beginTransaction();
        realmInstance.where(PCMessageSyncHistory.class).equalTo("userId",userId).findAll().deleteAllFromRealm();
        realmInstance.commitTransaction();
    }

    public void messageDidReceived(PCMessage message,Boolean needToSubmitInBulk){
        KinesisEventLog kl = new KinesisEventLog();
        kl.addHeaderParam("sourceTypeId",new Integer(5));
        kl.addHeaderParam("sourceId", "");
        kl.addHeaderParam("sourceId", "");
        kl.addHeaderParam("eventType",KinesisEventLog.ServerLogEventType.PC_MESSAGE_RECEIVED.getValue());
        kl.addBodyParam("conversationId", message.realmGet$conversationId());
        kl.addBodyParam("campaignId", message.realmGet$campaignIdString());
        kl.addBodyParam("extCampaignId", message.realmGet$extCampaignIdString());
        kl.addBodyParam("extMessageId", message.realmGet$extMessageIdString());
        kl.addBodyParam("messageId", message.realmGet$id());
        kl.save();
        if(needToSubmitInBulk)
            kl.submit();

    }

    public void clearAllSubscriptions() {
        if (userConversationSubscriptionWatcher != null) {
            userConversationSubscriptionWatcher.cancel();
            userConversationSubscriptionWatcher = null;
        }
        if (userPrivateMessagesWatcher != null) {
            userPrivateMessagesWatcher.cancel();
            userPrivateMessagesWatcher = null;
        }
    }

}
