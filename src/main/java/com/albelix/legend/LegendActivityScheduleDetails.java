/*
 * Shows one bookable schedule item, either a class or an activity slot, and runs what a member can
 * do with it: book, add to cart, check out, join or leave a wait list, cancel, favourite, share
 * and add to a calendar. Work is driven by the tasks queue. An action fills it with PendingTask
 * steps, triggerPendingTasks starts the request for the head step, and the callback that completes
 * a step removes it and usually calls triggerPendingTasks again, so steps run strictly one after
 * another. Most error callbacks do not advance the queue. Fetched data lands in the shared fields
 * scheduleItem, cart, profile and debts, and updateView redraws the whole screen from them after
 * each step. onCreate, onActivityResult, loginDidCompleted and userRemovedForcefully each reseed
 * the queue to reload the item.
 */
package com.albelix.legend;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.blClass.BLPopupDialogue;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.legend.adapter.LegendFacilityPickerDialog;
import com.albelix.legend.api.AddToWaitingList;
import com.albelix.legend.api.ConfirmOrderApi;
import com.albelix.legend.api.LegendActivityDetailApi;
import com.albelix.legend.api.LegendAddToCart;
import com.albelix.legend.api.LegendBaseRequest;
import com.albelix.legend.api.LegendCancelOrderRequest;
import com.albelix.legend.api.LegendCreateCart;
import com.albelix.legend.api.LegendCurrentContactDebtApi;
import com.albelix.legend.api.LegendGetReservationItemRequest;
import com.albelix.legend.api.LegendGetSingleItem;
import com.albelix.legend.api.LegendRemoveFromWaitListRequest;
import com.albelix.legend.api.LegendReservationRequest;
import com.albelix.legend.modal.LegendCart;
import com.albelix.legend.modal.LegendDebt;
import com.albelix.legend.modal.LegendFacility;
import com.albelix.legend.modal.LegendItemStatus;
import com.albelix.legend.modal.LegendProfile;
import com.albelix.legend.modal.LegendScheduleItem;
import com.albelix.legend.modal.OrderItem;
import com.albelix.membership.MFPartnerProfileRequest;
import com.albelix.modal.AppUser;
import com.albelix.module.LegendModule;
import com.albelix.myfitapplib.App;
import com.albelix.splash.DeepLinkInfo;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.KinesisEventLog;
import com.albelix.utils.LicenceCheckManager;
import com.albelix.utils.LicenceResponse;
import com.albelix.utils.MFBus;
import com.albelix.utils.MFFavourite;
import com.albelix.utils.Utils;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

/**
 * Implements BLPopupDialogue.ButtonListener with empty bodies, so popup buttons routed to this
 * activity cause no action here.
 */
public class LegendActivityScheduleDetails extends LegendBaseActivity implements BLPopupDialogue.ButtonListener {



    /**
     * Tags that updateActionButtons writes onto the two action buttons and
     * didClickOnMainActionButton reads back; the values only need to differ from one another.
     */
    private static final int MAIN_ACTION_BUTTON_BOOK = 1;
    private static final int MAIN_ACTION_BUTTON_SELECT_ITEM = 2;
    private static final int MAIN_ACTION_BUTTON_ADD_TO_WAITING_LIST = 3;
    private static final int MAIN_ACTION_BUTTON_REMOVE_FROM_WAITING_LIST = 4;
    private static final int MAIN_ACTION_BUTTON_CANCEL = 5;
    private static final int MAIN_ACTION_BUTTON_ADD_TO_CART = 6;
    private static final int MAIN_ACTION_BUTTON_CHECKOUT = 7;
    /**
     * Request codes checked in onActivityResult: REQUEST_SLOT is passed when the slot picker is
     * launched, and SHARE_INTENT and CALENDER_INTENT lead to success events for sharing and for
     * adding to a calendar.
     */
    public static final int CALENDER_INTENT = 26;
    public static final int SHARE_INTENT = 25;
    public static final int REQUEST_DETAIL = 23;
    public static final int REQUEST_SLOT = 27;



    /**
     * Chooses how an AddToCart success is reported: ADD_TO_CART, set by the add-to-cart button,
     * shows a toast, while DIRECT_BOOK, set by didClickOnBook, stays silent because that flow goes
     * on to confirm the order.
     */
    private LegendBookContext bookContext = LegendBookContext.ADD_TO_CART;
    /**
     * Ordered work queue. The head is the step in flight and is not removed when it starts; its
     * callback removes it with remove(Object), which drops the first equal element, so duplicate
     * entries such as the two CreateCart steps in didClickOnBook are consumed in order.
     */
    private ArrayList<PendingTask> tasks = new ArrayList<>();
    /**
     * Handler bound to the looper of the thread that constructs the activity, the main thread;
     * used to run loadRealmData 100 ms after a profile response.
     */
    private Handler mHandler = new Handler();
    /**
     * Set only by a CreateCart success; addToCart, confirmOrder, vouchersAvailable and the
     * ConfirmOrder step dereference it, so CreateCart must sit ahead of those steps in the queue.
     */
    private LegendCart cart = null;
    /**
     * False until an item or reservation fetch has answered, with success or error; while it is
     * false updateView appends the updating text to the price. loginDidCompleted sets it back to
     * false before reloading.
     */
    private boolean didUpdateSession = false;
    private AppUser user;
    /**
     * Outstanding debts from the last debt response; a non-empty list makes updateView show the
     * red debt banner, and the debt sheet is given the list on tap.
     */
    public ArrayList<LegendDebt> debts = new ArrayList<>();
    private FlashMessage flashMessage;
    /**
     * Banner containers looked up in onCreate; updateView only ever makes them visible and never
     * hides them again.
     */
    RelativeLayout strikeLayoutId;
    RelativeLayout debtLayoutId;
    /**
     * Starts as CLASS, is replaced by the intent extra when present and then by the item's own
     * type when an item was parcelled; it selects endpoints, event types and deep-link paths
     * throughout.
     */
    private BookableItemType bookableItemType = BookableItemType.CLASS;
    /**
     * Built in loadRealmData from the stored user's metadata; its strikes drive the strike banner.
     * Null until a profile response has been handled.
     */
    public LegendProfile profile;
    /**
     * Screen that opened this one, read from the from extra; onCreate defaults it to
     * LEGEND_CLASS_LIST.
     */
    private CalledFrom calledFrom;
    /**
     * Intent extra key under which a BookableItemType is passed.
     */
    public static final String LE_DETAIL_TYPE_PARCEL_KEY = "LE_DETAIL_TYPE_PARCEL_KEY";
    /**
     * Item identifier from the detail_view_article_id extra, set only when no item was parcelled;
     * used as the fetch identifier and as the logged source id while scheduleItem is null.
     */
    private String itemId;


    protected void refreshClass() {

    }

    /**
     * Kind of item shown. CLASS items are fetched by their own id with LegendGetSingleItem;
     * ACTIVITY items are fetched by slot id with LegendActivityDetailApi or by reservation id, and
     * a cart request for them carries the slot and a facility.
     */
    public enum BookableItemType {
        CLASS,
        ACTIVITY,
    }

    /**
     * Screen that opened this one; only LEGEND_CLASS_LIST and CAET_LIST are compared here, to
     * choose between GetSession and ReservationDetails on start and when refetching a missing
     * item.
     */
    public enum CalledFrom {
        LEGEND_CLASS_LIST,
        LEGEND_MY_BOOKINGS,
        CAET_LIST
    }

    /**
     * Steps that can sit in tasks. A step does something only if triggerPendingTasks has a case
     * for it; a step with no case that reaches the head starts nothing, and the queue then waits.
     */
    public enum PendingTask {
        CreateCart,
        AddToCart,
        GetSession,
        ConfirmOrder,
        Pay,
        Cancel,
        ReservationDetails,
        GetCancelMessage,
        UpdatePrice,
        AddToCalendar,
        Share,
        UpdateView,
        AddToWaitingList,
        RemoveFromWaitList,
        ReserveItem,
        LicenceCheck,
        GetDebtItem,
        debt,
        None
    }

    /**
     * How the cart flow was started; see bookContext.
     */
    public enum LegendBookContext {
        ADD_TO_CART,
        DIRECT_BOOK,
    }


