/*
 * Shows one class from an item passed in the intent, then refreshes it from the server with
 * MFGetSingleItem and redraws; the item field is the state that every handler reads and replaces.
 * The main button books or cancels, depending on whether the item has a cancellable reservation,
 * and a success swaps in the returned item. Server-defined buttons run as a chain of steps: each
 * step marks itself completed and calls runNextAction again until no step is left. Favourites are
 * Realm MFFavourite rows matched by activity id.
 */
package com.albelix.mfClass;

import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.mfClass.api.MFBookingBaseRequest;
import com.albelix.mfClass.api.MFGetSingleItem;
import com.albelix.mfClass.api.MFScheduleBookingRequest;
import com.albelix.mfClass.api.MFScheduleCancelRequest;
import com.albelix.mfClass.model.EventScheduleButtonAction;
import com.albelix.mfClass.model.MFEventScheduleButtons;
import com.albelix.mfClass.model.MFScheduleItem;
import com.albelix.modal.AppUser;
import com.albelix.module.MFBookingModule;
import com.albelix.myfitapplib.App;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.KinesisEventLog;
import com.albelix.utils.LicenceCheckManager;
import com.albelix.utils.LicenceResponse;
import com.albelix.utils.MFBus;
import com.albelix.utils.MFFavourite;

import io.realm.Realm;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

/**
 * One MF class: its details, book or cancel, the server-defined buttons and the favourite toggle.
 * A booking change sets result 24 (and the MFBus flag), so the list that opened it reloads.
 */
public class MFActivityScheduleDetail extends MFBookingsBaseActivity {
    /**
     * Result code sent to the caller after any booking change, whether it came from the main
     * button or a schedule button's request.
     */
    public static final int RESULT_BOOKING_CHANGED = 24;

