/*
 * Stores server-created subscriptions in the default Realm, keyed by id, and tracks which store
 * purchases still need reporting. The JSON constructor fills the server fields, the purchase
 * fields are set through the realmSet$ accessors, and save upserts the record by primary key.
 * Records whose isUpdated is false are the pending ones returned by getAllPendingSubscription and
 * getPendingSubscription, and updateTransactionRelam sets the stored record back to true. The
 * query methods hand back detached copies, so changing one reaches the database only through
 * another save.
 */
package com.albelix.IAP;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A subscription the server created for an in-app product, kept until its store purchase has been
 * reported to the server (isUpdated).
 */
public class IAPSubscription extends RealmObject {
    @PrimaryKey
    private String id;
    private String productId;
    private String status;
    private String methodId;
    private Double amount;
    private String orderId;
    private String purchaseToken;
    private Long purchaseTime;
    private String subscriptionId;
    private String packageName;
    private Integer purchaseState;
    private Boolean autoRenewing;
    private Boolean acknowledged;
    /**
     * Defaults to true, so a record becomes pending only once isUpdated is explicitly set to
     * false.
     */
    private Boolean isUpdated = true;
    private String userId;
    private String currency;

    public IAPSubscription() {
    }

    public IAPSubscription(JSONObject jsonObject) {
        id = jsonObject.optString("id", null);
        // subscriptionId mirrors the server id, so both getters lead to the same value.
        subscriptionId = id;
        productId = jsonObject.optString("productId", null);
        methodId = jsonObject.optString("methodId", null);
        status = jsonObject.optString("status", null);
        currency = jsonObject.optString("currency", null);
        // An absent amount stays null instead of the NaN that optDouble would return.
        amount = jsonObject.has("amount") ? jsonObject.optDouble("amount") : null;
    }

    public void save() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Inserts, or replaces every field of an existing record with the same id, including
        // isUpdated.
        realm.copyToRealmOrUpdate(this);
        realm.commitTransaction();
    }

    /** The latest subscription created for a product, as a copy to be changed and saved. */
    public static IAPSubscription getSubscription(String productId) {
        Realm realm = Realm.getDefaultInstance();
        IAPSubscription subscription = realm.where(IAPSubscription.class).equalTo("productId", productId).findFirst();
        // copyFromRealm detaches the result, so changes to it stay off the database until save is
        // called again.
        return subscription == null ? null : realm.copyFromRealm(subscription);
    }

    /** The purchases not yet reported to the server. */
    public ArrayList<IAPSubscription> getAllPendingSubscription() {
        Realm realm = Realm.getDefaultInstance();
        ArrayList<IAPSubscription> pending = new ArrayList<>();
        for (IAPSubscription subscription : realm.where(IAPSubscription.class).equalTo("isUpdated", false).findAll()) {
            // Each match is copied out, so the list does not change when a record later stops
            // matching isUpdated false.
            pending.add(realm.copyFromRealm(subscription));
        }
        return pending;
    }

    public IAPSubscription getPendingSubscription() {
        ArrayList<IAPSubscription> pending = getAllPendingSubscription();
        // Returns the first pending record in query order, or null when none is pending.
        return pending.isEmpty() ? null : pending.get(0);
    }

    /** Marks the subscription's purchase as reported to the server. */
    public void updateTransactionRelam(String id) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // When no record has this id, the transaction commits with no change.
        IAPSubscription subscription = realm.where(IAPSubscription.class).equalTo("id", id).findFirst();
        if (subscription != null) {
            subscription.realmSet$isUpdated(true);
        }
        realm.commitTransaction();
    }

    public String getId() { return id; }
    public String getProductId() { return productId; }
    public String getOrderId() { return orderId; }
    public String getPackageName() { return packageName; }
    public Long getPurchaseTime() { return purchaseTime; }
    public Integer getPurchaseState() { return purchaseState; }
    public String getPurchaseToken() { return purchaseToken; }
    public Boolean getAutoRenewing() { return autoRenewing; }
    public Boolean getAcknowledged() { return acknowledged; }

    public String realmGet$id() { return id; }
    public String realmGet$productId() { return productId; }
    public String realmGet$methodId() { return methodId; }
    public String realmGet$subscriptionId() { return subscriptionId; }
    public void realmSet$productId(String productId) { this.productId = productId; }
    public void realmSet$userId(String userId) { this.userId = userId; }
    public void realmSet$isUpdated(Boolean isUpdated) { this.isUpdated = isUpdated; }
    public void realmSet$orderId(String orderId) { this.orderId = orderId; }
    public void realmSet$purchaseToken(String purchaseToken) { this.purchaseToken = purchaseToken; }
    public void realmSet$acknowledged(Boolean acknowledged) { this.acknowledged = acknowledged; }
    public void realmSet$purchaseTime(Long purchaseTime) { this.purchaseTime = purchaseTime; }
    public void realmSet$packageName(String packageName) { this.packageName = packageName; }
    public void realmSet$purchaseState(Integer purchaseState) { this.purchaseState = purchaseState; }
}
