/*
 * Builds one analytics event in three JSON parts: a header pre-filled with time, session, app and
 * default club; a body; and API details. Events pass through a queue stored as one JSON array
 * string in private shared preferences. save() appends to it, and submit() posts the queued events
 * not already out to the host's /logEvent/appEvents, removing them from the queue only on success.
 * SENDING, guarded like the queue by a lock on the class, stops overlapping submits from posting
 * an event twice.
 */
package com.albelix.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFBaseRequest;
import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.config.Config;
import com.albelix.module.Module;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.Preferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One analytics event: header, body and API details. {@link #save()} queues it on the device,
 * {@link #submit()} sends every queued event to the host's event log.
 */
public class KinesisEventLog {

    /**
     * Name of the preferences file holding the queue; events queued under an earlier name are not
     * read.
     */
    private static final String PREFS = "com.myfitapp.events";
    /**
     * Key under which the whole queue is stored as one JSON array string.
     */
    private static final String QUEUE = "QUEUED_EVENTS";
    /** Queued events on their way to the host, kept only while the app runs. */
    private static final List<String> SENDING = new ArrayList<>();

    /**
     * The parts are joined into one event only by save(), and the queue stores that event as text,
     * so setters called after save() change nothing already queued.
     */
    private final JSONObject header = new JSONObject();
    private final JSONObject body = new JSONObject();
    private final JSONObject api = new JSONObject();

    public KinesisEventLog() {
        // The event time is taken when the object is built, not when it is saved or sent, as UTC
        // with milliseconds.
        put(header, "eventTime", DateUtils.getISO8601StringFromDateWithMilliSecEn(new java.util.Date()));
        put(header, "sessionId", Config.getInstance().getSessionGUID());
        put(header, "appId", Config.getAppId());
        put(header, "clubId", Config.getInstance().getDefaultClubId());
    }

    /**
     * The adders all go through put(), so a null value is stored as JSON null and a repeated key
     * replaces the earlier value.
     */
    public void addHeaderParam(String key, Object value) {
        put(header, key, value);
    }

    public void addBodyParam(String key, Object value) {
        put(body, key, value);
    }

    public void addApiParam(String key, Object value) {
        put(api, key, value);
    }

    /**
     * A null module leaves the header unchanged; a module without a type writes moduleType as JSON
     * null.
     */
    public void setModule(Module module) {
        if (module != null) {
            put(header, "moduleId", module.getId());
            put(header, "moduleType", module.getType() == null ? null : module.getType().getValue());
        }
    }

    public void setSourceInfo(SourceInfo sourceInfo) {
        if (sourceInfo != null) {
            put(header, "sourceTypeId", sourceInfo.getSourceType());
            put(header, "sourceId", sourceInfo.getSourceId());
            put(header, "meta1", sourceInfo.getMeta1());
            put(header, "meta2", sourceInfo.getMeta2());
        }
    }

    /**
     * A null error adds nothing to the API part.
     */
    public void setApiError(MFResponseError error) {
        if (error != null) {
            put(api, "errorCode", error.getCode());
            put(api, "httpStatusCode", error.getHttpStatusCode());
            put(api, "errorTitle", error.getTitle());
            put(api, "errorDescription", error.getDescription());
        }
    }

    /**
     * Path, request id and execution time are read from the request at this moment; "success" is
     * written even when the request is null.
     */
    public void setSLApiDetails(SLApiClient request, boolean success) {
        if (request != null) {
            put(api, "path", request.getPath());
            put(api, "requestId", request.requestId);
            put(api, "executionTime", request.getExecutionTime());
        }
        put(api, "success", success);
    }

    /** Queues the event on the device. */
    public void save() {
        // The event is assembled afresh on each call, so calling save() twice queues two copies
        // with the same event time.
        JSONObject event = new JSONObject();
        put(event, "header", header);
        put(event, "body", body);
        put(event, "api", api);
        // Reading, appending and writing run under the class lock, so a save and a submit's
        // success handler cannot both read the old queue and lose each other's change.
        synchronized (KinesisEventLog.class) {
            JSONArray queue = queue();
            queue.put(event);
            // apply() writes to disk in the background, but the in-memory preferences hold the new
            // queue at once, and the next queue() reads from them.
            prefs().edit().putString(QUEUE, queue.toString()).apply();
        }
    }

    /** Sends the queued events that are not on their way yet; they leave the queue once the host has them. */
    public void submit() {
        // events is the snapshot this call posts; sent holds the same events as text, which is how
        // they are later matched against the queue and SENDING.
        final JSONArray events;
        final List<String> sent = new ArrayList<>();
        synchronized (KinesisEventLog.class) {
            // Events taken by an earlier submit that is still waiting for its answer are skipped,
            // one queued copy for each taken string.
            events = queueWithout(SENDING);
            // With nothing to send, no request is made and SENDING stays untouched.
            if (events.length() == 0) {
                return;
            }
            for (int i = 0; i < events.length(); i++) {
                sent.add(String.valueOf(events.opt(i)));
            }
            // Marking the events as on their way inside the same lock stops a submit that starts
            // before the answer from posting them again.
            SENDING.addAll(sent);
        }
        // The listener captures sent, so each answer releases exactly the events of its own
        // request.
        EventsRequest request = new EventsRequest(new BaseApiClient.Listener() {
            @Override
            public void onSuccessResponse(BaseApiClient request, Object response) {
                synchronized (KinesisEventLog.class) {
                    // The queue is read again and only the sent events are removed, so events
                    // saved while the request was out stay queued.
                    prefs().edit().putString(QUEUE, queueWithout(sent).toString()).apply();
                    for (String event : sent) {
                        // remove(Object) takes out one occurrence per call, matching the one
                        // occurrence added for each sent event.
                        SENDING.remove(event);
                    }
                }
            }

            @Override
            public void onErrorResponse(BaseApiClient request, MFResponseError error) {
                // the events stay queued for the next submit
                synchronized (KinesisEventLog.class) {
                    // Releasing them lets a later submit pick them up; since SENDING lives only in
                    // memory, they would otherwise be skipped until the app restarts.
                    for (String event : sent) {
                        SENDING.remove(event);
                    }
                }
            }
        });
        // The whole snapshot goes out in one request under "events", however many there are.
        request.addParam("events", events);
        request.fire();
    }

    /**
     * The event is queued first, so submit() sends it along with any earlier events not already on
     * their way.
     */
    public void saveAndSubmit() {
        save();
        submit();
    }

    private static SharedPreferences prefs() {
        return App.instance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The queue is parsed afresh from its stored text on each call; text that is not a JSON array
     * reads as empty, and the next save() overwrites it.
     */
    private static JSONArray queue() {
        try {
            return new JSONArray(prefs().getString(QUEUE, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /** The queued events less one of each event in {@code taken}. */
    private static JSONArray queueWithout(List<String> taken) {
        // A working copy, so matches can be removed without touching the caller's list.
        List<String> left = new ArrayList<>(taken);
        JSONArray queue = queue();
        JSONArray rest = new JSONArray();
        for (int i = 0; i < queue.length(); i++) {
            // Each queued event cancels at most one equal string: queue [a, b, a] less [a] gives
            // [b, a].
            if (!left.remove(String.valueOf(queue.opt(i)))) {
                rest.put(queue.opt(i));
            }
        }
        return rest;
    }

    private static void put(JSONObject object, String key, Object value) {
        try {
            // Storing JSONObject.NULL keeps the key in the event with a JSON null, where put(key,
            // null) would remove the key.
            object.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            // a key is never null here
        }
    }

    /**
     * A POST to the active host's event log that forwards both outcomes to its listener unchanged.
     */
    private static class EventsRequest extends MFBaseRequest {
        EventsRequest(Listener listener) {
            // The host is read when the request is built, so events go to whichever host is active
            // at submit time.
            super(Preferences.getActiveHost(App.instance()) + "/logEvent/appEvents", listener);
            setRequestMethod(HTTPMethod.POST);
        }

        @Override
        public void handleSuccessResponse(JSONObject response) {
            // submit() always passes a listener, which both handlers call.
            listener.onSuccessResponse(this, response);
        }

        @Override
        public void handleErrorResponse(MFResponseError error) {
            listener.onErrorResponse(this, error);
        }

        @Override
        public String getErrorMessageFor(int errorCode) {
            return null;
        }

        @Override
        public String getErrorTitleFor(int errorCode) {
            return null;
        }
    }

    /**
     * Event names for the log; getValue returns a constant's exact name, so renaming a constant
     * changes the string it yields.
     */
    public enum ServerLogEventType {
        ACCESS_REQUEST_SUCCESS,
        ACCOUNT_INFO_FAILURE,
        ACCOUNT_INFO_SUCCESS,
        APP_CLOSE,
        APP_CRASH,
        APP_OPEN,
        APP_RATING_DISPLAYED,
        APP_START,
        BEACON_ENTER,
        BEACON_EXIT,
        BL_FORCED_LOGOUT,
        BL_LIST_ERROR,
        BL_LIST_SUCCESS,
        BL_LOGIN_CUSTOM_BUTTON_PRESSED,
        BL_MANUAL_LOGOUT,
        BL_PROFILE_ERROR,
        BL_PROFILE_SUCCESS,
        CLUB_SEARCH_NO_RESULTS,
        CLUB_SEARCH_SUCCESS,
        CLUB_SELECTED,
        CODE_SCAN_FAILURE,
        CODE_SCAN_SUCCESS,
        CREATE_ANONYMOUS_USER_FAILED,
        CREATE_ANONYMOUS_USER_SUCCESS,
        ES_FORCED_LOGOUT,
        ES_LOGIN_ERROR,
        ES_LOGIN_SUCCESS,
        ES_MANUAL_LOGOUT,
        ES_VALIDATE_USER_ERROR,
        ES_VALIDATE_USER_SUCCESS,
        FETCH_DEV_TOKEN_FAILURE,
        FETCH_OAUTH_TOKEN_FAILURE,
        FORCED_LOGOUT,
        GET_STREAM_SUCCESS,
        GS_ACTIVITY_AVAILABILITY_FAILURE,
        GS_ACTIVITY_AVAILABILITY_SUCCESS,
        GS_ACTIVITY_LIST_FAILURE,
        GS_ACTIVITY_LIST_SUCCESS,
        GS_ADD_TO_CALENDAR_FAILURE,
        GS_ADD_TO_CALENDAR_SUCCESS,
        GS_CLASS_LIST_FAILURE,
        GS_CLASS_LIST_SUCCESS,
        GS_FORCED_LOGOUT,
        GS_GLOBAL_INFO_FAILURE,
        GS_GLOBAL_INFO_SUCCESS,
        GS_LOGIN_FAILURE,
        GS_LOGIN_SUCCESS,
        GS_MANUAL_LOGOUT,
        GS_PAYMENT_ABORT,
        GS_PAYMENT_FAILURE,
        GS_PAYMENT_SUCCESS,
        GS_PAYMENT_TRIGGERED,
        GS_SHARE_SUCCESS,
        GS_TOKEN_FAILURE,
        GS_TOKEN_SUCCESS,
        GS_TOPUPS_FAILURE,
        GS_TOPUPS_SUCCESS,
        GS_USER_PROFILE_FAILURE,
        GS_USER_PROFILE_SUCCESS,
        INFO_ARTICLE_SHARE_SUCCESS,
        INFO_ARTICLE_VIEW_FAILURE,
        INFO_ARTICLE_VIEW_SUCCESS,
        LEGEND_3D_PAYMENT_FAILURE,
        LEGEND_3D_PAYMENT_SUCCESS,
        LEGEND_ACTIVITY_LIST_FAILURE,
        LEGEND_ACTIVITY_LIST_SUCCESS,
        LEGEND_ACTIVITY_LOTS_API_FAILED,
        LEGEND_ACTIVITY_LOTS_API_SUCCESS,
        LEGEND_ACTIVITY_SLOT_ITEM_FAILURE,
        LEGEND_ACTIVITY_SLOT_ITEM_SUCCESS,
        LEGEND_ADD_ACTIVITY_TO_CART_FAILURE,
        LEGEND_ADD_ACTIVITY_TO_CART_SUCCESS,
        LEGEND_ADD_CLASS_TO_CART_FAILURE,
        LEGEND_ADD_CLASS_TO_CART_SUCCESS,
        LEGEND_ADD_TO_WAITLIST_FAILURE,
        LEGEND_ADD_TO_WAITLIST_SUCCESS,
        LEGEND_APPLY_CREDIT_FAILURE,
        LEGEND_APPLY_CREDIT_SUCCESS,
        LEGEND_APPLY_VOUCHER_FAILURE,
        LEGEND_APPLY_VOUCHER_SUCCESS,
        LEGEND_CALENDER_ERROR,
        LEGEND_CALENDER_SUCCESS,
        LEGEND_CANCELLATION_USER_MESSAGE_FAILURE,
        LEGEND_CANCELLATION_USER_MESSAGE_SUCCESS,
        LEGEND_CART_COUNT_FAILURE,
        LEGEND_CART_COUNT_SUCCESS,
        LEGEND_CREATE_CART_FAILURE,
        LEGEND_CREATE_CART_SUCCESS,
        LEGEND_FAVOURITE_ADDED,
        LEGEND_FAVOURITE_REMOVED,
        LEGEND_FETCH_CART_FAILURE,
        LEGEND_FETCH_CART_SUCCESS,
        LEGEND_FORCED_LOGOUT,
        LEGEND_GET_ADD_NEW_CARD_URL_FAILURE,
        LEGEND_GET_ADD_NEW_CARD_URL_SUCCESS,
        LEGEND_GET_DEBTS_FAILURE,
        LEGEND_GET_DEBTS_SUCCESS,
        LEGEND_GET_ITEM_SUCCESS,
        LEGEND_GET_ITEM__ERROR,
        LEGEND_GET_PAYMENT_CARDS_FAILURE,
        LEGEND_GET_PAYMENT_CARD_SSUCCESS,
        LEGEND_GET_PROFILE_FAILURE,
        LEGEND_GET_PROFILE_SUCCESS,
        LEGEND_GET_PUBLIC_API_FAILURE,
        LEGEND_GET_PUBLIC_API_SUCCESS,
        LEGEND_GET_RESERVATION_DETAILS_FAILURE,
        LEGEND_GET_RESERVATION_DETAILS_SUCCESS,
        LEGEND_LIST_ERROR,
        LEGEND_LIST_SUCCESS,
        LEGEND_MANUAL_LOGOUT,
        LEGEND_MY_BOOKINGS_API_FAILURE,
        LEGEND_MY_BOOKINGS_API_SUCCESS,
        LEGEND_ORDER_CANCEL_FAILURE,
        LEGEND_ORDER_CANCEL_SUCCESS,
        LEGEND_ORDER_CONFIRM_FAILURE,
        LEGEND_ORDER_CONFIRM_SUCCESS,
        LEGEND_PAYMENT_CARD_REMOVAL_FAILURE,
        LEGEND_PAYMENT_CARD_REMOVAL_SUCCESS,
        LEGEND_PAYMENT_FAILURE,
        LEGEND_PAYMENT_SUCCESS,
        LEGEND_REFRESH_TOKEN_FAILURE,
        LEGEND_REFRESH_TOKEN_SUCCESS,
        LEGEND_REMOVE_CREDIT_FAILURE,
        LEGEND_REMOVE_CREDIT_SUCCESS,
        LEGEND_REMOVE_FROM_CART_ERROR,
        LEGEND_REMOVE_FROM_CART_SUCCESS,
        LEGEND_REMOVE_FROM_WAITLIST_FAILURE,
        LEGEND_REMOVE_FROM_WAITLIST_SUCCESS,
        LEGEND_REMOVE_VOUCHER_FAILURE,
        LEGEND_REMOVE_VOUCHER_SUCCESS,
        LEGEND_RESERVE_ITEM_FAILURE,
        LEGEND_RESERVE_ITEM_SUCCESS,
        LEGEND_SHARE_SUCCESS,
        LOCATION_FINDER_REQUEST_FAILURE,
        LOCATION_FINDER_REQUEST_SUCCESS,
        MANUAL_LOGOUT,
        MF_GET_DEEPLINK_FAILURE,
        MF_GET_DEEPLINK_SUCCESS,
        MF_GET_LOCATION_FAILURE,
        MF_GET_LOCATION_PERMISSION_DENIED,
        MF_GET_LOCATION_PERMISSION_GRANTED,
        MF_GET_LOCATION_SUCCESS,
        MF_IAP_ADD_TRANSACTION_FAILURE,
        MF_IAP_ADD_TRANSACTION_SUCCESS,
        MF_IAP_DID_CLICK_ON_SUBSCRIPTION_METHOD,
        MF_IAP_LOAD_PRODUCT_INFO_SUCCESS,
        MF_IAP_PURCHASED_ITEM_NOT_IN_CONTEXT,
        MF_IAP_SUBSCRIPTION_CREATE_FAILURE,
        MF_IAP_SUBSCRIPTION_CREATE_SUCCESS,
        MF_IAP_UPDATE_TRANSACTION,
        MF_LICENCE_REQUEST_FAILED,
        MF_LICENCE_REQUEST_SUCCESS,
        MF_MEMBER_CARD_FAILURE,
        MF_MEMBER_CARD_SUCCESS,
        MF_MY_BOOKINGS_LIST_FAILED,
        MF_MY_BOOKINGS_LIST_SUCCESS,
        MF_PAYWALL_LOAD_FAILURE,
        MF_PAYWALL_LOAD_SUCCESS,
        MF_PROFILE_FAILURE,
        MF_PROFILE_SUCCESS,
        MF_PROFILE_SYNC_FAILURE,
        MF_PROFILE_SYNC_SUCCESS,
        MF_SCHEDULE_DETAIL_FAILURE,
        MF_SCHEDULE_EVENT_DETAIL_SUCESS,
        MF_SCHEDULE_EVENT_TYPE_LIST_FAILURE,
        MF_SCHEDULE_EVENT_TYPE_LIST_SUCCESS,
        MF_SCHEDULE_LIST_FAILURE,
        MF_SCHEDULE_LIST_SUCCESS,
        MF_SCHEDULE_RECORD_ATTENDANCE_FAILURE,
        MF_SCHEDULE_RECORD_ATTENDANCE_SUCCESS,
        MF_SCREEN_API_FAILURE,
        MF_SCREEN_API_SUCCESS,
        MF_SHOPFRONT_LOAD_FAILED,
        MF_SHOPFRONT_LOAD_SUCCESS,
        MF_STAFF_LOGIN_FAILED,
        MF_STAFF_LOGIN_SUCCESS,
        MF_SUBSCRIPTION_NOT_FOUND_IN_CLIENT,
        MF_TAG_DETAIL_LOAD_FAILED,
        MF_TAG_DETAIL_LOAD_SUCCESS,
        MF_VIDEO_CAST_EVENT,
        MF_VIDEO_CAST_FAILURE_EVENT,
        MF_VIDEO_DETAIL_FAILURE,
        MF_VIDEO_DETAIL_SUCCESS,
        MF_WIDGET_LIST_FAILURE,
        MF_WIDGET_LIST_SUCCESS,
        MODULE_OPEN,
        NEWS_ARTICLE_SHARE_SUCCESS,
        NEWS_ARTICLE_VIEW_FAILURE,
        NEWS_ARTICLE_VIEW_SUCCESS,
        NFC_SCAN_FAILURE,
        NFC_SCAN_SUCCESS,
        PC_CONVERSATION_LIST_FAILURE,
        PC_CONVERSATION_LIST_SUCCESS,
        PC_MESSAGE_IMAGE_SHARE,
        PC_MESSAGE_RECEIVED,
        PC_NOTIFICATION_RECEIVED,
        PC_NOTIFICATION_STATUS_CHANGE_FAILURE,
        PC_NOTIFICATION_STATUS_CHANGE_SUCCESS,
        PUSH_OPEN_FAILED,
        SL_LOGIN_USER_FAILED,
        SL_LOGIN_USER_SUCCESS,
        SPLASH_SCREEN_CLOSED,
        SPLASH_SCREE_STARTED,
        SSO_WEB_FAILURE,
        SSO_WEB_SUCCESS,
        VIDEO_PLAYING_STATUS,
        VIDEO_STREAM_PLAY_PAUSED,
        WEB_IMPRESSION,
        WebLoginSuccess;

        public String getValue() {
            return name();
        }
    }
}
