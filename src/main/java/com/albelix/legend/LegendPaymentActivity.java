/*
 * Runs a checkout screen that loads a cart from the server, lists the user's saved payment cards
 * and pays the cart with the chosen card, either by a direct charge or through a payment web page.
 * Every user action and server step sets the shared pendingTask field and then calls
 * triggerPendingTask, which checks credentials first and otherwise dispatches to one request
 * method; retry buttons and a completed login re-run whatever step was last set. The usual order
 * is cart, then cards, then payment, then a success popup or finishing with RESULT_OK. Each
 * request callback moves its work onto the UI thread with runOnUiThread before touching fields or
 * views, and most callbacks also write a success or failure event to the event log.
 */
package com.albelix.legend;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.legend.adapter.LegendPaymentCardListAdapter;
import com.albelix.legend.api.Legend3DSecurePaymentApi;
import com.albelix.legend.api.LegendBaseRequest;
import com.albelix.legend.api.LegendCreateCart;
import com.albelix.legend.api.LegendGetNewCardUrlRequest;
import com.albelix.legend.api.LegendGetPaymentCards;
import com.albelix.legend.api.LegendGetSingleItem;
import com.albelix.legend.api.LegendPayOrder;
import com.albelix.legend.api.LegendPaymentCardRemoveApi;
import com.albelix.legend.modal.LegendCart;
import com.albelix.legend.modal.LegendScheduleItem;
import com.albelix.legend.modal.PaymentCard;
import com.albelix.modal.AppUser;
import com.albelix.module.LegendModule;
import com.albelix.module.WebModule;
import com.albelix.myfitapplib.ActivityWebView;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.KinesisEventLog;
import com.albelix.utils.MFBus;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

import org.parceler.Parcels;

/**
 * Implements the adapter's callback interface; because onCreate also assigns itself to
 * adapter.legendPaymentInterface, taps on the add-card and remove-card rows arrive in
 * didClickOnAddNewCard and didClickOnRemoveCard.
 */
