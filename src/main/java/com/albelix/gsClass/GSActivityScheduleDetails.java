/*
 * Takes its item from the intent or, when only an activity id is given, loads it first. showItem
 * rebuilds every view from the item and runs again after each reply that replaces or updates it.
 * Every action button goes through runWhenLoggedIn: without GS credentials it stores the action
 * and opens login, and onActivityResult replays the action after a successful login. Booking sends
 * the session, or the chosen slot, with the selected add-ons and the includeMe flag. It then opens
 * payment with the returned booking reference or reloads the item, and payment and top-up results
 * likewise lead to a reload or a new price request.
 */
package com.albelix.gsClass;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.gsActivity.FavouritesListFragment;
import com.albelix.gsActivity.GSLoginActivity;
import com.albelix.gsActivity.SlotPickerActivity;
import com.albelix.gsActivity.api.ActivityBookApi;
import com.albelix.gsActivity.api.ActivityInfo;
import com.albelix.gsActivity.api.UpdatePrice;
import com.albelix.gsActivity.entity.BookableItem;
import com.albelix.gsActivity.entity.GSActivityBook;
import com.albelix.gsActivity.entity.GSSlot;
import com.albelix.gsActivity.utils.GSBus;
import com.albelix.gsClass.adapter.AddOnOptionAdapter;
import com.albelix.gsClass.api.GSBookingRequest;
import com.albelix.gsClass.api.GSCancelRequest;
import com.albelix.gsClass.api.GSClassRequest;
import com.albelix.gsClass.api.GSLogApi;
import com.albelix.gsClass.api.MyBookingsRequest;
import com.albelix.gsClass.modal.AddOnOption;
import com.albelix.gsClass.modal.GSScheduleItem;
import com.albelix.module.Module;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.gs.GSActivityPayment;
import com.albelix.myfitapplib.model.gs.GSPaymentSuccessType;
import com.albelix.myfitapplib.model.gs.GSSessionStatusType;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.GSErrorLog;
import com.albelix.utils.MFFavourite;

import java.text.NumberFormat;
import java.util.ArrayList;

import io.realm.Realm;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

/**
 * The detail of a GS class session (332) or activity (333): when, where, the booking's status and availability,
 * the price with add-ons, points and cashless credit, and the actions the item's flags allow: book (on the waiting
 * list when full), cancel, pay (web payment) and top up credits. An activity is booked for a slot of a bookable
 * item picked in the slot picker. Every change sets result 24 and the bookings-list flag.
 */
public class GSActivityScheduleDetails extends GSBaseActivity implements AddOnOptionAdapter.AddOnApplyInterface {

    /**
     * Read from the GS_DETAIL_TYPE_PARCEL_KEY extra; a class is assumed when the extra is absent.
     */
    public static final int DETAIL_TYPE_CLASS = 332;
    public static final int DETAIL_TYPE_ACTIVITY = 333;
    /**
     * Set for the caller by didChangeBooking after any booking change, including any return from
     * the payment screen.
     */
    public static final int RESULT_CHANGED = 24;
    /**
     * Shared with the slot picker so onActivityResult can recognise the returning slot.
     */
    private static final int REQUEST_SLOT = SlotPickerActivity.SLOT_SELECTION_RESULT;

    /**
     * The action put off while the user logs in. NONE means there is nothing to replay.
     */
    private enum PendingAction {NONE, BOOK, CANCEL, PAY, PICK}

    /**
     * Whether the member books a place for themselves as well as the add-ons. It is sent as
     * includeMe and is reset from the item each time the add-on list is built.
     */
    public boolean tempIsAddedHimself = true;

