/*
 * A chat message stored in Realm and serializable by Parceler through its fields, built from
 * either a live subscription event or a list-query item. Both constructors keep the server's
 * strings and parse createdTime into a Date, which the adapter uses for sorting, display and day
 * sections. syncReceivedTime and syncReadTime record whether the received and read times are
 * already known to be set. update stores the message inside a Realm transaction, first setting
 * those flags. The realmGet$ and realmSet$ methods implement the Realm proxy interface by reading
 * and writing the public fields directly.
 */
package com.albelix.personalComm;

import com.amazonaws.amplify.generated.graphql.ListNewMessagesByTimeQuery;
import com.amazonaws.amplify.generated.graphql.OnCreateMessageForUserSubscription;
import com.albelix.myfitapplib.App;
import com.albelix.utils.DateUtils;
import com.albelix.utils.TimeAgo;

import io.realm.PCMessageRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.parceler.Parcel;

@Parcel(value = Parcel.Serialization.FIELD)
public class PCMessage extends RealmObject implements PCMessageRealmProxyInterface {
    /**
     * Primary key, so copyToRealmOrUpdate replaces any stored message with the same id instead of
     * adding a second one.
     */
    @PrimaryKey
    public String id;
    public String typename;
    public String conversationId_userId;
    public String conversationId;
    public String from;
    public String to;
    /**
     * Raw JSON array text, parsed and rendered part by part in MessageListAdapter.
     */
    public String messageParts;
    public Boolean sendNotification;
    /**
     * The raw server string. createdTime holds the same moment parsed by setCreatedTime and stays
     * null if parsing gives null.
     */
    public String createdTimeString;
    public Date createdTime;
    public String campaignIdString;
    public String extCampaignIdString;
    public String extMessageIdString;
    public String notification;
    public String receivedTimeString;
    public String readTimeString;
    public Date readTime;
    public Date receivedTime;
    /**
     * Both start false in every constructor and are set to true by the query constructor or by
     * update.
     */
    public Boolean syncReceivedTime;
    public Boolean syncReadTime;

