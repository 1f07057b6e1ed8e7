/*
 * Hosts a payment web page inside the inherited web view and reports what happens to it as event
 * logs. call packs the module, schedule item and a detail-type code into an Intent. onCreate
 * clears cookies, unpacks those extras and builds request headers through loadWebParams, then
 * installs a client that records the first redirect, adds a JavaScript bridge and logs a trigger
 * event. loadWebParams and fetchToken work as a pair: an expired or unreadable token starts a
 * token fetch, and its callbacks rebuild the headers and reload url. The urls list and url are
 * shared state that the send*Event methods read to build their log entries.
 */
package com.albelix.myfitapplib.gs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.gsClass.api.GSBaseRequest;
import com.albelix.gsClass.api.GSGetToken;
import com.albelix.gsClass.modal.GSApiCapabilities;
import com.albelix.gsClass.modal.GSScheduleItem;
import com.albelix.modal.AppUser;
import com.albelix.module.Module;
import com.albelix.module.WebModule;
import com.albelix.myfitapplib.ActivityWebView;
import com.albelix.myfitapplib.model.gs.GSSessionStatusType;
import com.albelix.utils.DateUtils;
import com.albelix.utils.KinesisEventLog;
import com.albelix.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

public class GSActivityPayment extends ActivityWebView {

    public static final int REQUEST_PAYMENT = 21;

    /**
     * Item being paid for, unpacked from the Intent in onCreate; sendPaymentSuccessEvent adds its
     * detail only when this is non-null.
     */
    protected  GSScheduleItem scheduleItem;


    /**
     * Set by the token fetch error callback and cleared on success. While true, loadWebParams
     * sends the stored token instead of starting another fetch, so a failing token request does
     * not cause a fetch-and-reload loop.
     */
    public Boolean fetchTokenFailed = false;

    /**
     * Holds at most two entries: the starting url added in onCreate, then the first url the client
     * is asked to load. The event methods log them as url and redirectUrl only when both are
     * present.
     */
    private List<String> urls = new ArrayList<>();

    /**
     * Either 332 or 333 as set by call, with 332 also the fallback when the extra is missing;
     * sendPaymentSuccessEvent logs itemType class for 332 and activity for anything else.
     */
    private int detailViewType = 332;


