/*
 * A Realm record, keyed by userConversationId, that pairs a user and conversation with the string
 * time messages were last fetched. add stores it inside an explicit transaction.
 */
package com.albelix.personalComm;

import com.albelix.myfitapplib.App;

import io.realm.PCMessageSyncHistoryRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import org.parceler.Parcel;

@Parcel(value = Parcel.Serialization.FIELD)
public class PCMessageSyncHistory extends RealmObject implements PCMessageSyncHistoryRealmProxyInterface {
    /**
     * The primary key, so add replaces an existing record with the same key instead of duplicating
     * it.
     */
    @PrimaryKey
    public String userConversationId;
    public String conversationId;
    public String lastMessageFetchTime;
    public String userId;

    public PCMessageSyncHistory() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Begins and commits its own transaction, so it must not be called inside another Realm
     * transaction on the same instance.
     */
    public static void add(PCMessageSyncHistory item) {
        Realm realm = App.getRealmInstance();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(item);
        realm.commitTransaction();
    }

    /**
     * Accessors below read and write the public fields directly, to satisfy the Realm proxy
     * interface.
     */
    @Override
    public String realmGet$conversationId() {
        return conversationId;
    }

    @Override
    public String realmGet$lastMessageFetchTime() {
        return lastMessageFetchTime;
    }

    @Override
    public String realmGet$userConversationId() {
        return userConversationId;
    }

    @Override
    public String realmGet$userId() {
        return userId;
    }

    @Override
    public void realmSet$conversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    @Override
    public void realmSet$lastMessageFetchTime(String lastMessageFetchTime) {
        this.lastMessageFetchTime = lastMessageFetchTime;
    }

    @Override
    public void realmSet$userConversationId(String userConversationId) {
        this.userConversationId = userConversationId;
    }

    @Override
    public void realmSet$userId(String userId) {
        this.userId = userId;
    }
}