    /**
     * Replaced by the server copy or by a booking or cancel response, and read by every redraw and
     * click handler.
     */
    private MFScheduleItem item;
    /**
     * Identifier sent to MFGetSingleItem and logged as sourceId.
     */
    private String itemId;
    /**
     * Intent flag that makes the favourite toggle visible even when the item does not ask for it.
     */
    private boolean isShowFavourite;
    private FlashMessage flashMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mf_schedule_detail_activity);
        ActionBarUtils.setActionBar(this, true);
        updateActionBar();
        setTitle("");
        flashMessage = findViewById(R.id.flash_message);
        isShowFavourite = getIntent().getBooleanExtra("isShowFavourite", false);
        item = Parcels.unwrap(getIntent().getParcelableExtra(MFScheduleItem.PARCEL_KEY));
        itemId = getIntent().getStringExtra("detail_view_article_id");
        // The explicit detail_view_article_id extra takes precedence, and the parcelled item's id
        // is used only when that extra is absent. If both are missing, itemId stays null and the
        // load is still fired with it.
        if (itemId == null && item != null) {
            itemId = item.id;
        }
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
        // A parcelled item is drawn at once, so the screen is filled while the server copy loads;
        // without one, the screen waits for loadFromServer.
        if (item != null) {
            updateView();
        }
        loadFromServer();
    }

    /**
     * Called on create, from the retry button, and by a schedule button's success step when that
     * step does not close the screen.
     */
    private void loadFromServer() {
        showProgressWheel();
        new MFGetSingleItem(new SLApiClient.ResultListener<MFGetSingleItem>() {
            @Override
            public void onSuccessResponse(final SLApiClient request, final MFGetSingleItem response) {
                // The response is handled inside runOnUiThread because it touches views.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressWheel(true);
                        // The server copy replaces the parcelled item before the redraw and the
                        // log both read it.
                        item = response.item;
                        flashMessage.hide(false);
                        updateView();
                        KinesisEventLog log = getEventLogger();
                        log.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_SCHEDULE_EVENT_DETAIL_SUCESS.getValue());
                        log.addHeaderParam("sourceId", itemId);
                        addBookingInfo(item);
                        addDetail(item, log, false, null);
                        log.setSLApiDetails(request, true);
                        log.saveAndSubmit();
                    }
                });
            }

            @Override
            public void onErrorResponse(final SLApiClient request, final MFResponseError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressWheel(true);
                        flashMessage.setTitleText(error.getTitle());
                        flashMessage.setSubTitleText(error.getDescription());
                        // The retry button hides the message and calls loadFromServer again, which
                        // shows the progress wheel anew.
                        flashMessage.setReTryButtonText(getString(R.string.re_try));
                        flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                            @Override
                            public void onClicked(FlashMessage message) {
                                flashMessage.hide(true);
                                loadFromServer();
                            }
                        });
                        flashMessage.present();
                        KinesisEventLog log = getEventLogger();
                        log.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_SCHEDULE_DETAIL_FAILURE.getValue());
                        log.addHeaderParam("sourceId", itemId);
                        log.setSLApiDetails(request, false);
                        log.setApiError(error);
                        log.saveAndSubmit();
                    }
                });
            }
        }, itemId).fire();
    }

    /**
     * Redraws the whole screen from item and can run any number of times, because the button group
     * is emptied before its buttons are added again.
     */
    private void updateView() {
        if (item == null) {
            return;
        }
        ((TextView) findViewById(R.id.title)).setText(item.getTitle());
        ImageView image = findViewById(R.id.image);
        image.setVisibility(item.getImageURL() == null ? View.GONE : View.VISIBLE);
        // Avoids starting an image load for an activity that is already finishing.
        if (item.getImageURL() != null && !isFinishing()) {
            Glide.with(this).load(Uri.parse(item.getImageURL())).into(image);
        }
        String when = item.getDateAndTimeToDisplay();
        // The duration is added in parentheses only when a date text exists; a null date hides the
        // row through setText.
        setText(R.id.date_and_time_view, when == null ? null : when + " (" + item.getDurationToDisplay() + ")");
        // Site and subsite names are joined with " - ", and having no site hides the row even when
        // a subsite exists.
        setText(R.id.location, item.getSite() == null ? null
                : item.getSubSite() == null ? item.getSite().getName() : item.getSite().getName() + " - " + item.getSubSite().getName());
        setText(R.id.trainer, item.getLeader() == null ? null : item.getLeader().getName());
        // Availability text from the server wins. The free-space count is shown only when a
        // reservation exists and is enabled; otherwise the row is hidden.
        boolean reservable = item.getReservation() != null && Boolean.TRUE.equals(item.getReservation().getEnabled());
        setText(R.id.availability, item.getAvailabilityInfo() != null ? item.getAvailabilityInfo()
                : reservable ? item.getAvailableSpaceString() : null);
        // A null or zero price hides the row, so free classes show no price.
        setText(R.id.price, item.getPrice() != null && item.getPrice() > 0 ? item.getPriceDisplay() : null);
        setText(R.id.description, item.getDescription());
        TextView changes = findViewById(R.id.changes);
        changes.setText(item.getSpannableString());
        // The changes row is shown only when the item lists original values.
        changes.setVisibility(item.getOriginals().isEmpty() ? View.GONE : View.VISIBLE);

        String status = item.getEventStatusDisplayShortName() != null ? item.getEventStatusDisplayName() : item.getBookingStatusDisplayShortName();
        TextView statusView = findViewById(R.id.status);
        setText(R.id.status, status);
        statusView.setBackgroundResource(item.getBookingStatusBgResource());

        ToggleButton favourite = findViewById(R.id.favourites_button);
        // Visible when either the intent flag or the item's own isShowFavourite is true; a null
        // item flag counts as false.
        favourite.setVisibility(isShowFavourite || Boolean.TRUE.equals(item.isShowFavourite) ? View.VISIBLE : View.GONE);
        // The checked state comes from the Realm lookup, not from the item.
        favourite.setChecked(isFavourite() != null);

        Button mainAction = findViewById(R.id.main_action_button);
        // Cancel takes priority over book and needs both permission to cancel and an existing
        // reservation id. didClickOnMainActionButton uses the same test to choose its request, so
        // the two must stay in step.
        if (item.allowsCancelling() && item.getReservation() != null && item.getReservation().reservationId != null) {
            mainAction.setText(R.string.mf_detail_cancel_booking);
            mainAction.setVisibility(View.VISIBLE);
        } else if (item.allowsBooking()) {
            mainAction.setText(R.string.mf_detail_book);
            mainAction.setVisibility(View.VISIBLE);
        } else {
            mainAction.setVisibility(View.GONE);
        }

        LinearLayout buttonGroup = findViewById(R.id.button_group);
        // Emptied first because updateView runs again after every reload and booking change.
        buttonGroup.removeAllViews();
        for (final MFEventScheduleButtons scheduleButton : item.scheduleButtons) {
            Button button = new Button(this);
            button.setText(scheduleButton.getButtonName());
            // Color.parseColor throws an unchecked exception on a null or malformed colour. If the
            // text colour fails, the background colour is not set either, and the button keeps its
            // default look.
            try {
                button.setTextColor(Color.parseColor(scheduleButton.getButtonTextColor()));
                button.setBackgroundColor(Color.parseColor(scheduleButton.getButtonBgColor()));
            } catch (RuntimeException ignored) {
                // no style given: the default button
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    didClickOnScheduleButton(scheduleButton);
                }
            });
            buttonGroup.addView(button);
        }
    }

    /**
     * Shows the text, or hides the view when the text is null; an empty string still leaves the
     * view visible.
     */
    private void setText(int viewId, String text) {
        TextView view = findViewById(viewId);
        view.setText(text);
        view.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    /**
     * One listener serves both the booking and the cancel request, so on success it casts on the
     * request's class to read the changed item, title and message.
     */
    private void didClickOnMainActionButton() {
        showProgressWheel();
        SLApiClient.ResultListener listener = new SLApiClient.ResultListener() {
            @Override
            public void onSuccessResponse(SLApiClient request, Object response) {
                // Any request that is not a booking request is treated as a cancel request, since
                // only these two are fired with this listener.
                final MFScheduleItem changed = request instanceof MFScheduleBookingRequest
                        ? ((MFScheduleBookingRequest) request).item : ((MFScheduleCancelRequest) request).item;
                final String title = request instanceof MFScheduleBookingRequest
                        ? ((MFScheduleBookingRequest) request).title : ((MFScheduleCancelRequest) request).title;
                final String message = request instanceof MFScheduleBookingRequest
                        ? ((MFScheduleBookingRequest) request).message : ((MFScheduleCancelRequest) request).message;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressWheel(true);
                        didChangeBooking(changed);
                        showDialog(title, message);
                    }
                });
            }

            @Override
            public void onErrorResponse(SLApiClient request, final MFResponseError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressWheel(true);
                        showDialog(error.getTitle(), error.getDescription());
                    }
                });
            }
        };
        if (item.allowsCancelling() && item.getReservation() != null && item.getReservation().reservationId != null) {
            MFScheduleCancelRequest request = new MFScheduleCancelRequest(listener, item.getReservation().reservationId);
            AppUser user = Config.getInstance().getCurrentUser();
            // The cancel request carries the current user's member id, or null when no user is
            // stored.
            request.userId = user == null ? null : user.getMemberId();
            request.fire();
        } else {
            new MFScheduleBookingRequest(listener, item.id).fire();
        }
    }

    /**
     * A null returned item keeps the current one, but the result code and bus flag are still set,
     * so the list that opened this screen reloads anyway.
     */
    private void didChangeBooking(MFScheduleItem changed) {
        if (changed != null) {
            item = changed;
        }
        setResult(RESULT_BOOKING_CHANGED);
        MFBus.getInstance().setNeedToUpdateLegendBookingsList(true);
        updateView();
    }

    /**
     * The member id is set and the steps are built before any step runs; runNextAction needs the
     * steps, and fireButtonRequest uses the id in its path.
     */
    private void didClickOnScheduleButton(final MFEventScheduleButtons scheduleButton) {
        AppUser user = Config.getInstance().getCurrentUser();
        scheduleButton.setUserId(user == null ? null : user.getMemberId());
        scheduleButton.createActions();
        // Without an alert message the chain starts at once. Otherwise it starts only on OK, and
        // Cancel leaves it unstarted.
        if (scheduleButton.alertMessage == null) {
            runNextAction(scheduleButton);
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(scheduleButton.alertTitle)
                .setMessage(scheduleButton.alertMessage)
                .setNegativeButton(R.string.Cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        runNextAction(scheduleButton);
                    }
                }).show();
    }

    /**
     * Runs the button's steps in order: the licence check of its eligibility, then its API request or
     * link, then its success action (close the screen, or reload the class).
     */
    private void runNextAction(final MFEventScheduleButtons scheduleButton) {
        // Each completed step calls back here, and a null next step ends the chain.
        final EventScheduleButtonAction action = scheduleButton.getNextAction();
        if (action == null) {
            return;
        }
        switch (action.type) {
            case eligibility:
                String licence = scheduleButton.getEligibility().license;
                // A button without a licence passes its eligibility step at once.
                if (licence == null) {
                    completeAction(scheduleButton, action);
                    return;
                }
                // The chain resumes only from onGrantActionSuccess; a cancel, a user message, a
                // grant URL or a paywall leaves the remaining steps unrun.
                LicenceCheckManager.getInstance().licenceCheck(this, licence, item.id, new JSONObject(), new LicenceCheckManager.LicenceListener() {
                    @Override
                    public void showLoader(boolean show) {
                        if (show) {
                            showProgressWheel();
                        } else {
                            hideProgressWheel(true);
                        }
                    }

                    @Override
                    public void showUserMessage(String title, String message) {
                        showDialog(title, message);
                    }

                    @Override
                    public void onGrantAction(String url) {
                        openAppLink(url);
                    }

                    @Override
                    public void onLicenceCancel() {
                    }

                    @Override
                    public void onGrantActionSuccess(LicenceResponse licence) {
                        completeAction(scheduleButton, action);
                    }

                    @Override
                    public void openPayWall(String url) {
                        openAppLink(url);
                    }
                });
                break;
            case apiRequest:
                fireButtonRequest(scheduleButton, action);
                break;
            case deepLink:
            case appLink:
            case livestream:
                // Link steps do not wait for the opened link, and the chain moves on straight
                // after.
                openAppLink(scheduleButton.getUrl());
                completeAction(scheduleButton, action);
                break;
            case successAction:
                // Marks itself done but does not call runNextAction, so no step after it runs
                // through this path.
                action.isCompleted = true;
                if (scheduleButton.getOnSuccess() == MFEventScheduleButtons.EventScheduleButtonSuccessActionType.CLOSE) {
                    finish();
                } else {
                    loadFromServer();
                }
                break;
            // Any other step type is marked done and passed over.
            default:
                completeAction(scheduleButton, action);
                break;
        }
    }

    /**
     * Marks the step done and runs the next one within the same call, so a run of immediate steps
     * finishes recursively on one call stack.
     */
    private void completeAction(MFEventScheduleButtons scheduleButton, EventScheduleButtonAction action) {
        action.isCompleted = true;
        runNextAction(scheduleButton);
    }

    private void fireButtonRequest(final MFEventScheduleButtons scheduleButton, final EventScheduleButtonAction action) {
        showProgressWheel();
        // An anonymous request built from the button: its URL gives the path, its method the HTTP
        // verb, and its body string the parameters.
        MFBookingBaseRequest request = new MFBookingBaseRequest(null) {
            @Override
            public String getPath() {
                String path = scheduleButton.getUrl();
                // Substitutes the member id into the URL template, e.g. ".../{userId}/join" with
                // id 42 becomes ".../42/join"; with no user id the placeholder stays in the path.
                return scheduleButton.getUserId() == null ? path : path.replace("{userId}", scheduleButton.getUserId());
            }

            @Override
            public void willSendRequest() {
                super.willSendRequest();
                // Set after super.willSendRequest, so it replaces the method the base request
                // chose. A missing method means POST, and e.g. "put" becomes "PUT".
                httpMethodName = scheduleButton.getMethod() == null ? "POST" : scheduleButton.getMethod().toUpperCase();
            }

            @Override
            public void handleSuccessResponse(JSONObject json) {
                super.handleSuccessResponse(json);
                // An error code inside a successful response is routed to the error path, so the
                // chain stops there.
                if (getError().getCode() != 0) {
                    handleErrorResponse(getError());
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressWheel(true);
                        // The booking is marked as changed before the chain continues, since the
                        // request may have altered it.
                        setResult(RESULT_BOOKING_CHANGED);
                        MFBus.getInstance().setNeedToUpdateLegendBookingsList(true);
                        completeAction(scheduleButton, action);
                    }
                });
            }

            @Override
            public void handleErrorResponse(final MFResponseError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressWheel(true);
                        JSONObject body = new JSONObject();
                        try {
                            // errorString is the raw error body. When it parses, its title and
                            // message are used. Each falls back first to the error's own title or
                            // description, then to a text looked up by error code.
                            body = new JSONObject(errorString);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        showDialog(body.optString("title", error.hasErrorTitle() ? error.getTitle() : getErrorTitleFor(error.getCode())),
                                body.optString("message", error.hasErrorDescription() ? error.getDescription() : getErrorMessageFor(error.getCode())));
                    }
                });
            }
        };
        try {
            // Each top-level key of the button's JSON body becomes one body parameter with its
            // parsed value. A body that does not parse is printed, and the request is sent without
            // body parameters.
            if (scheduleButton.bodyString != null) {
                JSONObject body = new JSONObject(scheduleButton.bodyString);
                for (java.util.Iterator<String> keys = body.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    request.addBodyParam(key, body.get(key));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request.fire();
    }

    /** The favourite of this class type (MFFavourite type 2), or null. */
    private MFFavourite isFavourite() {
        // Without an item or an activity id there is nothing to match, so the class counts as not
        // a favourite.
        if (item == null || item.getActivityId() == null) {
            return null;
        }
        // Matches on both activity id and the MF favourite type, so the same id stored under
        // another favourite type is not found.
        return App.getRealmInstance().where(MFFavourite.class)
                .equalTo("id", item.getActivityId())
                .equalTo("type", MFFavourite.FAVOURITE_TYPE_MF)
                .findFirst();
    }

    /**
     * Toggles inside one Realm transaction. An existing favourite is deleted; otherwise a new one
     * is created if the item has an activity id. With no id, the transaction commits empty and the
     * toggle stays unchecked.
     */
    private void didClickOnFavourite() {
        MFFavourite favourite = isFavourite();
        Realm realm = App.getRealmInstance();
        realm.beginTransaction();
        if (favourite != null) {
            favourite.deleteFromRealm();
        } else if (item.getActivityId() != null) {
            MFFavourite newFavourite = realm.createObject(MFFavourite.class);
            newFavourite.setType(MFFavourite.FAVOURITE_TYPE_MF);
            newFavourite.setId(item.getActivityId());
            newFavourite.setName(item.getTitle());
            // meta1 stays unset when the class has no site.
            if (item.getSite() != null) {
                newFavourite.setMeta1(item.getSite().getName());
            }
            newFavourite.setMeta2(favouriteFilters());
        }
        realm.commitTransaction();
        realm.close();
        ((ToggleButton) findViewById(R.id.favourites_button)).setChecked(isFavourite() != null);
    }

    /** The module's favourite template with this class type (and its place), for the class list it opens. */
    private String favouriteFilters() {
        // Starts from the module's stored filter JSON, or an empty object, and sets activityIds
        // and locationIds to one-element arrays holding this class's activity id and its site's
        // location id. Template JSON that does not parse returns null, which leaves meta2 null.
        try {
            MFBookingModule module = getMFModule();
            JSONObject filters = module == null || module.getFavouriteFilters() == null
                    ? new JSONObject() : new JSONObject(module.getFavouriteFilters());
            filters.put("activityIds", new JSONArray().put(item.getActivityId()));
            if (item.getSite() != null) {
                filters.put("locationIds", new JSONArray().put(item.getSite().getLocId()));
            }
            return filters.toString();
        } catch (JSONException e) {
            return null;
        }
    }
}