    private GSScheduleItem item;
    private int detailType;
    private PendingAction pendingAction = PendingAction.NONE;
    private AddOnOptionAdapter addOnAdapter;
    private FlashMessage flashMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gs_activity_schedule_details);
        ActionBarUtils.setActionBar(this, true);
        updateActionBar();
        flashMessage = findViewById(R.id.flash_message);
        detailType = getIntent().getIntExtra("GS_DETAIL_TYPE_PARCEL_KEY", DETAIL_TYPE_CLASS);
        // May be null when the caller passes only an activity id.
        item = Parcels.unwrap(getIntent().getParcelableExtra(GSScheduleItem.PARCEL_KEY));

        findViewById(R.id.book_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runWhenLoggedIn(PendingAction.BOOK);
            }
        });
        findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runWhenLoggedIn(PendingAction.CANCEL);
            }
        });
        findViewById(R.id.pay_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runWhenLoggedIn(PendingAction.PAY);
            }
        });
        findViewById(R.id.bookable_item_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runWhenLoggedIn(PendingAction.PICK);
            }
        });
        findViewById(R.id.top_up_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GSActivityScheduleDetails.this, GSTopUpCreditsActivity.class);
                intent.putExtra("Module_PARCEL_KEY", Parcels.wrap(Module.class, getModule()));
                startActivityForResult(intent, GSTopUpCreditsActivity.GS_TOP_UP_REQUEST_FLAG);
            }
        });
        ((SwitchCompat) findViewById(R.id.loyalty_switch)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // Turning points on spends all of the member's spendable points, and turning them
                // off spends none. The switch is visible only when a pay option exists.
                item.setEnableLoyaltyInInterface(checked);
                item.setSelectedLoyalty(checked ? item.getPayOption().getSpendablePoints() : 0);
                showPrice();
            }
        });
        ((SwitchCompat) findViewById(R.id.cashless_switch)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // Only the flag changes here; the cashless amount used is read later in pay.
                item.setEnableCashlessInInterface(checked);
                showPrice();
            }
        });

        String activityId = getIntent().getStringExtra("detail_view_article_id");
        // With no item in the intent but an activity id, the item is fetched first. With neither,
        // showItem returns early and the layout stays unfilled.
        if (item == null && activityId != null) {
            loadActivity(activityId);
        } else {
            showItem();
        }
    }

    private boolean isActivity() {
        return detailType == DETAIL_TYPE_ACTIVITY;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The favourite menu exists only for a loaded activity. showItem calls
        // invalidateOptionsMenu, so the menu appears once loading ends.
        if (isActivity() && item != null) {
            getMenuInflater().inflate(R.menu.gs_activity_details_menu, menu);
            menu.findItem(R.id.favourite).setTitle(findFavourite() != null ? R.string.gs_favourite_remove : R.string.gs_favourite_add);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.favourite) {
            toggleFavourite();
            // Rebuilds the menu so its title flips between add and remove.
            invalidateOptionsMenu();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    private MFFavourite findFavourite() {
        // Matches the local Realm record by the activity id and the GS activity favourite type.
        return App.getRealmInstance().where(MFFavourite.class).equalTo("id", item.getActivityId())
                .equalTo("type", FavouritesListFragment.FAVOURITE_TYPE_GS_ACTIVITY).findFirst();
    }

    private void toggleFavourite() {
        Realm realm = App.getRealmInstance();
        MFFavourite favourite = findFavourite();
        // The delete or create happens inside a single transaction, which must be committed before
        // the Realm is used again.
        realm.beginTransaction();
        if (favourite != null) {
            favourite.deleteFromRealm();
        } else {
            MFFavourite newFavourite = realm.createObject(MFFavourite.class);
            newFavourite.setType(FavouritesListFragment.FAVOURITE_TYPE_GS_ACTIVITY);
            newFavourite.setId(item.getActivityId());
            newFavourite.setName(item.getTitle());
            // The site name is stored as meta1, or null when the item has no site.
            newFavourite.setMeta1(item.getSite() != null ? item.getSite().getName() : null);
        }
        realm.commitTransaction();
    }

    // ---------------------------------------------------------------- display

    private void showItem() {
        // Nothing is shown until an item exists, which matters while loadActivity is still
        // running.
        if (item == null) {
            return;
        }
        setTitle(item.getTitle());
        invalidateOptionsMenu();
        setText(R.id.title_view, item.getTitle());
        String when = item.getSlot() != null && item.getSlot().getStartTime() != null ? item.getDateAndTimeToDisplay() : null;
        String duration = item.getSlot() != null ? item.getDurationToDisplay() : null;
        // Joins the date and the duration: with both it shows "when (duration)", with one it shows
        // that one, and with neither the view is hidden by setText.
        setText(R.id.time_view, when == null ? duration : duration == null ? when : when + " (" + duration + ")");
        String where = item.getSite() != null ? item.getSite().getName() : null;
        // The resource name is appended to the site with a comma, or used alone when there is no
        // site.
        if (item.getResourceName() != null && item.getResourceName().length() > 0) {
            where = where == null ? item.getResourceName() : where + ", " + item.getResourceName();
        }
        setText(R.id.site_view, where);
        setText(R.id.description_view, item.getDescription());

        TextView status = findViewById(R.id.status_view);
        // Any status other than UNBOOKED or UNKNOWN counts as booked, and the status badge shows
        // only then.
        boolean booked = item.getBookingStatus() != GSSessionStatusType.UNBOOKED && item.getBookingStatus() != GSSessionStatusType.UNKNOWN;
        // A waiting-list booking shows its position text instead of the status name.
        status.setText(item.getBookingStatus() == GSSessionStatusType.BOOKED_WAITLIST ? item.getWaitingListPositionStatus() : item.getBookingStatusDisplayName());
        status.setBackgroundColor(item.getBookingStatusBgDetailColor());
        status.setVisibility(booked ? View.VISIBLE : View.GONE);
        // Availability text is shown for classes only.
        setText(R.id.availability_view, isActivity() ? null : item.getAvailabilityInfo());

        Button pickButton = findViewById(R.id.bookable_item_button);
        GSSlot slot = item.getSlot();
        boolean slotChosen = slot != null && slot.getStartTime() != null;
        // The picker button appears for unbooked activities with at least one bookable item. Its
        // label changes once a slot is chosen.
        pickButton.setVisibility(isActivity() && !booked && item.getBookableItems().size() > 0 ? View.VISIBLE : View.GONE);
        pickButton.setText(slotChosen ? R.string.gs_change_slot : R.string.pick_slot_page_title);
        setText(R.id.slot_view, isActivity() && slotChosen && slot.getBookableItem() != null ? slot.getBookableItem().getName() : null);

        Button bookButton = findViewById(R.id.book_button);
        // Full when slotsAvailable is below 1 but not −1: a value of 0 turns Book into Join
        // waiting list, while −1 keeps Book.
        boolean full = item.slotsAvailable != -1 && item.slotsAvailable < 1;
        bookButton.setText(full ? R.string.gs_join_waiting_list : R.string.gs_book);
        // An activity needs a chosen slot before it can be booked; a class does not.
        bookButton.setVisibility(item.showBook && (!isActivity() || slotChosen) ? View.VISIBLE : View.GONE);
        findViewById(R.id.cancel_button).setVisibility(item.showCancel ? View.VISIBLE : View.GONE);
        findViewById(R.id.pay_button).setVisibility(item.showPay ? View.VISIBLE : View.GONE);
        // Top up is offered only with a pay option, and only while booking or paying is possible.
        findViewById(R.id.top_up_button).setVisibility(item.getPayOption() != null && (item.showBook || item.showPay) ? View.VISIBLE : View.GONE);

        boolean canPay = item.showBook || item.showPay;
        SwitchCompat loyalty = findViewById(R.id.loyalty_switch);
        // Each payment switch needs something to spend: spendable points above 0 for loyalty, a
        // spendable cashless value above 0 for cashless.
        loyalty.setVisibility(canPay && item.getPayOption() != null && item.getPayOption().getSpendablePoints() > 0 ? View.VISIBLE : View.GONE);
        SwitchCompat cashless = findViewById(R.id.cashless_switch);
        cashless.setVisibility(canPay && item.getPayOption() != null && item.getPayOption().getSpendableCashlessValue() > 0 ? View.VISIBLE : View.GONE);
        if (item.getPayOption() != null) {
            cashless.setText(getString(R.string.gs_use_cashless, item.getPayOption().getTotalCashLessToDisplay()));
        }
        // Add-ons are built before the price, since the price lines depend on the add-on
        // selections.
        showAddOns();
        showPrice();
    }

    private void setText(int viewId, String text) {
        TextView view = findViewById(viewId);
        view.setText(text);
        // Null or empty text hides the view, so every optional line collapses.
        view.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }

    private void showAddOns() {
        RecyclerView list = findViewById(R.id.addon_list);
        ArrayList<AddOnOption> rows = new ArrayList<>();
        for (AddOnOption option : item.getAddonOptions()) {
            // The "-1" row stands for the member themself. It is filtered out of the item's
            // options and rebuilt below, so it never appears twice.
            if (!"-1".equals(option.getId())) {
                rows.add(option);
            }
        }
        // The list is hidden when there are no real add-ons or nothing can be booked or paid.
        if (rows.isEmpty() || !(item.showBook || item.showPay)) {
            list.setVisibility(View.GONE);
            return;
        }
        AddOnOption me = new AddOnOption();
        me.setId("-1");
        me.setName(getString(R.string.me));
        // The member's own row costs the slot price, or null without a slot.
        me.setCost(item.getSlot() != null ? item.getSlot().getPrice() : null);
        rows.add(0, me);
        // Resets the include-me flag from the item each time, dropping any earlier unsaved toggle.
        tempIsAddedHimself = item.isIncludedMe();
        addOnAdapter = new AddOnOptionAdapter(this, item.getCurrency());
        // The adapter reports back through didUpdateOptions and didChangedSefSwitch.
        addOnAdapter.addOnInterface = this;
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(addOnAdapter);
        addOnAdapter.setData(rows);
        list.setVisibility(View.VISIBLE);
    }

    private void showPrice() {
        LinearLayout priceList = findViewById(R.id.price_list);
        priceList.removeAllViews();
        // && binds tighter than ||. No lines are shown without a slot or price, or when the price
        // is 0 and there are no add-ons; a price of 0 with add-ons still lists lines.
        if (item.getSlot() == null || item.getSlot().getPrice() == null || item.getSlot().getPrice() == 0 && item.getAddonOptions().isEmpty()) {
            return;
        }
        // resetPrice runs before the lines are read, as it does in pay, so the screen and the
        // payment use the same state.
        item.resetPrice();
        // Uses the device locale's currency layout with the item's currency.
        NumberFormat format = NumberFormat.getCurrencyInstance();
        format.setCurrency(item.getCurrency());
        for (GSScheduleItem.PriceInfoItem line : item.getPriceInfoList(null)) {
            TextView row = new TextView(this);
            row.setText(line.title + ": " + format.format(line.price));
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, line.fontSize);
            priceList.addView(row);
        }
    }

    @Override
    public void didUpdateOptions() {
        // Copies the adapter's temporary counts into the selected counts. getAddOnsParam reads
        // only the selected counts, so changes not yet applied are not booked.
        for (AddOnOption option : item.getAddonOptions()) {
            option.setSelectedCount(option.getTempSelectedCount());
        }
        showPrice();
    }

    @Override
    public void didChangedSefSwitch(boolean isActive) {
        // Updates both the value sent with a booking and the item, so a rebuilt list starts from
        // the new choice.
        tempIsAddedHimself = isActive;
        item.setIncludedMe(isActive);
    }

    // ---------------------------------------------------------------- actions

    private void runWhenLoggedIn(PendingAction action) {
        // Without credentials, the action is stored and login opens for the module and the item's
        // site. onActivityResult replays the action.
        if (!hasGSCredential()) {
            pendingAction = action;
            GSLoginActivity.call(this, getModule(), item.getSite());
            return;
        }
        switch (action) {
            case BOOK:
                book();
                break;
            case CANCEL:
                // Cancelling happens only from the confirmation dialog's listener.
                showDialogWithOption(getString(R.string.gs_cancel_booking), getString(R.string.gs_cancel_booking_question),
                        R.string.gs_cancel_booking, R.string.Cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cancel();
                            }
                        });
                break;
            case PAY:
                // Pays the item's existing booking instead of creating a new one.
                pay(item.getBookingRef());
                break;
            case PICK:
                pickBookableItem();
                break;
            default:
                break;
        }
    }

    private void pickBookableItem() {
        // Several items open a chooser, exactly one goes straight to the slot picker, and none
        // does nothing.
        if (item.getBookableItems().size() > 1) {
            BookableItemPickerDialog.newInstance(item.getBookableItems()).show(getFragmentManager(), "bookableItems");
        } else if (item.getBookableItems().size() == 1) {
            didSelectBookableItem(item.getBookableItems().get(0));
        }
    }

    public void didSelectBookableItem(BookableItem bookableItem) {
        // A picked slot comes back to onActivityResult under REQUEST_SLOT.
        SlotPickerActivity.call(this, getModule(), getSourceInfo(), item, bookableItem);
    }

    private JSONArray getAddOnsParam() {
        JSONArray addons = new JSONArray();
        for (AddOnOption option : item.getAddonOptions()) {
            // Sends only real add-ons with a positive count: counts of null, 0 and 2 produce one
            // entry with count 2.
            if (!"-1".equals(option.getId()) && option.getSelectedCount() != null && option.getSelectedCount() > 0) {
                try {
                    addons.put(new JSONObject().put("id", option.getId()).put("count", option.getSelectedCount()));
                } catch (JSONException ignored) {
                }
            }
        }
        return addons;
    }

    private void book() {
        // The wheel stays up until a reply handler hides it. On the no-payment paths, the reload
        // that follows hides it.
        showProgressWheel();
        if (isActivity()) {
            ActivityBookApi request = new ActivityBookApi(new BaseApiClient.Listener<GSActivityBook>() {
                @Override
                public void onSuccessResponse(final BaseApiClient request, final GSActivityBook response) {
                    // Replies are moved to the UI thread before any view is touched.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sendLog(GSErrorLog.GSActivityLogTypes.ACTIVITY_BOOK_SUCCESS, request.getUrl(), null);
                            // The change is recorded before payment, so the caller refreshes even
                            // if payment is left unfinished.
                            didChangeBooking();
                            if (response.isPaymentRequired()) {
                                hideProgressWheel(true);
                                pay(response.getBookingRef());
                            } else {
                                showDialog(response.getSuccessTitle(), response.getSuccessDescription());
                                reloadBooking(response.getBookingRef());
                            }
                        }
                    });
                }

                @Override
                public void onErrorResponse(BaseApiClient request, MFResponseError error) {
                    showError(GSErrorLog.GSActivityLogTypes.ACTIVITY_BOOK_ERROR, request, error);
                }
            });
            GSSlot slot = item.getSlot();
            request.setRequestMethod(BaseApiClient.HTTPMethod.POST);
            request.addParam("activityId", item.getActivityId());
            // Uses the slot's bookable item object when present, and otherwise the id stored on
            // the slot.
            request.addParam("bookableItemId", slot.getBookableItem() != null ? slot.getBookableItem().getId() : slot.getBookableItemId());
            // The slot's start time is in epoch seconds.
            request.addParam("startTimeUTC", slot.getStartTime());
            request.addParam("addons", getAddOnsParam());
            request.addParam("includeMe", tempIsAddedHimself);
            request.providerId = getModule().getProviderIdAsString();
            request.fire();
        } else {
            GSBookingRequest request = new GSBookingRequest(new BaseApiClient.Listener<GSBookingRequest>() {
                @Override
                public void onSuccessResponse(final BaseApiClient request, final GSBookingRequest response) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sendLog(GSErrorLog.GSActivityLogTypes.BOOK_SUCCESS, request.getUrl(), null);
                            didChangeBooking();
                            if (response.paymentRequired) {
                                hideProgressWheel(true);
                                pay(response.bookingRef);
                            } else {
                                // Booking on the waiting list gets its own title and message.
                                boolean waiting = response.bookingSuccessStatus == GSBookingRequest.GSBookingSuccessStatus.BookedOnWaitingList;
                                showDialog(getString(waiting ? R.string.gs_booked_waiting_list_title : R.string.mf_booking_success_title),
                                        getString(waiting ? R.string.gs_booked_waiting_list_message : R.string.gs_booked_message));
                                // Refreshes the session from the server so its new status and
                                // buttons show.
                                reloadSession();
                            }
                        }
                    });
                }

                @Override
                public void onErrorResponse(BaseApiClient request, MFResponseError error) {
                    showError(GSErrorLog.GSActivityLogTypes.BOOK_ERROR, request, error);
                }
            });
            request.setRequestMethod(BaseApiClient.HTTPMethod.POST);
            request.addParam("sessionId", item.getId());
            request.addParam("addons", getAddOnsParam());
            request.addParam("includeMe", tempIsAddedHimself);
            request.providerId = getModule().getProviderIdAsString();
            request.fire();
        }
    }

    private void cancel() {
        showProgressWheel();
        GSCancelRequest request = new GSCancelRequest(new BaseApiClient.Listener<GSCancelRequest>() {
            @Override
            public void onSuccessResponse(final BaseApiClient request, GSCancelRequest response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sendLog(GSErrorLog.GSActivityLogTypes.CANCEL_SUCCESS, request.getUrl(), null);
                        // The caller is told of the change even though this screen closes right
                        // after.
                        didChangeBooking();
                        hideProgressWheel(true);
                        showDialog(getString(R.string.activity_cancel_success_message_title), getString(R.string.activity_cancel_success_message),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The screen closes only when the success dialog's button
                                        // is pressed.
                                        finish();
                                    }
                                });
                    }
                });
            }

            @Override
            public void onErrorResponse(BaseApiClient request, MFResponseError error) {
                showError(GSErrorLog.GSActivityLogTypes.CANCEL_ERROR, request, error);
            }
        });
        request.setRequestMethod(BaseApiClient.HTTPMethod.POST);
        request.addParam("bookingRef", item.getBookingRef());
        request.providerId = getModule().getProviderIdAsString();
        request.fire();
    }

    private void pay(int bookingRef) {
        // Stores the reference on the item so the reload after payment can find the booking.
        item.setBookingRef(bookingRef);
        item.resetPrice();
        // Cashless value and points are passed only when their switches are on, and 0 otherwise.
        String url = Config.getGSPaymentUrl(bookingRef, item.isCashLessEnabled() ? item.getSelectedCashLess() : 0f,
                item.isLoyaltyEnabled() ? item.getSelectedLoyalty() : 0, 0, getModule().getIdentityProviderId());
        // The last argument marks the kind of item: 2 for activities, 1 for classes.
        GSActivityPayment.call(this, "Payment", url, getModule(), GSActivityPayment.REQUEST_PAYMENT, item, isActivity() ? 2 : 1);
    }

    private void didChangeBooking() {
        // The shared flag tells the bookings list to refresh, and the result code tells the direct
        // caller.
        GSBus.getInstance().setNeedToUpdateBookingsList(true);
        setResult(RESULT_CHANGED);
    }

    /**
     * Used from reply callbacks, so it moves to the UI thread, hides the wheel, logs the error
     * text and shows it in a dialog.
     */
    private void showError(final GSErrorLog.GSActivityLogTypes type, final BaseApiClient request, final MFResponseError error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgressWheel(true);
                sendLog(type, request.getUrl(), error.getDescription());
                showDialog(error.getTitle(), error.getDescription());
            }
        });
    }

    // ---------------------------------------------------------------- loading

    private void loadActivity(String activityId) {
        showProgressWheel();
        ActivityInfo request = new ActivityInfo(new BaseApiClient.Listener<ActivityInfo>() {
            @Override
            public void onSuccessResponse(final BaseApiClient request, final ActivityInfo response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressWheel(true);
                        sendLog(GSErrorLog.GSActivityLogTypes.ACTIVITY_INFO_SUCCESS, request.getUrl(), null);
                        // Replaces the missing item with the loaded one and fills the layout.
                        item = response.scheduleItem;
                        showItem();
                    }
                });
            }

            @Override
            public void onErrorResponse(final BaseApiClient request, final MFResponseError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressWheel(true);
                        sendLog(GSErrorLog.GSActivityLogTypes.ACTIVITY_INFO_ERROR, request.getUrl(), error.getDescription());
                        // A load failure uses the flash message with no button instead of a
                        // dialog, since there is no item to show behind it.
                        flashMessage.setTitleText(error.getTitle());
                        flashMessage.setSubTitleText(error.getDescription());
                        flashMessage.hideButton();
                        flashMessage.present();
                    }
                });
            }
        });
        request.addParam("activityId", activityId);
        request.providerId = getModule().getProviderIdAsString();
        request.fire();
    }

    /** Reads the class session again from the session list of the module's scope, else from the member's bookings. */
    private void reloadSession() {
        GSClassRequest request = new GSClassRequest(new BaseApiClient.Listener<GSClassRequest>() {
            @Override
            public void onSuccessResponse(BaseApiClient request, final GSClassRequest response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (GSScheduleItem session : response.list) {
                            // Takes the first session whose id equals the current item's and
                            // redraws with it.
                            if (session.getId().equals(item.getId())) {
                                hideProgressWheel(true);
                                item = session;
                                showItem();
                                return;
                            }
                        }
                        // If the session is absent from the list, the booking is fetched by its
                        // reference; the wheel stays up until that reply.
                        reloadBooking(item.getBookingRef());
                    }
                });
            }

            @Override
            public void onErrorResponse(BaseApiClient request, MFResponseError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed reload only hides the wheel and leaves the current item shown.
                        hideProgressWheel(true);
                    }
                });
            }
        });
        // An empty scope is sent when the module has no param1.
        request.addParam("scopeIds", getModule().getParam1() == null ? "" : getModule().getParam1());
        request.addParam("globalInfo", "1");
        request.providerId = getModule().getProviderIdAsString();
        request.fire();
    }

    /** Reads a booking of an activity from the member's bookings. */
    private void reloadBooking(int bookingRef) {
        MyBookingsRequest request = new MyBookingsRequest(new BaseApiClient.Listener<GSScheduleItem>() {
            @Override
            public void onSuccessResponse(BaseApiClient request, final GSScheduleItem response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressWheel(true);
                        item = response;
                        showItem();
                    }
                });
            }

            @Override
            public void onErrorResponse(BaseApiClient request, MFResponseError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressWheel(true);
                    }
                });
            }
        });
        request.bookingRef = bookingRef;
        request.providerId = getModule().getProviderIdAsString();
        request.fire();
    }

    private void reload() {
        showProgressWheel();
        // Activities are refreshed by booking reference, classes by the session list.
        if (isActivity()) {
            reloadBooking(item.getBookingRef());
        } else {
            reloadSession();
        }
    }

    /** Asks the server for the price of the chosen slot, with its add-ons and what the member can pay with. */
    private void updatePrice() {
        showProgressWheel();
        UpdatePrice request = new UpdatePrice(new BaseApiClient.Listener<UpdatePrice>() {
            @Override
            public void onSuccessResponse(final BaseApiClient request, final UpdatePrice response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressWheel(true);
                        sendLog(GSErrorLog.GSActivityLogTypes.ACTIVITY_PRICE_SUCCESS, request.getUrl(), null);
                        item.setPayOption(response.payOption);
                        item.setAddonOptions(response.addonOptions);
                        item.setPriceFromString(response.price);
                        item.setPriceDescription(response.priceDescription);
                        // A priced slot can be booked, so Book is switched on even if the item had
                        // it off.
                        item.setShowBook(true);
                        showItem();
                    }
                });
            }

            @Override
            public void onErrorResponse(BaseApiClient request, MFResponseError error) {
                showError(GSErrorLog.GSActivityLogTypes.ACTIVITY_PRICE_ERROR, request, error);
            }
        });
        GSSlot slot = item.getSlot();
        request.setRequestMethod(BaseApiClient.HTTPMethod.POST);
        request.addParam("activityId", item.getActivityId());
        // Unlike book, this sends only the id stored on the slot.
        request.addParam("bookableItemId", slot.getBookableItemId());
        request.addParam("startTimeUTC", slot.getStartTime());
        request.providerId = getModule().getProviderIdAsString();
        request.fire();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GSLoginActivity.GS_LOGIN_REQUEST_FLAG) {
            // Clears the pending action before replaying it, so a later login result cannot run it
            // again.
            PendingAction action = pendingAction;
            pendingAction = PendingAction.NONE;
            // Only a successful login with a stored action replays it; any other result drops the
            // action.
            if (resultCode == GSLoginActivity.GS_ACTIVITY_LOGIN_RESULT_SUCCESS && action != PendingAction.NONE) {
                runWhenLoggedIn(action);
            }
        } else if (requestCode == REQUEST_SLOT) {
            if (resultCode == RESULT_OK && data != null) {
                GSSlot slot = Parcels.unwrap(data.getParcelableExtra(GSSlot.GS_SLOT_PARCEL_KEY));
                // The returned slot is stored on the item and then priced, and the price reply
                // redraws the screen.
                item.setSlot(slot);
                item.setSlotData(slot);
                updatePrice();
            } else if (resultCode == SlotPickerActivity.GS_SLOT_PICKER_RESULT_LOGIN) {
                // The picker asked for a login: the pick is replayed through runWhenLoggedIn,
                // which logs in first when needed.
                runWhenLoggedIn(PendingAction.PICK);
            }
        } else if (requestCode == GSActivityPayment.REQUEST_PAYMENT) {
            // Any return from payment counts as a change, whatever its outcome.
            didChangeBooking();
            // Without data there is no status, so no dialog is shown, but the item is still
            // reloaded.
            GSPaymentSuccessType status = data != null ? GSPaymentSuccessType.getFromString(data.getStringExtra("status")) : null;
            if (status != null) {
                sendLog(status == GSPaymentSuccessType.SUCCESS ? GSErrorLog.GSActivityLogTypes.ACTIVITY_PAY_SUCCESS
                        : GSErrorLog.GSActivityLogTypes.ACTIVITY_PAY_ERROR, null, data.getStringExtra("message"));
                showDialog(data.getStringExtra("title"), data.getStringExtra("message"));
            }
            reload();
        } else if (requestCode == GSTopUpCreditsActivity.GS_TOP_UP_REQUEST_FLAG
                && resultCode == GSTopUpCreditsActivity.GS_TOP_UP_RESULT_SUCCESS) {
            // After a top-up, an unbooked activity with a chosen slot is priced again so the new
            // credit shows. Anything else is reloaded.
            boolean unbooked = item.getBookingStatus() == GSSessionStatusType.UNBOOKED || item.getBookingStatus() == GSSessionStatusType.UNKNOWN;
            if (isActivity() && unbooked && item.getSlot() != null && item.getSlot().getStartTime() != null) {
                updatePrice();
            } else {
                reload();
            }
        }
    }

    private void sendLog(GSErrorLog.GSActivityLogTypes type, String requestUrl, String error) {
        // Fire-and-forget: no listener is passed, so the log's outcome is not observed.
        GSLogApi log = new GSLogApi(null, type);
        log.addParam("rURL", requestUrl);
        // The error text is added only when there is one.
        if (error != null) {
            log.addParam("err", error);
        }
        log.addParam("scopeId", getModule().getParam1());
        log.addParam("mod", getModule().getId());
        log.fire();
    }
}