    /**
     * Starts this screen for a result, so the result comes back to parent with the caller's
     * requestTimeTable code. The module's id and identity provider are copied into a fresh
     * WebModule of type WEB_VIEW, and that new object is what goes into the Intent.
     */
    public static void call(Activity parent, String nextUrl, String title, Module module, int requestTimeTable, GSScheduleItem scheduleItem, int detailViewType) {
        Intent i = new Intent(parent, GSActivityPayment.class);
        WebModule webModule = new WebModule();
        webModule.setWebViewUrl(title);
        webModule.setId(module.id);
        webModule.setType(Module.ModuleType.WEB_VIEW);
        webModule.setName(nextUrl);
        webModule.setIdentityProviderId(module.getIdentityProviderId());
        i.putExtra("Module_PARCEL_KEY", Parcels.wrap(WebModule.class, webModule));
        i.putExtra("GSScheduleItem.PARCEL_KEY", Parcels.wrap(GSScheduleItem.class,scheduleItem));

        // Only a detailViewType of 2 maps to 333; every other value, 0 included, maps to 332,
        // which is later logged as a class.
        if (detailViewType == 2) {
            i.putExtra("GS_DETAIL_TYPE_PARCEL_KEY", 333);
        } else {
            i.putExtra("GS_DETAIL_TYPE_PARCEL_KEY", 332);
        }
        parent.startActivityForResult(i, requestTimeTable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Cookies from any earlier payment session are cleared before the page loads;
        // removeAllCookies and flush exist only from API 21, so older devices keep their cookies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        }
        scheduleItem = Parcels.unwrap(getIntent().getParcelableExtra("GSScheduleItem.PARCEL_KEY"));
        detailViewType = getIntent().getIntExtra("GS_DETAIL_TYPE_PARCEL_KEY", 332);
        // When the stored JWT is stale, this call already starts fetchToken, whose callbacks later
        // rebuild headers and reload url.
        loadWebParams();
        super.onCreate(savedInstanceState);
        // Replaces any client set up by super.onCreate with one that also records the first
        // redirect; url is added right after, so it is the first entry in urls.
        myWebView.setWebViewClient(new PaymentWebViewClient());
        urls.add(url);
        // Exposes a GSPaymentWebViewJavascriptBridge bound to this activity to page scripts under
        // the name NativeBridge.
        myWebView.addJavascriptInterface(new GSPaymentWebViewJavascriptBridge(this), "NativeBridge");

        KinesisEventLog logModal = getEventLogger();
        logModal.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.GS_PAYMENT_TRIGGERED.getValue());

        Uri uri =   Uri.parse(url);



        // The query key is topUpId with a capital U, while the JSON params below use topupId; a
        // missing key gives null and is left out of params.
        String topupId = uri.getQueryParameter("topUpId");
        String bookingRef = uri.getQueryParameter("bookingRef");

        JSONObject params = new JSONObject();

        logModal.addApiParam("url", url);


        if (topupId != null) {

            try {
                params.put("topupId", topupId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (bookingRef != null) {
            try {
                params.put("bookingRef", bookingRef);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (uri.getQueryParameter("useCashless") != null) {
            try {
                params.put("useCashless", uri.getQueryParameter("useCashless"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        logModal.addApiParam("params",params);

        // sourceId prefers the top-up id: a URL with both topUpId=T1 and bookingRef=B7 logs T1,
        // and with neither no sourceId is set here.
        if (topupId != null) {
            logModal.addHeaderParam("sourceId", topupId);
        } else if (bookingRef != null) {
            logModal.addHeaderParam("sourceId", bookingRef);
        }


        // These four body params are added unconditionally, null values included.
        logModal.addBodyParam("bookingRef", bookingRef);
        logModal.addBodyParam("topUpId", topupId);
        logModal.addBodyParam("usePoints", uri.getQueryParameter("usePoints"));
        logModal.addBodyParam("useCashless", uri.getQueryParameter("useCashless"));


        logModal.save();
        logModal.submit();


    }

    /**
     * Fills the inherited headers map with credentials for the user tied to this module's
     * provider. With JWT support it sends the stored access token only while its exp claim is more
     * than GSBaseRequest.JWTOffset seconds ahead of now. Otherwise it fetches a new token, or
     * falls back to the old one if a fetch already failed. Without JWT support it sends user and
     * pw. AuthenticationKey is set even when no user is stored.
     */
    private void loadWebParams() {
        AppUser gsAppUser = getGSUser();


        if (gsAppUser != null) {
            if (GSApiCapabilities.getInstance().isAcceptsJWTToken() && gsAppUser != null) {
                if (gsAppUser.getAccessToken() != null) {
                    String validToken = null;
                    try {
                        String payload = Utils.decoded(gsAppUser.getAccessToken());
                        JSONObject payloadObject = new JSONObject(payload);
                        // exp is compared as seconds. Any decode or parse failure, or a missing
                        // exp, leaves validToken null and is handled like an expired token.
                        Long exp = payloadObject.getLong("exp");


                        // Example: with exp 10,000, an offset of 300 and now at 9,800, 10,000
                        // minus 300 is 9,700, which is not above 9,800, so the token is treated as
                        // expired.
                        Long nowUTCTime = (new Date().getTime()) / 1000;
                        if (exp - GSBaseRequest.JWTOffset > nowUTCTime) {
                            validToken = gsAppUser.getAccessToken();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    if (validToken == null) {
                        //token expired ? need to fetch JWT token
                        if (fetchTokenFailed) { // token fetch already failed, fall back to the stored token
                            headers.put("Authorisation", "Bearer " + gsAppUser.getAccessToken());

                        } else {
                            // No Authorisation header is set on this path; fetchToken's callbacks
                            // call loadWebParams again once the fetch ends.
                            fetchToken();
                        }
                    } else {

                        headers.put("Authorisation", "Bearer " + validToken);

                    }

                }

            } else {

                headers.put("user", gsAppUser.getUserName());
                headers.put("pw", gsAppUser.getPassword());

            }

        }

        headers.put("AuthenticationKey", Config.getInstance().getGSApiKey());
    }

    /**
     * Requests a new token for the module's provider while showing the progress wheel. Both
     * callbacks hide the wheel and flash message, rebuild headers, reload url and log a success or
     * failure event. They differ in the flag they set, which decides whether loadWebParams may
     * fetch again.
     */
    public void fetchToken() {
        showProgressWheel();
        GSGetToken creditGetRequest = new GSGetToken(new BaseApiClient.Listener<GSGetToken>() {
            @Override
            public void onSuccessResponse(final BaseApiClient request, GSGetToken response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fetchTokenFailed = false;
                        hideProgressWheel(true);
                        flashMessage.hide(true);
                        loadWebParams();
                        gotoPage(url);

                        KinesisEventLog logModal = GSActivityPayment.this.getEventLoggerForRequest((GSBaseRequest) request);
                        logModal.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.GS_TOKEN_SUCCESS.getValue());

                        logModal.addHeaderParam("sourceId", null);
                        logModal.addApiParam("success", true);
                        logModal.addApiParam("httpStatus", 200);
                        logModal.save();
                        logModal.submit();

                    }
                });
            }

            @Override
            public void onErrorResponse(final BaseApiClient request, MFResponseError error) {

                // Set before loadWebParams so that call falls back to the stored token rather than
                // calling fetchToken again.
                fetchTokenFailed = true;
                hideProgressWheel(true);
                flashMessage.hide(true);
                loadWebParams();
                gotoPage(url);

                KinesisEventLog logModal = GSActivityPayment.this.getEventLoggerForRequest((GSBaseRequest) request);
                logModal.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.GS_TOKEN_FAILURE.getValue());
                logModal.addHeaderParam("sourceId", null);
                logModal.setApiError(error);
                logModal.save();
                logModal.submit();

            }
        });


        // The provider id is assigned after construction and before fire, because the constructor
        // only takes the listener.
        creditGetRequest.providerId = getModule().getProviderIdAsString();

        creditGetRequest.fire();
    }


    /**
     * True when an AppUser exists for this module's provider id; it does not check whether a token
     * or password is present.
     */
    protected boolean hasGSCredential() {
        AppUser gsAppUser = getGSUser();
        return gsAppUser != null;
    }

    /**
     * Looks up the stored user by the module's provider id and returns null when none is found.
     */
    protected AppUser getGSUser() {

        AppUser gsUser = AppUser.getUserByProviderId(getModule().getProviderIdAsString());
        if (gsUser != null) {
            return gsUser;
        }
        return null;
    }



    /**
     * Starts from getEventLogger and adds the request's url, execution time, auth type, token
     * expiry and API version; a null request yields the base logger with nothing added.
     */
    public KinesisEventLog getEventLoggerForRequest(GSBaseRequest request) {

        KinesisEventLog eventLog = getEventLogger();

        if (request != null) {

            eventLog.addApiParam("url", request.getUrl());
            eventLog.addApiParam("duration", request.getExecutionTime());
            eventLog.addHeaderParam("authType", request.authType);
            if (request.tokenExpireTime != null) {
                // tokenExpireTime is treated as seconds. Multiplying by 1000L gives milliseconds
                // in long arithmetic, so 3,000,000 seconds becomes 3,000,000,000 ms without int
                // overflow.
                Date d = new Date(request.tokenExpireTime * 1000L);
                eventLog.addHeaderParam("tokenExpiry", DateUtils.getISO8601StringFromDate(d));
            }
            // postParams goes under body for method 1 and under params otherwise, with the other
            // key set to null.
            if (request.getRequestMethod() == 1) { // POST
                eventLog.addApiParam("body", request.postParams);
                eventLog.addApiParam("params", null);
            } else {
                eventLog.addApiParam("body", null);
                eventLog.addApiParam("params", request.postParams);
            }

            eventLog.addApiParam("apiVer", request.apiVer);
        }
        return eventLog;
    }

    @Override
    public KinesisEventLog getEventLogger() {

        KinesisEventLog logModal = new KinesisEventLog();
        logModal.setModule(getModule());
        logModal.addHeaderParam("externalIdentityProvider", getModule().getProviderIdAsString());

        logModal.setSourceInfo(getSourceInfo());

        AppUser gsAppUser = getGSUser();
        if (gsAppUser != null) {
            logModal.addHeaderParam("externalIdentityId", gsAppUser.getMemberId());
            logModal.addHeaderParam("memberId", gsAppUser.getMemberId());

        }

        WebModule webModule = getModule();

        if (webModule != null) {
            logModal.setModule(webModule);
        }

        return logModal;

    }

    /**
     * Logs a payment success built from the current url's query, the recorded urls, the schedule
     * item's detail when present, and an itemType chosen from detailViewType.
     */
    public void sendPaymentSuccessEvent() {

        KinesisEventLog logModal = getEventLogger();

        logModal.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.GS_PAYMENT_SUCCESS.getValue());
        // sourceId is first set to null, then overwritten by topUpId or bookingRef when either is
        // in the query.
        logModal.addHeaderParam("sourceId", null);

        if (urls.size() == 2) {
            logModal.addApiParam("url", urls.get(0));
            logModal.addApiParam("redirectUrl", urls.get(1));
        }

        Uri uri =   Uri.parse(url);

        String topupId = uri.getQueryParameter("topUpId");
        String bookingRef = uri.getQueryParameter("bookingRef");

        if (topupId != null) {
            logModal.addHeaderParam("sourceId", topupId);
        } else if (bookingRef != null) {
            logModal.addHeaderParam("sourceId", bookingRef);
        }


        logModal.addBodyParam("bookingRef", bookingRef);
        logModal.addBodyParam("topUpId", topupId);
        logModal.addBodyParam("usePoints", uri.getQueryParameter("usePoints"));
        logModal.addBodyParam("useCashless", uri.getQueryParameter("useCashless"));

        if (scheduleItem != null) addDetail(scheduleItem,logModal);
        if (detailViewType == 332 ) {
            logModal.addBodyParam("itemType", "class");

        } else {

            logModal.addBodyParam("itemType", "activity");
        }


        logModal.save();
        logModal.submit();
    }

    /**
     * Builds the same entry as the success event but typed GS_PAYMENT_ABORT. title and screen go
     * to failureTitle and failureMessage, and no item detail or itemType is added.
     */
    public void sendPaymentAbortedEvent(String title, String screen) {

        KinesisEventLog logModal = getEventLogger();

        logModal.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.GS_PAYMENT_ABORT.getValue());
        logModal.addHeaderParam("sourceId", null);

        if (urls.size() == 2) {
            logModal.addApiParam("url", urls.get(0));
            logModal.addApiParam("redirectUrl", urls.get(1));
        }


        Uri uri =   Uri.parse(url);

        String topupId = uri.getQueryParameter("topUpId");
        String bookingRef = uri.getQueryParameter("bookingRef");

        if (topupId != null) {
            logModal.addHeaderParam("sourceId", topupId);
        } else if (bookingRef != null) {
            logModal.addHeaderParam("sourceId", bookingRef);
        }

        logModal.addBodyParam("bookingRef", bookingRef);
        logModal.addBodyParam("topUpId", topupId);
        logModal.addBodyParam("usePoints", uri.getQueryParameter("usePoints"));
        logModal.addBodyParam("useCashless", uri.getQueryParameter("useCashless"));


        logModal.addBodyParam("failureTitle", title);
        logModal.addBodyParam("failureMessage", screen);

        logModal.save();
        logModal.submit();
    }

    /**
     * Builds the same entry as the abort event, with GS_PAYMENT_FAILURE as its type.
     */
    public void sendPaymentFailureEvent(String title,String screen) {

        KinesisEventLog logModal = getEventLogger();

        logModal.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.GS_PAYMENT_FAILURE.getValue());
        logModal.addHeaderParam("sourceId", null);

        if (urls.size() == 2) {
            logModal.addApiParam("url", urls.get(0));
            logModal.addApiParam("redirectUrl", urls.get(1));
        }

        Uri uri =   Uri.parse(url);

        String topupId = uri.getQueryParameter("topUpId");
        String bookingRef = uri.getQueryParameter("bookingRef");

        if (topupId != null) {
            logModal.addHeaderParam("sourceId", topupId);
        } else if (bookingRef != null) {
            logModal.addHeaderParam("sourceId", bookingRef);
        }

        logModal.addBodyParam("bookingRef", bookingRef);
        logModal.addBodyParam("topUpId", topupId);
        logModal.addBodyParam("usePoints", uri.getQueryParameter("usePoints"));
        logModal.addBodyParam("useCashless", uri.getQueryParameter("useCashless"));

        logModal.addBodyParam("failureTitle", title);
        logModal.addBodyParam("failureMessage", screen);

        logModal.save();
        logModal.submit();
    }


    /**
     * Collects the schedule item's fields into one map, added as the itemDetail body param.
     * NumberOfBookings is slotsTotal minus slotsAvailable, so 20 minus 5 gives 15, and it is left
     * out when slotsAvailable is -1.
     */
    public void addDetail(GSScheduleItem item, KinesisEventLog logModal) {
        Map<String, Object> detail = new HashMap<>();

        detail.put("itemId", item.getId());
        detail.put("itemName", item.getTitle());
        if (item.getSite() != null) {
            detail.put("siteId", item.getSite().getId());
            detail.put("siteName", item.getSite().getName());
        } else {
            detail.put("siteId", null);
            detail.put("siteName", null);
        }

        // The start time is treated as seconds, like the token expiry, and is added only when both
        // the slot and its start time exist.
        if (item.getSlot() != null && item.getSlot().getStartTime() !=null ) {
            detail.put("StartTimeUTC", DateUtils.getISO8601StringFromDate(new Date(item.getSlot().getStartTime() * 1000L)));
        }
        detail.put("Capacity", item.slotsTotal);
        if (item.slotsAvailable != -1) {
            detail.put("NumberOfBookings", item.slotsTotal - item.slotsAvailable);

        }
        detail.put("NumberOnWaitingList", item.waitListPos);

        detail.put("NumberOfReservations", item.waitListCount);

        // Any booking status not matched below, null included, is logged as Unknown.
        String status = "Unknown";

        if (item.getBookingStatus() == GSSessionStatusType.UNBOOKED) {
            status = "Unbooked";

        } else if (item.getBookingStatus() == GSSessionStatusType.BOOKED_WAITLIST) {
            status = "BookedWaitingList";
        } else if (item.getBookingStatus() == GSSessionStatusType.BOOKED_UNPAID) {
            status = "BookedUnpaid";
        } else if (item.getBookingStatus() == GSSessionStatusType.UNKNOWN) {
            status = "Unknown";
        } else if (item.getBookingStatus() == GSSessionStatusType.BOOKED_PAID) {
            status = "BookedPaid";
        } else if (item.getBookingStatus() == GSSessionStatusType.BOOKED_PAID_USAGE) {
            status = "BookedPaidUsage";
        } else if (item.getBookingStatus() == GSSessionStatusType.BOOKED_PAID_NON_USAGE) {
            status = "BookedPaidNonUsage";
        }


        detail.put("UserBookingStatus", status);

        if (item.getReservationId() != null) {
            detail.put("bookingId", item.getReservationId());
        } else {
            detail.put("bookingId", null);
        }

        if (item.getSlot() != null) {
            detail.put("price", item.getSlot().getPrice());
        }



        detail.put("activityGroupID", item.getActivityGroupID());



        logModal.addBodyParam("itemDetail", detail);

    }


    /**
     * Records the first url the page is asked to load after the start url, then leaves the loading
     * decision to MyWebViewClient.
     */
    private class PaymentWebViewClient extends MyWebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Log.d("shouldOverrideUrl", url);

            // keep only the initial url and the first redirect
            if (urls.size() < 2) {
                urls.add(url);
            }


            return super.shouldOverrideUrlLoading(view, url);
        }

    }



}
