/*
 * Shows one BL class and lets the member book it, cancel their booking or toggle it as a
 * favourite. onCreate either renews the BL token first, when a BL user exists but the config has
 * no user id or has expired, or loads the class straight away; renewal ends in didUpdatedToken,
 * which redraws and reloads. The main button opens a confirmation popup whose positive answer
 * sends the booking or cancel request. An authentication error on that request sets
 * resendAfterTokenRenewal, so the same request goes again after a successful renewal. Favourites
 * are MFFavourite rows in Realm keyed by the activity id.
 */
package com.albelix.blClass;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.blClass.api.BLBaseRequest;
import com.albelix.blClass.api.BLBookingRequest;
import com.albelix.blClass.api.BLCancelRequest;
import com.albelix.blClass.api.BLSingleClassRequest;
import com.albelix.blClass.model.BLConfig;
import com.albelix.blClass.model.BLScheduleItem;
import com.albelix.factorgym.R;
import com.albelix.gsActivity.utils.GSBus;
import com.albelix.modal.AppUser;
import com.albelix.module.BLModule;
import com.albelix.myfitapplib.App;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.MFFavourite;

import io.realm.Realm;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

/**
 * One BL class: its details, book or cancel (confirmed in a BLPopupDialogue) and the favourite toggle.
 * A booking change sets result 24 and the GSBus flag, so the list that opened it reloads.
 */
public class BLActivityScheduleDetails extends BLBaseActivity implements BLPopupDialogue.ButtonListener {
    public static final int RESULT_BOOKING_CHANGED = 24;

    public enum CalledFrom {
        BL_MY_BOOKINGS
    }

