/*
 * Base screen for Legend module activities: it tracks the Legend user's login, shows a cart badge
 * in the options menu, logs analytics events, and shares the current scheduleItem or adds it to
 * the calendar. onCreate reads the basket flag, schedules a cart count refresh one second later
 * and checks whether an old stored login must be migrated. A successful login result arrives
 * through onActivityResult, which refreshes the cart and registers the user account. Every network
 * callback moves to the UI thread with runOnUiThread before it touches views or the shared fields
 * cartCount, showCartMenu, isSearching and scheduleItem. Share and calendar actions first fetch a
 * deep link, and the request tag decides which of the two runs when the reply arrives.
 */
package com.albelix.legend;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.gsClass.api.GSAddUserAccountApi;
import com.albelix.gsClass.api.GetShareUrl;
import com.albelix.gsClass.api.LogGsLoginApi;
import com.albelix.legend.api.LegendBaseRequest;
import com.albelix.legend.api.LegendCartCountRequest;
import com.albelix.legend.modal.LegendItemStatus;
import com.albelix.legend.modal.LegendScheduleItem;
import com.albelix.modal.AppUser;
import com.albelix.module.LegendModule;
import com.albelix.splash.DeepLinkInfo;
import com.albelix.splash.ModuleInfoRequest;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.DateUtils;
import com.albelix.utils.KinesisEventLog;
import com.albelix.utils.LogoutManager;
import com.albelix.utils.SourceInfo;

