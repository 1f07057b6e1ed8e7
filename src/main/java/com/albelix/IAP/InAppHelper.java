/*
 * Loads subscription product details and runs subscription purchases through the Play Billing
 * client, then reports each completed purchase to the app's backend and to an event log.
 * requestProducts and purchaseProduct store their input in fields (productIds, purchasingProduct
 * and the callbacks). They act at once when the client is connected and ready; otherwise they
 * record a pending task and connect, and setupBillingClient's success callback runs that task.
 * Billing results arrive in purchasesUpdatedListener, which picks the purchase matching
 * purchasingProduct; handlePurchase saves it to the local IAPSubscription store and sends it
 * through updateTransaction to IAPTransactionApi. Several paths cast mContext to
 * IapWebviewController or Activity, so the context passed in must be both wherever those paths
 * run.
 */
package com.albelix.IAP;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.modal.AppUser;
import com.albelix.myfitapplib.App;
import com.albelix.utils.KinesisEventLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InAppHelper {

    /**
     * SKU ids set by requestProducts and iterated by loadAllSKUs, so they must be non-null before
     * loadAllSKUs runs.
     */
    ArrayList<String> productIds;
    /**
     * Set true only in setupBillingClient's success callback and false on disconnect; requests
     * check it together with isReady() to decide whether to act now or connect first.
     */
    private boolean isBillingClientConnected = false;
    /**
     * Created lazily by getBillingClient, but loadAllSKUs, initiatePurchase and the update
     * listener read the field directly, so it must already exist through getBillingClient or
     * setBillingClient before they run.
     */
    BillingClient mBillingClient;
    Context mContext;
    /**
     * Holds one pending task, so a later request overwrites an earlier one. It is not cleared
     * after the task runs, so each later successful setupBillingClient repeats the last recorded
     * task.
     */
    private int task = 0;// 0: no task, 1: get product details, 2: purchase
    /**
     * The product being bought; getCurrentPurchaseFromList matches billing purchases against its
     * productId, and updateTransaction uses it to tag backend requests as current or old.
     */
    public IAPProduct purchasingProduct;
    /**
     * Each successful loadAllSKUs response appends to this list and nothing here clears it, so
     * didReceiveProduct also receives products from earlier responses.
     */
    ArrayList<IAPProduct> productReceived = new ArrayList<IAPProduct>();
    /**
     * May be null; every call site in this class checks it before use.
     */
    protected IAPCallback purchaseCallback;
    protected TransactionCallback transactionSuccessListener;
    public  static  final  int PENDING_TASK_GET_PRODUCT_DETAILS = 1;
    public  static  final  int PENDING_TASK_PURCHASE = 2;


    /**
     * Error handed to IAPCallback and TransactionCallback; the three-argument constructor fills
     * title, desctiption and type, while the no-argument one leaves type at NONE.
     */
    public static class IAPError {

        /**
         * Of these kinds, this class creates IAPERROR for failed billing results and SLAPIERROR
         * for failed backend updates.
         */
        public enum IAPErrorType {
            SLAPIERROR, IAPERROR, USERCANCELLED, ITEMOWN, UNKNOWN, NETWORK, NONE
        }

        IAPErrorType type = IAPErrorType.NONE;
        String errorDescription;
        String desctiption;
        String title;

        IAPError(String title, String desctiption, IAPErrorType type) {
            this.title = title;
            this.desctiption = desctiption;
            this.type = type;
        }

        public IAPError() {
        }

        public String getErrorDescription() {
            return errorDescription;
        }
    }

    protected ProductRequests productRequestlistener;

    /**
     * Called from loadAllSKUs once per successful SKU query; a failed query never calls it.
     */
    public interface ProductRequests {
        void didReceiveProduct(ArrayList<IAPProduct> arrayListProducts);
    }

    public interface IAPCallback {
        /**
         * From this class, state is always true and SLAPIStatus is always false, because it is
         * only reached through updateTransaction's didSuccessTransaction(false).
         */
        void didCompletedPurchase(Boolean state, Boolean SLAPIStatus);

        /**
         * showAlert is true for billing failures; for backend failures it carries isSlApiError,
         * which updateTransaction sets to true.
         */
        void didFailedPurchase(IAPError error, boolean showAlert);
        void purchaseCanceled();
    }

    /**
     * Results of updateTransaction, both delivered on the UI thread through
     * ThreadUtils.runOnUiThread.
     */
    public interface TransactionCallback {
        void didSuccessTransaction(Boolean SLAPIStatus);

        void didFailed(IAPError error, Boolean isSlApiError);
    }

    /**
     * Leaves mContext null; updateTransaction and handlePurchase's success path check for that and
     * skip the progress wheel.
     */
    public InAppHelper() {

    }
    public InAppHelper(Context context) {
        this.mContext = context;
    }

    /**
     * Builds the client once with purchasesUpdatedListener attached and pending purchases enabled;
     * later calls return the same instance.
     */
    public BillingClient getBillingClient() {
        if (null == this.mBillingClient) {
            this.mBillingClient = BillingClient.newBuilder(this.mContext).setListener(purchasesUpdatedListener)
                    .enablePendingPurchases()
                    .build();
        }
        return this.mBillingClient;
    }

    /**
     * purchasesUpdatedListener is attached only to clients this class builds, so a client set here
     * reports purchase updates wherever it was built to.
     */
    public void setBillingClient(BillingClient billingClient) {
        this.mBillingClient = billingClient;
    }

    /**
     * The product list comes back asynchronously through listener, either straight from
     * loadAllSKUs or after the connection started by setupBillingClient succeeds.
     */
    public void requestProducts(ArrayList<String> arrPrds, ProductRequests listener) {
        this.productRequestlistener = listener;
        this.productIds = arrPrds;
        // isBillingClientConnected only records that a setup once succeeded, while isReady()
        // reflects the client's current state, so both must hold.
        if (this.isBillingClientConnected && getBillingClient().isReady()) {
            loadAllSKUs();
        } else {
            task = PENDING_TASK_GET_PRODUCT_DETAILS;
            this.setupBillingClient();
        }
    }

    /**
     * Nothing is returned here; the outcome reaches callback only after the billing flow finishes
     * and purchasesUpdatedListener and handlePurchase run.
     */
    public void purchaseProduct(IAPProduct product, IAPCallback callback) {

        this.purchasingProduct = product;
        this.purchaseCallback = callback;
        if (this.isBillingClientConnected && getBillingClient().isReady()) {
            initiatePurchase();
        }else {
            task =PENDING_TASK_PURCHASE;
            this.setupBillingClient();
        }
    }

    /**
     * Resends every locally pending subscription to the backend with empty callbacks, so results
     * show only in the event logs updateTransaction writes. On success, updateTransaction also
     * updates the stored record through updateTransactionRelam.
     */
    public static void updatePendingTransactions() {
        ArrayList<IAPSubscription> pendingTransactions = new IAPSubscription().getAllPendingSubscription();
        if (null != pendingTransactions) {
            for (IAPSubscription sub : pendingTransactions) {
                // A fresh context-less helper has no purchasingProduct, so updateTransaction tags
                // each of these requests "oldTransaction" and shows no progress wheel.
                InAppHelper helper = new InAppHelper();
                helper.updateTransaction(sub, new TransactionCallback() {
                    @Override
                    public void didSuccessTransaction(Boolean SLAPIStatus) {

                    }

                    @Override
                    public void didFailed(IAPError error, Boolean isSlApiError) {

                    }
                });
            }
        }

    }

    private void updateLogWithPurchases(KinesisEventLog eventLog, List<Purchase> purchases) {

        JSONObject purchaseJson = new JSONObject();
        if (null == purchases) {
            return;
        }
        for (Purchase purchase : purchases) {
            try {
                purchaseJson.put("orderId", purchase.getOrderId());
            } catch (JSONException e) {
            }
            try {
                purchaseJson.put("productId", purchase.getSkus().get(0));
            } catch (JSONException e) {
            }
            try {
                purchaseJson.put("purchaseState", purchase.getPurchaseState());
            } catch (JSONException e) {
            }
            try {
                purchaseJson.put("purchaseTime", purchase.getPurchaseTime());
            } catch (JSONException e) {
            }
            try {
                purchaseJson.put("purchaseState", purchase.getPurchaseState());
            } catch (JSONException e) {
            }
            try {
                purchaseJson.put("purchaseToken", purchase.getPurchaseToken());
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Returns the first purchase whose first SKU equals purchasingProduct.productId, or null when
     * no purchase is in progress, the list is null or nothing matches. Example: SKUs [a] and [b]
     * with productId b return the second purchase.
     */
    private Purchase getCurrentPurchaseFromList(List<Purchase> purchases) {
        if (null == this.purchasingProduct || null == purchases) {
            return null;
        }
        for (Purchase purchase : purchases) {
            // Only the first SKU of each purchase is compared, so a purchase whose matching SKU is
            // not first is missed.
            if (purchase.getSkus().get(0).equals(this.purchasingProduct.productId)) {
                return purchase;
            }
        }
        return null;
    }
    /**
     * Starts a connection on the shared client. Only an OK setup result marks it connected and
     * runs the pending task; any other result leaves both unchanged. A disconnect just clears the
     * flag, and the next request calls this method again.
     */
    public void setupBillingClient() {
        this.getBillingClient().startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                KinesisEventLog eventLog = getEventLogger();
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    isBillingClientConnected = true;

                    if(task == PENDING_TASK_PURCHASE){
                        initiatePurchase();
                    }else if(task ==PENDING_TASK_GET_PRODUCT_DETAILS){
                        loadAllSKUs();
                    }else {
                        // do nothing

                    }

                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                isBillingClientConnected = false;
            }
        });
    }

    /**
     * Receives every purchase update from the client built by getBillingClient. It logs the
     * billing result and the matched purchase, then routes OK and ITEM_ALREADY_OWNED to
     * handlePurchase, USER_CANCELED to purchaseCanceled, and any other code to didFailedPurchase.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

            KinesisEventLog eventLog = getEventLogger();
            eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_IAP_UPDATE_TRANSACTION.getValue());

            try {

                // The response code's name, with OK becoming "PURCHASING"; it is passed on to
                // handlePurchase as the initial transaction status.
                String transactionCode = updateLogWithBillingResult(eventLog, billingResult);
                Purchase purchase  = getCurrentPurchaseFromList(purchases);
                // Tolerates a null purchase: each field getter fails inside its own try, so for a
                // cancel the log holds only transactionState "USER_CANCELED".
                eventLogAddTransaction(eventLog, purchase, transactionCode);

                // With ITEM_ALREADY_OWNED and no matching purchase in the update, owned
                // subscriptions are read synchronously from the client's cache and matched again,
                // so the existing purchase can still reach the backend.
                if(null == purchase && billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED){

                    Purchase.PurchasesResult result = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
                    purchase  = getCurrentPurchaseFromList(result.getPurchasesList());
                    eventLog.saveAndSubmit();
                }



                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK || billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {

                    // Covers a success with nothing to match, for example when purchasingProduct
                    // is null; it is logged as not in context and no callback fires.
                    if(null == purchase ){
                        eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_IAP_PURCHASED_ITEM_NOT_IN_CONTEXT.getValue());
                        eventLog.save();
                        eventLog.submit();
                        return;
                    }

                    // handlePurchase builds and submits its own event log for this purchase.
                    handlePurchase(purchase, transactionCode);

                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                    if (purchaseCallback != null) {
                        purchaseCallback.purchaseCanceled();
                    }
                    eventLog.saveAndSubmit();
                }
                else {
                    new IAPError().type = IAPError.IAPErrorType.IAPERROR;
                    String title = App.instance().getString(R.string.inapp_product_request_failed_title);
                    // The billing debug message is preferred; a null or empty one falls back to
                    // the generic failure text from resources.
                    String description = billingResult.getDebugMessage();
                    if (description == null || description.length() == 0) {
                        description = App.instance().getString(R.string.inapp_product_request_failed_message);
                    }
                    IAPError error = new IAPError(title, description, IAPError.IAPErrorType.IAPERROR);
                    if (purchaseCallback != null) {
                        purchaseCallback.didFailedPurchase(error,true);
                    }
                    eventLog.saveAndSubmit();

                }
            } catch (Exception e) {
                // Any exception in this flow is only logged with its message; purchaseCallback is
                // not called on this path.
                e.printStackTrace();
                eventLog.addBodyParam("error", e.getLocalizedMessage());
                eventLog.saveAndSubmit();
            }

        }
    };

    /**
     * Queries subscription details for productIds asynchronously. Each returned detail becomes an
     * IAPProduct, is logged and is appended to productReceived, and then the listener is called
     * once. A non-OK result or a null list produces no callback.
     */
    public void loadAllSKUs() {


        // One log instance is reused, and it is saved and submitted again for each product after
        // that product's providerProduct map is added.
        KinesisEventLog eventLog = getEventLogger();

        List<String> skuList = new ArrayList<>();
        for(String prdId  : this.productIds)
        {
            skuList.add(prdId);
        }

        // Only subscription details are requested, so ids of other product types in productIds
        // come back without details.
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(BillingClient.SkuType.SUBS).build();
        mBillingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {

                JSONArray skuDetailArr = new JSONArray();
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {

                    for (int i = 0; i < skuDetailsList.size(); i++) {
                        SkuDetails skuDetails = skuDetailsList.get(i);
                        IAPProduct product = new IAPProduct(skuDetails);

                        eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_IAP_LOAD_PRODUCT_INFO_SUCCESS.getValue());
                        Map map = new HashMap();
                        map.put("priceLocale", product.priceCurrencyCode);
                        map.put("priceInMicros", product.priceAmountMicors);
                        map.put("productIdentifier", product.productId);
                        eventLog.addBodyParam("providerProduct", map);
                        eventLog.save();
                        eventLog.submit();


                        skuDetailArr.put(product.getJsonObject());
                        productReceived.add(product);
                    }
                    // productRequestlistener must have been set by requestProducts before this
                    // response arrives.
                    productRequestlistener.didReceiveProduct(productReceived);

                }
            }
        });

    }

    /**
     * Only PURCHASED purchases are saved locally and sent to the backend; PENDING and
     * UNSPECIFIED_STATE ones only have their status logged. The log here is submitted at the end,
     * before the asynchronous backend update finishes.
     */
    public void handlePurchase(Purchase purchases, String transactionStatus) {
        if (purchases == null) {
            return;
        }
        KinesisEventLog eventLog = getEventLogger();
        eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_IAP_UPDATE_TRANSACTION.getValue());

        if (purchases.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            IAPSubscription currentOject = new IAPSubscription();
            currentOject = updateTransactionToLocalStore(purchases);
            if (currentOject == null) {
                KinesisEventLog noItemInClientLog = new KinesisEventLog();
                noItemInClientLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_SUBSCRIPTION_NOT_FOUND_IN_CLIENT.getValue());
                this.eventLogAddTransaction(noItemInClientLog, purchases, null);
                noItemInClientLog.save();
                noItemInClientLog.submit();
                return;
            }

            eventLog.addBodyParam("subscriptionId", currentOject.realmGet$subscriptionId());
            Log.d("handlePurchase", "handlePurchase");
            updateTransaction(currentOject, new TransactionCallback() {
                @Override
                public void didSuccessTransaction(Boolean SLAPIStatus) {
                    // mContext must be an IapWebviewController here, because the cast hides the
                    // progress wheel shown by updateTransaction.
                    if (mContext != null) {
                        ((IapWebviewController) mContext).showProgressWheel(false);
                    }
                    if (purchaseCallback != null) {
                        purchaseCallback.didCompletedPurchase(true, SLAPIStatus);
                    }

                }

                @Override
                public void didFailed(IAPError error, Boolean isSlApiError) {
                    if (purchaseCallback != null) {
                        purchaseCallback.didFailedPurchase(error, isSlApiError);
                    }

                }
            });

        }
        else if (purchases.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            // The state replaces the billing code in the log: OK with a pending purchase logs
            // "pending" instead of "PURCHASING".
            transactionStatus = "pending";
        } else if (purchases.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
            transactionStatus = "unspecified_state";
        }
        // For PURCHASED purchases the status stays the billing code name, such as "PURCHASING" or
        // "ITEM_ALREADY_OWNED".
        eventLogAddTransaction(eventLog, purchases, transactionStatus);
        eventLog.save();
        eventLog.submit();
    }


    /**
     * Copies the purchase's order, token, acknowledgement, time, package and state onto the stored
     * IAPSubscription for its first SKU, clears isUpdated, then saves and returns it. The stored
     * record for that SKU is dereferenced without a check, so it must exist.
     */
    public IAPSubscription updateTransactionToLocalStore(Purchase purchases) {
        if (null == purchases) {
            return null;
        }
        IAPSubscription currentOject = IAPSubscription.getSubscription(purchases.getSkus().get(0));
        currentOject.realmSet$isUpdated(false);
        currentOject.realmSet$orderId(purchases.getOrderId());
        currentOject.realmSet$purchaseToken(purchases.getPurchaseToken());
        currentOject.realmSet$acknowledged(purchases.isAcknowledged());
        currentOject.realmSet$purchaseTime(purchases.getPurchaseTime());
        currentOject.realmSet$packageName(purchases.getPackageName());
        currentOject.realmSet$purchaseState(purchases.getPurchaseState());
        currentOject.save();
        return currentOject;
    }

    /**
     * Needs mBillingClient non-null to call isReady(). When the client is not ready it builds a
     * new one with the same listener and purchases once setup is OK; unlike setupBillingClient, it
     * leaves isBillingClientConnected and task untouched.
     */
    public void puchaseProductRequest() {

        if (!mBillingClient.isReady()) {
            mBillingClient = BillingClient.newBuilder(mContext).enablePendingPurchases().setListener(purchasesUpdatedListener).build();

            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        initiatePurchase();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                }
            });
        } else {
            initiatePurchase();
        }

    }
    /**
     * Queries details for purchasingProduct and launches the billing flow for the matching SKU on
     * the UI thread. purchasingProduct and the current user must be non-null, and mContext must be
     * an Activity and an IapWebviewController. A non-OK query launches nothing and calls no
     * callback.
     */
    public void initiatePurchase() {

        List<String> skuList = new ArrayList<>();
        skuList.add(this.purchasingProduct.productId);

        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(BillingClient.SkuType.SUBS).build();
        mBillingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                // Process the result.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                    for (int i = 0; i < skuDetailsList.size(); i++) {
                        SkuDetails skuDetails = skuDetailsList.get(i);
                        if (skuDetails.getSku().equals(purchasingProduct.productId)) {
                            ((IapWebviewController) mContext).showProgressWheel(false);

                            // The current user's member id is attached to the billing flow as its
                            // account id.
                            AppUser user = Config.getInstance().getCurrentUser();
                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                    .setObfuscatedAccountId(user.getMemberId())
                                    .setSkuDetails(skuDetails)
                                    .build();

                            ((Activity)mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // launchBillingFlow runs on the UI thread; the flow's outcome
                                    // arrives later in purchasesUpdatedListener.
                                    BillingResult result = mBillingClient.launchBillingFlow((Activity) mContext, billingFlowParams);
                                }
                            });


                        }
                    }

                }

            }
        });
    }

    /**
     * Each call returns a new log with the same header keys preset to null, so every event carries
     * them.
     */
    public KinesisEventLog getEventLogger() {
        KinesisEventLog eventLog = new KinesisEventLog();
        eventLog.addHeaderParam("sourceTypeId", null);
        eventLog.addHeaderParam("sourceId", null);

        eventLog.addHeaderParam("moduleName", null);
        eventLog.addHeaderParam("moduleTypeId", null);
        eventLog.addHeaderParam("moduleId", null);
        eventLog.addHeaderParam("externalIdentityProvider", null);
        return eventLog;
    }

   /**
    * Posts one subscription to the backend through IAPTransactionApi and shows the progress wheel.
    * Success logs the event, updates the stored record and calls didSuccessTransaction(false); an
    * error logs it and calls didFailed with an SLAPIERROR error.
    */
   public void updateTransaction(IAPSubscription subscription, TransactionCallback callback) {
       KinesisEventLog log = new KinesisEventLog();
        // Without a subscriptionId it returns before any callback, so callers get no result at
        // all.
        if (null == subscription.realmGet$subscriptionId()) {
            return;
        }
        if (mContext != null) {
            ((IapWebviewController) mContext).showProgressWheel(true);
        }
        IAPTransactionApi api = new IAPTransactionApi(new SLApiClient.ResultListener<IAPTransactionApi>() {
            @Override
            public void onSuccessResponse(SLApiClient request, IAPTransactionApi response) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        KinesisEventLog log = new KinesisEventLog();
                        log.setSLApiDetails(request, true);
                        log.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_IAP_ADD_TRANSACTION_SUCCESS.getValue());
                        log.addBodyParam("subscriptionId", subscription.realmGet$subscriptionId());
                        eventLogAddSubscription(log, subscription);
                        log.save();
                        log.submit();
                        // The stored record is updated before the callback runs, so code reacting
                        // to the callback sees the new state.
                        subscription.updateTransactionRelam(subscription.realmGet$id()); //update status
                        callback.didSuccessTransaction(false);
                    }
                });
            }

            @Override
            public void onErrorResponse(SLApiClient request, MFResponseError error) {

                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        KinesisEventLog log = new KinesisEventLog();
                        log.setSLApiDetails(request, false);
                        log.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_IAP_ADD_TRANSACTION_FAILURE.getValue());
                        eventLogAddSubscription(log, subscription);
                        log.save();
                        log.submit();
                        IAPError.IAPErrorType type = IAPError.IAPErrorType.SLAPIERROR;
                        IAPError settingError = new IAPError();
                        String title = App.instance().getString(R.string.inapp_failed_to_update_transaction_tittle);
                        String description = App.instance().getString(R.string.inapp_failed_to_update_transaction_description);
                        // The backend's title and description replace the default resource strings
                        // whenever an error object is supplied.
                        if (error != null) {
                            title = error.getTitle();
                            description = error.getDescription();
                        }
                        settingError = new IAPError(title, description, type);
                        callback.didFailed(settingError, true);

                    }
                });

            }
        }, subscription.realmGet$subscriptionId());
        api.addBodyParam("provider", "googleInAppPurchase");
        api.addBodyParam("subscriptionId", subscription.realmGet$subscriptionId());
        // The status is always "success"; purchase details travel in providerDetails, and userId
        // is added only when a user is logged in.
        api.addBodyParam("transactionStatus", "success");
        JSONObject transactionDetails = new JSONObject();
       // A single try covers every put, so an exception keeps the keys added before it and drops
       // the rest.
       try {
           transactionDetails.put("orderId",subscription.getOrderId());
           transactionDetails.put("packageName",subscription.getPackageName());
           transactionDetails.put("productIdentifier",subscription.getProductId());
           transactionDetails.put("purchaseTime",subscription.getPurchaseTime());
           transactionDetails.put("purchaseState",subscription.getPurchaseState());
           transactionDetails.put("purchaseToken",subscription.getPurchaseToken());
           transactionDetails.put("autoRenewing",subscription.getAutoRenewing());
           transactionDetails.put("acknowledged",subscription.getAcknowledged());
       } catch (Exception e) {
           e.printStackTrace();
       }

       api.addBodyParam("providerDetails", transactionDetails);
        AppUser user = Config.getInstance().getCurrentUser();
        if (user != null) {
            api.addBodyParam("userId", user.getMemberId());
        }
        // A match with the product now being bought tags the request "currentTransaction"; a
        // helper with no purchasingProduct, as in updatePendingTransactions, always sends
        // "oldTransaction".
        if (null != purchasingProduct && Objects.equals(this.purchasingProduct.productId, subscription.realmGet$productId())) {
            api.setTag("currentTransaction");
        } else {
            api.setTag("oldTransaction");
        }
       eventLogAddSubscription(log, subscription);
        // The request is asynchronous; this method returns before either listener method runs.
        api.fire();
    }

    /**
     * Each field sits in its own try, so a null transaction or an empty SKU list drops only the
     * entries that fail. transactionState is added only when non-empty, so the empty name for an
     * unlisted code is omitted.
     */
    public void eventLogAddTransaction(KinesisEventLog eventLog, Purchase transaction, String transactionStatus) {

        Map map = new HashMap();
        try {
            map.put("orderId", transaction.getOrderId());
        } catch (Exception e) {
        }
        try {
            map.put("packageName", transaction.getPackageName());
        } catch (Exception e) {
        }
        try {
            map.put("productId", transaction.getSkus().get(0));
        } catch (Exception e) {
        }
        try {
            map.put("purchaseTime", String.valueOf(transaction.getPurchaseTime()));
        } catch (Exception e) {
        }
        try {
            map.put("purchaseState", String.valueOf(transaction.getPurchaseState()));
        } catch (Exception e) {
        }
        try {
            map.put("purchaseToken", transaction.getPurchaseToken());
        } catch (Exception e) {
        }
        try {
            map.put("autoRenewing", transaction.isAutoRenewing());
        } catch (Exception e) {
        }

        try {
            map.put("acknowledged", transaction.isAcknowledged());
        } catch (Exception e) {
        }
        try {
            if (transactionStatus != null && transactionStatus.length() > 0) {
                map.put("transactionState", transactionStatus);
            }
        } catch (Exception e) {
        }
        try {
            eventLog.addBodyParam("providerTransaction", map);
        } catch (Exception e) {
        }
    }

    /**
     * Mirrors eventLogAddTransaction for a stored IAPSubscription, without a transactionState
     * entry.
     */
    public void eventLogAddSubscription(KinesisEventLog eventLog, IAPSubscription transaction) {

        Map map = new HashMap();
        try {
            map.put("orderId", transaction.getOrderId());
        } catch (Exception e) {
        }
        try {
            map.put("packageName", transaction.getPackageName());
        } catch (Exception e) {
        }
        try {
            map.put("productId", transaction.realmGet$productId());
        } catch (Exception e) {
        }
        try {
            map.put("purchaseTime", String.valueOf(transaction.getPurchaseTime()));
        } catch (Exception e) {
        }
        try {
            map.put("purchaseState", String.valueOf(transaction.getPurchaseState()));
        } catch (Exception e) {
        }
        try {
            map.put("purchaseToken", transaction.getPurchaseToken());
        } catch (Exception e) {
        }
        try {
            map.put("autoRenewing", transaction.getAutoRenewing());
        } catch (Exception e) {
        }

        try {
            map.put("acknowledged", transaction.getAcknowledged());
        } catch (Exception e) {
        }
        try {
            eventLog.addBodyParam("providerTransaction", map);
        } catch (Exception e) {
        }
    }
    /**
     * Maps the response code to a name, with OK becoming "PURCHASING" and unlisted codes leaving
     * the name empty. It writes the name and the debug message to the log body and returns the
     * name.
     */
    private String updateLogWithBillingResult(KinesisEventLog eventLog, BillingResult result) {

        String transactionStatus = "";
        switch (result.getResponseCode()) {
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                transactionStatus = "SERVICE_TIMEOUT";
                break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                transactionStatus = "FEATURE_NOT_SUPPORTED";

                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                transactionStatus = "SERVICE_DISCONNECTED";
                break;
            case BillingClient.BillingResponseCode.OK:
                transactionStatus = "PURCHASING";
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                transactionStatus = "USER_CANCELED";
                break;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                transactionStatus = "SERVICE_UNAVAILABLE";
                break;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                transactionStatus = "BILLING_UNAVAILABLE";
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                transactionStatus = "ITEM_UNAVAILABLE";
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                transactionStatus = "DEVELOPER_ERROR";
                break;
            case BillingClient.BillingResponseCode.ERROR:
                transactionStatus = "ERROR";
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                transactionStatus = "ITEM_ALREADY_OWNED";
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                transactionStatus = "ITEM_NOT_OWNED";
                break;
            default:

                break;
        }
        String message = result.getDebugMessage();

        eventLog.addBodyParam("transactionState", transactionStatus);
        eventLog.addBodyParam("debugMessage", result.getDebugMessage());
        return transactionStatus;
    }

}
