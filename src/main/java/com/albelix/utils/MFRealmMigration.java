/*
 * Upgrades the app's Realm schema step by step from older stored versions. Each block is guarded
 * by oldVersion <= N, so a database at version 3 runs every block in order, while one at version 9
 * runs only the blocks for 9, 10 and 11. Later blocks rely on classes created by earlier ones, so
 * the order must be kept. Every step sits in its own try that swallows RuntimeException, so a
 * class or field that already exists, or a class that is missing, skips that step and migration
 * carries on. newVersion is only logged.
 */
package com.albelix.utils;

import android.util.Log;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

import java.util.Date;

public class MFRealmMigration implements RealmMigration {

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {

        // One schema handle is shared by every block, so a class created in an earlier block is
        // visible to the get calls in later ones.
        RealmSchema schema = realm.getSchema();

        // Databases at version 3 or below get the base classes; Realm throws if a class already
        // exists, and the catch absorbs that.
        if(oldVersion <= 3) {
            // Debug log of the old and new versions, written only when this first block runs.
            Log.d("MFRealmMigration", String.format("%d --- %d", oldVersion, newVersion));

            try {
                // BeaconRegion rows are unique by uuid.
                RealmObjectSchema beaconRegionSchema = schema.create("BeaconRegion");
                beaconRegionSchema
                        .addField("name", String.class)
                        .addField("major", Integer.class)
                        .addField("uuid", String.class, FieldAttribute.PRIMARY_KEY);
            } catch (RuntimeException e) {

            }

            // Each class creation has its own try, so a failure here does not stop MFFavourite
            // from being created.
            try {

                // ApiUser is keyed by id and is extended by the version 4 and 5 blocks below.
                RealmObjectSchema userSchema = schema.create("ApiUser");
                userSchema.addField("id", String.class, FieldAttribute.PRIMARY_KEY)
                        .addField("memberId", String.class)
                        .addField("userName", String.class)
                        .addField("firstName", String.class)
                        .addField("lastName", String.class)
                        .addField("email", String.class)
                        .addField("address", String.class)
                        .addField("token", String.class)
                        .addField("apiUserProviderVal", String.class)
                        .addField("password", String.class)
                        .addField("providerId", Integer.class);

            } catch (RuntimeException e) {


            }

            try {
                RealmObjectSchema favouriteSchema = schema.create("MFFavourite");

                // No primary key is set, so Realm does not enforce unique favourite ids.
                favouriteSchema.addField("id", String.class)
                        .addField("type", Integer.class)
                        .addField("name", String.class)
                        .addField("meta1", String.class)
                        .addField("meta2", String.class)
                        .addField("meta3", String.class)
                        .addField("meta4", String.class);
            } catch (RuntimeException e) {


            }
        }

        if(oldVersion <= 4) {
            try {
                // Adds token fields to ApiUser; if the class is absent, get returns null and the
                // resulting NullPointerException is caught.
                RealmObjectSchema userSchema = schema.get("ApiUser");
                userSchema
                        .addField("accessToken", String.class)
                        .addField("refreshToken", String.class);
            } catch (RuntimeException e){

            }
        }

        // Adds metaData to the same ApiUser class for stores at version 5 or below.
        if(oldVersion <= 5) {
            try {
                RealmObjectSchema userSchema = schema.get("ApiUser");
                userSchema
                        .addField("metaData", String.class);
            } catch (RuntimeException e){

            }
        }

        if(oldVersion <= 6) {
            try {
                // Club is never created in this method, so this step only takes effect when the
                // class already exists.
                RealmObjectSchema clubSchema = schema.get("Club");
                clubSchema.addField("accountId", String.class);
            } catch (RuntimeException e){

            }

            try {
                // AppUser is keyed by a String providerId, while ApiUser stores providerId as
                // Integer; the version 8 and 9 blocks add more fields to it.
                RealmObjectSchema appUserSchema = schema.create("AppUser");
                appUserSchema
                        .addField("providerId", String.class, FieldAttribute.PRIMARY_KEY)
                        .addField("memberId", String.class)
                        .addField("userName", String.class)
                        .addField("firstName", String.class)
                        .addField("lastName", String.class)
                        .addField("email", String.class)
                        .addField("address", String.class)
                        .addField("token", String.class)
                        .addField("accountId", String.class)
                        .addField("providerType", String.class)
                        .addField("password", String.class)
                        .addField("accessToken", String.class)
                        .addField("refreshToken", String.class)
                        .addField("metaData", String.class)
                        .addField("mfUserId",String.class);
            } catch (RuntimeException e){

            }
        }

        if(oldVersion <= 7) {
            try {

                // Conversations are keyed by userConversationId rather than id, so several rows
                // may share the same id or conversationId.
                RealmObjectSchema pcConversationSchema = schema.create("PCConversation");

                pcConversationSchema.addField("id", String.class)
                        .addField("name", String.class)
                        .addField("description", String.class)
                        .addField("displayPictureUrl", String.class)
                        .addField("userConversationId", String.class, FieldAttribute.PRIMARY_KEY)
                        .addField("userId", String.class)
                        .addField("conversationId", String.class)
                        .addField("unreadCount", Integer.class)
                        .addField("lastMessage", String.class)
                        .addField("lastMessageAt", String.class)
                        .addField("lastMessageAtDate", Date.class)
                        .addField("notificationStatus", Boolean.class)
                        .addField("isDeleted", Boolean.class);
            } catch (RuntimeException e){

            }
            try {

                RealmObjectSchema pcMessageSchema = schema.create("PCMessage");

                // Message times are kept both as strings and as Date fields, with flags for
                // syncing received and read times.
                pcMessageSchema
                        .addField("id", String.class, FieldAttribute.PRIMARY_KEY)
                        .addField("typename", String.class)
                        .addField("conversationId_userId", String.class)
                        .addField("conversationId", String.class)
                        .addField("from", String.class)
                        .addField("to", String.class)
                        .addField("messageParts", String.class)
                        .addField("sendNotification", Boolean.class)
                        .addField("notification", String.class)
                        .addField("createdTimeString", String.class)
                        .addField("receivedTimeString", String.class)
                        .addField("readTimeString", String.class)
                        .addField("createdTime", Date.class)
                        .addField("receivedTime", Date.class)
                        .addField("readTime", Date.class)
                        .addField("syncReceivedTime", Boolean.class)
                        .addField("syncReadTime", Boolean.class);
            } catch (RuntimeException e){

            }

            try {
                // Holds one row per userConversationId, with the last fetch time stored as a
                // string.
                RealmObjectSchema pcMessageSyncHistorySchema = schema.create("PCMessageSyncHistory");
                pcMessageSyncHistorySchema
                        .addField("userConversationId", String.class, FieldAttribute.PRIMARY_KEY)
                        .addField("lastMessageFetchTime", String.class)
                        .addField("conversationId", String.class)
                        .addField("userId", String.class);
            } catch (RuntimeException e){

            }
        }

        if(oldVersion <= 8) {
            try {
                RealmObjectSchema appUserSchema = schema.get("AppUser");
                // cardId goes on the AppUser class created by the version 6 block.
                appUserSchema.addField("cardId", String.class);
            } catch (RuntimeException e){

            }

            try {
                // Extends the PCMessage class created by the version 7 block.
                RealmObjectSchema pcMessageSchema = schema.get("PCMessage");

                pcMessageSchema
                        .addField("campaignIdString", String.class)
                        .addField("extCampaignIdString", String.class)
                        .addField("extMessageIdString", String.class);
            } catch (RuntimeException e){

            }
        }

        if(oldVersion <= 9) {
            try {
                // Both fields share one try, so if adding accessId throws, locationId is not added
                // either.
                RealmObjectSchema appUserSchema = schema.get("AppUser");
                appUserSchema.addField("accessId", String.class);

                RealmObjectSchema appUserSchema1 = schema.get("AppUser");
                appUserSchema1.addField("locationId", String.class);
            } catch (RuntimeException e){

            }
        }

        if(oldVersion <= 10) {
            try {

                // purchaseTime starts as a String here and is replaced by the next block.
                RealmObjectSchema iapSubsSchema = schema.create("IAPSubscription");

                iapSubsSchema.addField("id", String.class, FieldAttribute.PRIMARY_KEY)
                        .addField("productId", String.class)
                        .addField("status", String.class)
                        .addField("methodId", String.class)
                        .addField("amount", Double.class)
                        .addField("orderId", String.class)
                        .addField("purchaseToken", String.class)
                        .addField("purchaseTime", String.class)
                        .addField("subscriptionId", String.class)
                        .addField("packageName", String.class)
                        .addField("purchaseState", Integer.class)
                        .addField("autoRenewing", Boolean.class)
                        .addField("acknowledged", Boolean.class)
                        .addField("isUpdated", Boolean.class)
                        .addField("userId", String.class)
                        .addField("currency", String.class);
            } catch (RuntimeException e){

            }
        }

        // Runs after the version 10 block, so a store upgrading from 10 or earlier creates
        // purchaseTime as a String and converts it in the same migration.
        if(oldVersion <= 11) {
            try {
                RealmObjectSchema iapSubsSchema = schema.get("IAPSubscription");

                // Changes purchaseTime from String to Long by dropping and re-adding the column,
                // so stored purchase times are discarded rather than converted; if removeField
                // throws, the Long column is not added.
                iapSubsSchema.removeField("purchaseTime")
                        .addField("purchaseTime", Long.class);

            } catch (RuntimeException e){

            }
        }


    }
}