    /**
     * Reads the item and its context from the intent, seeds the task queue and renders. The order
     * at the end matters: listeners are wired before any data arrives, the first queued request is
     * started, and updateView then draws the parcelled item at once, or hides the content and asks
     * for a fetch when there is none.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.legend_activity_schedule_details);
        ActionBarUtils.setActionBar(this, true);
        getActiveActionBar().setTitle("");
        updateActionBar();
        // Banner views are kept in fields because updateView reuses them on every redraw.
        strikeLayoutId = (RelativeLayout)findViewById(R.id.strike_banner);
        debtLayoutId = (RelativeLayout)findViewById(R.id.debt_banner);
        // May be null when the screen is opened with an identifier only; itemId is then read
        // instead and the item is fetched.
        scheduleItem = Parcels.unwrap(getIntent().getParcelableExtra("LegendScheduleItem.PARCEL_KEY"));
        flashMessage = (FlashMessage) findViewById(R.id.flash_message);

        // The type extra is applied first so that a launch with only an identifier knows which
        // endpoint to use; a parcelled item then overrides it with its own type.
        if (getIntent().getSerializableExtra(LE_DETAIL_TYPE_PARCEL_KEY)!=null){
            bookableItemType = (BookableItemType) getIntent().getSerializableExtra(LE_DETAIL_TYPE_PARCEL_KEY);
        }

        if(scheduleItem == null) {
            itemId = getIntent().getStringExtra("detail_view_article_id");
        } else {
            bookableItemType = scheduleItem.getBookableItemType();
            if (bookableItemType == BookableItemType.ACTIVITY) {
                scheduleItem.didUpdateActivity = false;
            }
        }

        calledFrom = (CalledFrom) getIntent().getSerializableExtra("from");

        // A missing caller extra counts as the class list, which always leads to GetSession below.
        if(calledFrom == null) {
            calledFrom = CalledFrom.LEGEND_CLASS_LIST;
        }

        // With a stored credential the item is fetched again: classes, and anything opened from
        // the class list, use GetSession, while activities opened from LEGEND_MY_BOOKINGS or
        // CAET_LIST use ReservationDetails. The show flags are cleared so no action button appears
        // from stale parcelled data before the fresh item arrives, and debt is queued after the
        // fetch.
        if(hasLegendCredential()) {
            if(calledFrom == CalledFrom.LEGEND_CLASS_LIST || bookableItemType == BookableItemType.CLASS ) {
                tasks.add(PendingTask.GetSession);
            } else {
                tasks.add(PendingTask.ReservationDetails);
            }
            if (scheduleItem != null) {
                scheduleItem.showBook = false;
                scheduleItem.showCancel = false;
                scheduleItem.showAddToWaitingList = false;
                scheduleItem.showRemoveFromWaitList = false;

            }
            tasks.add(PendingTask.debt);

        } else {
            // Without a credential only GetSession is queued, since it is one of the two steps
            // triggerPendingTasks runs without login; didUpdateSession is set true so the price is
            // not marked as updating.
            didUpdateSession = true;
            tasks.clear();
            tasks.add(PendingTask.GetSession);

        }
        addEvents();
        triggerPendingTasks();
        updateView();
        // Logs the open before any fetch, passing a null request; each successful fetch logs again
        // with its own request.
        logClassDetailOpen(null);
    }

    /**
     * Builds an open event whose type depends on bookableItemType; the source id is the item id
     * when known, otherwise itemId. The event is both saved and submitted.
     */
    private void logClassDetailOpen(BaseApiClient request) {
        KinesisEventLog eventLogger = getEventLoggerForRequest((LegendBaseRequest) request);
        if(bookableItemType == BookableItemType.ACTIVITY) {
            eventLogger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.LEGEND_ACTIVITY_SLOT_ITEM_SUCCESS.getValue());
        } else {
            eventLogger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.LEGEND_GET_ITEM_SUCCESS.getValue());
        }

        if (scheduleItem != null && scheduleItem.getId()!=null) {
            eventLogger.addHeaderParam("sourceId", scheduleItem.getId());
            addDetail(scheduleItem, request, eventLogger);
        } else {
            eventLogger.addHeaderParam("sourceId", itemId);
        }
        eventLogger.save();
        eventLogger.submit();
    }

    /**
     * Redraws every section from scheduleItem, profile, debts and didUpdateSession; it runs after
     * each fetch and can run several times per screen. With no item the content is hidden and, if
     * an itemId exists, a GetSession is queued and the queue started; activities opened from
     * CAET_LIST skip the new GetSession but still trigger whatever is already queued.
     */
    private void updateView() {
        NestedScrollView nestedView = (NestedScrollView) findViewById(R.id.nested_view);

        if (scheduleItem == null) {
            nestedView.setVisibility(View.INVISIBLE);
            if (itemId != null) {
                if(bookableItemType != BookableItemType.ACTIVITY || calledFrom != CalledFrom.CAET_LIST) {
                    tasks.add(PendingTask.GetSession);
                }
                triggerPendingTasks();
            }
            return;
        }

        // The price is hidden only when the module asks to hide zero prices and the price is 0;
        // for example a price of 0 with that setting on hides the whole price group below.
        Boolean showPrice = true;
        if (getLegendModule() != null && getLegendModule().getHidePriceIfZero() && scheduleItem.getPrice() == 0) {
            showPrice = false;
        }

        TextView strikeText = (TextView)findViewById((R.id.strike_bannerText));

        // Strike banner: a current ban shows red with the ban text; otherwise a non-zero active
        // strike count shows yellow with the strikes left appended, e.g. 2 left gives the
        // left-banner text, a space and 2. With no ban and no active strikes the banner keeps its
        // previous state.
        if (getLegendModule() != null && getLegendModule().getShowStrikes()) {
            if (profile != null && profile.strikes != null) {
                if (profile.strikes.currentlyBanned) {
                    strikeLayoutId.setVisibility(View.VISIBLE);
                    strikeLayoutId.setBackgroundColor(getResources().getColor(R.color.banner_red));
                    strikeText.setTextColor(getResources().getColor(R.color.white));
                    strikeText.setText(getString(R.string.legend_strike_banner));
                }
                else if(profile.strikes.activeStrikesCount != 0) {
                    strikeLayoutId.setVisibility(View.VISIBLE);
                    strikeLayoutId.setBackgroundColor(getResources().getColor(R.color.banner_yellow));
                    strikeText.setTextColor(getResources().getColor(R.color.black));
                    strikeText.setText(getString(R.string.legend_strike_left_banner) + " "+ profile.strikes.strikesLeftToBan);
                }
                // The tap handler is attached whenever strikes exist, even if the banner stayed
                // hidden.
                strikeLayoutId.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Any failure while building or showing the sheet, such as an item without
                        // a site, is swallowed and the tap does nothing.
                        try
                        {
                            LegendStrikeBottomSheetDialogFragment legendStrikeBottomSheetDialogFragment = new LegendStrikeBottomSheetDialogFragment();
                            // When banned, the active strike list is emptied in the shared profile
                            // itself before the sheet gets it, so later redraws and taps also see
                            // it empty.
                            if (profile.strikes.currentlyBanned) {
                                profile.strikes.activeStrikes.clear();

                            }

                            legendStrikeBottomSheetDialogFragment.strikes = profile.strikes;
                            legendStrikeBottomSheetDialogFragment.timeZone = scheduleItem.getSite().getTimeZone();
                            legendStrikeBottomSheetDialogFragment.show(getSupportFragmentManager(), legendStrikeBottomSheetDialogFragment.getTag());

                        }
                        catch (Exception e){

                        }

                    }
                });
            }

        }

        TextView debtText = (TextView)findViewById((R.id.debt_bannerText));

        // Debt banner: shown red when at least one debt is loaded. The tap handler is attached
        // whenever the module shows debt and reads the debts field at tap time, so it passes the
        // latest list together with the module and the site time zone.
        if (getLegendModule() != null && getLegendModule().getShowDebt()) {
            if (debts.size() > 0) {
                debtLayoutId.setVisibility(View.VISIBLE);
                debtLayoutId.setBackgroundColor(getResources().getColor(R.color.banner_red));
                debtText.setTextColor(getResources().getColor(R.color.white));
                debtText.setText(getString(R.string.legend_debt_banner_text));
            }

            debtLayoutId.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try
                    {
                        LegendDebtBottomSheetDialogFragment legendDebtBottomSheetDialogFragment = new LegendDebtBottomSheetDialogFragment();
                        legendDebtBottomSheetDialogFragment.debts = debts;
                        legendDebtBottomSheetDialogFragment.module = getLegendModule();
                        legendDebtBottomSheetDialogFragment.timeZone = scheduleItem.getSite().getTimeZone();

                        legendDebtBottomSheetDialogFragment.show(getSupportFragmentManager(), legendDebtBottomSheetDialogFragment.getTag());

                    }
                    catch (Exception e){

                    }

                }
            });
        }

        // Reaching this point means an item exists, so the content is shown and any flash error
        // from an earlier failed fetch is dismissed.
        nestedView.setVisibility(View.VISIBLE);
        if (flashMessage != null) {
            flashMessage.hide(false);
        }

        ImageView legendActivityScheduleDetailsImage = (ImageView) findViewById(R.id.legend_schedule_details_image);

        // An image is shown only for a URL longer than 5 characters. The Glide load is skipped
        // once the activity is finishing or destroyed, because Glide refuses to start loads for a
        // destroyed activity and this method can run from late callbacks.
        if (scheduleItem.imageURL != null && scheduleItem.imageURL.length() > 5) {
            legendActivityScheduleDetailsImage.setVisibility(View.VISIBLE);
            String imageUrlString = scheduleItem.imageURL;
            Uri imageUri = Uri.parse(imageUrlString);
            if (!(LegendActivityScheduleDetails.this.isFinishing() || LegendActivityScheduleDetails.this.isDestroyed())) {
                Glide.with(LegendActivityScheduleDetails.this).load(imageUri).into(legendActivityScheduleDetailsImage);
            }
        } else {
            legendActivityScheduleDetailsImage.setVisibility(View.GONE);
        }




        TextView legendActivityScheduleDetailsTitle = (TextView) findViewById(R.id.legend_schedule_details_title);
        legendActivityScheduleDetailsTitle.setText(scheduleItem.getTitle());


        TextView descriptionView = (TextView) findViewById(R.id.description_view);

        if (scheduleItem.getDescription() != null && scheduleItem.getDescription().length() > 0) {
            descriptionView.setText(scheduleItem.getDescription());
            descriptionView.setVisibility(View.VISIBLE);
        } else {
            descriptionView.setVisibility(View.GONE);

        }

        // Location lines, each added only when present, are joined with newlines in the order
        // type, facility, site; e.g. a type and a site with no facility give two lines, type
        // first. When none exist the location group keeps its previous state.
        List<String> generalItems = new ArrayList<String>();


        if (scheduleItem.getType()!=null && scheduleItem.getType().getName()!=null) {
            generalItems.add(scheduleItem.getType().getName());
        }

        if (scheduleItem.getFacility()!=null && scheduleItem.getFacility().getName()!=null) {
            generalItems.add(scheduleItem.getFacility().getName());

        }

        if (scheduleItem.getSite()!=null && scheduleItem.getSite().getName()!=null) {
            generalItems.add(scheduleItem.getSite().getName());

        }


        if (generalItems.size() > 0) {
            String locationText = TextUtils.join("\n", generalItems);
            ViewGroup viewGroupLocation = (ViewGroup) findViewById(R.id.group_location);
            setIconAndLabelForGroup(viewGroupLocation, R.drawable.ic_location_on_black_24dp, locationText);
        }

        ViewGroup viewGroupType = (ViewGroup) findViewById(R.id.group_type);


        ViewGroup viewGroupLeader = (ViewGroup) findViewById(R.id.group_leader);


        String leaderText = null;
        List<String> leaders = new ArrayList();


        // Leader names are joined with a comma and a space, so two leaders give both names
        // separated by ", "; with no leaders the group is hidden.
        if (scheduleItem.getLeaders().size() > 0) {

            for ( int i=0; i< scheduleItem.getLeaders().size();i++) {
                leaders.add(scheduleItem.getLeaders().get(i).getName());
            }
            leaderText = TextUtils.join(", ", leaders);

        }


        if (leaderText != null) {
            setIconAndLabelForGroup(viewGroupLeader, R.drawable.ic_person_black_24dp, leaderText);
            viewGroupLeader.setVisibility(View.VISIBLE);
        } else {
            viewGroupLeader.setVisibility(View.GONE);
        }

        ViewGroup viewGroupDuration = (ViewGroup) findViewById(R.id.group_duration);
        String durationText = scheduleItem.getDurationToDisplay();

        // Duration appears only when the item supplies one, the module is loaded and its
        // hide-duration setting is off.
        if (durationText != null && getLegendModule() != null && !getLegendModule().getHideDuration()) {
            setIconAndLabelForGroup(viewGroupDuration, R.drawable.ic_av_timer_black_24dp, durationText);
            viewGroupDuration.setVisibility(View.VISIBLE);
        } else {
            viewGroupDuration.setVisibility(View.GONE);

        }

        ViewGroup viewGroupPrice = (ViewGroup) findViewById(R.id.group_price);
        TextView priceDescription = (TextView) findViewById(R.id.price_description);

        // Until didUpdateSession is true the price gets two spaces and the updating text appended,
        // styled dark grey at 92% size from the end of the price to the end; e.g. a price text of
        // length 5 gets both spans over index 5 to the end. The price description is filled but
        // stays hidden in every case.
        if (showPrice == true && scheduleItem.getPriceToDisplay() != null) {
            if (didUpdateSession == true) {
                setIconAndLabelForGroup(viewGroupPrice, R.drawable.paper_money, scheduleItem.getPriceToDisplay());
            } else {
                String priceWithUpdatingString = scheduleItem.getPriceToDisplay() + "  " + getText(R.string.updating_text);
                SpannableString spannableString = new SpannableString(priceWithUpdatingString);
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.dark_grey));
                spannableString.setSpan(foregroundColorSpan, scheduleItem.getPriceToDisplay().length(), priceWithUpdatingString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(0.92f);
                spannableString.setSpan(relativeSizeSpan, scheduleItem.getPriceToDisplay().length(), priceWithUpdatingString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


                setIconAndAttributedLabelForGroup(viewGroupPrice, R.drawable.paper_money, spannableString);

            }


            priceDescription.setText(scheduleItem.getPriceDescription());

            priceDescription.setVisibility(View.GONE);

        } else {
            priceDescription.setVisibility(View.GONE);
            viewGroupPrice.setVisibility(View.GONE);

        }

        // The type group shows the activity name; with no activity it keeps whatever it showed
        // before.
        if (scheduleItem.getActivity() != null) {
            setIconAndLabelForGroup(viewGroupType, R.drawable.ic_folder_open_black_24dp, scheduleItem.getActivity().getName());

        }

        // Sub-sections are refreshed in this order, and the action buttons last, after the status.
        updateHorizontalButtons();

        updateSlotInfoView();

        updatePriceInfoView();

        ViewGroup statusWrapper = (ViewGroup) findViewById(R.id.status_wrapper);

        // Status takes one of three forms: a known status with a display name shows label, status
        // text and description; a description alone shows the coloured label and description with
        // the status text hidden; otherwise the section is hidden.
        if (scheduleItem.getBookingStatus() != LegendItemStatus.UNKNOWN && scheduleItem.getBookingStatusDisplayName() != null) {
            statusWrapper.setVisibility(View.VISIBLE);
            TextView statusLabel = (TextView) findViewById(R.id.status_label);
            statusLabel.setBackgroundColor(scheduleItem.getBookingStatusBgDetailColor());

            TextView status = (TextView) findViewById(R.id.status);
            status.setVisibility(View.VISIBLE);
            status.setText(scheduleItem.getBookingStatusDisplayName());

            TextView statusDescription = (TextView) findViewById(R.id.status_description);
            statusDescription.setText(scheduleItem.getStatusDesc());

        } else if (scheduleItem.getStatusDesc() != null) {
            statusWrapper.setVisibility(View.VISIBLE);
            TextView statusLabel = (TextView) findViewById(R.id.status_label);
            statusLabel.setBackgroundColor(scheduleItem.getBookingStatusBgDetailColor());
            TextView status = (TextView) findViewById(R.id.status);
            status.setVisibility(View.GONE);

            TextView statusDescription = (TextView) findViewById(R.id.status_description);
            statusDescription.setText(scheduleItem.getStatusDesc());

        } else {
            statusWrapper.setVisibility(View.GONE);

        }

        updateActionButtons();

    }

    /**
     * Maps the item's show flags onto the two fixed action buttons. Both are hidden first, then
     * candidates are listed in priority order cancel, checkout, remove from wait list, add to wait
     * list, add to cart, book, and filled into the buttons in that order, so the flags must yield
     * at most two candidates. Each button carries its action constant as its tag.
     */
    public void updateActionButtons() {

        int[] actionButtonIds = {R.id.action_button_1, R.id.action_button_2};
        for (int i = 0; i < actionButtonIds.length; i++) {
            Button button = (Button) findViewById(actionButtonIds[i]);
            button.setVisibility(View.GONE);
        }



        ArrayList<ActionButtonModal> actionButtonModals = new ArrayList<>();

        if (scheduleItem.showCancel == true) {
            actionButtonModals.add(new ActionButtonModal(MAIN_ACTION_BUTTON_CANCEL, R.drawable.gs_cancel_button_bg, R.string.activity_booking_cancel_button));

        }


        if (scheduleItem.showCheckout == true){
            actionButtonModals.add(new ActionButtonModal(MAIN_ACTION_BUTTON_CHECKOUT, R.drawable.gs_pay_button_bg, R.string.legend_checkout_button_label));
        }

        if (scheduleItem.showRemoveFromWaitList == true) {
            actionButtonModals.add(new ActionButtonModal(MAIN_ACTION_BUTTON_REMOVE_FROM_WAITING_LIST, R.drawable.gs_cancel_button_bg, R.string.legend_remove_from_waiting_list_button_label));
        }

        if (scheduleItem.showAddToWaitingList == true) {
            actionButtonModals.add(new ActionButtonModal(MAIN_ACTION_BUTTON_ADD_TO_WAITING_LIST, R.drawable.gs_pay_button_bg, R.string.legend_add_to_waiting_list_button_label));
        }

        // Add to cart is offered only alongside book: no other candidate, booking allowed, a price
        // above 0 and the cart menu enabled. E.g. a bookable item priced 12 with the cart menu on
        // yields add-to-cart then book. It uses the theme's selectableItemBackground with black
        // text instead of a filled drawable.
        if (actionButtonModals.size() == 0 && scheduleItem.showBook == true &&  scheduleItem.getPrice() > 0 && showCartMenu == true) {
            int[] attrs = new int[] { androidx.appcompat.R.attr.selectableItemBackground};
            TypedArray ta = obtainStyledAttributes(attrs);
            int selectableItemBackgroundResId = ta.getResourceId(0, 0);
            actionButtonModals.add(new ActionButtonModal(MAIN_ACTION_BUTTON_ADD_TO_CART, selectableItemBackgroundResId, R.string.legend_add_to_cart_button_label, R.color.black));
        }

        if (scheduleItem.showBook == true) {
            actionButtonModals.add(new ActionButtonModal(MAIN_ACTION_BUTTON_BOOK, R.drawable.gs_book_button_bg, R.string.legend_buy_now_button_label));

        }

        int i = 0;
        for (ActionButtonModal actionButtonModal : actionButtonModals) {
            Button button = (Button) findViewById(actionButtonIds[i++]);
            button.setBackgroundResource(actionButtonModal.bgResource);
            button.setText(actionButtonModal.title);
            button.setTag(actionButtonModal.tag); // needed to identify in click handler

            button.setTextColor(Utils.getColorFromResource(actionButtonModal.textColor));
            button.setVisibility(View.VISIBLE);

            // Remove-from-wait-list next to book keeps its natural width; every other button
            // shares the row by weight, book 6 and the rest 5, so add-to-cart beside book splits
            // the width 5:6, roughly 45% to 55%.
            if(scheduleItem.showRemoveFromWaitList == true && scheduleItem.showBook == true &&  actionButtonModal.tag == MAIN_ACTION_BUTTON_REMOVE_FROM_WAITING_LIST) {
                button.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        0,
                        ViewGroup.LayoutParams.MATCH_PARENT
                );
                params.weight = actionButtonModal.tag == MAIN_ACTION_BUTTON_BOOK ? 6 : 5;

                button.setLayoutParams(params);
            }


        }
    }

    /**
     * Favourite is active only when the item has an activity and the module defines non-empty
     * favourite filters; its checked state then mirrors isFavourite. Otherwise it is dimmed to 0.6
     * and made unclickable, keeping its previous checked state. The calendar button is dimmed to
     * 0.5 when there is no item.
     */
    public void updateHorizontalButtons() {
        ToggleButton favouriteButton = (ToggleButton) findViewById(R.id.favourites_button);


        if (scheduleItem.getActivity() != null &&  getLegendModule().getFavouriteFilters() != null && !getLegendModule().getFavouriteFilters().isEmpty()) {
            favouriteButton.setAlpha(1f);
            favouriteButton.setClickable(true);
            if (isFavourite() !=null) {
                favouriteButton.setChecked(true);

            } else {
                favouriteButton.setChecked(false);
            }

        } else {
            favouriteButton.setAlpha(0.6f);
            favouriteButton.setClickable(false);
        }


        Button addToCalendarButton = (Button) findViewById(R.id.add_to_calendar_button);

        if (scheduleItem != null) {
            addToCalendarButton.setAlpha(1f);
            addToCalendarButton.setClickable(true);
        } else {
            addToCalendarButton.setAlpha(0.5f);
            addToCalendarButton.setClickable(false);
        }
    }

    /**
     * Fills the date, day and availability rows and decides on the slot and facility controls.
     * Pick-another-slot appears only for bookable activities; the facility selector appears
     * whenever facilities are offered and shows a name only when one is selected, otherwise its
     * label keeps its earlier text.
     */
    private void updateSlotInfoView() {
        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.time_info_group);
        View timeInfoBottomBorder = findViewById(R.id.time_info_bottom_border);

        Button pickAnotherSlot = (Button) findViewById(R.id.pick_another_slot);

        ViewGroup facilitySelector = (ViewGroup) findViewById(R.id.facility_selector);
        View facilitySelectorBottomBorder = findViewById(R.id.fac_selector_bottom_border);
        TextView selectedFacility = (TextView) findViewById(R.id.selected_facility);

        viewGroup.setVisibility(View.VISIBLE);

        timeInfoBottomBorder.setVisibility(View.VISIBLE);

        if (scheduleItem.isShowBook() == true  &&  bookableItemType == BookableItemType.ACTIVITY)
        {
            pickAnotherSlot.setVisibility(View.VISIBLE);
        } else {
            pickAnotherSlot.setVisibility(View.GONE);

        }

        if (scheduleItem.getAvailableFacilities().size() > 0)
        {
            facilitySelector.setVisibility(View.VISIBLE);
            facilitySelectorBottomBorder.setVisibility(View.VISIBLE);
            if (scheduleItem.getSelectedFacility() != null) {
                selectedFacility.setText(scheduleItem.getSelectedFacility().getName());
            }

        }
        else
        {
            facilitySelector.setVisibility(View.GONE);
            facilitySelectorBottomBorder.setVisibility(View.GONE);

        }

        TextView dateAndTime = (TextView) findViewById(R.id.date_and_time_view);
        // Date, time and day strings are rendered as HTML, so any markup in them takes effect.
        dateAndTime.setText(Html.fromHtml(scheduleItem.getDateAndTimeToDisplay()));



        TextView day = (TextView) findViewById(R.id.day_view);
        day.setText(Html.fromHtml(scheduleItem.getDay()));


        TextView availability = (TextView) findViewById(R.id.availability_view);
        // The availability text depends on the module's wait-list detail setting; a null result
        // hides the row.
        String str = scheduleItem.getAvailabilityInfo(getLegendModule().getShowWaitListDetail());
        if (str != null) {
            availability.setText(Html.fromHtml(str));
            availability.setVisibility(View.VISIBLE);
        } else {
            availability.setVisibility(View.GONE);
        }


    }

    /**
     * The price info block is always hidden; the price itself is drawn in updateView.
     */
    private void updatePriceInfoView() {
        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.price_info_view_wrapper);
        View priceInfoBottomBorder = findViewById(R.id.price_info_bottom_border);
        viewGroup.setVisibility(View.GONE);
        priceInfoBottomBorder.setVisibility(View.GONE);

    }



    /**
     * Expects a group containing children R.id.label and R.id.icon, and makes the group visible
     * itself, so callers need not.
     */
    private void setIconAndLabelForGroup(ViewGroup viewGroup, int icon, String text) {
        TextView label = (TextView) viewGroup.findViewById(R.id.label);
        label.setText(text);
        viewGroup.setVisibility(View.VISIBLE);

        ImageView imageView = (ImageView) viewGroup.findViewById(R.id.icon);
        imageView.setImageResource(icon);
    }

    /**
     * Same as setIconAndLabelForGroup but keeps the label's spans; used for the price with its
     * updating suffix.
     */
    private void setIconAndAttributedLabelForGroup(ViewGroup viewGroup, int icon, Spannable text) {
        TextView label = (TextView) viewGroup.findViewById(R.id.label);
        label.setText(text, TextView.BufferType.SPANNABLE);
        viewGroup.setVisibility(View.VISIBLE);


        ImageView imageView = (ImageView) viewGroup.findViewById(R.id.icon);
        imageView.setImageResource(icon);
    }

    /**
     * Reloads data after returning from other screens. Request 9001 is ignored entirely. Any
     * RESULT_OK replaces the queue: an activity with a reservation refetches it, an activity
     * without one closes the screen when returning from the slot picker and otherwise refetches
     * nothing, and classes or a missing item use GetSession. Debt is always queued last.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9001) {
            return;
        }
        if (resultCode == RESULT_OK) {
            tasks.clear();
            if(bookableItemType == BookableItemType.ACTIVITY && scheduleItem != null ) {
                if (scheduleItem.getReservationId() != null) {
                    tasks.add(PendingTask.ReservationDetails);
                } else if(requestCode == REQUEST_SLOT) {
                    // finish only schedules the close; the code below still queues debt and starts
                    // it.
                    finish();
                }
            } else {

                tasks.add(PendingTask.GetSession);
            }
            tasks.add(PendingTask.debt);
            triggerPendingTasks();
        }

        // Request 32 reloads the cart on every result and records a rating event only on success.
        if (requestCode == 32) {
            if (resultCode == RESULT_OK) {
                didTriggerAppRatingEvent("AFTER_SUCCESSFULL_BOOKING", this);
            }
            updateCart();
        }
        // Request 22 reloads the cart and replaces the queue with GetSession, discarding anything
        // queued above for the same result.
        if (requestCode == 22) {
            updateCart();
            tasks.clear();
            tasks.add(PendingTask.GetSession);
            triggerPendingTasks();
        }

        // Share and calendar returns are logged as successes whatever the result code.
        switch (requestCode) {
            case SHARE_INTENT:
                sendSuccessShareEvent();
                didTriggerAppRatingEvent("AFTER_SUCCESSFULL_SHARE",this);
                break;
            case CALENDER_INTENT:
                sendSuccessCalenderEvent();
                break;
        }
    }

    /**
     * Starts the step at the head of the queue without removing it; the step's callback removes it
     * and calls back here. An empty queue only hides the progress wheel.
     */
    private void triggerPendingTasks() {
        if (tasks.size() == 0) {
            hideProgressWheel(false);
            return;
        }
        PendingTask task = tasks.get(0);

        // Every step except LicenceCheck and GetSession needs a stored credential. Without one,
        // login starts and the queue is kept as it is, and loginDidCompleted later replaces it
        // with a reload.
        if (task != PendingTask.LicenceCheck && task != PendingTask.GetSession && !hasLegendCredential()) {
            callLogin();
            return;
        }

        switch (task) {
            case LicenceCheck:
                showProgressWheel();
                callLicenceCheckApi();
                break;
            case CreateCart:
                createCart();
                showProgressWheel();
                break;
            case AddToCart:
                addToCart();
                showProgressWheel();
                break;
            // GetSession fires two requests: the item fetch chosen by type, and the profile. Only
            // the item callback removes GetSession and advances the queue, so the profile may
            // answer before or after later steps.
            case GetSession:
                showProgressWheel();
                if(bookableItemType == BookableItemType.CLASS) {
                    getScheduleItem();
                    callProfileApi();
                } else {
                    getActivityItem();
                    callProfileApi();
                }
                break;
            case AddToWaitingList:
                addToWaitingList();
                showProgressWheel();
                break;
            case RemoveFromWaitList:
                removeFromWaitList();
                showProgressWheel();
                break;
            case ReservationDetails:
                getReservationDetails();
                showProgressWheel();
                break;
            case GetCancelMessage:
                getCancellationMessage();
                showProgressWheel();
                break;
            case Cancel:
                cancelSession();
                showProgressWheel();
                break;
            case ReserveItem:
                callReservationApi();
                showProgressWheel();
                break;
            case debt:
                showProgressWheel();
                callDebtApi();
                break;
            // ConfirmOrder decides between paying, confirming and opening the cart. With no cart
            // items, no vouchers and no credit, a priced item opens the payment view and a free
            // one is confirmed directly, except on API 19 or lower where a popup appears instead;
            // any other cart opens the cart. Only confirmOrder's success removes this step, so
            // after payment or the cart it stays at the head until the queue is reset.
            case ConfirmOrder:
                hideProgressWheel(true);
                if (cart.getItems().size() <= 0 && vouchersAvailable() == false && cart.isCreditAvailable() == false) {
                    if (scheduleItem.getPrice() > 0) {
                        openPaymentView();
                        MFBus.getInstance().setNeedToUpdateLegendBookingsList(true);
                    } else {
                        if (Build.VERSION.SDK_INT <= 19) {
                            showConfirmDisabledPopup();
                            return;
                        }
                        confirmOrder();
                        showProgressWheel();
                    }

                } else {
                    loadCart();
                }

                break;
        }

    }

    /**
     * True as soon as any cart item has at least one voucher; an empty cart gives false. Requires
     * cart to be set.
     */
    private boolean vouchersAvailable() {
        boolean available = false;
        for ( OrderItem orderItem : cart.getItems()) {
            if (orderItem.getVouchers().size() > 0) {
                available = true;
                break;
            }
        }
        return available;
    }


    /**
     * Builds the booking queue. Priced items and all activities go through the cart: licence
     * check, create cart, add the item, refresh, create the cart again so ConfirmOrder reads a
     * freshly fetched cart, confirm, refresh again. E.g. a class priced 10 queues LicenceCheck,
     * CreateCart, AddToCart, GetSession, CreateCart, ConfirmOrder, GetSession. Free classes are
     * reserved directly and then refreshed.
     */
    private void didClickOnBook() {
        tasks.clear();
        if (scheduleItem.getPrice() > 0 || bookableItemType == BookableItemType.ACTIVITY) {
            tasks.add(PendingTask.LicenceCheck);
            tasks.add(PendingTask.CreateCart);
            tasks.add(PendingTask.AddToCart);
            if (bookableItemType == BookableItemType.ACTIVITY){
                tasks.add(PendingTask.ReservationDetails);

            }else {
                tasks.add(PendingTask.GetSession);
            }
            tasks.add(PendingTask.CreateCart);
            tasks.add(PendingTask.ConfirmOrder);
            if (bookableItemType == BookableItemType.ACTIVITY){
                tasks.add(PendingTask.ReservationDetails);

            }else {
                tasks.add(PendingTask.GetSession);
            }
            // Marks the flow as a direct booking so the AddToCart success shows no toast.
            bookContext = LegendBookContext.DIRECT_BOOK;
        } else {
            tasks.add(PendingTask.LicenceCheck);
            tasks.add(PendingTask.ReserveItem);
            tasks.add(PendingTask.GetSession);
        }
        triggerPendingTasks();
    }


    /**
     * Joining a wait list is licence-checked first; the item is then refetched to show its new
     * state.
     */
    private void didClickOnAddToWaitingList() {
        tasks.clear();
        tasks.add(PendingTask.LicenceCheck);
        tasks.add(PendingTask.AddToWaitingList);
        tasks.add(PendingTask.GetSession);
        triggerPendingTasks();

    }

    /**
     * Leaving a wait list skips the licence check and goes straight to the request and refetch.
     */
    private void didClickOnRemoveFromWaitingList() {
        tasks.clear();
        tasks.add(PendingTask.RemoveFromWaitList);
        tasks.add(PendingTask.GetSession);
        triggerPendingTasks();

    }


    /**
     * Picks the deep-link path for sharing: the slot path only for activities that have a slot,
     * otherwise the general path. The view argument is not read, so callers may pass null.
     */
    public void didClickOnShareButton(View v) {
        if(bookableItemType == BookableItemType.CLASS) {
            getShareUrl("share", "/legend/createDeepLink");
        } else {
            if (scheduleItem.getSlot() != null) {
                getShareUrl("share", "/legend/createActivitySlotDeepLink");
            } else {
                getShareUrl("share", "/legend/createDeepLink");
            }
        }
    }

    /**
     * Cancelling waits on the user: GetCancelMessage shows a confirmation, and only its yes button
     * lets the queue move on to Cancel and the refetch.
     */
    public void didClickOnCancelBooking() {
        tasks.clear();
        tasks.add(PendingTask.GetCancelMessage);
        tasks.add(PendingTask.Cancel);
        tasks.add(PendingTask.GetSession);
        triggerPendingTasks();
    }

    /**
     * Holds the Realm instance most recently opened by isFavourite or didClickOnFavorite.
     */
    private Realm mRealm;

    /**
     * Toggles the stored favourite for this item's activity. An existing record is deleted inside
     * a write transaction and a removal event is logged; otherwise a new record is created and an
     * added event is logged.
     */
    public void didClickOnFavorite() {

        MFFavourite mfFavourite = isFavourite();

        if (mfFavourite != null) {

            mRealm = App.getRealmInstance();

            mRealm.beginTransaction();
            mfFavourite.deleteFromRealm();
            mRealm.commitTransaction();
            mRealm.close();

            KinesisEventLog eventLogger = getEventLogger();
            eventLogger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.LEGEND_FAVOURITE_REMOVED.getValue());
            eventLogger.addHeaderParam("sourceId", scheduleItem.getId());
            if(scheduleItem.getActivity() != null) {
                eventLogger.addHeaderParam("activityId", scheduleItem.getActivity().getIdentifier());
            } else {
                eventLogger.addHeaderParam("activityId", null);
            }
            addDetail(scheduleItem, null, eventLogger);
            eventLogger.save();
            eventLogger.submit();

        }else {

            mRealm = App.getRealmInstance();
            mRealm.beginTransaction();
            MFFavourite newMfFavourite = mRealm.createObject(MFFavourite.class);
            newMfFavourite.setType(1);
            newMfFavourite.setName(scheduleItem.getActivity().getName());
            // Activities that carry a favourite id are stored under that id and tagged Activity;
            // everything else uses the activity identifier and is tagged Class. isFavourite looks
            // records up by the same key, so the two methods must stay in step.
            if (bookableItemType == BookableItemType.ACTIVITY && scheduleItem.getFavouriteId() != null) {
                newMfFavourite.setId(scheduleItem.getFavouriteId());
                newMfFavourite.setMeta4("Activity");
            } else {
                newMfFavourite.setId(scheduleItem.getActivity().getIdentifier());
                newMfFavourite.setMeta4("Class");
            }

            newMfFavourite.setMeta1(scheduleItem.getSite().getName());

            // Meta2 holds the module's favourite filter JSON with activityIds set to a one-element
            // array of the activity identifier and locationIds to one of the site id; e.g. filters
            // of {} gain just those two keys. If the filters fail to parse, meta2 stays unset but
            // the record is still committed.
            JSONObject filters = null;
            try {
                filters = new JSONObject(getLegendModule().getFavouriteFilters());

                JSONArray activityArray = new JSONArray();
                activityArray.put(scheduleItem.getActivity().getIdentifier());
                JSONArray locationArray = new JSONArray();
                locationArray.put(scheduleItem.getSite().getId());
                filters.put("activityIds", activityArray);
                filters.put("locationIds", locationArray);
                newMfFavourite.setMeta2(filters.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The buttons are refreshed after the commit, so isFavourite finds the new record and
            // the toggle shows as checked.
            mRealm.commitTransaction();
            updateHorizontalButtons();
            mRealm.close();
            updateHorizontalButtons();

            KinesisEventLog eventLogger = getEventLogger();
            eventLogger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.LEGEND_FAVOURITE_ADDED.getValue());
            eventLogger.addHeaderParam("sourceId", scheduleItem.getId());
            if(scheduleItem.getActivity() != null) {
                eventLogger.addHeaderParam("activityId", scheduleItem.getActivity().getIdentifier());
            } else {
                eventLogger.addHeaderParam("activityId", null);
            }
            addDetail(scheduleItem, null, eventLogger);
            eventLogger.save();
            eventLogger.submit();
        }
    }

    /**
     * Returns the stored favourite record for this item, or null. Classes look up by activity
     * identifier and return null when there is no item or activity; activities look up by the
     * item's favourite id and return null when it is absent. Both lookups also require type 1, the
     * type didClickOnFavorite writes.
     */
    public MFFavourite isFavourite() {
        if(bookableItemType == BookableItemType.CLASS) {
            if (scheduleItem != null && scheduleItem.getActivity() != null) {

                mRealm = App.getRealmInstance();
                MFFavourite mfFavourite = mRealm.where(MFFavourite.class)
                        .equalTo("id", scheduleItem.getActivity().getIdentifier())
                        .equalTo("type", Integer.valueOf(1))
                        .findFirst();

                if (mfFavourite != null) {

                    return mfFavourite;
                }
            } else {
                return null;
            }
        } else {
            if (scheduleItem.getFavouriteId() != null) {

                mRealm = App.getRealmInstance();
                MFFavourite mfFavourite = mRealm.where(MFFavourite.class)
                        .equalTo("id", scheduleItem.getFavouriteId())
                        .equalTo("type", Integer.valueOf(1))
                        .findFirst();

                if (mfFavourite != null) {

                    return mfFavourite;
                }
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * Dispatches a tap on either action button by the tag set in updateActionButtons. On API 19 or
     * lower every action is refused with a popup before the tag is read.
     */
    public void didClickOnMainActionButton(View v) {

        if (Build.VERSION.SDK_INT <= 19) {
            showConfirmDisabledPopup();
            return;
        }

        int actionType = (Integer) v.getTag();
        switch (actionType) {
            case MAIN_ACTION_BUTTON_BOOK:
                showBookingConfirmation();
                break;
            case MAIN_ACTION_BUTTON_ADD_TO_WAITING_LIST:
                didClickOnAddToWaitingList();
                break;
            case MAIN_ACTION_BUTTON_REMOVE_FROM_WAITING_LIST:
                didClickOnRemoveFromWaitingList();
                break;
            case MAIN_ACTION_BUTTON_CANCEL:
                didClickOnCancelBooking();
                break;
            // Add to cart runs only the first half of the booking chain, licence check, create
            // cart, add the item and refresh, and confirms no order.
            case MAIN_ACTION_BUTTON_ADD_TO_CART:
                tasks.clear();
                tasks.add(PendingTask.LicenceCheck);
                tasks.add(PendingTask.CreateCart);
                tasks.add(PendingTask.AddToCart);
                if (bookableItemType == BookableItemType.ACTIVITY){
                    tasks.add(PendingTask.ReservationDetails);

                }else {
                    tasks.add(PendingTask.GetSession);
                }
                bookContext = LegendBookContext.ADD_TO_CART;
                triggerPendingTasks();
                break;

            // Checkout opens the cart directly, outside the queue.
            case MAIN_ACTION_BUTTON_CHECKOUT:
                loadCart();
                break;
        }
        if (scheduleItem.showPay) {
            doPayment();
        }
    }

    /**
     * Asks for confirmation before booking. The dialog appears for priced items or on API above
     * 19; since didClickOnMainActionButton already stops API 19 or lower, calls from there always
     * reach the dialog. Yes starts didClickOnBook and No does nothing.
     */
    private void showBookingConfirmation() {

        if (!(scheduleItem.getPrice() <= 0) || Build.VERSION.SDK_INT > 19) {

            new AlertDialog.Builder(this)
                    .setMessage(R.string.GS_BOOK_MSG_BOOK_CONFIRM)
                    .setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            didClickOnBook();
                        }
                    })
                    .setNegativeButton(R.string.NO, null)
                    .show();
        } else {
            showConfirmDisabledPopup();
        }
    }

    /**
     * Describes one action button: title and background are resource ids, tag is the action
     * constant, and the text colour defaults to white.
     */
    class ActionButtonModal {
        int title;
        int bgResource;
        int tag;
        int textColor = R.color.white;
        public ActionButtonModal(int tag, int bgResource, int title) {
            this.tag = tag;
            this.title = title;
            this.bgResource = bgResource;
        }

        public ActionButtonModal(int tag, int bgResource, int title, int textColor) {
            this.tag = tag;
            this.title = title;
            this.bgResource = bgResource;
            this.textColor = textColor;
        }
    }

    /**
     * Creates a cart and stores it in cart. The other requests follow the same pattern: callbacks
     * hop to the UI thread, success removes the step and re-triggers the queue, and error hides
     * the wheel, shows the error and leaves the queue where it is.
     */
    private void createCart() {

        LegendCreateCart req = new LegendCreateCart(Config.getInstance().getLegendBaseUrl(), new BaseApiClient.Listener<LegendCart>() {
            @Override
            public void onSuccessResponse(final BaseApiClient request, final LegendCart response) {


                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // cart is replaced before the queue advances, since the next steps,
                        // AddToCart or ConfirmOrder, read it. The options menu is invalidated so
                        // onPrepareOptionsMenu redraws it.
                        cart = response;
                        tasks.remove(PendingTask.CreateCart);
                        KinesisEventLog eventLogger = getEventLoggerForRequest((LegendBaseRequest) request);
                        eventLogger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.LEGEND_CREATE_CART_SUCCESS.getValue());
                        if (scheduleItem != null && scheduleItem.getId()!=null) {
                            eventLogger.addHeaderParam("sourceId", scheduleItem.getId());
                            addDetail(scheduleItem, request, eventLogger);
                        }
                        eventLogger.addHeaderParam("cartId", cart.getId());
                        eventLogger.save();
                        triggerPendingTasks();
                        invalidateOptionsMenu();
                    }
                });

            }

            @Override
            public void onErrorResponse(final BaseApiClient request, final MFResponseError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressWheel(true);
                        // Error code 1013 with no stored credential resets the queue to a plain
                        // reload through userRemovedForcefully before the error is shown; the
                        // other error handlers repeat this check.
                        if (error.getCode() == 1013 && !hasLegendCredential()) {
                            userRemovedForcefully();
                        }
                        showErrorDialog(error);

                        KinesisEventLog eventLogger = getEventLoggerForRequest((LegendBaseRequest) request);
                        eventLogger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.LEGEND_CREATE_CART_FAILURE.getValue());
                        eventLogger.setApiError(error);
                        if (scheduleItem != null && scheduleItem.getId()!=null) {
                            eventLogger.addHeaderParam("sourceId", scheduleItem.getId());
                            addDetail(scheduleItem, request, eventLogger);
                        }
                        eventLogger.save();
                        eventLogger.submit();
                    }
                });

            }
        });
        // providerId comes from the module and is set on every request before fire.
        req.providerId = getModule().getProviderIdAsString();
        req.fire();
    }

    private void addToCart() {
        // Adds this item to the current cart, so cart must already hold CreateCart's result.
        LegendAddToCart req = new LegendAddToCart(Config.getInstance().getLegendBaseUrl(), cart.getId(), bookableItemType, new BaseApiClient.Listener<LegendAddToCart>() {
            @Override
            public void onSuccessResponse(final BaseApiClient request, final LegendAddToCart response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tasks.remove(PendingTask.AddToCart);
                        // The returned reservation id is written onto the item, so a following
                        // ReservationDetails step fetches the reservation by it.
                        scheduleItem.setReservationId(response.reservationIdentifier);
                        updateCart();

                        if (bookContext == LegendBookContext.ADD_TO_CART) {
                            Toast toast = Toast.makeText(LegendActivityScheduleDetails.this, getString(R.string.legend_add_to_cart_success_message), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }

                        KinesisEventLog eventLogger = getEventLoggerForRequest((LegendBaseRequest) request);
                        if(bookableItemType == BookableItemType.CLASS) {
                            eventLogger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.LEGEND_ADD_CLASS_TO_CART_SUCCESS.getValue());
                        } else {
                            eventLogger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.LEGEND_ADD_ACTIVITY_TO_CART_SUCCESS.getValue());
                        }
                        if (scheduleItem != null && scheduleItem.getId()!=null) {
                            eventLogger.addHeaderParam("sourceId", scheduleItem.getId());
                            addDetail(scheduleItem, request, eventLogger);
                        }
                        eventLogger.addHeaderParam("cartId", cart.getId());
                        eventLogger.addHeaderParam("cartItemId", response.id);
                        eventLogger.save();

                        // The queue advances first; the bookings list is flagged for reload
                        // afterwards.
                        triggerPendingTasks();
                        MFBus.getInstance().setNeedToUpdateLegendBookingsList(true);

                    }
                });

            }

            @Override
            public void onErrorResponse(final BaseApiClient request, final MFResponseError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressWheel(true);
                        if (error.getCode() == 1013 && !hasLegendCredential()) {
                            userRemovedForcefully();
                        }

                        showErrorDialog(error);
                        KinesisEventLog eventLogger = getEventLoggerForRequest((LegendBaseRequest) request);
                        if(bookableItemType == BookableItemType.CLASS) {
                            eventLogger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.LEGEND_ADD_CLASS_TO_CART_FAILURE.getValue());
                        } else {
                            eventLogger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.LEGEND_ADD_ACTIVITY_TO_CART_FAILURE.getValue());
                        }
                        if (scheduleItem != null && scheduleItem.getId()!=null) {
                            eventLogger.addHeaderParam("sourceId", scheduleItem.getId());
                            addDetail(scheduleItem, request, eventLogger);
                        }
                        eventLogger.setApiError(error);
                        eventLogger.addHeaderParam("cartId", cart.getId());
                        eventLogger.save();
                        eventLogger.submit();
                    }
                });

            }
        });

        // Classes are sent by item id. Activities send a slot object with the slot id and a
        // facility array: the selected facility's ids when one is chosen, otherwise one object
        // with the identifier of the entry at index 1 of the available list; with no facilities
        // the key is left out.
        if (bookableItemType == BookableItemType.CLASS) {
            req.addParam("identifier", scheduleItem.getId());
        } else {

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("identifier", scheduleItem.getSlot().getId());

                if (scheduleItem.getSelectedFacility() != null) {
                    jsonObject.put("facility", new JSONArray(scheduleItem.getSelectedFacility().getFacilityIds()));
                } else if (scheduleItem.getAvailableFacilities().size() > 0) {
                    JSONObject facilityJson = new JSONObject();
                    facilityJson.put("identifier", scheduleItem.getAvailableFacilities().get(1).getIdentifier());
                    JSONArray array = new JSONArray();
                    array.put(facilityJson);
                    jsonObject.put("facility", array);

                }
                req.addParam("slot", jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        req.bookableItemType = bookableItemType;
        req.providerId = getModule().getProviderIdAsString();
        req.fire();
    }

    /**
     * Reserves a free class directly by item id with orderStatus Active, bypassing the cart;
     * success shows the order-placed popup and the queue goes on to refresh the item.
     */
    private void callReservationApi() {
        String identifier = scheduleItem.getId();

        LegendReservationRequest request = new LegendReservationRequest(Config.getInstance().getLegendBaseUrl(), identifier, new BaseApiClient.Listener<LegendReservationRequest>() {
            @Override
            public void onSuccessResponse(final BaseApiClient baseRequest, final LegendReservationRequest result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tasks.remove(PendingTask.ReserveItem);
                        KinesisEventLog eventLogger = getEventLoggerForRequest((LegendBaseRequest) baseRequest);
                        eventLogger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.LEGEND_RESERVE_ITEM_SUCCESS.getValue());
                        eventLogger.addHeaderParam("sourceId", scheduleItem.getId());
                        eventLogger.addHeaderParam("reservationId", result.reservationId);
                        if (scheduleItem != null && scheduleItem.getId()!=null) {
                            addDetail(scheduleItem, baseRequest, eventLogger);
                        }

                        showSuccessWithOptionsPopUp(R.string.legend_place_order_success_title, R.string.legend_place_order_success_message, true);
                        eventLogger.save();
                        eventLogger.submit();
                        triggerPendingTasks();
                        MFBus.getInstance().setNeedToUpdateLegendBookingsList(true);

                    }
                });
            }

            @Override
            public void onErrorResponse(final BaseApiClient request, final MFResponseError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressWheel(true);
                        if (error.getCode() == 1013 && !hasLegendCredential()) {
                            userRemovedForcefully();
                        }
                        showErrorDialog(error);
                        KinesisEventLog eventLogger = getEventLoggerForRequest((LegendBaseRequest) request);
                        eventLogger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.LEGEND_RESERVE_ITEM_FAILURE.getValue());
                        eventLogger.addHeaderParam("sourceId", scheduleItem.getId());
                        if (scheduleItem != null  && scheduleItem.getId()!=null) {
                            addDetail(scheduleItem, request, eventLogger);
                        }

                        eventLogger.setApiError(error);
                        eventLogger.save();
                        eventLogger.submit();
                    }
                });

            }
        });
        request.addParam("orderStatus", "Active");
        request.providerId = getModule().getProviderIdAsString();
        request.fire();
    }

    /**
     * Confirms the cart by its id with orderStatus Active. The success event records the cart id
     * and the number of cart items, then the cart is reloaded and the bookings list flagged.
     */
    private void confirmOrder() {
        ConfirmOrderApi req = new ConfirmOrderApi(Config.getInstance().getLegendBaseUrl(), cart.getId(), new BaseApiClient.Listener<ConfirmOrderApi>() {
            @Override
            public void onSuccessResponse(final BaseApiClient request, final ConfirmOrderApi result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tasks.remove(PendingTask.ConfirmOrder);
                        KinesisEventLog eventLogger = getEventLoggerForRequest((LegendBaseRequest) request);
                        eventLogger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.LEGEND_ORDER_CONFIRM_SUCCESS.getValue());
                        eventLogger.addHeaderParam("sourceId", cart.getId());
                        eventLogger.addHeaderParam("cartItemsCount", cart.getItems().size());
                        if (scheduleItem != null && scheduleItem.getId()!=null) {
                            addDetail(scheduleItem, request, eventLogger);
                        }
                        showSuccessWithOptionsPopUp(R.string.legend_place_order_success_title, R.string.legend_place_order_success_message, true);
                        eventLogger.save();
                        eventLogger.submit();
                        triggerPendingTasks();
                        updateCart();
                        MFBus.getInstance().setNeedToUpdateLegendBookingsList(true);

                    }
                });


            }

            @Override
            public void onErrorResponse(final BaseApiClient request, final MFResponseError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressWheel(true);
                        if (error.getCode() == 1013 && !hasLegendCredential()) {
                            userRemovedForcefully();
                        }

                        showErrorDialog(error);
                        KinesisEventLog eventLogger = getEventLoggerForRequest((LegendBaseRequest) request);
                        eventLogger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.LEGEND_ORDER_CONFIRM_FAILURE.getValue());
                        eventLogger.addHeaderParam("sourceId", cart.getId());
                        eventLogger.addHeaderParam("cartItemsCount", cart.getItems().size());
                        if (scheduleItem != null  && scheduleItem.getId()!=null) {
                            addDetail(scheduleItem, request, eventLogger);
                        }
                        eventLogger.setApiError(error);
                        eventLogger.save();
                        eventLogger.submit();
                    }
                });

            }
        });
        req.addParam("orderStatus", "Active");
        req.providerId = getModule().getProviderIdAsString();
        req.fire();
    }

    /**
     * Adds the item to its wait list by item id. The success event records the returned booking
     * id, and a success popup follows once the queue has moved on to the refetch.
     */
    private void addToWaitingList() {
        AddToWaitingList req = new AddToWaitingList(Config.getInstance().getLegendBaseUrl(), scheduleItem.getId(), new BaseApiClient.Listener<AddToWaitingList>() {
            @Override
            public void onSuccessResponse(final BaseApiClient request, final AddToWaitingList result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tasks.remove(PendingTask.AddToWaitingList);
                        KinesisEventLog eventLogger = getEventLoggerForRequest((LegendBaseRequest) request);
                        eventLogger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.LEGEND_ADD_TO_WAITLIST_SUCCESS.getValue());
                        if (scheduleItem != null && scheduleItem.getId()!=null) {
                            eventLogger.addHeaderParam("sourceId", scheduleItem.getId());
                            eventLogger.addHeaderParam("bookingId", result.id);
                            addDetail(scheduleItem, request, eventLogger);
                        }
                        eventLogger.save();
                        triggerPendingTasks();
                        invalidateOptionsMenu();
                        showSuccessWithOptionsPopUp(R.string.legend_add_to_waitlist_success_title, R.string.legend_add_to_waitlist_success_message, false);
                        MFBus.getInstance().setNeedToUpdateLegendBookingsList(true);
                    }
                });
            }

            @Override
            public void onErrorResponse(final BaseApiClient request, final MFResponseError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressWheel(true);
                        if (error.getCode() == 1013 && !hasLegendCredential()) {
                            userRemovedForcefully();
                        }
                        showErrorDialog(error);
                        KinesisEventLog eventLogger = getEventLoggerForRequest((LegendBaseRequest) request);
                        eventLogger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.LEGEND_ADD_TO_WAITLIST_FAILURE.getValue());
                        if (scheduleItem != null && scheduleItem.getId()!=null) {
                            eventLogger.addHeaderParam("sourceId", scheduleItem.getId());
                            addDetail(scheduleItem, request, eventLogger);
                        }
                        eventLogger.setApiError(error);
                        eventLogger.save();
                        eventLogger.submit();
                    }
                });
            }
        });
        req.providerId = getModule().getProviderIdAsString();
        req.fire();
    }

    /**
     * Cancels the reservation identified by the item's reservation id by sending reservationStatus
     * Cancelled.
     */
    private void cancelSession() {
        LegendCancelOrderRequest req = new LegendCancelOrderRequest(Config.getInstance().getLegendBaseUrl(), scheduleItem.getReservationId(), new BaseApiClient.Listener<LegendCancelOrderRequest>() {
            @Override
            public void onSuccessResponse(final BaseApiClient request, final LegendCancelOrderRequest result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tasks.remove(PendingTask.Cancel);
                        KinesisEventLog eventLogger = getEventLoggerForRequest((LegendBaseRequest) request);
                        eventLogger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.LEGEND_ORDER_CANCEL_SUCCESS.getValue());
                        if (scheduleItem != null && scheduleItem.getId()!=null) {
                            eventLogger.addHeaderParam("bookingId", scheduleItem.getReservationId());
                            eventLogger.addHeaderParam("sourceId", scheduleItem.getId());
                            addDetail(scheduleItem, request, eventLogger);

                        }
                        eventLogger.save();

                        // Activities stop here: the step is removed but the queue is not advanced,
                        // and OK closes the screen. Classes show a dialog, advance to the refetch
                        // and reload the cart.
                        if (bookableItemType == BookableItemType.ACTIVITY){
                            new AlertDialog.Builder(LegendActivityScheduleDetails.this)
                                    .setTitle(R.string.legend_cancel_order_success_title)
                                    .setMessage(R.string.legend_cancel_order_success_message)
                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                          finish();
                                        }
                                    }).show();
                          } else {
                            showDialog(getString(R.string.legend_cancel_order_success_title),getString(R.string.legend_cancel_order_success_message));
                            triggerPendingTasks();
                            updateCart();
                        }
                        MFBus.getInstance().setNeedToUpdateLegendBookingsList(true);
                    }
                });

            }

            @Override
            public void onErrorResponse(final BaseApiClient request, final MFResponseError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressWheel(true);
                        if (error.getCode() == 1013 && !hasLegendCredential()) {
                            userRemovedForcefully();
                        }

                        showErrorDialog(error);
                        KinesisEventLog eventLogger = getEventLoggerForRequest((LegendBaseRequest) request);
                        eventLogger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.LEGEND_ORDER_CANCEL_FAILURE.getValue());
                        if (scheduleItem != null && scheduleItem.getId()!=null) {
                            eventLogger.addHeaderParam("bookingId", scheduleItem.getReservationId());
                            eventLogger.addHeaderParam("sourceId", scheduleItem.getId());
                            addDetail(scheduleItem, request, eventLogger);
                        }
                        eventLogger.setApiError(error);
                        eventLogger.save();
                        eventLogger.submit();
                    }
                });

            }
        });

        req.addParam("reservationStatus", "Cancelled");
        req.providerId = getModule().getProviderIdAsString();
        req.fire();


    }

    /**
     * Calendar entries for activities always use the slot path, with no fallback when the slot is
     * missing, unlike sharing.
     */
    public void didClickOnAddToCalender(View v) {
        if(bookableItemType == BookableItemType.CLASS) {
            getShareUrl("add_to_calendar", "/legend/createDeepLink");
        } else {
            getShareUrl("add_to_calendar", "/legend/createActivitySlotDeepLink");
        }
    }


    /**
     * Fetches an activity by its slot id, or by itemId when there is no item or the item has no
     * slot.
     */
    private void getActivityItem() {

        String identifier = null;

        if (scheduleItem != null) {
            if (scheduleItem.getSlot() !=null) {
                identifier = scheduleItem.getSlot().getId();
            }  else {
                identifier = itemId;
            }
        } else {
            identifier = itemId;
        }
        LegendActivityDetailApi request = new LegendActivityDetailApi(Config.getInstance().getLegendBaseUrl(), identifier,  new BaseApiClient.Listener<LegendScheduleItem>() {
            @Override
            public void onSuccessResponse(final BaseApiClient request, final LegendScheduleItem result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Success replaces the whole item, marks the session updated, redraws and
                        // logs the open before advancing the queue. A null result leaves
                        // scheduleItem null and skips the redraw.
                        didUpdateSession = true;
                        scheduleItem = result;
                        tasks.remove(PendingTask.GetSession);
                        if (scheduleItem != null) {
                            updateView();
                        }
                        hideProgressWheel(true);
                        logClassDetailOpen(request);
                        triggerPendingTasks();
                    }
                });
            }

            @Override
            public void onErrorResponse(final BaseApiClient request, final MFResponseError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On error the price stops showing as updating. Without an item the error
                        // fills the screen with a retry button that reruns updateView, so the
                        // fetch runs again when an itemId exists; with an item only a dialog
                        // shows. GetSession stays at the head.
                        didUpdateSession = true;
                        hideProgressWheel(true);
                        if (error.getCode() == 1013 && !hasLegendCredential()) {
                            userRemovedForcefully();
                        }
                        if (scheduleItem == null) {
                            showErrorMessage(error.getTitle(), error.getDescription(), true);
                        } else {
                            showErrorDialog(error);
                        }
                        KinesisEventLog eventLogger = getEventLoggerForRequest((LegendBaseRequest) request);
                        eventLogger.setApiError(error);
                        if(bookableItemType == BookableItemType.ACTIVITY) {
                            eventLogger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.LEGEND_ACTIVITY_SLOT_ITEM_FAILURE.getValue());
                        } else {
                            eventLogger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.LEGEND_GET_ITEM__ERROR.getValue());
                        }

                        if (scheduleItem != null && scheduleItem.getId()!=null) {
                            eventLogger.addHeaderParam("sourceId", scheduleItem.getId());
                            addDetail(scheduleItem, request, eventLogger);
                        } else {
                            eventLogger.addHeaderParam("sourceId", itemId);
                        }
                        eventLogger.save();
                        eventLogger.submit();
                    }
                });

            }
        });
        request.providerId = getModule().getProviderIdAsString();
        request.fire();
        // The wheel is shown again after firing, in addition to the show in triggerPendingTasks.
        showProgressWheel();

    }

    /**
     * Fetches a class by item id, or by itemId before any item is known; its callbacks match
     * getActivityItem apart from the error event type.
     */
    private void getScheduleItem() {
        String identifier = null;

        if (scheduleItem != null) {
            identifier = scheduleItem.getId();
        } else {
            identifier = itemId;
        }
        LegendGetSingleItem getSingleItem = new LegendGetSingleItem(Config.getInstance().getLegendBaseUrl(), identifier, new BaseApiClient.Listener<LegendScheduleItem>() {
            @Override
            public void onSuccessResponse(final BaseApiClient request, final LegendScheduleItem result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        didUpdateSession = true;
                        scheduleItem = result;
                        tasks.remove(PendingTask.GetSession);
                        if (scheduleItem != null) {
                            updateView();
                        }
                        hideProgressWheel(true);
                        logClassDetailOpen(request);
                        triggerPendingTasks();
                    }
                });

            }

            @Override
            public void onErrorResponse(final BaseApiClient request, final MFResponseError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        didUpdateSession = true;
                        hideProgressWheel(true);
                        if (error.getCode() == 1013 && !hasLegendCredential()) {
                            userRemovedForcefully();
                        }
                        if (scheduleItem == null) {
                            showErrorMessage(error.getTitle(), error.getDescription(), true);
                        } else {
                            showErrorDialog(error);
                        }
                        KinesisEventLog eventLogger = getEventLoggerForRequest((LegendBaseRequest) request);
                        eventLogger.setApiError(error);
                        eventLogger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.LEGEND_GET_ITEM__ERROR.getValue());
                        if (scheduleItem != null && scheduleItem.getId()!=null) {
                            eventLogger.addHeaderParam("sourceId", scheduleItem.getId());
                            addDetail(scheduleItem, request, eventLogger);
                        } else {
                            eventLogger.addHeaderParam("sourceId", itemId);
                        }
                        eventLogger.save();
                        eventLogger.submit();
                    }
                });

            }
        });
        getSingleItem.providerId = getModule().getProviderIdAsString();
        getSingleItem.fire();
        showProgressWheel();


    }

    /**
     * Drops all queued work and reloads the item through GetSession, which runs without a
     * credential, then invalidates the menu so it is rebuilt.
     */
    public void userRemovedForcefully() {
        tasks.clear();
        tasks.add(PendingTask.GetSession);
        triggerPendingTasks();
        invalidateOptionsMenu();
    }



    /**
     * Adds the login menu on top of the base menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.legend_login_menu, menu);
        return true;

    }

    /**
     * Runs on every invalidateOptionsMenu, so menu colours are reapplied after cart and wait-list
     * changes.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        updateMenuColor(menu);
        return true;
    }


    /**
     * Login starts the login flow and Home closes the screen; the base class still receives every
     * item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.login:
                callLogin();
                break;
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }



    /**
     * Wires every click handler once, from onCreate; the handlers read fields at tap time, so they
     * follow later data updates.
     */
    private void addEvents() {
        // Both action buttons share one handler; the tag set by updateActionButtons tells them
        // apart.
        Button mainActionButton1 = (Button) findViewById(R.id.action_button_1);
        mainActionButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                didClickOnMainActionButton(v);
            }
        });

        Button mainActionButton2 = (Button) findViewById(R.id.action_button_2);
        mainActionButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                didClickOnMainActionButton(v);
            }
        });

        Button shareButton = (Button) findViewById(R.id.share_button);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                didClickOnShareButton(null);
            }
        });
        shareButton.setAlpha(1f);
        shareButton.setClickable(true);

        Button addToCalendarButton = (Button) findViewById(R.id.add_to_calendar_button);
        addToCalendarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                didClickOnAddToCalender(null);
            }
        });

        Button favouriteButton = (Button) findViewById(R.id.favourites_button);
        // && binds tighter than ||, so the button is disabled when the favourite filters are
        // empty, or when an item without an activity is present and the filters are null.
        // updateHorizontalButtons later sets alpha and clickability by its own rules.
        if (scheduleItem != null && scheduleItem.getActivity() ==  null && getLegendModule().getFavouriteFilters() == null || getLegendModule().getFavouriteFilters().isEmpty()) {
            favouriteButton.setEnabled(false);
        } else {
            favouriteButton.setEnabled(true);
        }
        favouriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                didClickOnFavorite();
            }
        });

        Button pickAnotherSlot = (Button) findViewById(R.id.pick_another_slot);
        pickAnotherSlot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                didClickOnPickAnotherSlot();
            }
        });

        ViewGroup facilitySelector = (ViewGroup) findViewById(R.id.facility_selector);
        facilitySelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                didClickOnFacSelector();
            }
        });
    }


    /**
     * Opens the facility picker with the item's available facilities. Any fragment tagged dialog
     * is removed first, and the transaction joins the back stack so Back dismisses the picker.
     */
    private void didClickOnFacSelector() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        DialogFragment dialogFragment = LegendFacilityPickerDialog.newInstance(scheduleItem.getAvailableFacilities());
        dialogFragment.show(ft, "LegendFacilityPickerDialog");
    }


    /**
     * Receives the picker's choice. The label always shows the chosen name; an identifier equal to
     * "0" clears the selection instead of storing it, so addToCart falls back to the available
     * list.
     */
    public void didSelectFacility(LegendFacility facility) {
        TextView selectedFacility = (TextView) findViewById(R.id.selected_facility);
        selectedFacility.setText(facility.getName());
        if (facility.getIdentifier().equalsIgnoreCase("0") == false) {
            scheduleItem.setSelectedFacility(facility);
        } else {
            scheduleItem.setSelectedFacility(null);
        }
    }




    /**
     * Opens the slot picker with the current item and module parcelled and fromDetail set. A
     * RESULT_OK back here either reloads the reservation or, when the item has no reservation id,
     * closes this screen.
     */
    private void didClickOnPickAnotherSlot() {
        LegendScheduleItem item = scheduleItem;
        Intent intent = new Intent(this, LegendSlotPickerActivity.class);
        intent.putExtra("LegendScheduleItem.PARCEL_KEY", Parcels.wrap(LegendScheduleItem.class, item));
        intent.putExtra("Module_PARCEL_KEY", Parcels.wrap(LegendModule.class,getModule()));
        intent.putExtra("fromDetail", true);
        startActivityForResult(intent, REQUEST_SLOT);
    }



    /**
     * Shows the full-screen flash error; a null title or subtitle keeps the earlier text. Retry
     * hides it and reruns updateView, which fetches again while the item is still missing.
     */
    private void showErrorMessage(String title, String subtitle, boolean showButton) {
        flashMessage = (FlashMessage) findViewById(R.id.flash_message);
        if (title != null) {
            flashMessage.setTitleText(title);

        }
        if (subtitle != null) {
            flashMessage.setSubTitleText(subtitle);
        }

        if (showButton) {
            flashMessage.setReTryButtonText(getString(R.string.re_try));
            flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                @Override
                public void onClicked(FlashMessage message) {

                    flashMessage.hide(true);
                    updateView();
                }
            });
        } else {
            flashMessage.hideButton();
        }

        flashMessage.present();

    }


    /**
     * Removes the wait-list entry identified by item id and reservation id.
     */
    private void removeFromWaitList() {
        LegendRemoveFromWaitListRequest removeFromWaitListRequest = new LegendRemoveFromWaitListRequest(Config.getInstance().getLegendBaseUrl(), scheduleItem.getId(), scheduleItem.getReservationId(), new BaseApiClient.Listener<LegendRemoveFromWaitListRequest>() {
            @Override
            public void onSuccessResponse(final BaseApiClient baseRequest, LegendRemoveFromWaitListRequest result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // On success the queue moves on to the refetch before the dialog and event
                        // are produced; the event adds the request URL, duration and a 200 status
                        // by hand.
                        hideProgressWheel(true);
                        tasks.remove(PendingTask.RemoveFromWaitList);
                        triggerPendingTasks();
                        MFBus.getInstance().setNeedToUpdateLegendBookingsList(true);

                        showDialog(getString(R.string.legend_remove_from_waitlist_success_title), getString(R.string.legend_remove_from_waitlist_success_message));

                        KinesisEventLog eventLogger = getEventLoggerForRequest((LegendBaseRequest) baseRequest);
                        eventLogger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.LEGEND_REMOVE_FROM_WAITLIST_SUCCESS.getValue());
                        if (scheduleItem != null && scheduleItem.getId()!=null) {
                            eventLogger.addHeaderParam("sourceId", scheduleItem.getId());
                            addDetail(scheduleItem, baseRequest, eventLogger);
                        } else {
                            eventLogger.addHeaderParam("sourceId", itemId);
                        }
                        eventLogger.addHeaderParam("bookingId", scheduleItem.getReservationId());
                        eventLogger.addApiParam("url", baseRequest.getUrl());
                        eventLogger.addApiParam("duration", baseRequest.getExecutionTime());
                        eventLogger.addApiParam("url", baseRequest.getUrl());
                        eventLogger.addApiParam("success", true);
                        eventLogger.addApiParam("httpStatus", 200);
                        eventLogger.save();
                        eventLogger.submit();

                    }
                });


            }

            @Override
            public void onErrorResponse(final BaseApiClient request, final MFResponseError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressWheel(true);
                        if (error.getCode() == 1013 && !hasLegendCredential()) {
                            userRemovedForcefully();
                        }
                        showErrorDialog(error);
                        KinesisEventLog eventLogger = getEventLoggerForRequest((LegendBaseRequest) request);
                        eventLogger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.LEGEND_REMOVE_FROM_WAITLIST_FAILURE.getValue());
                        if (scheduleItem != null && scheduleItem.getId()!=null) {
                            eventLogger.addHeaderParam("sourceId", scheduleItem.getId());
                            addDetail(scheduleItem, request, eventLogger);
                        } else {
                            eventLogger.addHeaderParam("sourceId", itemId);
                        }
                        eventLogger.addHeaderParam("bookingId", scheduleItem.getReservationId());
                        eventLogger.setApiError(error);
                        eventLogger.save();
                        eventLogger.submit();

                    }
                });

            }
        });
        removeFromWaitListRequest.providerId = getModule().getProviderIdAsString();
        removeFromWaitListRequest.fire();
        showProgressWheel();
    }

    /**
     * Fetches a reservation by the item's reservation id, or by itemId when there is no item; the
     * item it carries becomes scheduleItem.
     */
    private void getReservationDetails() {

        String identifier = null;

        if (scheduleItem != null) {
            identifier = scheduleItem.getReservationId();
        } else {
            identifier = itemId;
        }

        LegendGetReservationItemRequest gritem = new LegendGetReservationItemRequest(Config.getInstance().getLegendBaseUrl(), identifier, new BaseApiClient.Listener<LegendGetReservationItemRequest>() {
            @Override
            public void onSuccessResponse(final BaseApiClient baseRequest, final LegendGetReservationItemRequest result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        tasks.remove(PendingTask.ReservationDetails);

                        // The current item's slot is copied onto the new one, so sharing,
                        // getActivityItem and addToCart, which read the slot, still have it after
                        // the swap.
                        if (scheduleItem != null) {
                            result.scheduleItem.setSlot(scheduleItem.getSlot());
                        }
                        scheduleItem = result.scheduleItem;
                        didUpdateSession = true;

                        hideProgressWheel(true);

                        updateView();

                        triggerPendingTasks();

                        KinesisEventLog eventLogger = getEventLoggerForRequest((LegendBaseRequest) baseRequest);
                        eventLogger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.LEGEND_GET_RESERVATION_DETAILS_SUCCESS.getValue());
                        if (scheduleItem != null && scheduleItem.getId()!=null) {
                            eventLogger.addHeaderParam("sourceId", scheduleItem.getId());
                            addDetail(scheduleItem, baseRequest, eventLogger);
                        } else {
                            eventLogger.addHeaderParam("sourceId", itemId);
                        }
                        eventLogger.addApiParam("duration", baseRequest.getExecutionTime());
                        eventLogger.addApiParam("url", baseRequest.getUrl());
                        eventLogger.addApiParam("success", true);
                        eventLogger.addApiParam("httpStatus", 200);
                        eventLogger.save();
                        eventLogger.submit();
                    }
                });


            }

            @Override
            public void onErrorResponse(final BaseApiClient request, final MFResponseError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Error code 1008 closes the screen at once, skipping the dialog, the
                        // event and the rest of the handling below.
                        if (1008 == error.getCode()){
                            finish();
                            return;
                        }

                        hideProgressWheel(true);
                        if (error.getCode() == 1013 && !hasLegendCredential()) {
                            userRemovedForcefully();
                        }

                        showErrorDialog(error);
                        KinesisEventLog eventLogger = getEventLoggerForRequest((LegendBaseRequest) request);
                        eventLogger.setApiError(error);
                        eventLogger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.LEGEND_GET_RESERVATION_DETAILS_FAILURE.getValue());
                        if (scheduleItem != null && scheduleItem.getId()!=null) {
                            eventLogger.addHeaderParam("sourceId", scheduleItem.getId());
                            addDetail(scheduleItem, request, eventLogger);
                        } else {
                            eventLogger.addHeaderParam("sourceId", itemId);
                        }

                        didUpdateSession = true;
                        eventLogger.save();
                        eventLogger.submit();
                    }
                });

            }

        });

        gritem.providerId = getModule().getProviderIdAsString();
        gritem.fire();
        showProgressWheel();
    }

    /**
     * Supplies the text for the cancel confirmation. A cached message is shown at once; otherwise
     * the reservation is fetched by reservation id and its userMessage is cached on the item
     * before the dialog shows.
     */
    private void getCancellationMessage() {
        if (scheduleItem.getCancelMessage() != null) {
            showCancelMessage();
            return;
        }
        LegendGetReservationItemRequest gritem = new LegendGetReservationItemRequest(Config.getInstance().getLegendBaseUrl(), scheduleItem.getReservationId(), new BaseApiClient.Listener<LegendGetReservationItemRequest>() {
            @Override
            public void onSuccessResponse(final BaseApiClient request, final LegendGetReservationItemRequest result) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        scheduleItem.setCancelMessage(result.userMessage);
                        showCancelMessage();
                        hideProgressWheel(true);

                        KinesisEventLog eventLogger = getEventLoggerForRequest((LegendBaseRequest) request);
                        eventLogger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.LEGEND_CANCELLATION_USER_MESSAGE_SUCCESS.getValue());
                        if (scheduleItem != null && scheduleItem.getId()!=null) {
                            eventLogger.addHeaderParam("sourceId", scheduleItem.getId());
                            addDetail(scheduleItem, request, eventLogger);
                        } else {
                            eventLogger.addHeaderParam("sourceId", itemId);
                        }
                        eventLogger.addApiParam("duration", request.getExecutionTime());
                        eventLogger.addApiParam("url", request.getUrl());
                        eventLogger.addApiParam("success", true);
                        eventLogger.addApiParam("httpStatus", 200);
                        eventLogger.save();
                        eventLogger.submit();
                    }
                });

            }

            @Override
            public void onErrorResponse(final BaseApiClient request, final MFResponseError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressWheel(true);
                        if (error.getCode() == 1013 && !hasLegendCredential()) {
                            userRemovedForcefully();
                        }

                        showErrorDialog(error);
                        KinesisEventLog eventLogger = getEventLoggerForRequest((LegendBaseRequest) request);
                        eventLogger.setApiError(error);
                        eventLogger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.LEGEND_CANCELLATION_USER_MESSAGE_FAILURE.getValue());
                        if (scheduleItem != null && scheduleItem.getId()!=null) {
                            eventLogger.addHeaderParam("sourceId", scheduleItem.getId());
                            addDetail(scheduleItem, request, eventLogger);
                        } else {
                            eventLogger.addHeaderParam("sourceId", itemId);
                        }
                        eventLogger.save();
                        eventLogger.submit();
                    }
                });

            }
        });
        gritem.providerId = getModule().getProviderIdAsString();
        gritem.fire();
        showProgressWheel();
    }

    /**
     * Builds the cancel confirmation. A non-empty cancel message switches to the implication title
     * and is formatted into the implication template; a null or empty one keeps the plain
     * are-you-sure text.
     */
    private void showCancelMessage() {
        String alertMessage = getString(R.string.legend_cancel_msg_areyousure);
        String alertTitle = getString(R.string.legend_cancel_title_with_no_implication);

        if (scheduleItem.getCancelMessage() != null && scheduleItem.getCancelMessage().length() > 0) {
            alertMessage =  String.format(getString(R.string.legend_cancel_msg_with_implication), scheduleItem.getCancelMessage());
            alertTitle = getString(R.string.legend_cancel_title_with_implication);

        }
        new AlertDialog.Builder(this)
                .setTitle(alertTitle)
                .setMessage(alertMessage)
                .setPositiveButton(R.string.legend_cancel_button_areyousure_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Yes removes GetCancelMessage and continues to Cancel. No does nothing
                        // and leaves GetCancelMessage at the head until the next action clears and
                        // reseeds the queue.
                        tasks.remove(PendingTask.GetCancelMessage);
                        triggerPendingTasks();

                    }
                })
                .setNegativeButton(R.string.legend_cancel_button_areyousure_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * After login the profile is refetched, a success dialog is shown, the price is marked as
     * updating again, and the queue is replaced with an item reload plus debt.
     */
    @Override
    public void loginDidCompleted(AppUser user) {
        super.loginDidCompleted(user);

        callProfileApi();
        new AlertDialog.Builder(this)
                .setMessage(R.string.legend_login_success_message)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
        didUpdateSession = false;
        tasks.clear();
        tasks.add(PendingTask.GetSession);
        tasks.add(PendingTask.debt);

        triggerPendingTasks();

    }

    @Override
    public void onClickedNegativeButton(String tag) {

    }

    @Override
    public void onClickedPositiveButton(String tag) {
    }

    /**
     * Asks the licence manager whether the member may book. The action is native.class.book or
     * native.activity.book depending on the type, and params carry the activity and category
     * identifiers when present, plus the session GUID.
     */
    public void callLicenceCheckApi() {
        JSONObject params = new JSONObject();
        String action = (bookableItemType == BookableItemType.CLASS) ? "native.class.book" : "native.activity.book";

        if (scheduleItem.getActivity() != null) {
            try {
                params.put("activity", scheduleItem.getActivity().getIdentifier());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (scheduleItem.getCategory() != null) {
            try {
                params.put("category", scheduleItem.getCategory().getIdentifier());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            params.put("sessionId", Config.getInstance().getSessionGUID());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LicenceCheckManager.getInstance().licenceCheck(LegendActivityScheduleDetails.this, action, scheduleItem.getId(), params, new LicenceCheckManager.LicenceListener() {
            @Override
            public void onLicenceCancel() {

            }

            // Granted: the wheel hides, LicenceCheck is removed and the queue goes on.
            @Override
            public void onGrantActionSuccess(LicenceResponse licenceResponse) {
                hideProgressWheel(true);
                tasks.remove(PendingTask.LicenceCheck);
                triggerPendingTasks();
            }

            // A user message aborts the flow, since the queue is cleared before the message is
            // shown.
            @Override
            public void showUserMessage(String title, String msg) {
                tasks.clear();
                showDialog(title, msg);
            }

            // A grant action is opened as a deep link flagged as a licence check, and the queue
            // stays at LicenceCheck.
            @Override
            public void onGrantAction(String grantAction) {
                DeepLinkInfo deepLinkInfo = new DeepLinkInfo(grantAction);
                deepLinkInfo.isLicenceCheck = true;
                openAppLink(deepLinkInfo, sourceInfo);
            }

            @Override
            public void showLoader(boolean show) {
                if (show) {
                    showProgressWheel();
                } else {
                    hideProgressWheel(true);
                }
            }

            @Override
            public void openPayWall(String url) {

            }
        });


    }

    private void doPayment() {
    }

    /**
     * Loads debts only when the module shows debt and a user is stored; otherwise the step is
     * skipped. Unlike the other steps, a failed debt request also removes its step and advances,
     * so debt never blocks the queue.
     */
    private void callDebtApi() {
        try {
            if (getLegendModule() != null && getLegendModule().getShowDebt() && getLegendUser() != null) {
                showProgressWheel();
                LegendCurrentContactDebtApi api = new LegendCurrentContactDebtApi(Config.getInstance().getLegendBaseUrl(), new BaseApiClient.Listener<Object>() {
                    @Override
                    public void onSuccessResponse(final BaseApiClient request, final Object response) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Success replaces debts and redraws so the banner follows, then
                                // advances the queue.
                                tasks.remove(PendingTask.debt);
                                debts= ((LegendCurrentContactDebtApi) response).debts;
                                updateView();
                                triggerPendingTasks();
                            }
                        });
                        KinesisEventLog eventLogger = getEventLoggerForRequest((LegendBaseRequest) request);
                        eventLogger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.LEGEND_GET_DEBTS_SUCCESS.getValue());
                        if (scheduleItem != null && scheduleItem.getId()!=null) {
                            eventLogger.addHeaderParam("sourceId", scheduleItem.getId());
                        }
                        eventLogger.save();


                    }

                    @Override
                    public void onErrorResponse(final BaseApiClient request, final MFResponseError error) {
                        hideProgressWheel(true);
                        tasks.remove(PendingTask.debt);
                        triggerPendingTasks();
                        KinesisEventLog eventLogger = getEventLoggerForRequest((LegendBaseRequest) request);
                        eventLogger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.LEGEND_GET_DEBTS_FAILURE.getValue());
                        eventLogger.setApiError(error);
                        if (scheduleItem != null   && scheduleItem.getId()!=null) {
                            eventLogger.addHeaderParam("sourceId", scheduleItem.getId());
                        }
                        eventLogger.save();
                        eventLogger.submit();
                    }
                });
                api.providerId = getModule().getProviderIdAsString();
                api.fire();
            } else {
                hideProgressWheel(true);
                tasks.remove(PendingTask.debt);
                triggerPendingTasks();
            }
        } catch (NullPointerException e) {

        }
    }

    /**
     * Refreshes the partner profile only when the module shows strikes; it is not a queue step and
     * never advances the queue. The request carries the stored user's username and password when a
     * user exists, plus the provider and club ids.
     */
    private void callProfileApi() {
        try {
            if (getLegendModule() != null && getLegendModule().getShowStrikes()) {
                showProgressWheel();
                MFPartnerProfileRequest request = new MFPartnerProfileRequest(getModule().getProviderIdAsString(), Config.getInstance().getDefaultClubId(), new SLApiClient.ResultListener() {
                    @Override
                    public void onSuccessResponse(final SLApiClient request, final Object result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // loadRealmData runs 100 ms later on the main-thread handler.
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadRealmData(request);
                                        hideProgressWheel(true);
                                    }
                                }, 100);
                            }
                        });
                    }

                    @Override
                    public void onErrorResponse(final SLApiClient request, final MFResponseError error) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgressWheel(true);
                                // The flash error shows only when the code is not 1013 and a
                                // stored user has no metadata: code 1013 with a user fails the
                                // outer test, and no user fails the inner one. Codes other than
                                // 1008 also get a retry button that calls callProfileApi again.
                                if(error.getCode() != 1013 || getUserByProviderId() == null) {
                                    AppUser appuser = getUserByProviderId();
                                    if(appuser != null && appuser.getMetaData() == null) {
                                        flashMessage.setTitleText(error.getTitle());
                                        flashMessage.hideButton();

                                        if (error.getCode() != 1008) {
                                            flashMessage.setReTryButtonText(getString(R.string.re_try));
                                            flashMessage.showButtonIcon();

                                            flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                                                @Override
                                                public void onClicked(FlashMessage message) {
                                                    try
                                                    {
                                                        flashMessage.hide(true);
                                                        callProfileApi();
                                                    }
                                                    catch (Exception e)
                                                    {
                                                    }
                                                    flashMessage.hide(true);
                                                }
                                            });
                                        }
                                        flashMessage.present();
                                    }
                                }
                                KinesisEventLog eventLogger = getEventLogger();
                                eventLogger.setApiError(error);
                                eventLogger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_PROFILE_FAILURE.getValue());
                                eventLogger.addHeaderParam("sourceId", null);
                                eventLogger.setSLApiDetails(request, false);
                                eventLogger.save();
                                eventLogger.submit();
                            }
                        });

                    }
                });
                AppUser user = getUserByProviderId();
                if (user != null) {
                    request.addBodyParam("username", user.getUserName());
                    request.addBodyParam("password", user.getPassword());
                }
                request.addBodyParam("providerId", getModule().getProviderIdAsString());
                request.addBodyParam("clubId", String.valueOf(Config.getInstance().getDefaultClubId()));
                request.fire();
            }
        } catch (NullPointerException e) {

        }
    }



    /**
     * Rebuilds profile from the stored user's metadata JSON, logs the strike counts, with ban
     * dates only while banned, and redraws so the strike banner follows. A parse failure keeps the
     * old profile and skips the redraw, yet the success event is still sent.
     */
    private void loadRealmData(SLApiClient request) {
        hideProgressWheel(true);
        KinesisEventLog eventLogger =   getEventLogger();
        AppUser legendUser = getLegendUser();
        if(legendUser != null) {
            user = legendUser;
            try {
                JSONObject jsonObj = new JSONObject(user.getMetaData());
                profile = new LegendProfile(jsonObj);

                eventLogger.addBodyParam("activeStrikes", profile.strikes.activeStrikesCount);
                eventLogger.addBodyParam("leftUntilBanned", profile.strikes.strikesLeftToBan);
                eventLogger.addBodyParam("banned", profile.strikes.currentlyBanned);
                if (profile.strikes.currentlyBanned) {
                    eventLogger.addBodyParam("banStartDate", profile.strikes.banStartDateString);
                    eventLogger.addBodyParam("banEndDate", profile.strikes.banEndDateString);
                }

                updateView();

            } catch (JSONException e) {
            }

        }

        eventLogger.addHeaderParam("sourceId", scheduleItem != null ? scheduleItem.getId(): itemId);
        eventLogger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_PROFILE_SUCCESS.getValue());
        eventLogger.setSLApiDetails(request, true);
        eventLogger.save();
        eventLogger.submit();
    }

    /**
     * Looks up the stored user for this module's provider id and returns null when there is none.
     */
    private AppUser getUserByProviderId() {
        String providerIDString = getModule().getProviderIdAsString();
        AppUser user = AppUser.getUserByProviderId(providerIDString);
        if(user!= null) {
            return user;
        } else {
            return null;
        }
    }

}