    private BLScheduleItem item;
    private FlashMessage flashMessage;
    private BLPopupDialogue popup;
    /** The book or cancel request met an expired token: it goes again once the token is renewed. */
    private boolean resendAfterTokenRenewal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mf_schedule_detail_activity);
        ActionBarUtils.setActionBar(this, true);
        updateActionBar();
        setTitle(getModule().getName());
        flashMessage = findViewById(R.id.flash_message);
        // The item from the intent is drawn at once by updateView below, then replaced by the
        // server copy when loadFromServer succeeds.
        item = Parcels.unwrap(getIntent().getParcelableExtra(BLScheduleItem.PARCEL_KEY));
        findViewById(R.id.main_action_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                didClickOnMainActionButton();
            }
        });
        findViewById(R.id.favourites_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                didClickOnFavourite();
            }
        });
        updateView();
        // Renewal comes first so no request goes out with a stale token; loadFromServer then runs
        // from didUpdatedToken.
        if (hasBlUser() && (BLConfig.getInstance().getUserId() == null || BLConfig.getInstance().isExpiredConfig())) {
            refreshToken();
        } else {
            loadFromServer();
        }
    }

    @Override
    public BLModule getModule() {
        return (BLModule) super.getModule();
    }

    private void addHeaders(BLBaseRequest request) {
        // Every BL request carries the module's API key; the token is added only for a BL user
        // holding one, so a logged-out user's requests carry the key alone.
        request.addHeader("apikey", getModule().getApiKey());
        AppUser user = getBLUser();
        if (user != null && user.getToken() != null) {
            request.addHeader("token", user.getToken());
        }
    }

    private void loadFromServer() {
        showProgressWheel();
        BLSingleClassRequest request = new BLSingleClassRequest(getModule().getBaseUrl(), item.getId(), new BaseApiClient.Listener<BLSingleClassRequest>() {
            @Override
            public void onSuccessResponse(BaseApiClient client, final BLSingleClassRequest response) {
                // Results are posted to the UI thread before any view is touched, whatever thread
                // the listener runs on.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressWheel(true);
                        item = response.item;
                        flashMessage.hide(false);
                        updateView();
                    }
                });
            }

            @Override
            public void onErrorResponse(BaseApiClient client, final MFResponseError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressWheel(true);
                        // An authentication error for a logged-in BL user renews the token instead
                        // of showing the error; the reload then comes from didUpdatedToken.
                        if (error.getCode() == MFResponseError.AUTHENTICATION_ERROR && hasBlUser()) {
                            refreshToken();
                            return;
                        }
                        flashMessage.setTitleText(error.getTitle());
                        flashMessage.setSubTitleText(error.getDescription());
                        flashMessage.setReTryButtonText(getString(R.string.re_try));
                        flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                            @Override
                            public void onClicked(FlashMessage message) {
                                flashMessage.hide(true);
                                // Retry hides the message and repeats the whole load, progress
                                // wheel included.
                                loadFromServer();
                            }
                        });
                        flashMessage.present();
                    }
                });
            }
        });
        addHeaders(request);
        request.fire();
    }

    private void updateView() {
        ((TextView) findViewById(R.id.title)).setText(item.getTitle());
        findViewById(R.id.image).setVisibility(View.GONE);
        String when = item.getDateAndTimeToDisplay();
        // The duration is appended in brackets only when a date and time exist; without them
        // setText hides the row.
        setText(R.id.date_and_time_view, when == null ? null : when + " (" + item.getDurationToDisplay() + ")");
        setText(R.id.location, item.getSite().getName());
        setText(R.id.trainer, item.getResourceName());
        setText(R.id.availability, item.getAvailabilityString());
        setText(R.id.price, item.getPriceDisplay());
        setText(R.id.description, item.getDescription());
        findViewById(R.id.changes).setVisibility(View.GONE);

        // A logged-out user counts as allowed, so the class's own booking status shows; a
        // logged-in user without access sees the BL config's status text instead.
        boolean allowed = !hasBlUser() || isAllowedToBook();
        String status = allowed ? item.getBookingStatusDisplayName() : BLConfig.getInstance().getStatusText();
        setText(R.id.status, status);
        findViewById(R.id.status).setBackgroundResource(item.getBookingStatusBgResource());

        ToggleButton favourite = findViewById(R.id.favourites_button);
        favourite.setVisibility(View.VISIBLE);
        favourite.setChecked(isFavourite() != null);

        Button mainAction = findViewById(R.id.main_action_button);
        mainAction.setVisibility(View.VISIBLE);
        // Checked in order: login when logged out, cancel when cancelling is allowed and the
        // member holds a booking, book when booking is allowed and the member has access,
        // otherwise hidden.
        if (!hasBlUser()) {
            mainAction.setText(R.string.login);
        } else if (item.allowsCancelling() && item.getMyBookingId() != null) {
            mainAction.setText(R.string.mf_detail_cancel_booking);
        } else if (item.allowsBooking() && allowed) {
            mainAction.setText(R.string.mf_detail_book);
        } else {
            mainAction.setVisibility(View.GONE);
        }
    }

    /** The user's BL access: allowed, not banned, and admitted to the class's club. */
    private boolean isAllowedToBook() {
        try {
            // The site id is a string; a non-numeric id falls back to the general access check
            // without a club.
            return BLConfig.getInstance().isAllowedForBookingWithClub(Integer.parseInt(item.getSite().getId()));
        } catch (NumberFormatException e) {
            return BLConfig.getInstance().isAllowed();
        }
    }

    private void setText(int viewId, String text) {
        TextView view = findViewById(viewId);
        view.setText(text);
        // A null or empty text hides the view, so missing fields leave no blank rows.
        view.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void didClickOnMainActionButton() {
        if (!hasBlUser()) {
            BLLoginActivity.call(this, getModule(), getSourceInfo());
            return;
        }
        // The same condition as in updateView and sendBookingRequest, so the question, button
        // label and request sent all agree.
        boolean cancel = item.allowsCancelling() && item.getMyBookingId() != null;
        popup = new BLPopupDialogue();
        Bundle args = new Bundle();
        args.putString(BLPopupDialogue.TITLE_TEXT, item.getTitle());
        args.putString(BLPopupDialogue.DESCRIPTION_TEXT, getString(cancel ? R.string.bl_detail_cancel_question : R.string.bl_detail_book_question));
        popup.setArguments(args);
        popup.show(getFragmentManager(), "blPopup");
        // show only schedules the fragment transaction; running it now makes the dialog exist
        // before setupBasicDialog sets its button texts.
        getFragmentManager().executePendingTransactions();
        popup.setupBasicDialog(getString(cancel ? R.string.mf_detail_cancel_booking : R.string.mf_detail_book), getString(R.string.Cancel));
    }

    @Override
    public void onClickedPositiveButton(String buttonText) {
        popup.dismiss();
        sendBookingRequest();
    }

    /** Books the class, or cancels the member's booking of it, as the main button offered. */
    private void sendBookingRequest() {
        showProgressWheel();
        BaseApiClient.Listener listener = new BaseApiClient.Listener() {
            @Override
            public void onSuccessResponse(final BaseApiClient client, Object response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressWheel(true);
                        // Both the activity result and the GSBus flag are set, so the list screen
                        // reloads whichever way it learns of the change.
                        setResult(RESULT_BOOKING_CHANGED);
                        GSBus.getInstance().setNeedToUpdateBookingsList(true);
                        // Only BLBookingRequest and BLCancelRequest are sent with this listener,
                        // so the cast in the else branch holds.
                        if (client instanceof BLBookingRequest) {
                            showDialog(((BLBookingRequest) client).getSuccessTitle(), ((BLBookingRequest) client).getSuccessMsg());
                        } else {
                            showDialog(((BLCancelRequest) client).successTitle, ((BLCancelRequest) client).successMsg);
                        }
                        // Reloading refreshes availability and the booking id, so the main button
                        // switches between book and cancel.
                        loadFromServer();
                    }
                });
            }

            @Override
            public void onErrorResponse(BaseApiClient client, final MFResponseError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressWheel(true);
                        // The flag makes didUpdatedToken resend this same request after renewal;
                        // any other error is shown as a dialog.
                        if (error.getCode() == MFResponseError.AUTHENTICATION_ERROR) {
                            resendAfterTokenRenewal = true;
                            refreshToken();
                        } else {
                            showDialog(error.getTitle(), error.getDescription());
                        }
                    }
                });
            }
        };
        BLBaseRequest request;
        if (item.allowsCancelling() && item.getMyBookingId() != null) {
            request = new BLCancelRequest(getModule().getBaseUrl(), listener);
            // A cancel needs only the member's booking id; a booking needs the class instance and
            // its time slot.
            request.addParam("UserBookingId", item.getMyBookingId());
        } else {
            request = new BLBookingRequest(getModule().getBaseUrl(), listener);
            request.addParam("InstanceID", item.getId());
            request.addParam("TimeslotID", item.getTimeSlotId());
        }
        request.setRequestMethod(BaseApiClient.HTTPMethod.POST);
        addHeaders(request);
        request.fire();
    }

    @Override
    public void onClickedNegativeButton(String buttonText) {
        popup.dismiss();
    }

    @Override
    public void didUpdatedToken() {
        updateView();
        loadFromServer();
        // Cleared before resending, so each successful renewal resends the request only once.
        if (resendAfterTokenRenewal) {
            resendAfterTokenRenewal = false;
            sendBookingRequest();
        }
    }

    @Override
    public void didFailedToUpdatedToken(MFResponseError error) {
        super.didFailedToUpdatedToken(error);
        // A failed renewal drops any pending resend. A non-network failure removes the stored BL
        // user for this provider and opens the login screen; a network failure keeps the user and
        // only shows the error.
        resendAfterTokenRenewal = false;
        if (!error.isANetWorkError()) {
            AppUser.removeUserByProvider(getModule().getProviderIdAsString());
            updateView();
            BLLoginActivity.call(this, getModule(), getSourceInfo());
        } else {
            showDialog(error.getTitle(), error.getDescription());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful login is passed on as this activity's result too, and the view and class
        // reload for the new user.
        if (resultCode == BLLoginActivity.LOGIN_RESULT_SUCCESS) {
            setResult(BLLoginActivity.LOGIN_RESULT_SUCCESS);
            updateView();
            loadFromServer();
        }
    }

    /** The favourite of this activity (MFFavourite type 1), or null. */
    private MFFavourite isFavourite() {
        // Matches on activity id and type, so one favourite covers the activity rather than this
        // single class instance.
        return App.getRealmInstance().where(MFFavourite.class)
                .equalTo("id", item.getActivityId())
                .equalTo("type", MFFavourite.FAVOURITE_TYPE_BL)
                .findFirst();
    }

    private void didClickOnFavourite() {
        MFFavourite favourite = isFavourite();
        Realm realm = App.getRealmInstance();
        realm.beginTransaction();
        // Toggles inside one transaction: deletes the existing favourite, or creates one with the
        // class title and site name.
        if (favourite != null) {
            favourite.deleteFromRealm();
        } else {
            MFFavourite newFavourite = realm.createObject(MFFavourite.class);
            newFavourite.setType(MFFavourite.FAVOURITE_TYPE_BL);
            newFavourite.setId(item.getActivityId());
            newFavourite.setName(item.getTitle());
            newFavourite.setMeta1(item.getSite().getName());
            try {
                // meta2 holds the module's favourite filters narrowed to this activity and site:
                // filters {"x":1} with activity id A and site id S become
                // {"x":1,"activityIds":[A],"locationIds":["S"]}. A JSON error leaves meta2 unset,
                // but the favourite is still committed.
                JSONObject filters = getModule().getFavouriteFilters() == null ? new JSONObject() : new JSONObject(getModule().getFavouriteFilters());
                filters.put("activityIds", new JSONArray().put(item.getActivityId()));
                filters.put("locationIds", new JSONArray().put(item.getSite().getId()));
                newFavourite.setMeta2(filters.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        realm.commitTransaction();
        realm.close();
        ((ToggleButton) findViewById(R.id.favourites_button)).setChecked(isFavourite() != null);
    }
}