    /**
     * Realm and Parceler both build instances through a public no-argument constructor, so this
     * one only sets the two flags to false.
     */
    public  PCMessage() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        syncReceivedTime =false;
        syncReadTime = false;
    }
    /**
     * A message that has just arrived by subscription gets the current moment as its received
     * time. Its read time is left unset and both flags stay false.
     */
    public  PCMessage(OnCreateMessageForUserSubscription.OnCreateMessageForUser msg) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        syncReceivedTime =false;
        syncReadTime = false;

        typename = msg.__typename();
        conversationId_userId = msg.conversationId_userId();
        conversationId = msg.conversationId();
        from = msg.from();
        to = msg.to();
        id = msg.id();
        messageParts = msg.messageParts();
        sendNotification = msg.sendNotification();
        createdTimeString = msg.createdTime();
        campaignIdString = msg.campaignId();
        extCampaignIdString = msg.extCampaignId();
        extMessageIdString = msg.extMessageId();
        setCreatedTime(msg.createdTime());
        receivedTimeString = DateUtils.getISO8601StringFromDateWithMilliSec(new Date());
    }

    /**
     * A message from the list query keeps the server's received and read times. When no received
     * time exists, it uses the current moment and leaves syncReceivedTime false. When a received
     * time or a read time exists, the matching flag is set to true.
     */
    public PCMessage(ListNewMessagesByTimeQuery.Item item) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        syncReceivedTime =false;
        syncReadTime = false;

        typename = item.__typename();
        conversationId_userId = item.conversationId_userId();
        conversationId = item.conversationId();
        from = item.from();
        to = item.to();
        id = item.id();
        messageParts = item.messageParts();
        sendNotification = item.sendNotification();
        createdTimeString = item.createdTime();
        campaignIdString = item.campaignId();
        extCampaignIdString = item.extCampaignId();
        extMessageIdString = item.extMessageId();
        receivedTimeString = item.receivedTime();
        readTimeString = item.readTime();
        setCreatedTime(item.createdTime());
        if(receivedTimeString == null) {
            receivedTimeString = DateUtils.getISO8601StringFromDateWithMilliSec(new Date());
        } else {
           syncReceivedTime = true;
        }
        if(readTimeString != null) {
            syncReadTime = true;
        }
    }

    /**
     * Marks both the received and read flags before saving.
     */
    public static void update(PCMessage message) {
        update(message,true);
    }

    /**
     * Does nothing for a null message. Otherwise, inside one transaction, it always sets
     * syncReceivedTime and sets syncReadTime only when asked, then inserts or replaces the row by
     * id.
     */
    public static void update(PCMessage message, Boolean readTimeNeeded) {
        Realm realm = App.getRealmInstance();

        if(message !=null) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    if(readTimeNeeded) {
                        message.realmSet$syncReadTime(true);
                    }
                    message.realmSet$syncReceivedTime(true);
                    realm.copyToRealmOrUpdate(message);
                }
            });
        }
    }
    /**
     * Gives the created time as a local 24-hour string, or null when there is no created time. The
     * adapter then shows an empty label.
     */
    public String getCreatedTimeToDisplay() {
        if(this.realmGet$createdTime() !=null) {
            return DateUtils.getLocalTime24String(this.realmGet$createdTime());
        }
        return null;
    }
    public void setCreatedTime(String time) {
        this.realmSet$createdTime(DateUtils.getDateFromISO8601_SSS_String(time));
    }

    /**
     * Formats the created time as a two-digit year, a month without padding and a two-digit day,
     * read in UTC, then parses the digits as a long. Because the day always has two digits, months
     * 1 and 11 cannot give the same number. A null time makes format throw, so every undated
     * message falls into section 0. Day boundaries here follow UTC, while the displayed time is
     * local.
     */
    public long getListSectionId() {
        try {
            DateFormat formatter = new SimpleDateFormat("yyMdd", Locale.getDefault());
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            String dateFormatted = formatter.format(this.realmGet$createdTime());
            return Long.valueOf(dateFormatted);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Upper-cases the TimeAgo section text for the header, or returns null when there is no
     * created time.
     */
    public String getSectionTitle() {
        if(this.realmGet$createdTime() !=null) {
            return TimeAgo.getTimeSectionAgo(this.realmGet$createdTime()).toUpperCase();
        }
        return null;
    }

    /**
     * Each accessor below reads or writes its field directly, with no conversion.
     */
    @Override
    public String realmGet$campaignIdString() {
        return campaignIdString;
    }

    @Override
    public String realmGet$conversationId() {
        return conversationId;
    }

    @Override
    public String realmGet$conversationId_userId() {
        return conversationId_userId;
    }

    @Override
    public Date realmGet$createdTime() {
        return createdTime;
    }

    @Override
    public String realmGet$createdTimeString() {
        return createdTimeString;
    }

    @Override
    public String realmGet$extCampaignIdString() {
        return extCampaignIdString;
    }

    @Override
    public String realmGet$extMessageIdString() {
        return extMessageIdString;
    }

    @Override
    public String realmGet$from() {
        return from;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$messageParts() {
        return messageParts;
    }

    @Override
    public String realmGet$notification() {
        return notification;
    }

    @Override
    public Date realmGet$readTime() {
        return readTime;
    }

    @Override
    public String realmGet$readTimeString() {
        return readTimeString;
    }

    @Override
    public Date realmGet$receivedTime() {
        return receivedTime;
    }

    @Override
    public String realmGet$receivedTimeString() {
        return receivedTimeString;
    }

    @Override
    public Boolean realmGet$sendNotification() {
        return sendNotification;
    }

    @Override
    public Boolean realmGet$syncReadTime() {
        return syncReadTime;
    }

    @Override
    public Boolean realmGet$syncReceivedTime() {
        return syncReceivedTime;
    }

    @Override
    public String realmGet$to() {
        return to;
    }

    @Override
    public String realmGet$typename() {
        return typename;
    }

    @Override
    public void realmSet$campaignIdString(String campaignIdString) {
        this.campaignIdString = campaignIdString;
    }

    @Override
    public void realmSet$conversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    @Override
    public void realmSet$conversationId_userId(String conversationId_userId) {
        this.conversationId_userId = conversationId_userId;
    }

    @Override
    public void realmSet$createdTime(Date createdTime) {
        this.createdTime = createdTime;
    }

    @Override
    public void realmSet$createdTimeString(String createdTimeString) {
        this.createdTimeString = createdTimeString;
    }

    @Override
    public void realmSet$extCampaignIdString(String extCampaignIdString) {
        this.extCampaignIdString = extCampaignIdString;
    }

    @Override
    public void realmSet$extMessageIdString(String extMessageIdString) {
        this.extMessageIdString = extMessageIdString;
    }

    @Override
    public void realmSet$from(String from) {
        this.from = from;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$messageParts(String messageParts) {
        this.messageParts = messageParts;
    }

    @Override
    public void realmSet$notification(String notification) {
        this.notification = notification;
    }

    @Override
    public void realmSet$readTime(Date readTime) {
        this.readTime = readTime;
    }

    @Override
    public void realmSet$readTimeString(String readTimeString) {
        this.readTimeString = readTimeString;
    }

    @Override
    public void realmSet$receivedTime(Date receivedTime) {
        this.receivedTime = receivedTime;
    }

    @Override
    public void realmSet$receivedTimeString(String receivedTimeString) {
        this.receivedTimeString = receivedTimeString;
    }

    @Override
    public void realmSet$sendNotification(Boolean sendNotification) {
        this.sendNotification = sendNotification;
    }

    @Override
    public void realmSet$syncReadTime(Boolean syncReadTime) {
        this.syncReadTime = syncReadTime;
    }

    @Override
    public void realmSet$syncReceivedTime(Boolean syncReceivedTime) {
        this.syncReceivedTime = syncReceivedTime;
    }

    @Override
    public void realmSet$to(String to) {
        this.to = to;
    }

    @Override
    public void realmSet$typename(String typename) {
        this.typename = typename;
    }
}