public class LegendPaymentActivity extends LegendBaseActivity
        implements LegendPaymentCardListAdapter.LegendPaymentInterface {

    /**
     * Intent extra key; onCreate reads its string value into reservationId.
     */
    public final static String GS_LIST_RESERVATION_ITEM_PARCEL_KEY = "GS_LIST_RESERVATION_ITEM_PARCEL_KEY";

    /**
     * Rows shown by the adapter. Once a card load has answered, successfully or not, the last row
     * is a placeholder PaymentCard with id "-1" that stands for the add-new-card row, so the list
     * is not empty after a load.
     */
    ArrayList<PaymentCard> list = new ArrayList<PaymentCard>();
    RecyclerView recyclerView;
    LegendPaymentCardListAdapter adapter;
    /**
     * Adapter position of the card the user asked to delete; null while no deletion is pending,
     * and reset to null only after a successful removal.
     */
    private Integer reqToDeleteCardRow;
    /**
     * Card chosen by the latest payOrder call; the payment callbacks read it again for their log
     * events.
     */
    PaymentCard selectedCard;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FlashMessage flashMessage;
    private String reservationId;

    public final static int REQUEST_FOR_PAYMENT = 22;
    public final static int REQUEST_FOR_NEWCARD = 23;

    /**
     * Stays null until createCart succeeds; while it is null updateView hides the title card and
     * button group, and roundedTotal cannot be used.
     */
    private LegendCart cart = null;
    /**
     * The step triggerPendingTask runs next. It is not reset when a step starts, so a retry
     * button, loginDidCompleted or loginDidFailed followed by a new login can repeat the same
     * step.
     */
    private PendingTask pendingTask = PendingTask.None;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.legend_payment_cards_list_activity);
        setTitle(getString(R.string.legend_payment_header));
        // getStringExtra gives null when the launching intent carries no such extra.
        reservationId=getIntent().getStringExtra(GS_LIST_RESERVATION_ITEM_PARCEL_KEY);
        ActionBarUtils.setActionBar(LegendPaymentActivity.this,true);
        updateActionBar();
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter gets this activity through its constructor and again through
        // legendPaymentInterface, which is the route the card row taps take.
        adapter = new LegendPaymentCardListAdapter((LegendModule) module, LegendPaymentActivity.this);
        adapter.legendPaymentInterface = this;
        recyclerView.setAdapter(adapter);
        this.swipeRefreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.swipe_container);
        // Pull-to-refresh reloads only the card list; the cart is not fetched again.
        this.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pendingTask = PendingTask.GetPaymentCards;
                triggerPendingTask();
            }
        });

        // Turning the spinner on is posted so it runs after the layout pass; it is turned off
        // later by the card load or by a cart error.
        this.swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
        updateRefreshColor(this.swipeRefreshLayout);

        this.flashMessage = (FlashMessage) this.findViewById(R.id.flash_message);

        Button payNowButton = (Button) this.findViewById(R.id.pay_button);

        // The pay button only selects the DoPayment step; payOrder itself checks that a card is
        // selected and carries a security code.
        payNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pendingTask = PendingTask.DoPayment;
                triggerPendingTask();
            }
        });
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The chain starts with the cart because the card list, the total, the pay request and the
        // log events all read cart.
        pendingTask = PendingTask.FetchCart;
        triggerPendingTask();
    }

    /**
     * Handles returns from the web views this screen opens and from activities started under
     * request codes 25 and 26.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The add-card web view always leads to a card reload, whatever its result code, so a
        // newly added card appears and a cancelled attempt still leaves a fresh list.
        if(requestCode == REQUEST_FOR_NEWCARD) {

            swipeRefreshLayout.setRefreshing(true);

            // refresh payment cards after un-successful or successful request
            pendingTask = PendingTask.GetPaymentCards;
            triggerPendingTask();

        } else if (requestCode == REQUEST_FOR_PAYMENT && resultCode == RESULT_OK) {
            // Only RESULT_OK from the payment web page counts as paid; paymentSuccess then closes
            // this screen with RESULT_OK.
            paymentSuccess();
        }

        // This switch runs after the chain above and independently of it; codes 25 and 26 log a
        // share or calendar success event and close the screen, every other code does nothing
        // here.
        switch(requestCode){
            case 25:
                sendSuccessShareEvent();
                finish();
                break;
            case 26:sendSuccessCalenderEvent();
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Single dispatcher for pendingTask. Without credentials it shows the login prompt and starts
     * login instead, leaving pendingTask untouched so loginDidCompleted can run the same step
     * afterwards; None, or removeCard with no row recorded, does nothing.
     */
    private void triggerPendingTask() {

        if (!this.hasLegendCredential()) {
            this.showLoginFlashMessage();
            this.callLogin();
            return;
        }

        if (this.pendingTask == PendingTask.FetchCart) {
            this.createCart();
        }
        else if (this.pendingTask == PendingTask.addNewcCard) {
            addNewCard();
        }
        else if (this.pendingTask == PendingTask.GetPaymentCards) {
            loadPaymentCardsServer();
        }
        else if (this.pendingTask == PendingTask.DoPayment) {
            payOrder();
        } else if (this.pendingTask == PendingTask.GetSession) {
            // For GetSession the progress wheel is shown here, before getScheduleItem fires its
            // request.
            showProgressWheel();
            getScheduleItem();
        }
        else if (this.pendingTask == PendingTask.removeCard) {
            // A removal only runs while a row index is recorded; didClickOnRemoveCard stores it
            // just before triggering.
            if (this.reqToDeleteCardRow != null){
                showProgressWheel();
                removeCard();
            }
        }

    }

    /** The cart's total to four decimals at most, read with a point whatever the device's locale. */
    private Double roundedTotal() {
        // DecimalFormat rounds half-even to at most four decimals and drops trailing zeros, e.g.
        // 12.345678 gives "12.3457" and 20.0 gives "20"; the point separator matters because
        // Double.valueOf cannot parse "12,3457". The caller must make sure cart is not null.
        return Double.valueOf(new DecimalFormat("#.####", DecimalFormatSymbols.getInstance(Locale.US)).format(cart.getTotalPrice()));
    }

    /**
     * Requests the cart for this module's provider. Success stores it, moves on to loading cards
     * and refreshes the options menu; failure stops both spinners and shows the error in the flash
     * message.
     */
    private void createCart() {
        LegendCreateCart createCartRequest = new LegendCreateCart(Config.getInstance().getLegendBaseUrl(),
                new BaseApiClient.Listener<LegendCart>() {
                    @Override
                    public void onSuccessResponse(final BaseApiClient request, final LegendCart response) {
                        final LegendCart cart = response;
                        LegendPaymentActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The field is set before the card load is triggered because the
                                // card callbacks log the cart id and price and updateView needs it
                                // for the total.
                                LegendPaymentActivity.this.cart = cart;
                                pendingTask = PendingTask.GetPaymentCards;
                                triggerPendingTask();
                                invalidateOptionsMenu();
                                // Kinesis Event Logging
                                KinesisEventLog event = getEventLoggerForRequest((LegendBaseRequest) request);
                                // Logged after the next step has already been triggered;
                                // httpStatus is a fixed 200 here, not a value read from the
                                // response.
                                event.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.LEGEND_FETCH_CART_SUCCESS.getValue());
                                event.addHeaderParam("sourceId", null);
                                event.addApiParam("url", request.getUrl());
                                event.addApiParam("duration", request.getExecutionTime());
                                event.addApiParam("url", request.getUrl());
                                event.addApiParam("success", true);
                                event.addApiParam("httpStatus", 200);
                                event.save();
                                event.submit();
                            }
                        });
                    }

                    @Override
                    public void onErrorResponse(final BaseApiClient request, final MFResponseError error) {
                        LegendPaymentActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LegendPaymentActivity.this.hideProgressWheel(true);
                                swipeRefreshLayout.setRefreshing(false);
                                // Code 1013 starts the login flow, yet the flash message below is
                                // still filled in and presented.
                                if (error.getCode() == 1013){
                                    callLogin();
                                }
                                flashMessage.setTitleText(error.getTitle());
                                flashMessage.setSubTitleText(error.getDescription());
                                // Every code other than 1005 gets a retry button; a click shows
                                // the spinner, hides the message and re-runs pendingTask, which is
                                // normally still FetchCart here.
                                if(error.getCode()!= 1005){
                                    flashMessage.setReTryButtonText(getString(R.string.re_try));
                                    flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                                        @Override
                                        public void onClicked(FlashMessage flashMessage) {
                                            swipeRefreshLayout.setRefreshing(true);
                                            LegendPaymentActivity.this.flashMessage.hide(true);
                                            LegendPaymentActivity.this.triggerPendingTask();
                                        }
                                    });
                                }

                                // The message is presented for every error code, with or without a
                                // retry button.
                                LegendPaymentActivity.this.flashMessage.present();
                                // Kinesis Event Logging
                                KinesisEventLog event = getEventLoggerForRequest((LegendBaseRequest) request);
                                event.setApiError(error);
                                event.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.LEGEND_FETCH_CART_FAILURE.getValue());
                                event.addHeaderParam("sourceId", null);
                                event.addApiParam("duration", request.getExecutionTime());
                                event.addApiParam("url", request.getUrl());
                                event.save();
                                event.submit();
                            }
                        });
                    }
                });
        // providerId is set after the listener is built and before fire(); every request in this
        // class follows that order.
        createCartRequest.providerId = getModule().getProviderIdAsString();
        createCartRequest.fire();
    }

    /**
     * Loads the saved cards. Both outcomes end with the "-1" add-card placeholder as the last row,
     * so the user can add a card even when the load fails.
     */
    private void loadPaymentCardsServer() {
        LegendModule legendModule = (LegendModule) this.getModule();
        LegendGetPaymentCards paymentCards = new LegendGetPaymentCards(Config.getInstance().getLegendBaseUrl(),
                new BaseApiClient.Listener<ArrayList<PaymentCard>>() {
                    @Override
                    public void onSuccessResponse(final BaseApiClient request, final ArrayList<PaymentCard> response) {
                        final ArrayList<PaymentCard> list = response;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {


                                // The response list replaces the field; rows from an earlier load
                                // are no longer referenced.
                                LegendPaymentActivity.this.list = list;
                                TextView infoTextView = (TextView) findViewById(R.id.info_text);

                                // The info text is chosen before the placeholder is appended, so a
                                // size of 0 here means the user has no saved cards.
                                if (LegendPaymentActivity.this.list.size() == 0) {
                                    infoTextView.setText(getString(R.string.payment_page_info_no_card_text));
                                } else {
                                    infoTextView.setText(getString(R.string.payment_page_info_header));
                                }

                                // With exactly one saved card it is pre-selected, so payOrder can
                                // use it without a tap; with two or more the user must choose.
                                if (LegendPaymentActivity.this.list.size() == 1 ) {

                                    LegendPaymentActivity.this.list.get(0).isSelected = true;
                                }

                                // The placeholder carries only the id "-1"; updateView checks that
                                // id to tell whether any real card exists.
                                PaymentCard addNewCard = new PaymentCard();
                                addNewCard.setId("-1");
                                LegendPaymentActivity.this.list.add(addNewCard);

                                if (LegendPaymentActivity.this.list.size() > 0) {

                                    LegendPaymentActivity.this.swipeRefreshLayout.setRefreshing(false);
                                    LegendPaymentActivity.this.updateView();
                                }

                                // The title card is made visible after updateView, overriding the
                                // visibility updateView set from cart.
                                ViewGroup titleCardView = (ViewGroup) findViewById(R.id.title_card_view);
                                titleCardView.setVisibility(View.VISIBLE);

                                // Kinesis Logging
                                KinesisEventLog event = getEventLoggerForRequest((LegendBaseRequest) request);
                                event.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.LEGEND_GET_PAYMENT_CARD_SSUCCESS.getValue());
                                // Cart id and rounded price are logged only when a cart exists,
                                // since roundedTotal reads it.
                                if (cart != null){
                                    event.addHeaderParam("sourceId", cart.getId());
                                    event.addHeaderParam("price", roundedTotal());
                                }
                                event.addApiParam("url", request.getUrl());
                                event.addApiParam("duration", request.getExecutionTime());
                                event.addApiParam("url", request.getUrl());
                                event.addApiParam("success", true);
                                event.addApiParam("httpStatus", 200);
                                event.save();
                                event.submit();
                            }
                        });
                    }
                    @Override
                    public void onErrorResponse(final BaseApiClient request, final MFResponseError error) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // On failure the list keeps only the placeholder so the add-card
                                // row still works; the adapter receives the data here and again
                                // inside updateView.
                                LegendPaymentActivity.this.list.clear();
                                PaymentCard addNewCard = new PaymentCard();
                                addNewCard.setId("-1");
                                LegendPaymentActivity.this.list.add(addNewCard);
                                LegendPaymentActivity.this.adapter.setData(list);
                                updateView();
                                error.getCode();

                                LegendPaymentActivity.this.swipeRefreshLayout.setRefreshing(false);
                                LegendPaymentActivity.this.flashMessage.setTitleText(error.getTitle());
                                LegendPaymentActivity.this.flashMessage.setSubTitleText(error.getDescription());
                                // Unlike the cart error, the flash message is presented only for
                                // codes other than 1005; for 1005 the spinner stops and the list
                                // resets without a message.
                                if(error.getCode()!= 1005){
                                    LegendPaymentActivity.this.flashMessage.setReTryButtonText(getString(R.string.re_try));
                                    LegendPaymentActivity.this.flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                                        @Override
                                        public void onClicked(FlashMessage flashMessage) {
                                            LegendPaymentActivity.this.swipeRefreshLayout.setRefreshing(true);
                                            LegendPaymentActivity.this.flashMessage.hide(true);
                                            // The retry re-runs pendingTask, normally
                                            // GetPaymentCards on this path.
                                            LegendPaymentActivity.this.triggerPendingTask();
                                        }
                                    });
                                    LegendPaymentActivity.this.flashMessage.present();
                                }

                                // Kinesis Event Logging
                                KinesisEventLog event = getEventLoggerForRequest((LegendBaseRequest) request);
                                event.setApiError(error);
                                event.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.LEGEND_GET_PAYMENT_CARDS_FAILURE.getValue());
                                if (cart != null){
                                    event.addHeaderParam("sourceId", cart.getId());
                                    event.addHeaderParam("price", roundedTotal());
                                }
                                event.addApiParam("duration", request.getExecutionTime());
                                event.addApiParam("url", request.getUrl());
                                event.save();
                                event.submit();
                            }
                        });
                    }
                });
        paymentCards.providerId = getModule().getProviderIdAsString();
        paymentCards.fire();
    }

    /**
     * Pays the cart with the selected card. Both branches build their request first and then
     * validate: no selected card, or an empty security code, shows a centred toast and returns
     * before firing. The web branch fetches a payment page URL and opens it; the direct branch
     * charges and then shows a success popup.
     */
    private void payOrder() {

        String cvvString = null;

        // Reset on every call so a card from an earlier attempt is never reused.
        selectedCard = null;

        // If several rows are flagged, the last one in list order wins; with none flagged
        // selectedCard stays null and the toast below stops the payment.
        for (PaymentCard card :  this.list) {
            if (card.isSelected ) {
                selectedCard = card;
            }
        }

        // Check if payment should be done through web app
        if (this.getLegendModule().getIsWebPayment()) {
            // cart.getId() is read while building the request, so a cart must have loaded before
            // the pay button is used.
            final Legend3DSecurePaymentApi payOrderRequest = new Legend3DSecurePaymentApi(Config.getInstance().getLegendBaseUrl(), cart.getId(),
                    new BaseApiClient.Listener<Legend3DSecurePaymentApi >() {
                        @Override
                        public void onSuccessResponse(final BaseApiClient request, final Legend3DSecurePaymentApi response) {

                            LegendPaymentActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // The bookings list is flagged for refresh as soon as the
                                    // payment page URL arrives, before the user has finished on
                                    // that page.
                                    MFBus.getInstance().setNeedToUpdateLegendBookingsList(true);
                                    LegendPaymentActivity.this.hideProgressWheel(true);
                                    Intent intent = new Intent(LegendPaymentActivity.this, ActivityWebView.class);
                                    WebModule webModule = new WebModule();
                                    webModule.setName(getString(R.string.legend_pay_now_button_text));
                                    webModule.setWebViewUrl(response.redirectUrl);
                                    intent.putExtra("Module_PARCEL_KEY", Parcels.wrap(WebModule.class, webModule));
                                    // The outcome comes back through onActivityResult under
                                    // REQUEST_FOR_PAYMENT, where only RESULT_OK completes the
                                    // payment.
                                    startActivityForResult(intent, REQUEST_FOR_PAYMENT);

                                    //Kinesis Logging
                                    KinesisEventLog event = getEventLoggerForRequest((LegendBaseRequest) request);
                                    event.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.LEGEND_3D_PAYMENT_SUCCESS.getValue());
                                    event.addHeaderParam("cardId", selectedCard.getId());
                                    if (cart != null){
                                        event.addHeaderParam("sourceId", cart.getId());
                                        event.addHeaderParam("price", roundedTotal());
                                        event.addHeaderParam("cartItemsCount", cart.getItems().size());
                                    }
                                    event.addApiParam("url", request.getUrl());
                                    event.addApiParam("duration", request.getExecutionTime());
                                    event.addApiParam("url", request.getUrl());
                                    event.addApiParam("success", true);
                                    event.addApiParam("httpStatus", 200);
                                    event.save();
                                    event.submit();
                                }
                            });
                        }

                        @Override
                        public void onErrorResponse(final BaseApiClient request, final MFResponseError error) {
                            LegendPaymentActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LegendPaymentActivity.this.hideProgressWheel(true);
                                    // Code 1013 starts login; pendingTask is still DoPayment, so
                                    // loginDidCompleted re-runs triggerPendingTask and repeats the
                                    // payment.
                                    if (error.getCode() == 1013){
                                        callLogin();
                                    } else {
                                        // Any other error appears in a dialog whose OK button only
                                        // closes it; the screen stays open for another attempt.
                                        AlertDialog.Builder builder = new AlertDialog.Builder(LegendPaymentActivity.this);

                                        builder.setTitle(error.getTitle())
                                                .setMessage(error.getDescription())
                                                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {

                                                    }
                                                });

                                        AlertDialog alert = builder.show();
                                    }

                                    // Kinesis Logging
                                    KinesisEventLog event = getEventLoggerForRequest((LegendBaseRequest) request);
                                    event.setApiError(error);
                                    event.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.LEGEND_3D_PAYMENT_FAILURE.getValue());
                                    if (cart != null){
                                        event.addHeaderParam("sourceId", cart.getId());
                                        event.addHeaderParam("price", roundedTotal());
                                        event.addHeaderParam("cartItemsCount", cart.getItems().size());
                                    }
                                    event.addHeaderParam("cardId", selectedCard.getId());
                                    event.addApiParam("duration", request.getExecutionTime());
                                    event.addApiParam("url", request.getUrl());
                                    event.save();
                                    event.submit();
                                }
                            });
                        }
                    });

            payOrderRequest.providerId = getModule().getProviderIdAsString();

            if (selectedCard == null) {
                Toast toast = Toast.makeText(LegendPaymentActivity.this, getString(R.string.legend_please_select_card_message), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }

            // A security code counts only when it is non-null and non-empty; otherwise cvvString
            // stays null and the toast below stops the payment.
            if (selectedCard.getCvvCode() != null && selectedCard.getCvvCode().length() > 0) {
                cvvString = selectedCard.getCvvCode();
            }

            // identifier is added before the CVV check, but the request is dropped unfired if that
            // check fails.
            payOrderRequest.addParam("identifier", selectedCard.getId());
            if (cvvString == null) {
                Toast toast = Toast.makeText(LegendPaymentActivity.this, getString(R.string.legend_please_enter_cvv_number_message), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            payOrderRequest.addParam("securityCode", cvvString);
            // The progress wheel starts only after validation passes, so a rejected attempt leaves
            // no wheel to hide.
            showProgressWheel();
            payOrderRequest.setRequestMethod(1);
            // amount is the cart total after roundedTotal, e.g. a total of 49.99 is sent as 49.99
            // and 10.123456 as 10.1235.
            payOrderRequest.addParam("amount", roundedTotal());

            String uuidString = UUID.randomUUID().toString();
            Config.getInstance().setPaymentReturnUUID(uuidString);

            payOrderRequest.addParam("returnUrl", "mfa://payment/"+uuidString);
            payOrderRequest.providerId = getModule().getProviderIdAsString();
            payOrderRequest.fire();

        }
        else {

            // normal payment
            final LegendPayOrder payOrderRequest = new LegendPayOrder(Config.getInstance().getLegendBaseUrl(), cart.getId(),
                    new BaseApiClient.Listener<LegendPayOrder>() {
                        @Override
                        public void onSuccessResponse(final BaseApiClient request, final LegendPayOrder response) {

                            LegendPaymentActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MFBus.getInstance().setNeedToUpdateLegendBookingsList(true);

                                    // show success alert
                                    LegendPaymentActivity.this.hideProgressWheel(true);
                                    Intent intent = new Intent();

                                    // RESULT_OK is set right away, before any popup, so the caller
                                    // sees success however the screen is later closed.
                                    setResult(RESULT_OK, intent);
                                    // A single-item cart loads that item's details to offer share
                                    // and calendar options; a larger cart gets the plain
                                    // confirmation popup, which closes the screen.
                                    if (LegendPaymentActivity.this.cart.getItems().size() == 1) {
                                        pendingTask = PendingTask.GetSession;
                                        triggerPendingTask();
                                    } else {
                                        showConfirmOrderPopUp();
                                    }
                                    //Kinesis Logging
                                    KinesisEventLog event = getEventLoggerForRequest((LegendBaseRequest) request);
                                    event.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.LEGEND_PAYMENT_SUCCESS.getValue());
                                    event.addHeaderParam("cardId", selectedCard.getId());
                                    if (cart != null){
                                        event.addHeaderParam("sourceId", cart.getId());
                                        event.addHeaderParam("price", roundedTotal());
                                        event.addHeaderParam("cartItemsCount", cart.getItems().size());
                                    }
                                    event.addApiParam("url", request.getUrl());
                                    event.addApiParam("duration", request.getExecutionTime());
                                    event.addApiParam("url", request.getUrl());
                                    event.addApiParam("success", true);
                                    event.addApiParam("httpStatus", 200);
                                    event.save();
                                    event.submit();
                                }
                            });
                        }

                        @Override
                        public void onErrorResponse(final BaseApiClient request, final MFResponseError error) {
                            LegendPaymentActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LegendPaymentActivity.this.hideProgressWheel(true);
                                    if (error.getCode() == 1013){
                                        callLogin();
                                    } else {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(LegendPaymentActivity.this);

                                        builder.setTitle(error.getTitle())
                                                .setMessage(error.getDescription())
                                                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {

                                                    }
                                                });

                                        AlertDialog alert = builder.show();
                                    }

                                    // Kinesis Logging
                                    KinesisEventLog event = getEventLoggerForRequest((LegendBaseRequest) request);
                                    event.setApiError(error);
                                    event.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.LEGEND_PAYMENT_FAILURE.getValue());
                                    if (cart != null){
                                        event.addHeaderParam("sourceId", cart.getId());
                                        event.addHeaderParam("price", roundedTotal());
                                        event.addHeaderParam("cartItemsCount", cart.getItems().size());
                                    }
                                    event.addHeaderParam("cardId", selectedCard.getId());
                                    event.addApiParam("duration", request.getExecutionTime());
                                    event.addApiParam("url", request.getUrl());
                                    event.save();
                                    event.submit();
                                }
                            });
                        }
                    });

            payOrderRequest.providerId = getModule().getProviderIdAsString();

            // Same checks as the web branch: a card must be selected and carry a non-empty
            // security code, otherwise a toast is shown and nothing is sent.
            if (selectedCard == null) {
                Toast toast = Toast.makeText(LegendPaymentActivity.this, getString(R.string.legend_please_select_card_message), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }

            if (selectedCard.getCvvCode() != null && selectedCard.getCvvCode().length() > 0) {
                cvvString = selectedCard.getCvvCode();
            }

            payOrderRequest.addParam("identifier", selectedCard.getId());
            if (cvvString == null) {
                Toast toast = Toast.makeText(LegendPaymentActivity.this, getString(R.string.legend_please_enter_cvv_number_message), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            payOrderRequest.addParam("securityCode", cvvString);

            showProgressWheel();
            payOrderRequest.setRequestMethod(1);
            payOrderRequest.addParam("amount", roundedTotal());
            payOrderRequest.providerId = getModule().getProviderIdAsString();
            payOrderRequest.fire();
        }

        // The keyboard is hidden only after a request has been fired; the early returns above
        // leave it as it is.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
       // Find the currently focused view, so we can grab the correct window token from it.
        View view = getCurrentFocus();
       // If no view is focused, create a new one. This just gives us a window token to pass to the InputMethodManager.
       if (view == null) {
           view = new View(LegendPaymentActivity.this);
       }
       imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Finishes a web payment: RESULT_OK for the caller, the bookings list flagged for refresh
     * through MFBus, then the screen closes.
     */
    private void paymentSuccess() {

        Intent payNowOrderSuccessIntent = new Intent();
        // set the result code OK
        this.setResult(RESULT_OK, payNowOrderSuccessIntent);
        MFBus.getInstance().setNeedToUpdateLegendBookingsList(true);
        this.finish();
    }
    /**
     * Pushes list to the adapter and brings the rest of the screen in line with cart and with how
     * many real cards exist.
     */
    private void updateView() {
        adapter.setData(this.list);

        final ViewGroup mtitleView = (ViewGroup)findViewById(R.id.title_card_view);
        final ViewGroup buttonGroup = (ViewGroup)findViewById(R.id.button_group);
        Button payButton = (Button) findViewById(R.id.pay_button);

        // Title card and button group show only once a cart exists; the total text is the cart's
        // own display string, not roundedTotal.
        if (this.cart != null) {
            mtitleView.setVisibility(View.VISIBLE);
            buttonGroup.setVisibility(View.VISIBLE);
            TextView totalTextView = (TextView) findViewById(R.id.total_price);
            totalTextView.setText(this.cart.getTotalPriceToDisplay());
        } else {
            mtitleView.setVisibility(View.INVISIBLE);
            buttonGroup.setVisibility(View.INVISIBLE);
        }

        // When the "-1" placeholder is the only row there is no card to pay with, so the pay
        // button is disabled and drawn at half opacity; any saved card re-enables it.
        if (this.list.size() == 1 && this.list.get(0).getId() == "-1") {
            payButton.setEnabled(false);
            payButton.setAlpha(0.5f);
        } else {
            payButton.setEnabled(true);
            payButton.setAlpha(1.0f);
        }
    }

    /**
     * Routed from the adapter's add-card row; it goes through triggerPendingTask so a logged-out
     * user is sent to login first.
     */
    @Override
    public void didClickOnAddNewCard() {
        pendingTask = PendingTask.addNewcCard;
        triggerPendingTask();
    }

    /**
     * Both pendingTask and the row index are set before triggering; the index is range-checked
     * later in removeCard.
     */
    @Override
    public void didClickOnRemoveCard(int position) {
        pendingTask = PendingTask.removeCard;
        reqToDeleteCardRow = position;
        triggerPendingTask();
    }

    /**
     * After login the flash message is hidden, the menu rebuilt, and the step that was pending
     * when login was required runs again.
     */
    @Override
    public void loginDidCompleted(AppUser user) {
        super.loginDidCompleted(user);
        this.flashMessage.hide(true);
        invalidateOptionsMenu();
        triggerPendingTask();
    }

    /**
     * Stops both spinners and shows the login prompt again, keeping pendingTask for the next
     * attempt.
     */
    @Override
    public void loginDidFailed() {
        super.loginDidFailed();
        this.hideProgressWheel(true);
        this.swipeRefreshLayout.setRefreshing(false);
        this.showLoginFlashMessage();
    }


    /**
     * Success popup for paid orders; the text depends on item count, e.g. 3 items pick the
     * multiple-items message while 1 item, or an empty cart, pick the single-item message. Both
     * the OK button and cancelling the dialog finish the activity.
     */
    private void showConfirmOrderPopUp() {

        String title;
        String message;

        if (this.cart.getItems().size() > 1) {
            message = this.getString(R.string.legend_place_payment_multiple_items_success_message);
        } else {
            message = this.getString(R.string.legend_place_payment_single_item_success_message);
        }

        title = this.getString(R.string.legend_place_payment_success_title);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(title).setMessage(message)
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        LegendPaymentActivity.this.finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        LegendPaymentActivity.this.finish();
                    }
                });

        AlertDialog alert = builder.show();
    }

    public void addNewCard() {
        LegendGetNewCardUrlRequest getnewCard = new LegendGetNewCardUrlRequest(Config.getInstance().getLegendBaseUrl(),
                new BaseApiClient.Listener<String>() {
                    @Override
                    public void onSuccessResponse(final BaseApiClient request, final String response) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LegendPaymentActivity.this.hideProgressWheel(true);
                                // A null or empty URL opens nothing, but the success event is
                                // still logged.
                                if (null != response && !response.isEmpty() && response.length() > 0) {
                                    Intent intent = new Intent(LegendPaymentActivity.this, ActivityWebView.class);
                                    WebModule webModule = new WebModule();
                                    webModule.setName("Add New card");
                                    webModule.setWebViewUrl(response);
                                    intent.putExtra("Module_PARCEL_KEY", Parcels.wrap(WebModule.class, webModule));
                                    startActivityForResult(intent, REQUEST_FOR_NEWCARD);
                                }

                                //Kinesis Logging
                                KinesisEventLog event = getEventLoggerForRequest((LegendBaseRequest) request);
                                event.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.LEGEND_GET_ADD_NEW_CARD_URL_SUCCESS.getValue());
                                event.addHeaderParam("sourceId", null);
                                event.addApiParam("url", request.getUrl());
                                event.addApiParam("duration", request.getExecutionTime());
                                event.addApiParam("url", request.getUrl());
                                event.addApiParam("success", true);
                                event.addApiParam("httpStatus", 200);
                                event.save();
                                event.submit();

                            }
                        });
                    }

                    @Override
                    public void onErrorResponse(final BaseApiClient request, final MFResponseError error) {
                        LegendPaymentActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LegendPaymentActivity.this.hideProgressWheel(true);
                                // Code 1013 starts login, and pendingTask is still addNewcCard, so
                                // loginDidCompleted requests the URL again; other errors show a
                                // dialog.
                                if (error.getCode() == 1013){
                                    callLogin();
                                } else {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(LegendPaymentActivity.this);

                                    builder.setTitle(error.getTitle())
                                            .setMessage(error.getDescription())
                                            .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {

                                                }
                                            });

                                    AlertDialog alert = builder.show();
                                }

                                //Kinesis Logging
                                KinesisEventLog event = getEventLoggerForRequest((LegendBaseRequest) request);
                                event.setApiError(error);
                                event.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.LEGEND_GET_ADD_NEW_CARD_URL_FAILURE.getValue());
                                event.addHeaderParam("sourceId", null);
                                event.addApiParam("duration", request.getExecutionTime());
                                event.addApiParam("url", request.getUrl());
                                event.save();
                                event.submit();

                            }
                        });
                    }
                });
        getnewCard.addParam("redirectUrl","mfa://closeview");
        getnewCard.rootKey = null;
        getnewCard.setRequestMethod(1);
        getnewCard.providerId = getModule().getProviderIdAsString();
        getnewCard.fire();

    }

    /**
     * Deletes the card at reqToDeleteCardRow on the server, then from the list and the adapter. It
     * is reached through triggerPendingTask, which runs it only while the index is non-null.
     */
    public void removeCard()   {

        // make sure item  exists in list
        if (reqToDeleteCardRow >= list.size() || LegendPaymentActivity.this.list.get(reqToDeleteCardRow) == null) {

            // An index at or past the end, e.g. 3 on a list of 3 rows, clears the task and hides
            // the wheel without sending a request.
            pendingTask = PendingTask.None;
            this.hideProgressWheel(false);

        } else {

            // The card object is captured now, so the success callback removes that same card from
            // the list by object rather than by position.
            final PaymentCard card = list.get(reqToDeleteCardRow);
            LegendPaymentCardRemoveApi removeRequest = new LegendPaymentCardRemoveApi(Config.getInstance().getLegendBaseUrl(), card.getId(),
                    new BaseApiClient.Listener<BaseApiClient>() {
                        @Override
                        public void onSuccessResponse(final BaseApiClient request, final BaseApiClient response) {
                            LegendPaymentActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LegendPaymentActivity.this.hideProgressWheel(true);
                                    LegendPaymentActivity.this.list.remove(card);
                                    // The adapter is told about the removed position and the rows
                                    // after it instead of redrawing everything; list.size() here
                                    // is already the count after removal.
                                    LegendPaymentActivity.this.adapter.notifyItemRemoved(reqToDeleteCardRow);
                                    LegendPaymentActivity.this.adapter.notifyItemRangeChanged(reqToDeleteCardRow, LegendPaymentActivity.this.list.size());

                                    //Kinesis Logging
                                    KinesisEventLog event = getEventLoggerForRequest((LegendBaseRequest) request);
                                    event.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.LEGEND_PAYMENT_CARD_REMOVAL_SUCCESS.getValue());
                                    event.addHeaderParam("sourceId", null);
                                    event.addBodyParam("cardId", card.getId());
                                    event.addApiParam("url", request.getUrl());
                                    event.addApiParam("duration", request.getExecutionTime());
                                    event.addApiParam("url", request.getUrl());
                                    event.addApiParam("success", true);
                                    event.addApiParam("httpStatus", 200);
                                    event.save();
                                    event.submit();
                                    // The index is cleared only on success; after a failure it
                                    // stays set together with pendingTask removeCard, so a later
                                    // trigger such as loginDidCompleted retries the same row.
                                    reqToDeleteCardRow = null;
                                    }
                                    });
                        }

                        @Override
                        public void onErrorResponse(final BaseApiClient request, final MFResponseError error) {
                            LegendPaymentActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LegendPaymentActivity.this.hideProgressWheel(true);
                                    // Code 1013 starts login; any other error is shown in a dialog
                                    // that only closes itself.
                                    if (error.getCode() == 1013) {
                                        callLogin();
                                    } else {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(LegendPaymentActivity.this);

                                        builder.setTitle(error.getTitle())
                                                .setMessage(error.getDescription())
                                                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {

                                                    }
                                                });

                                        AlertDialog alert = builder.show();
                                    }

                                    //Kinesis Logging
                                    KinesisEventLog event = getEventLoggerForRequest((LegendBaseRequest) request);
                                    event.setApiError(error);
                                    event.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.LEGEND_PAYMENT_CARD_REMOVAL_FAILURE.getValue());
                                    // The failure event looks the card id up by index, which still
                                    // points at the card because nothing was removed on this path.
                                    event.addBodyParam("cardId", LegendPaymentActivity.this.list.get(reqToDeleteCardRow).getId());
                                    event.addHeaderParam("sourceId", null);
                                    event.addApiParam("duration", request.getExecutionTime());
                                    event.addApiParam("url", request.getUrl());
                                    event.save();
                                    event.submit();

                                }
                            });

                        }
                    });

            removeRequest.providerId = getModule().getProviderIdAsString();
            removeRequest.fire();
        }
    }

    /**
     * Steps triggerPendingTask can dispatch; None makes it do nothing and is set by removeCard
     * when the recorded index is out of range.
     */
    public enum PendingTask {
        FetchCart,
        addNewcCard,
        GetPaymentCards,
        DoPayment,
        GetSession,
        removeCard,
        None
    }

    /**
     * After a direct payment of a single-item cart, loads the first cart item's schedule details
     * into scheduleItem and shows the share and calendar popup. If that load fails, or the cart is
     * null or empty, it falls back to the plain confirmation popup.
     */
    private void getScheduleItem() {
        if (cart != null && cart.getItems().size() > 0) {
            String id = cart.getItems().get(0).getItemId();
            LegendGetSingleItem request = new LegendGetSingleItem(Config.getInstance().getLegendBaseUrl(), id,
                    new BaseApiClient.Listener<LegendScheduleItem>() {
                        @Override
                        public void onSuccessResponse(final BaseApiClient request, final LegendScheduleItem response) {
                            LegendPaymentActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // scheduleItem is stored before the popup is built because its
                                    // share and calendar buttons read the item type.
                                    scheduleItem = response;

                                    showSuccessWithOptionsPopUp(R.string.legend_place_payment_success_title,
                                            R.string.legend_place_payment_single_item_success_message,false);
                                    LegendPaymentActivity.this.hideProgressWheel(true);
                                 }
                            });
                    }

                    @Override
                        public void onErrorResponse(final BaseApiClient request, final MFResponseError error) {
                            LegendPaymentActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LegendPaymentActivity.this.hideProgressWheel(true);
                                    LegendPaymentActivity.this.showConfirmOrderPopUp();
                               }
                         });
                    }
                });
            request.providerId = getModule().getProviderIdAsString();
            request.fire();
            // The wheel is shown again after fire(); triggerPendingTask has already shown it for
            // GetSession.
            showProgressWheel();
        } else {
            showConfirmOrderPopUp();
        }
    }

    /**
     * Non-cancelable success dialog with share, close and add-to-calendar buttons. Share and
     * calendar both call getShareUrl with an action name and a deep-link path chosen by item type:
     * activity items use the activity-slot path, all others the general path. Close simply
     * finishes the activity.
     */
    @Override
    public void showSuccessWithOptionsPopUp(int title, int message,boolean isWaitListOrCancel) {

        AlertDialog alert = new AlertDialog.Builder(this)
                .setTitle(getString(title))
                .setMessage(getString(message))
                    .setNeutralButton(R.string.activity_booking_share_button, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Share falls back to the general deep-link path when scheduleItem is
                            // null.
                            if (scheduleItem != null &&
                                    scheduleItem.getBookableItemType() == LegendActivityScheduleDetails.BookableItemType.ACTIVITY){
                                getShareUrl("share",
                                        "/legend/createActivitySlotDeepLink");
                            } else {
                                getShareUrl("share",
                                        "/legend/createDeepLink");
                            }
                        }
                    })
                    .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            finish();
                        }
                    }) .setNegativeButton(R.string.legend_add_to_calender, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            if (scheduleItem.getBookableItemType() == LegendActivityScheduleDetails.BookableItemType.ACTIVITY){
                                getShareUrl("add_to_calendar", "/legend/createActivitySlotDeepLink");
                            } else {
                                getShareUrl("add_to_calendar", "/legend/createDeepLink");
                            }
                        }
                    })
                    .setCancelable(false)
                .create();


        // The dialog's buttons exist only once it is shown, so the layout changes below come after
        // show().
        alert.show();

        // Each button's parent bar is turned vertical and the button right-aligned, stacking the
        // three buttons; each tweak sits in its own try so a failed cast or lookup skips only that
        // button.
        try{
            Button next = alert.getButton(DialogInterface.BUTTON_POSITIVE);
            LinearLayout parent = (LinearLayout) next.getParent(); LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)next.getLayoutParams();
            params.gravity = Gravity.RIGHT;
            parent.setOrientation(LinearLayout.VERTICAL);
            next.setLayoutParams(params);

        } catch (Exception e){}
        try{
            Button next = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
            LinearLayout parent = (LinearLayout) next.getParent(); LinearLayout.LayoutParams params =  (LinearLayout.LayoutParams) next.getLayoutParams();
            parent.setOrientation(LinearLayout.VERTICAL);
            params.gravity = Gravity.RIGHT;
            next.setLayoutParams(params);

        } catch (Exception e){}
        try{
            Button next = alert.getButton(DialogInterface.BUTTON_NEUTRAL);
            LinearLayout parent = (LinearLayout) next.getParent(); LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)next.getLayoutParams();            params.gravity = Gravity.RIGHT;
            parent.setOrientation(LinearLayout.VERTICAL);
            next.setLayoutParams(params);
        } catch (Exception e){};
    }

    /**
     * Fills the flash message with a not-logged-in title and a login button, removes the subtitle
     * and button icon, and presents it. Any exception while doing so is swallowed, leaving the
     * message as it was.
     */
    public void showLoginFlashMessage() {
        try {
        this.flashMessage.setTitleText(this.getString(R.string.legend_payment_not_logged_in_error_title));
        this.flashMessage.removeSubTitle();
        this.flashMessage.setButtonText(this.getString(R.string.gs_activity_login_title));
        this.flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                @Override
                public void onClicked(FlashMessage flashMessage) {
                    try {
                    // A failure inside callLogin is caught so the hide below can still run.
                    LegendPaymentActivity.this.callLogin();
                    } catch (Exception e) {}
                    // On SDK levels above 19 the message is hidden as login starts; on 19 and
                    // below it stays on screen.
                    if (Build.VERSION.SDK_INT > 19) {
                        LegendPaymentActivity.this.flashMessage.hide(true);
                    }
                }
            });
        this.flashMessage.hideButtonIcon();
        this.flashMessage.present();
        } catch (Exception e) {}
    }
}