import de.fenvemex.android.utils.YesCancelDialog;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LegendBaseActivity extends BaseActivity {
    public static final int RC_AUTH = 9001;
    /**
     * Request tags passed to getShareUrl; the reply handlers compare the tag with these values to
     * choose between adding to the calendar and sharing.
     */
    public static final String GET_SHARE_URL_CONTEXT_ADD_TO_CALENDAR = "add_to_calendar";
    public static final String GET_SHARE_URL_CONTEXT_SHARE = "share";
    /**
     * Last cart count returned by the server; updateCartIcon shows it in the badge, and a value of
     * zero or less leaves the badge empty.
     */
    public int cartCount = 0;
    /**
     * While true, updateCart still stores a new count but does not call invalidateOptionsMenu, so
     * the badge catches up on the next menu preparation.
     */
    public boolean isSearching = false;
    /**
     * Taken from the module's basket setting in onCreate; when false, updateCart returns at once
     * and the cart menu item stays hidden.
     */
    protected boolean showCartMenu = false;
    /**
     * Item that share, calendar and event methods act on; getShareUrl, shareArticle, addToCalendar
     * and the dialog buttons dereference it without a null check, so it must be set before they
     * run.
     */
    protected LegendScheduleItem scheduleItem;

    /**
     * Reads showCartMenu before the delayed cart refresh runs, because updateCart returns early
     * unless the flag is set.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getLegendModule() != null) showCartMenu = getLegendModule().getShowBasket();

        // The Handler is created in onCreate and so binds to the main looper; the refresh runs
        // about 1000 ms after creation rather than during it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateCart();
            }
        }, 1000);

        // Runs on every creation; it may log the user out and open the login screen in migration
        // mode.
        checkLegendOldLoginMigration();
    }

    protected void showConfirmDisabledPopup() {
    }

    public void loginDidFailed(){

    }

    public void callLogin() {
        // Opens the Legend login screen in normal mode, passing false as the migration flag.
        LegendLoginActivity.call(this, this.getLegendModule(), this.getSourceInfo(), false);
    }

    public void callLogin(boolean isMigration){
        LegendLoginActivity.call(this, this.getLegendModule(), this.getSourceInfo(), isMigration);
    }

    /**
     * Runs after a successful login result: it reloads the cart count for the new user and then
     * registers the user's account with the backend.
     */
    public void loginDidCompleted(AppUser user) {
        this.updateCart();
        this.syncUserId();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // result 5: login completed
        if (resultCode == LegendLoginActivity.LOGIN_RESULT_SUCCESS) {
            // Refreshes the menu for any successful login result so the login and cart items
            // switch visibility; loginDidCompleted runs only for the login request code.
            invalidateOptionsMenu();
            if (requestCode == LegendLoginActivity.LOGIN_REQUEST_FLAG) {
                this.loginDidCompleted(getLegendUser());
            }
        }
    }

    /**
     * Casts the generic module; callers in this class treat the active module as a LegendModule.
     */
    protected LegendModule getLegendModule() {
        return (LegendModule) this.getModule();
    }

    /**
     * Adds the request's auth type and, when set, its token expiry to the base logger. The expiry
     * is treated as seconds and multiplied by 1000 because Date takes milliseconds, so 2 becomes
     * 2000 ms. A null request returns the base logger unchanged.
     */
    public KinesisEventLog getEventLoggerForRequest(LegendBaseRequest request) {
        KinesisEventLog logger = getEventLogger();
        if (request != null) {
            logger.addHeaderParam("authType", request.authType);
            if (request.tokenExpireTime != null) {
                Date expiryDate = new Date(request.tokenExpireTime * 1000);
                logger.addHeaderParam("tokenExpiry", DateUtils.getISO8601StringFromDate(expiryDate));
            }
        }
        return logger;
    }

    @Override
    public KinesisEventLog getEventLogger() {
        // Builds a fresh logger for each event with module, provider and source info, plus the
        // member id when a Legend user is stored.
        KinesisEventLog logger = new KinesisEventLog();
        logger.setModule(this.getModule());
        logger.addHeaderParam("externalIdentityProvider", this.getModule().getProviderIdAsString());
        logger.setSourceInfo(this.getSourceInfo());

        AppUser user = this.getLegendUser();
        if (user != null) {
            logger.addHeaderParam("externalIdentityId", user.getMemberId());
        }
        // Sets an empty filter object as the default. It is replaced only when the module's filter
        // string parses as JSON, so a parse failure keeps the empty object.
        logger.addBodyParam("filter", new JSONObject());

        LegendModule gsModule = (LegendModule) this.getModule();
        if (gsModule != null && gsModule.getFilters() != null) {
            try {
                JSONObject filterJson = new JSONObject(gsModule.getFilters());
                logger.addBodyParam("filter", filterJson);
            } catch (JSONException e) {

            }
        }
        return logger;
    }

    /**
     * Copies a schedule item's details into an event body. Keys such as ClubID, ClubName and
     * bookingId are written as null when their data is missing, so the same keys appear in every
     * event.
     */
    public void addDetail(LegendScheduleItem module, BaseApiClient client, KinesisEventLog logger) {
        logger.addBodyParam("ActivityID", module.getId());

        logger.addBodyParam("ActivityName", module.getTitle());

        if (module.getSite() != null) {
            logger.addBodyParam("ClubID", module.getSite().getId());
            logger.addBodyParam("ClubName", module.getSite().getName());
        } else {
            logger.addBodyParam("ClubID", null);
            logger.addBodyParam("ClubName", null);
        }

        if (module.getStartTime() != null) {
            logger.addBodyParam("StartTimeUTC", DateUtils.getISO8601StringFromDate(module.getStartTime()));
        }

        logger.addBodyParam("Capacity", module.getMaximumAttendeeCapacity());

        // Bookings are derived as capacity minus remaining places, for example 20 places with 5
        // remaining logs 15.
        logger.addBodyParam("NumberOfBookings", module.getMaximumAttendeeCapacity() - module.getRemainingAttendeeCapacity());

        logger.addBodyParam("NumberOnWaitingList", module.waitListPos);

        logger.addBodyParam("NumberOfReservations", module.maximumWaitingListCapacity);

        logger.addBodyParam("WaitingListEnabled", module.showAddToWaitingList);

        // Maps the booking status to a label; any status not in the chain below stays "Unknown".
        String userBookingStatus = "Unknown";
        if (module.getBookingStatus() == LegendItemStatus.BOOKED) userBookingStatus = "Booked";
        else if (module.getBookingStatus() == LegendItemStatus.RESERVED)
            userBookingStatus = "Reserved";
        else if (module.getBookingStatus() == LegendItemStatus.ON_WAITING)
            userBookingStatus = "WaitingList";
        else if (module.getBookingStatus() == LegendItemStatus.UNBOOKED)
            userBookingStatus = "None";
        else if (module.getBookingStatus() == LegendItemStatus.CANCELLED)
            userBookingStatus = "Cancelled";
        logger.addBodyParam("UserBookingStatus", userBookingStatus);

        if (module.getReservationId() != null)
            logger.addBodyParam("bookingId", module.getReservationId());
        else logger.addBodyParam("bookingId", null);

        // API details are added only when a client is given; the send*Event methods pass null, so
        // their events carry no API parameters. When a client is given, success and HTTP status
        // are recorded as the fixed values true and 200.
        if (client != null) {
            logger.addApiParam("duration", client.executionTime);
            logger.addApiParam("url", client.getUrl());
            logger.addApiParam("success", true);
            logger.addApiParam("httpStatus", 200);
        }

        logger.addBodyParam("Price", module.getPrice());
    }

    /**
     * Reloads the module definition from the server and then opens login whether the fetch
     * succeeds or fails. On success the fetched module replaces the current one first, so login
     * uses the new settings. A null module id makes the method do nothing.
     */
    public void updateModuleSettings() {

        final Long moduleId = this.getLegendModule().getId();

        if (moduleId != null) {
            ModuleInfoRequest r = new ModuleInfoRequest(new BaseApiClient.Listener<com.albelix.module.Module>() {
                @Override
                public void onSuccessResponse(BaseApiClient request, final com.albelix.module.Module response) {
                    LegendBaseActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LegendBaseActivity.this.module = response;
                            LegendBaseActivity.this.callLogin();
                            LegendBaseActivity.this.hideProgressWheel(false);
                        }
                    });
                }

                @Override
                public void onErrorResponse(BaseApiClient request, MFResponseError error) {
                    LegendBaseActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LegendBaseActivity.this.callLogin();
                            LegendBaseActivity.this.hideProgressWheel(false);
                        }
                    });
                }
            }, moduleId);
            // The progress wheel is shown before the request fires, and both callbacks hide it.
            this.showProgressWheel();
            r.fire();
        }
    }

    public void loadCart() {
        Intent intent = new Intent(this, LegendCartListActivity.class);
        this.updateCommonExtras(intent);
        // Opens the cart list with request code 32; onActivityResult in this class reacts only to
        // the login result.
        this.startActivityForResult(intent, 32);
    }

    public void openPaymentView() {
        Intent intent = new Intent(this, LegendPaymentActivity.class);
        this.updateCommonExtras(intent);
        this.startActivityForResult(intent, 22);
    }

    /**
     * Fetches the cart count and, on success, stores it, refreshes the menu and saves an analytics
     * event. On failure it hides the progress wheel and logs a failure event with the API error.
     * Both paths add the schedule item's details only when scheduleItem and its id are set.
     */
    public void updateCart() {
        if (!showCartMenu) return;

        LegendCartCountRequest cartCountRequest = new LegendCartCountRequest(Config.getInstance().getLegendBaseUrl(), new BaseApiClient.Listener<BaseApiClient>() {
            @Override
            public void onSuccessResponse(final BaseApiClient request, final BaseApiClient response) {
                LegendBaseActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final LegendCartCountRequest countRequest = (LegendCartCountRequest) response;
                        cartCount = countRequest.count;
                        if (!isSearching) invalidateOptionsMenu();
                        KinesisEventLog logger = LegendBaseActivity.this.getEventLoggerForRequest((LegendBaseRequest) request);
                        logger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.LEGEND_CART_COUNT_SUCCESS.getValue());


                        if (LegendBaseActivity.this.scheduleItem != null && LegendBaseActivity.this.scheduleItem.getId() != null) {
                            logger.addHeaderParam("sourceId", LegendBaseActivity.this.scheduleItem.getId());
                            LegendBaseActivity.this.addDetail(LegendBaseActivity.this.scheduleItem, request, logger);
                        } else logger.addHeaderParam("sourceId", null);

                        logger.addBodyParam( "cartCount", countRequest.count);
                        logger.addBodyParam( "cartId", countRequest.id);

                        // The success event is only saved here, while the failure path below both
                        // saves and submits.
                        logger.save();
                    }
                });
            }

            @Override
            public void onErrorResponse(final BaseApiClient request, final MFResponseError error) {
                LegendBaseActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LegendBaseActivity.this.hideProgressWheel(true);
                        KinesisEventLog logger = LegendBaseActivity.this.getEventLoggerForRequest((LegendBaseRequest) request);
                        logger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.LEGEND_CART_COUNT_FAILURE.getValue());
                        logger.setApiError(error);


                        if (LegendBaseActivity.this.scheduleItem != null && LegendBaseActivity.this.scheduleItem.getId() != null) {
                            logger.addHeaderParam("sourceId", LegendBaseActivity.this.scheduleItem.getId());
                            LegendBaseActivity.this.addDetail(LegendBaseActivity.this.scheduleItem, request, logger);
                        } else logger.addHeaderParam("sourceId", null);

                        logger.addApiParam("duration", request.getExecutionTime());
                        logger.addApiParam("url", request.getUrl());
                        logger.save();
                        logger.submit();
                    }
                });
            }
        });
        // The provider id is set after the listener is attached and before fire, so the request
        // carries it.
        cartCountRequest.providerId = this.getModule().getProviderIdAsString();
        cartCountRequest.fire();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        this.updateCartIcon(menu);
        return true;
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        this.updateCartIcon(menu);
        return true;
    }

    /**
     * With a stored user, the login item is hidden and the cart item is shown only when
     * showCartMenu is set. The badge shows cartCount when it is positive and is empty otherwise.
     * Without a user, login is shown and the cart is hidden. A missing menu item is skipped.
     */
    private void updateCartIcon(Menu menu) {
        AppUser user = this.getLegendUser();
        MenuItem cartItem = menu.findItem(R.id.cart);
        MenuItem loginItem = menu.findItem(R.id.login);
        if (user != null) {
            if (loginItem != null) loginItem.setVisible(false);
            if (cartItem != null) {
                if (showCartMenu) cartItem.setVisible(true);
                else {
                    cartItem.setVisible(false);
                }
                // The cart item needs an action view that contains the badge text view and badge
                // layout, or these lookups fail.
                TextView cartBadge = cartItem.getActionView().findViewById(R.id.badge_notification_1);
                if (cartCount > 0) {
                    cartBadge.setText(cartCount + "");
                } else {
                    cartBadge.setText("");
                }
                ((FrameLayout) cartItem.getActionView().findViewById(R.id.badge_layout1)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LegendBaseActivity.this.loadCart();
                    }
                });
            }

        } else {

            if (loginItem != null) loginItem.setVisible(true);
            if (cartItem != null) cartItem.setVisible(false);
        }
    }

    /**
     * Error code 1007 gets a login button that starts the login flow plus a cancel button; every
     * other code gets a single OK button. Errors while showing, such as a bad window token after
     * the activity has gone, are printed and swallowed.
     */
    public void showErrorDialog(final MFResponseError error) {

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setMessage(error.getDescription())
                    .setTitle(error.getTitle());

            if (error.getCode() == 1007) {
                builder.setPositiveButton(R.string.gs_activity_login_title, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        LegendBaseActivity.this.callLogin();
                    }
                });
                builder.setNegativeButton(R.string.gs_activity_login_cancel, null);
            } else {
                builder.setPositiveButton(R.string.ok, null);
            }

            AlertDialog dialog = builder.create();
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }  catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Registers the logged-in user's external account and, on success, logs the login through
     * logSyncUser; errors are ignored. It needs a stored Legend user, because the user is
     * dereferenced when the parameters are built.
     */
    private void syncUserId() {
        GSAddUserAccountApi r = new GSAddUserAccountApi(new BaseApiClient.Listener<Object>() {
            @Override
            public void onSuccessResponse(BaseApiClient request, Object response) {
                LegendBaseActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppUser user = LegendBaseActivity.this.getLegendUser();
                        LegendBaseActivity.this.logSyncUser(user, LegendBaseActivity.this.getModule().getIdentityProviderId(), LegendBaseActivity.this.getSourceInfo());
                    }
                });
            }

            @Override
            public void onErrorResponse(BaseApiClient request, MFResponseError error) {

            }
        });

        AppUser user = this.getLegendUser();
        r.addParam("externalId", user.getMemberId());
        r.addParam("providerId", this.getModule().getIdentityProviderId());
        r.addParam("sourceType", this.getSourceInfo().getSourceType());
        r.addParam("username", user.getUserName());
        r.fire();
    }

    /**
     * Falls back to the module's identity provider when none is passed. The provider id is sent
     * only when it is positive, and user fields only when a user is given. The request has no
     * listener, so its result is not handled. The info argument must be non-null.
     */
    protected void logSyncUser(AppUser user, Integer providerId, SourceInfo info) {

        if (providerId == null && this.getModule() != null) {
            providerId = this.getModule().getIdentityProviderId();
        }

        LogGsLoginApi r = new LogGsLoginApi(null);
        if (user != null) r.addParam("externalId", user.getMemberId());
        if (providerId != null && providerId > 0) r.addParam("providerId", providerId);
        if (user != null) r.addParam("username", user.getUserName());
        r.addParam("sourceType", info.getSourceType());

        r.fire();
    }

    /**
     * Shows the progress wheel and requests a deep link for scheduleItem from the endpoint given
     * by urlSuffix. The tag is stored on the request and read back in the callbacks to pick the
     * next action. A tag matching neither constant only hides the wheel.
     */
    public void getShareUrl(final String requestTag, String urlSuffix) {
        showProgressWheel();
        LegendModule gsModule = (LegendModule) this.getModule();
        GetShareUrl r = new GetShareUrl(urlSuffix, new BaseApiClient.Listener<DeepLinkInfo>() {
            @Override
            public void onSuccessResponse(final BaseApiClient request, final DeepLinkInfo response) {
                LegendBaseActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LegendBaseActivity.this.hideProgressWheel(false);
                        String tag = (String) request.getRequestTag();
                        if (tag.equals(GET_SHARE_URL_CONTEXT_ADD_TO_CALENDAR)) {
                            LegendBaseActivity.this.addToCalendar(response);
                        } else if (tag.equals(GET_SHARE_URL_CONTEXT_SHARE)) {
                            LegendBaseActivity.this.shareArticle(response);
                        }
                    }
                });
            }

            @Override
            public void onErrorResponse(final BaseApiClient request, final MFResponseError error) {
                LegendBaseActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LegendBaseActivity.this.hideProgressWheel(false);
                        String tag = (String) request.getRequestTag();
                        if (tag.equals(GET_SHARE_URL_CONTEXT_ADD_TO_CALENDAR)) {
                            // A failed link still opens the calendar, with no link in the
                            // description; a failed share shows an error dialog instead.
                            LegendBaseActivity.this.addToCalendar(null);
                        } else if (tag.equals(GET_SHARE_URL_CONTEXT_SHARE)) {
                            error.setTitle(R.string.create_deep_link_failed_title);
                            error.setDescription(R.string.create_deep_link_failed_message);
                            LegendBaseActivity.this.showErrorDialog(error);
                        }
                    }
                });
            }
        });

        // Each identifier is sent only when present, but moduleId is always sent and needs a
        // non-null module id.
        if (scheduleItem.getId() != null) {
            r.addParam("instanceId", scheduleItem.getId().toString());
        }
        if (scheduleItem.getSlot() != null) {
            r.addParam("slotId", scheduleItem.getSlot().getId());
        }
        if (scheduleItem.getSite() != null) {
            r.addParam("locationId", scheduleItem.getSite().getId());
        }
        if (scheduleItem.getActivity() != null) {
            r.addParam("activityId", scheduleItem.getActivity().getIdentifier());
        }
        r.addParam("moduleId", gsModule.getId().toString());
        r.setRequestTag(requestTag);
        r.fire();
    }

    /**
     * Builds plain text from the share template when title and club name are all present,
     * otherwise starting from an empty string. A link, when available, is appended after ": ", so
     * a filled template with a link becomes that text, a colon and the link. The chooser is
     * started with request code 25.
     */
    public void shareArticle(DeepLinkInfo deepLinkInfo) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

        String shareText = "";
        if (scheduleItem.getTitle() != null && scheduleItem.getSite() != null && scheduleItem.getSite().getName() != null) {
            shareText = this.getString(R.string.gs_class_share_template)
                    .replaceFirst("#classname#", scheduleItem.getTitle())
                    .replaceFirst("#clubname#", scheduleItem.getSite().getName());
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, this.getString(R.string.gs_share_title));

        if (deepLinkInfo != null && deepLinkInfo.getDeepLinkUrl() != null){
            shareText += ": " + deepLinkInfo.getDeepLinkUrl();
        }

        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        this.startActivityForResult(Intent.createChooser(intent, this.getString(R.string.Share_Heading)), 25);
    }

    private void addToCalendar(DeepLinkInfo deepLinkInfo) {
        Intent intent = null;
        try {

            intent = new Intent(Intent.ACTION_INSERT)
                    .setData(CalendarContract.Events.CONTENT_URI)
                    .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, scheduleItem.getStartTime().getTime())
                    .putExtra(CalendarContract.Events.TITLE, scheduleItem.title)
                    .putExtra(CalendarContract.Events.CUSTOM_APP_PACKAGE, this.getPackageName())
                    .putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);
            // A missing site skips the timezone without leaving the outer block.
            try {
                intent.putExtra(CalendarContract.Events.EVENT_TIMEZONE, scheduleItem.getSite().getTimeZone());
            } catch (java.lang.NullPointerException e) {

            }

            // The description joins the item description and the deep link with newlines, and it
            // is added only when at least one of them exists.
            ArrayList<String> description = new ArrayList<String>();
            if (scheduleItem.getDescription() != null) {
                description.add(scheduleItem.getDescription());
            }
            if (deepLinkInfo != null && deepLinkInfo.getDeepLinkUrl() != null) {
                description.add(deepLinkInfo.getDeepLinkUrl());
            }
            if (description.size() > 0) {
                intent.putExtra(CalendarContract.Events.DESCRIPTION, TextUtils.join("\n", description));
            }
            // Duration is taken as minutes and wins over an explicit end time. For example, 45
            // minutes gives 45 * 60 * 1000 + 60 = 2,700,060 ms after the start.
            if (scheduleItem.getDuration() != null) {
                int extraOffsetMills = 60;
                int eventDuration = scheduleItem.getDuration() * 60 * 1000 + extraOffsetMills;
                long eventEndTime = scheduleItem.getStartTime().getTime() + eventDuration;
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, eventEndTime);
            } else if (scheduleItem.getEndTime() != null) {
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, scheduleItem.getEndTime().getTime());
            }
            intent.putExtra(CalendarContract.Events.EVENT_LOCATION, scheduleItem.getSite().getName());
        } catch (NullPointerException e) {
            e.printStackTrace();
        }


        // Devices without a calendar app raise ActivityNotFoundException; the user sees an info
        // dialog and a calendar failure event is sent.
        try {
            if (intent != null) {
                this.startActivityForResult(intent, 26);
            }

        } catch (ActivityNotFoundException e) {

            YesCancelDialog.showInfo(this,"", LegendBaseActivity.this.getString(R.string.GS_SHARE_ERROR_NO_CALENDAR));
            sendFailureCalenderEvent();
        }
    }

    /**
     * The three send*Event methods share one pattern: a base logger, an event type, and item
     * details with sourceId only when scheduleItem has an id, then save and submit.
     */
    public void sendFailureCalenderEvent() {
        KinesisEventLog logger = this.getEventLogger();
        logger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.LEGEND_CALENDER_ERROR.getValue());
        if (scheduleItem != null && scheduleItem.getId() != null) {
            logger.addHeaderParam("sourceId", this.scheduleItem.getId());
            this.addDetail(this.scheduleItem, null, logger);
        } else logger.addHeaderParam("sourceId", null);
        logger.save();
        logger.submit();
    }

    public void sendSuccessShareEvent() {
        KinesisEventLog logger = this.getEventLogger();
        logger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.LEGEND_SHARE_SUCCESS.getValue());
        if (scheduleItem != null && scheduleItem.getId() != null) {
            logger.addHeaderParam("sourceId", this.scheduleItem.getId());
            this.addDetail(this.scheduleItem, null, logger);
        } else logger.addHeaderParam("sourceId", null);
        // The share and calendar success events also mark confirmed as true; the share event adds
        // an empty sharedChannel.
        logger.addHeaderParam("confirmed", true);
        logger.addHeaderParam("sharedChannel", null);
        logger.save();
        logger.submit();
    }

    public void sendSuccessCalenderEvent() {
        KinesisEventLog logger = this.getEventLogger();
        logger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.LEGEND_CALENDER_SUCCESS.getValue());
        if (scheduleItem != null && scheduleItem.getId() != null) {
            logger.addHeaderParam("sourceId", this.scheduleItem.getId());
            this.addDetail(this.scheduleItem, null, logger);
        } else logger.addHeaderParam("sourceId", null);
        logger.addHeaderParam("confirmed", true);
        logger.save();
        logger.submit();
    }

    /**
     * Shows a booking success dialog with share, close and add-to-calendar buttons. Share and
     * calendar pick the deep-link endpoint from the item's bookable type: classes use one path and
     * other items use the activity slot path. The canShare flag has no effect in this method.
     */
    public void showSuccessWithOptionsPopUp(int titleID,int msgID, boolean canShare) {

        android.app.AlertDialog showDialog =

                new android.app.AlertDialog.Builder(this).setTitle(getString(titleID))
                        .setMessage(getString(msgID))
                        .setNeutralButton(R.string.activity_booking_share_button,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (scheduleItem.getBookableItemType() == LegendActivityScheduleDetails.BookableItemType.CLASS) {
                                            getShareUrl(GET_SHARE_URL_CONTEXT_SHARE, "/legend/createDeepLink");
                                        } else {
                                            getShareUrl(GET_SHARE_URL_CONTEXT_SHARE, "/legend/createActivitySlotDeepLink");
                                        }
                                    }
                                })
                        .setPositiveButton(R.string.close,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // give the app rating prompt a chance after a booking
                                        didTriggerAppRatingEvent("AFTER_SUCCESSFULL_BOOKING", LegendBaseActivity.this);
                                    }
                                })
                        .setNegativeButton(R.string.legend_add_to_calender,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        if (scheduleItem.getBookableItemType() == LegendActivityScheduleDetails.BookableItemType.CLASS) {
                                            getShareUrl(GET_SHARE_URL_CONTEXT_ADD_TO_CALENDAR, "/legend/createDeepLink");
                                        } else {
                                            getShareUrl(GET_SHARE_URL_CONTEXT_ADD_TO_CALENDAR, "/legend/createActivitySlotDeepLink");
                                        }
                                    }
                                })
                        .create();

        // The buttons are changed after show(), because getButton returns null until the dialog
        // has been shown.
        showDialog.show();
        // Each button's parent row becomes vertical and the button moves to the right edge. Each
        // change sits in its own try, so a failure, such as a parent that is not a LinearLayout,
        // leaves that button in its default layout.
        try {

            Button negtiveButton = showDialog.getButton(DialogInterface.BUTTON_POSITIVE);

            LinearLayout buttonLayout = (LinearLayout) negtiveButton.getParent();

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) negtiveButton.getLayoutParams();

            layoutParams.gravity = Gravity.RIGHT;

            buttonLayout.setOrientation(LinearLayout.VERTICAL);

            negtiveButton.setLayoutParams(layoutParams);
        } catch (Exception e) {
        }
        try {

            Button negtiveButton = showDialog.getButton(DialogInterface.BUTTON_NEGATIVE);

            LinearLayout buttonLayout = (LinearLayout) negtiveButton.getParent();

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) negtiveButton.getLayoutParams();
            buttonLayout.setOrientation(LinearLayout.VERTICAL);
            layoutParams.gravity = Gravity.RIGHT;

            negtiveButton.setLayoutParams(layoutParams);

        } catch (Exception e) {
        }
        try {
            Button negtiveButton = showDialog.getButton(DialogInterface.BUTTON_NEUTRAL);

            LinearLayout buttonLayout = (LinearLayout) negtiveButton.getParent();

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) negtiveButton.getLayoutParams();


            layoutParams.gravity = Gravity.RIGHT;

            buttonLayout.setOrientation(LinearLayout.VERTICAL);

            negtiveButton.setLayoutParams(layoutParams);
        } catch (Exception e) {
        }
    }

    /**
     * True exactly when a user is stored for the module's provider id.
     */
    protected boolean hasLegendCredential() {
        AppUser user = this.getLegendUser();
        return user != null ? true : false;
    }

    /**
     * Looks up the stored user by the module's provider id string; a null result means no Legend
     * login.
     */
    protected AppUser getLegendUser() {
        AppUser user = AppUser.getUserByProviderId(this.getModule().getProviderIdAsString());
        if (user != null) {
            return user;
        } else {
            return null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    /**
     * A stored user with no password is treated as an old login when the config flag is not set:
     * the user is logged out, removed and sent to login in migration mode. Without a provider id
     * nothing happens.
     */
    protected void checkLegendOldLoginMigration(){
        String idAsString = getModule().getProviderIdAsString();
        if (idAsString != null){
            AppUser user = AppUser.getUserByProviderId(idAsString);
            if (user != null && user.getPassword() == null && !Config.getInstance().didTriggerLegendOldLoginUserMigration()){
                LogoutManager.logout(idAsString, null);
                AppUser.removeUserByProvider(idAsString);
                callLogin(true);
            }
        }
    }
}
