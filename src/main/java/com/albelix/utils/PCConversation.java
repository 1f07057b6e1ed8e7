/*
 * Stores one user's view of a conversation in Realm and can be passed as a Parcel. It is built
 * from GraphQL query results and updated in place from subscription events and notification
 * toggles. Every constructor first sets the defaults (unread 0, notifications on, not deleted) and
 * then copies whatever fields are present. Both static update methods look up the stored row by
 * conversationId and userId, change it inside a Realm transaction, and return quietly when no row
 * matches. lastMessageAt keeps the raw ISO-8601 string, while lastMessageAtDate holds the parsed
 * Date used for display.
 */
package com.albelix.utils;

import com.amazonaws.amplify.generated.graphql.GetUserConversationsQuery;
import com.amazonaws.amplify.generated.graphql.OnUpdateLastMessageInUserConversationSubscription;
import com.albelix.myfitapplib.App;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

@org.parceler.Parcel(org.parceler.Parcel.Serialization.FIELD)
public class PCConversation extends RealmObject {

    /**
     * copyToRealmOrUpdate in the update methods matches rows by this key. The constructor that
     * takes only a Conversation leaves it unset and fills id instead.
     */
    @PrimaryKey
    public String userConversationId;       // id of userConversation entity
    public String conversationId;       //  of coversation entity linked with userConversation
    public String userId;               // of user to which convo is for
    public String name;                 //  of coversation entity linked with userConversation
    public String description;          //  of coversation entity linked with userConversation
    public Boolean isDeleted;          //  of coversation when deleted
    public String displayPictureUrl;
    /**
     * Starts at 0 and is replaced only when the source supplies a non-null count.
     */
    public Integer unreadCount;
    public String lastMessage;
    public String lastMessageAt;
    public Date lastMessageAtDate;
    public Boolean notificationStatus;
    public static final String PARCEL_KEY = "PCConversation_PARCEL_KEY";
    public static final String PARCEL_RESULT_KEY = "PCUserConversation_PARCEL_RESULT_KEY";


    /**
     * Set only by the Conversation constructor; the item constructor puts the conversation's id
     * into conversationId instead.
     */
    public String id;           // for conversation's id


    public PCConversation(){
        unreadCount = 0;
        notificationStatus = true;

        isDeleted = false;
    }

    /**
     * unread() and deleted() are copied only when non-null, so the defaults survive a missing
     * value. notificationStatus is overwritten by notification() directly, so a null from the item
     * becomes null here.
     */
    public PCConversation(GetUserConversationsQuery.Item userConversation){
        unreadCount = 0;
        notificationStatus = true;

        isDeleted = false;

        userConversationId = userConversation.id();
        conversationId = userConversation.conversationId();

        lastMessage = userConversation.lastMessageText();
        lastMessageAt = userConversation.lastMessageAt();
        // Parses the same string into lastMessageAtDate; a null timestamp leaves the date null.
        setLastMessageTime(userConversation.lastMessageAt());

        userId = userConversation.userId();
        notificationStatus = userConversation.notification();

        if (userConversation.unread() != null){
            unreadCount = userConversation.unread();
        }

        // When the nested conversation is null, name, description and displayPictureUrl stay null
        // and isDeleted stays false.
        GetUserConversationsQuery.Conversation conversation = userConversation.conversation();
        if (conversation != null){
            name = conversation.name();
            description = conversation.description();

            displayPictureUrl = conversation.displayPictureUrl();

            if (conversation.deleted() != null){
                isDeleted = conversation.deleted();
            }
        }
    }

    public PCConversation(GetUserConversationsQuery.Conversation conversation){
        unreadCount = 0;
        notificationStatus = true;

        isDeleted = false;

        if (conversation != null){
            description = conversation.description();
            name = conversation.name();

            id = conversation.id();
            displayPictureUrl = conversation.displayPictureUrl();
        }
    }

    /**
     * Both guards return before Realm is opened. unreadCount and lastMessage come from the
     * PCUserConversation, while both timestamp fields come from the subscription event.
     */
    public static void update(PCUserConversation conversation,
                              OnUpdateLastMessageInUserConversationSubscription.OnUpdateLastMessageInUserConversation subscription){

        if(conversation.conversationId == null || subscription.userId() == null){
            return;
        }

        Realm realm = App.getRealmInstance();

        PCConversation result = realm.where(PCConversation.class)
                .equalTo("conversationId", conversation.conversationId)
                .equalTo("userId", subscription.userId())
                .findFirst();
        if (result == null){
            return;
        }
        // The row found is managed by Realm, so its fields may only be written once this
        // transaction is open.
        realm.beginTransaction();

        result.unreadCount = conversation.unreadCount;
        result.lastMessageAt = subscription.lastMessageAt();
        result.setLastMessageTime(subscription.lastMessageAt());
        result.lastMessage = conversation.lastMessageText;

        realm.copyToRealmOrUpdate(result);
        realm.commitTransaction();
    }

    /**
     * Only conversationId is checked for null; userId is passed straight into the query.
     */
    public static void update(String conversationId, String userId, Boolean notificationStatus){
        if(conversationId== null){
            return;
        }
        Realm realm = App.getRealmInstance();

        PCConversation conversation = realm.where(PCConversation.class)
                .equalTo("conversationId", conversationId)
                .equalTo("userId",userId)
                .findFirst();

        if (conversation == null){
            return;
        }

        realm.beginTransaction();
        conversation.notificationStatus = notificationStatus;
        realm.copyToRealmOrUpdate(conversation);
        realm.commitTransaction();
    }

    /**
     * Returns null when no date was ever parsed, for example when lastMessageAt was missing.
     */
    public String getLastMessageTimeToDisplay(){
        if(lastMessageAtDate != null){
            return TimeAgo.getTimeAgo(lastMessageAtDate);
        }
        return null;
    }

    /**
     * Callers pass the ISO-8601 lastMessageAt string. A null argument keeps the previous date
     * rather than clearing it.
     */
    public void setLastMessageTime(String timeMs){
        if(timeMs != null){
            lastMessageAtDate = DateUtils.getDateFromISO8601_SSS_String(timeMs);
        }
    }

    /**
     * The realmGet$ and realmSet$ accessors below read or assign the matching field directly.
     */
    public String realmGet$conversationId() {
        return conversationId;
    }

    public String realmGet$description() {
        return description;
    }

    public String realmGet$displayPictureUrl() {
        return displayPictureUrl;
    }

    public Boolean realmGet$isDeleted() {
        return isDeleted;
    }

    public String realmGet$lastMessage() {
        return lastMessage;
    }

    public Date realmGet$lastMessageAtDate() {
        return lastMessageAtDate;
    }

    public String realmGet$name() {
        return name;
    }

    public Boolean realmGet$notificationStatus() {
        return notificationStatus;
    }

    public Integer realmGet$unreadCount() {
        return unreadCount;
    }

    public void realmSet$notificationStatus(Boolean notificationStatus) {
        this.notificationStatus = notificationStatus;
    }
}
