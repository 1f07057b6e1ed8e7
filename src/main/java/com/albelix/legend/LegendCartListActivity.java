/*
 * Shows the signed-in user's cart from a remote service. From this screen the user can remove
 * items, apply or remove a voucher on a single item, apply or remove account credit, and check
 * out. Every change fires an asynchronous request, and its success callback calls loadFromServer.
 * That call replaces the shared cart field and then redraws the list, the credit bar and the pay
 * button through updateEvents. Each callback switches to the UI thread before it touches views or
 * the cart, and error code 1013 always leads to the login flash prompt. Checkout either opens the
 * payment screen for a positive total or confirms the order directly when the total is zero. Every
 * outcome is also recorded as an event log entry that is saved and submitted.
 */
package com.albelix.legend;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.gsActivity.utils.GSBus;
import com.albelix.legend.adapter.AddVoucherAdapter;
import com.albelix.legend.adapter.LegendCartListAdapter;
import com.albelix.legend.api.ConfirmOrderApi;
import com.albelix.legend.api.LegendApplyVoucherApi;
import com.albelix.legend.api.LegendBaseRequest;
import com.albelix.legend.api.LegendCreateCart;
import com.albelix.legend.api.LegendCreditApplyApi;
import com.albelix.legend.api.LegendCreditRemoveApi;
import com.albelix.legend.api.LegendRemoveCartItemRequest;
import com.albelix.legend.api.LegendRemoveVoucherApi;
import com.albelix.legend.modal.LegendCart;
import com.albelix.legend.modal.LegendVoucher;
import com.albelix.legend.modal.OrderItem;
import com.albelix.modal.AppUser;
import com.albelix.module.LegendModule;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.KinesisEventLog;
import com.albelix.utils.MFBus;
import com.albelix.views.DividerItemDecoration;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.parceler.Parcels;

/**
 * Implements the adapter's callback interface, so row actions (remove, open detail, apply voucher,
 * remove voucher) arrive in the didClickOn methods below. The cart field is the one copy of server
 * state that every handler reads, and each reload replaces it in full.
 */
public class LegendCartListActivity extends LegendBaseActivity implements LegendCartListAdapter.LegendCartListInterface {

    /**
     * Intent extra key that onCreate reads with getStringExtra as a plain string holding the
     * reservation id.
     */
    public static final String GS_LIST_RESERVATION_ITEM_PARCEL_KEY = "GS_LIST_RESERVATION_ITEM_PARCEL_KEY";
    public static final int REQUEST_FOR_CART = 32;
    LegendCartListAdapter adapter;
    RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * One-shot flag. applyCredit sets it just before reloading, so the next loadFromServer result,
     * success or error, shows the credit-applied alert using the totals from the reload.
     * showCreditAppliedAlertAfterReloading clears it.
     */
    private boolean showCreditAppliedAlert = false;
    private FlashMessage flashMessage;
    /**
     * Reservation id copied from the launching intent in onCreate.
     */
    private String reservationId;
    ArrayList<OrderItem> list = new ArrayList<>();
    /**
     * Holds the most recent voucher dialog, so the dialog's own button listeners can dismiss it.
     * Each call to showVoucherListDialog replaces it.
     */
    Dialog addVoucherDialog;
    /**
     * Latest cart returned by the server, or null until the first successful load. updateEvents,
     * checkout, the credit requests and the voucher requests all read the cart id and totals from
     * here. A failed load does not reset it.
     */
    private LegendCart cart = null;
    /**
     * Builds the list, pull-to-refresh, flash message and the two bottom buttons, then starts the
     * first load. The spinner is turned on here and turned off again by the load callbacks.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.legend_cart_list_activity);
        setTitle(getString(R.string.legend_cart_header));
        reservationId = getIntent().getStringExtra(GS_LIST_RESERVATION_ITEM_PARCEL_KEY);
        ActionBarUtils.setActionBar(this, true);
        updateActionBar();
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // Tells RecyclerView that changes to the adapter's contents do not change the view's own
        // size, so it can skip a full relayout on each data change.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        adapter = new LegendCartListAdapter(((LegendModule)module),this);
        // The adapter reports row taps back to this activity through this field.
        adapter.legendCartListInterface = this;
        recyclerView.setAdapter(adapter);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        // A pull-to-refresh gesture simply reloads the cart. The load callbacks stop the spinner.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                loadFromServer();
            }
        });
        // Posted to the view's queue so setRefreshing runs after the layout pass. A
        // SwipeRefreshLayout that has not been measured yet may not show its spinner if it is
        // switched on directly.
        swipeRefreshLayout.post(new Runnable()
        {
            @Override
            public void run()
            {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
        updateRefreshColor(swipeRefreshLayout);
        flashMessage = (FlashMessage) findViewById(R.id.flash_message);
        // Keeps the screen in portrait orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Button buttonPayment = findViewById(R.id.pay_button);
        buttonPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes null because didClickCheckoutButton never reads its view argument. The
                // same applies to didClickCreditButton below.
                didClickCheckoutButton(null);
            }
        });
        Button buttonCredit = findViewById(R.id.credit_button);
        buttonCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                didClickCreditButton(null);
            }
        });
        // First fetch. Without this call the screen would stay on the refresh spinner until the
        // user pulled to refresh.
        loadFromServer();
    }

    /**
     * Handles two request codes. Code 23 reloads the cart only when the GSBus flag asks for a
     * bookings update. Code 22 is the payment screen started in didClickCheckoutButton.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 23 && GSBus.getInstance().isNeedToUpdateBookingsList())
        {
            swipeRefreshLayout.setRefreshing(true);
            loadFromServer();
        }
        // A successful payment closes this screen and passes RESULT_OK back to whoever opened the
        // cart.
        if (requestCode == 22 && resultCode == RESULT_OK) {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Fires the cart request and renders the result. This is the common end point of every change
     * on this screen. The success path stores the cart, fills the list or shows the empty-cart
     * flash message, refreshes the buttons, stops both progress indicators and, if requested,
     * shows the credit alert. The error path clears the rows and shows either the login prompt or
     * an error flash message with a retry button.
     */
    private void loadFromServer()
    {
        final LegendCreateCart cartRequest = new LegendCreateCart(
                Config.getInstance().getLegendBaseUrl(), new BaseApiClient.Listener<LegendCart>() {
            @Override
            public void onSuccessResponse(final BaseApiClient request, final LegendCart response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Stored first, so that updateEvents and
                        // showCreditAppliedAlertAfterReloading below see the new totals and not
                        // the previous cart.
                        cart = response;
                        // A null cart or a cart with zero items shows the empty-cart flash message
                        // instead of rows. For example, removing the last item reloads into this
                        // branch.
                        if(cart != null && cart.getItems().size() > 0){
                            adapter.setData(cart.getItems());
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        else
                        {
                            flashMessage.setTitleText(getString(R.string.your_cart_is_empty));
                            flashMessage.setSubTitleText("");
                            flashMessage.hideButton();
                            flashMessage.setIcon(R.drawable.empty_cart);
                            swipeRefreshLayout.setRefreshing(false);
                            flashMessage.present();
                        }
                        // Runs in both branches, so the pay button and credit bar always match the
                        // cart that was just stored.
                        updateEvents();
                        hideProgressWheel(true);
                        // The credit alert waits for the reload, so its choice between "fully
                        // covered" and "with balance" uses the server's updated total.
                        if(showCreditAppliedAlert) {
                            showCreditAppliedAlertAfterReloading();
                        }
                        // Success entry holding the cart id, total price, request duration and
                        // URL. The status is recorded as 200 and success as true.
                        KinesisEventLog eventLog = getEventLoggerForRequest((LegendBaseRequest)request);
                        eventLog.addHeaderParam("eventType",KinesisEventLog.ServerLogEventType.LEGEND_FETCH_CART_SUCCESS.getValue());
                        eventLog.addHeaderParam("sourceId",null);
                        if(cart!= null){
                            eventLog.addHeaderParam("cartId",cart.getId());
                            DecimalFormat df = new DecimalFormat("#.####");
                            eventLog.addHeaderParam("price",cart.getTotalPrice());
                        }
                        eventLog.addApiParam("duration",request.getExecutionTime());
                        eventLog.addApiParam("url",request.getUrl());
                        eventLog.addApiParam("success",true);
                        eventLog.addApiParam("httpStatus",200);
                        eventLog.save();
                        eventLog.submit();
                    }
                });

            }

            // Load failed. The rows are cleared, but the cart field still holds the last
            // successful cart, so updateEvents keeps showing that cart's credit bar and pay
            // button.
            @Override
            public void onErrorResponse(final BaseApiClient request, final MFResponseError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setData(null);
                        updateEvents();
                        // The credit alert is still shown after a failed reload, using the
                        // previous cart's values.
                        if(showCreditAppliedAlert) {
                            showCreditAppliedAlertAfterReloading();
                        }
                        // Error code 1013 goes to the login prompt. In that branch this method
                        // does not stop the swipe spinner; showLoginFlashMessage handles the
                        // progress wheel.
                        if (error.getCode() == 1013) {
                            showLoginFlashMessage();
                        } else {
                            swipeRefreshLayout.setRefreshing(false);
                            hideProgressWheel(true);
                            flashMessage.setTitleText(error.getTitle());
                            flashMessage.setSubTitleText(error.getDescription());
                            // Code 1005 shows the message with no retry button. Every other code
                            // gets a retry button that restarts the spinner, reloads and hides the
                            // message.
                            if (error.getCode() != 1005) {
                                flashMessage.setReTryButtonText(getString(R.string.re_try));
                                flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener()
                                {
                                    @Override
                                    public void onClicked(FlashMessage flashMessage) {
                                        swipeRefreshLayout.setRefreshing(true);
                                        loadFromServer();
                                        // Qualified with the activity, because the listener's
                                        // parameter is also named flashMessage and hides the
                                        // field.
                                        LegendCartListActivity.this.flashMessage.hide(true);
                                    }
                                });
                            }
                            flashMessage.present();
                        }
                        KinesisEventLog eventLog = getEventLoggerForRequest((LegendBaseRequest)request);
                        eventLog.setApiError(error);
                        eventLog.addHeaderParam("eventType",KinesisEventLog.ServerLogEventType.LEGEND_FETCH_CART_FAILURE.getValue());
                        eventLog.addHeaderParam("sourceId",null);
                        eventLog.addApiParam("duration",request.getExecutionTime());
                        eventLog.addApiParam("url",request.getUrl());
                        eventLog.save();
                        eventLog.submit();
                    }
                });
            }
        });
        
        // Every request on this screen carries the module's provider id, set just before fire.
        cartRequest.providerId = getModule().getProviderIdAsString();
        cartRequest.fire();
    }

    /**
     * Derives the credit bar and pay button from the cart. A null cart hides the pay button and
     * returns early. If credit is available and already applied, the bar offers removal and shows
     * the first applied payment's amount. If credit is available, not applied, and the total is
     * above zero, the bar offers to apply the first available payment's usable value. In every
     * other case the bar is hidden. Example: a 12.50 total with credit available but not applied
     * gives "apply", and the pay button reads "pay". After credit covers it, the total is 0, so
     * the bar offers "remove" and the pay button reads "checkout".
     */
    private void updateEvents() {
        RelativeLayout creditRelativeLayout = findViewById(R.id.credit_view);
        TextView  creditTextView = findViewById(R.id.credit_text);
        Button  creditButton = findViewById(R.id.credit_button);
        Button  payButton = findViewById(R.id.pay_button);
        if(this.cart  == null) {
            payButton.setVisibility(View.INVISIBLE);
            return;
        } else if(this.cart.isCreditAvailable()) {
            creditRelativeLayout.setVisibility(View.VISIBLE);
            if (this.cart.isCreditApplied()) {
                creditButton.setText(getString(R.string.legend_remove_credit_button_text));
                String message = getString(R.string.legend_remove_credit_text);
                // Expects payments to hold at least one entry whenever credit is applied. Only the
                // first entry's amount is formatted into the message.
                creditTextView.setText(String.format(message, this.cart.getAmountWithCurrency(this.cart.payments.get(0).amount)));
            } else if(this.cart.getTotalPrice() > 0) {
                creditButton.setText(getString((R.string.legend_apply_credit_button_text)));
                String message = getString(R.string.legend_apply_credit_text);
                // Expects paymentsAvailable to have at least one entry when credit is available.
                // Only its first usable value is offered.
                creditTextView.setText(String.format(message, this.cart.getAmountWithCurrency(this.cart.paymentsAvailable.get(0).getUseableValue())));
            } else {
                creditRelativeLayout.setVisibility(View.GONE);
            }
        }else {
            creditRelativeLayout.setVisibility(View.GONE);
        }
        // Labels the button "pay" when money is still owed and "checkout" when the total is zero
        // or less. This matches the branch that didClickCheckoutButton takes.
        if(this.cart != null && this.cart.getTotalPrice() > 0) {
            payButton.setText(getString(R.string.legend_pay_text));
        } else {
            payButton.setText(getString(R.string.legend_checkout_text));
        }
        // The button label is set above regardless, but visibility follows the item count, so an
        // empty cart shows no pay button.
        if (this.cart.getItems().size() == 0) {
            payButton.setVisibility(View.INVISIBLE);
        }
        else{
            payButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * After a successful login the options menu is rebuilt and the login flash message is removed.
     * The cart is then fetched again, because the earlier load failed for the signed-out user.
     */
    @Override
    public void loginDidCompleted(AppUser user) {
        super.loginDidCompleted(user);
        invalidateOptionsMenu();
        flashMessage.hide(true);
        hideProgressWheel(true);
        loadFromServer();
    }

    @Override
    public void loginDidFailed() {
        super.loginDidFailed();
        hideProgressWheel(true);
        swipeRefreshLayout.setRefreshing(false);
        showLoginFlashMessage();
    }

    @Override
    public void didClickOnRemove(final OrderItem orderItem) {
        showProgressWheel();
        LegendRemoveCartItemRequest legendRemoveCartItemRequest = new LegendRemoveCartItemRequest(Config.getInstance()
                .getLegendBaseUrl(), cart.getId(), orderItem.getId(), new BaseApiClient.Listener<LegendRemoveCartItemRequest>() {
            @Override
            public void onSuccessResponse(final BaseApiClient request, final LegendRemoveCartItemRequest response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.removeItem(orderItem);
                        loadFromServer();
                        MFBus.getInstance().setNeedToUpdateLegendBookingsList(true);
                        Intent intent = new Intent();
                        // The result is only recorded here, and the screen stays open. Leaving it
                        // later still reports RESULT_OK.
                        setResult(RESULT_OK, intent);
                        hideProgressWheel(true);
                        new AlertDialog.Builder(LegendCartListActivity.this)
                                .setTitle(R.string.legend_remove_order_item_success_title)
                                .setMessage(R.string.legend_remove_order_item_success_message)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .show();
                        KinesisEventLog eventLog = getEventLoggerForRequest((LegendBaseRequest)request);
                        eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.LEGEND_REMOVE_FROM_CART_SUCCESS.getValue());
                        // The cart and item ids are read inside the callback. The cart field may
                        // already differ from the one the removal was sent with, if another load
                        // finished first.
                        eventLog.addHeaderParam("cartId",cart.getId());
                        eventLog.addHeaderParam("sourceId",orderItem.getId());
                        eventLog.addApiParam("url",request.getUrl());
                        eventLog.addApiParam("duration",request.getExecutionTime());
                        eventLog.addApiParam("url",request.getUrl());
                        eventLog.addApiParam("success",true);
                        eventLog.addApiParam("httpStatus",200);
                        eventLog.save();
                        eventLog.submit();
                    }
                });
            }

            @Override
            public void onErrorResponse(final BaseApiClient request, final MFResponseError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (error.getCode() == 1013) {
                            showLoginFlashMessage();
                        } else {
                            hideProgressWheel(true);
                            new AlertDialog.Builder(LegendCartListActivity.this)
                                    .setTitle(error.getTitle())
                                    .setMessage(error.getDescription())
                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .show();
                        }
                        // The failure entry is logged in both branches, including the 1013 login
                        // case.
                        KinesisEventLog eventLog = getEventLoggerForRequest((LegendBaseRequest)request);
                        eventLog.setApiError(error);
                        eventLog.addHeaderParam("eventType",KinesisEventLog.ServerLogEventType.LEGEND_REMOVE_FROM_CART_ERROR.getValue());
                        eventLog.addHeaderParam("cartId",cart.getId());
                        eventLog.addHeaderParam("sourceId",orderItem.getId());
                        eventLog.addApiParam("duration",request.getExecutionTime());
                        eventLog.addApiParam("url",request.getUrl());
                        eventLog.save();
                        eventLog.submit();
                    }
                });
            }
        });
        
        legendRemoveCartItemRequest.providerId = getModule().getProviderIdAsString();
        legendRemoveCartItemRequest.fire();
    }

    @Override
    public void didClickOnDetail(OrderItem orderItem) {
        Intent intent = new Intent(this, LegendActivityScheduleDetails.class);
        // Wraps the module with Parceler using its runtime class, so the detail screen receives
        // the concrete module type.
        intent.putExtra("Module_PARCEL_KEY", Parcels.wrap(module.getClass(),module));
        // itemType is checked for null before equals. A null type therefore takes the class branch
        // and does not throw.
        if(orderItem.getItemType() != null && orderItem.getItemType().equals("FacilityUse")) {
            intent.putExtra("detail_view_article_id", orderItem.getReservationId());
            intent.putExtra("from", LegendActivityScheduleDetails.CalledFrom.CAET_LIST);
            intent.putExtra("LE_DETAIL_TYPE_PARCEL_KEY", LegendActivityScheduleDetails.BookableItemType.ACTIVITY);
        } else {
            intent.putExtra("detail_view_article_id", orderItem.getItemId());
            intent.putExtra("LE_DETAIL_TYPE_PARCEL_KEY", LegendActivityScheduleDetails.BookableItemType.CLASS);
        }
        startActivity(intent);
    }

    @Override
    public void didClickOnApplyVoucher(OrderItem orderItem) {
        showVoucherListDialog(orderItem);
    }

    @Override
    public void didClickOnRemoveVoucher(OrderItem orderItem) {
        removeVoucher(orderItem);
    }

    /**
     * Chooses the checkout route from the cart total. A positive total, for example 8.00, opens
     * the payment screen with request code 22, which onActivityResult uses to close this screen. A
     * total of zero, for example after credit covers everything, confirms the order directly.
     */
    public void didClickCheckoutButton(View view) {
        if(cart.getTotalPrice() > 0) {
            Intent payIntent = new Intent(this, LegendPaymentActivity.class);
            updateCommonExtras(payIntent);
            startActivityForResult(payIntent, 22);
        } else {
            // On API level 19 and lower, a zero-total checkout returns without doing anything.
            if (Build.VERSION.SDK_INT <= 19) {
                return;
            }
            confirmOrder();
        }

    }

    /**
     * Confirms the cart by sending orderStatus "Active" with the cart id. On success it raises the
     * bookings-list bus flag and shows an alert whose OK button returns RESULT_OK and closes the
     * screen.
     */
    private void confirmOrder() {
        showProgressWheel();
        ConfirmOrderApi confirmOrderApi = new ConfirmOrderApi(Config.getInstance()
                .getLegendBaseUrl(), cart.getId(), new BaseApiClient.Listener<ConfirmOrderApi>() {
            @Override
            public void onSuccessResponse(BaseApiClient request, ConfirmOrderApi rservationResult) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressWheel(true);
                        MFBus.getInstance().setNeedToUpdateLegendBookingsList(true);
                        new AlertDialog.Builder(LegendCartListActivity.this)
                                .setTitle(getString(R.string.legend_place_order_success_title))
                                .setMessage(getString(R.string.legend_place_order_success_message))
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent();
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    }
                                }).setCancelable(false).show();
                        KinesisEventLog eventLog = getEventLoggerForRequest((LegendBaseRequest)request);
                        eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.LEGEND_ORDER_CONFIRM_SUCCESS.getValue());
                        if(cart!= null){
                            eventLog.addHeaderParam("sourceId",cart.getId());
                            // Limits the logged price to at most four fraction digits by
                            // formatting and parsing it back. For example, 12.345678 becomes
                            // "12.3457", which is logged as 12.3457.
                            DecimalFormat df = new DecimalFormat("#.####");
                            String formattedPrice = df.format(cart.getTotalPrice());
                            eventLog.addHeaderParam("price",Double.valueOf(formattedPrice));
                            eventLog.addHeaderParam("cartItemsCount",cart.getItems().size());
                        }
                        eventLog.addApiParam("url",request.getUrl());
                        eventLog.addApiParam("duration",request.getExecutionTime());
                        eventLog.addApiParam("success",true);
                        eventLog.addApiParam("httpStatus",200);
                        eventLog.save();
                        eventLog.submit();
                    }
                });
            }

            @Override
            public void onErrorResponse(BaseApiClient request, final MFResponseError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressWheel(true);
                        // Unlike loadFromServer, the error alert is shown even when the login
                        // prompt is also shown for code 1013.
                        if (error.getCode() == 1013) {
                            showLoginFlashMessage();
                        }
                        new AlertDialog.Builder(LegendCartListActivity.this)
                                .setTitle(error.getTitle())
                                .setMessage(error.getDescription())
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .show();
                        KinesisEventLog eventLog = getEventLoggerForRequest((LegendBaseRequest)request);
                        eventLog.setApiError(error);
                        eventLog.addHeaderParam("eventType",KinesisEventLog.ServerLogEventType.LEGEND_ORDER_CONFIRM_FAILURE.getValue());
                        if(cart!=null) {
                           eventLog.addHeaderParam("sourceId",cart.getId());
                            DecimalFormat df = new DecimalFormat("#.####");
                            String formattedPrice = df.format(cart.getTotalPrice());
                            eventLog.addHeaderParam("price",Double.valueOf(formattedPrice));
                            eventLog.addHeaderParam("cartItemsCount",cart.getItems().size());
                        }

                        eventLog.addApiParam("duration",request.getExecutionTime());
                        eventLog.addApiParam("url",request.getUrl());
                        eventLog.save();
                        eventLog.submit();

                    }
                });
            }
        });
        // This status parameter is what makes the request confirm the order.
        confirmOrderApi.addParam("orderStatus", "Active");
        confirmOrderApi.providerId = getModule().getProviderIdAsString();
        confirmOrderApi.fire();

    }

    /**
     * Asks before changing credit. If credit is already applied, YES removes it; otherwise YES
     * applies it. NO closes the dialog and leaves the cart as it is.
     */
    public void didClickCreditButton(View view) {
        if (cart.isCreditApplied()) {
            new AlertDialog.Builder(LegendCartListActivity.this)
                    .setTitle(R.string.legend_remove_credit_title)
                    .setMessage(R.string.legend_remove_credit_message)
                    .setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            removeCredit();
                        }
                    })
                    .setNegativeButton(R.string.NO, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
        } else {
            new AlertDialog.Builder(LegendCartListActivity.this)
                    .setTitle(R.string.legend_apply_credit_confirm_title)
                    .setMessage(null)
                    .setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            applyCredit();
                        }
                    })
                    .setNegativeButton(R.string.NO, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
        }
    }


    /**
     * Called from both load callbacks when the flag is set. The flag is cleared first, so later
     * reloads do not repeat the alert. The success message is used only when credit is applied and
     * the reloaded total is exactly 0. Any remaining amount, for example a 5.00 balance after
     * 15.00 of credit on a 20.00 cart, selects the "with balance" message.
     */
    private void showCreditAppliedAlertAfterReloading() {
        showCreditAppliedAlert = false;
        String message;
        // An exact equality test on the total. Any non-zero remainder falls into the balance
        // message.
        if(cart.getTotalPrice() == 0 && cart.isCreditApplied()) {
            message = getString(R.string.legend_apply_credit_success_message);
        } else {
            message = getString (R.string.legend_apply_credit_success_message_with_balance);
        }
        new AlertDialog.Builder(LegendCartListActivity.this)
                .setTitle(getString(R.string.legend_apply_credit_success_title))
                .setMessage(message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Applies account credit to the cart. The progress wheel is not hidden here; the reload that
     * follows hides it, and that reload shows the credit alert because the flag is set.
     */
    private void applyCredit() {
        showProgressWheel();
        LegendCreditApplyApi legendCreditApplyApi = new LegendCreditApplyApi(Config.getInstance()
                .getLegendBaseUrl(), cart.getId(), new BaseApiClient.Listener<LegendCreditApplyApi>() {
            @Override
            public void onSuccessResponse(final BaseApiClient request, final LegendCreditApplyApi legendCreditApplyApi) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Must be set before loadFromServer. Otherwise the reload's callback would
                        // not know to show the alert.
                        showCreditAppliedAlert = true;
                        loadFromServer();
                        // This entry is written right after the reload is fired, so the price and
                        // item count come from the cart before the credit was applied.
                        KinesisEventLog eventLog = getEventLoggerForRequest((LegendBaseRequest)request);
                        eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.LEGEND_APPLY_CREDIT_SUCCESS.getValue());
                        if(cart!= null){
                            eventLog.addHeaderParam("sourceId",cart.getId());
                            DecimalFormat df = new DecimalFormat("#.####");
                            eventLog.addHeaderParam("price",cart.getTotalPrice());
                            eventLog.addHeaderParam("cartItemsCount",cart.getItems().size());
                        }
                        eventLog.addBodyParam("cartId",cart.getId());
                        // Logs the first available payment's usable value, the same amount offered
                        // in the credit bar.
                        eventLog.addBodyParam("useableCredit",cart.paymentsAvailable.get(0).getUseableValue());

                        eventLog.addApiParam("url",request.getUrl());
                        eventLog.addApiParam("duration",request.getExecutionTime());
                        eventLog.addApiParam("success",true);
                        eventLog.addApiParam("httpStatus",200);
                        eventLog.save();
                        eventLog.submit();
                    }
                });
            }

            @Override
            public void onErrorResponse(final BaseApiClient request, final MFResponseError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressWheel(true);
                        if (error.getCode() == 1013) {
                            showLoginFlashMessage();
                        }
                        new AlertDialog.Builder(LegendCartListActivity.this)
                                .setTitle(error.getTitle())
                                .setMessage(error.getDescription())
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .show();
                        KinesisEventLog eventLog = getEventLoggerForRequest((LegendBaseRequest)request);
                        eventLog.setApiError(error);
                        eventLog.addHeaderParam("eventType",KinesisEventLog.ServerLogEventType.LEGEND_APPLY_CREDIT_FAILURE.getValue());
                        if(cart != null){
                            eventLog.addHeaderParam("sourceId",cart.getId());
                            DecimalFormat df = new DecimalFormat("#.####");
                            eventLog.addHeaderParam("price",cart.getTotalPrice());
                            eventLog.addHeaderParam("cartItemsCount",cart.getItems().size());
                        }
                        // Read outside the null check above, so this line depends on the cart
                        // having been loaded.
                        eventLog.addBodyParam("useableCredit",cart.paymentsAvailable.get(0).getUseableValue());
                        eventLog.addBodyParam("cartId",cart.getId());
                        eventLog.addApiParam("duration",request.getExecutionTime());
                        eventLog.addApiParam("url",request.getUrl());
                        eventLog.save();
                        eventLog.submit();
                    }
                });
            }
        });
        legendCreditApplyApi.providerId = getModule().getProviderIdAsString();
        legendCreditApplyApi.fire();
    }

    /**
     * Removes applied credit. The cart is reloaded to refresh totals and the credit bar, and a
     * non-cancelable confirmation is shown alongside. No flag is set, so the reload shows no
     * credit alert.
     */
    private void removeCredit() {
        showProgressWheel();
        LegendCreditRemoveApi legendCreditRemoveApi = new LegendCreditRemoveApi(Config.getInstance()
                .getLegendBaseUrl(), cart.getId(), new BaseApiClient.Listener<LegendCreditRemoveApi>() {
            @Override
            public void onSuccessResponse(final BaseApiClient request, final LegendCreditRemoveApi response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadFromServer();
                        new AlertDialog.Builder(LegendCartListActivity.this)
                                .setTitle(getString(R.string.legend_remove_credit_success_title))
                                .setMessage(getString(R.string.legend_remove_credit_success_message))
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).setCancelable(false).show();
                        KinesisEventLog eventLog = getEventLoggerForRequest((LegendBaseRequest)request);
                        eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.LEGEND_REMOVE_CREDIT_SUCCESS.getValue());
                        if(cart != null){
                            eventLog.addHeaderParam("sourceId",cart.getId());
                            DecimalFormat df = new DecimalFormat("#.####");
                            eventLog.addHeaderParam("price",cart.getTotalPrice());
                            eventLog.addHeaderParam("cartItemsCount",cart.getItems().size());
                        }
                        eventLog.addBodyParam("cartId",cart.getId());
                        // Like the apply path, these values come from the cart before the reload
                        // finishes.
                        eventLog.addBodyParam("useableCredit",cart.paymentsAvailable.get(0).getUseableValue());

                        eventLog.addApiParam("url",request.getUrl());
                        eventLog.addApiParam("duration",request.getExecutionTime());
                        eventLog.addApiParam("success",true);
                        eventLog.addApiParam("httpStatus",200);
                        eventLog.save();
                        eventLog.submit();
                    }
                });
            }

            @Override
            public void onErrorResponse(final BaseApiClient request, final MFResponseError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressWheel(true);
                        if (error.getCode() == 1013) {
                            showLoginFlashMessage();
                        }
                        new AlertDialog.Builder(LegendCartListActivity.this)
                                .setTitle(error.getTitle())
                                .setMessage(error.getDescription())
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .show();
                        KinesisEventLog eventLog = getEventLoggerForRequest((LegendBaseRequest)request);
                        eventLog.setApiError(error);
                        eventLog.addHeaderParam("eventType",KinesisEventLog.ServerLogEventType.LEGEND_REMOVE_CREDIT_FAILURE.getValue());
                        if(cart!=null){
                            eventLog.addHeaderParam("sourceId",cart.getId());
                            DecimalFormat df = new DecimalFormat("#.####");
                            eventLog.addHeaderParam("price",cart.getTotalPrice());
                            eventLog.addHeaderParam("cartItemsCount",cart.getItems().size());
                        }
                        eventLog.addBodyParam("useableCredit",cart.paymentsAvailable.get(0).getUseableValue());
                        eventLog.addBodyParam("cartId",cart.getId());
                        eventLog.addApiParam("duration",request.getExecutionTime());
                        eventLog.addApiParam("url",request.getUrl());
                        eventLog.save();
                        eventLog.submit();
                    }
                });
            }
        });
        legendCreditRemoveApi.providerId = getModule().getProviderIdAsString();
        legendCreditRemoveApi.fire();
    }

    /**
     * Applies the voucher chosen in the picker to one item. The request carries the cart id and
     * item id, and the voucher id is sent as the identifier parameter. On success the cart is
     * reloaded and an alert is shown; on failure an error alert is shown, plus the login prompt
     * for code 1013.
     */
    private void applyVoucher(final OrderItem orderItem) {
        showProgressWheel();
        LegendApplyVoucherApi legendApplyVoucherApi = new LegendApplyVoucherApi(Config.getInstance()
                .getLegendBaseUrl(), cart.getId(), orderItem.getId(), new BaseApiClient.Listener<LegendApplyVoucherApi>() {
            @Override
            public void onSuccessResponse(final BaseApiClient request, final LegendApplyVoucherApi response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadFromServer();
                        new AlertDialog.Builder(LegendCartListActivity.this)
                                .setTitle(getString(R.string.add_voucher_api_success_title))
                                .setMessage(getString(R.string.add_voucher_api_success_message))
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).setCancelable(false).show();
                        KinesisEventLog eventLog = getEventLoggerForRequest((LegendBaseRequest)request);
                        eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.LEGEND_APPLY_VOUCHER_SUCCESS.getValue());
                        if(cart!=null) {
                            eventLog.addHeaderParam("sourceId", cart.getId());
                            DecimalFormat df = new DecimalFormat("#.####");
                            eventLog.addHeaderParam("price", cart.getTotalPrice());
                            eventLog.addHeaderParam("cartItemsCount",cart.getItems().size());

                        }
                        eventLog.addBodyParam("orderItemId",orderItem.getId());
                        // The selected voucher is read again when the callback runs, so the log
                        // shows whatever selection the item holds at that moment.
                        eventLog.addBodyParam("voucherId",orderItem.getSelectedVoucher().getId());

                        eventLog.addApiParam("url",request.getUrl());
                        eventLog.addApiParam("duration",request.getExecutionTime());
                        eventLog.addApiParam("success",true);
                        eventLog.addApiParam("httpStatus",200);
                        eventLog.save();
                        eventLog.submit();
                    }
                });
            }

            @Override
            public void onErrorResponse(final BaseApiClient request, final MFResponseError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressWheel(true);
                        if (error.getCode() == 1013) {
                            showLoginFlashMessage();
                        }
                        new AlertDialog.Builder(LegendCartListActivity.this)
                                .setTitle(error.getTitle())
                                .setMessage(error.getDescription())
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .show();
                        KinesisEventLog eventLog = getEventLoggerForRequest((LegendBaseRequest)request);
                        eventLog.setApiError(error);
                        eventLog.addHeaderParam("eventType",KinesisEventLog.ServerLogEventType.LEGEND_APPLY_VOUCHER_FAILURE.getValue());
                        if(cart != null) {
                            eventLog.addHeaderParam("sourceId", cart.getId());
                            DecimalFormat df = new DecimalFormat("#.####");
                            eventLog.addHeaderParam("price", cart.getTotalPrice());
                            eventLog.addHeaderParam("cartItemsCount",cart.getItems().size());

                        }
                        eventLog.addBodyParam("orderItemId",orderItem.getId());
                        eventLog.addBodyParam("voucherId",orderItem.getSelectedVoucher().getId());
                        eventLog.addApiParam("duration",request.getExecutionTime());
                        eventLog.addApiParam("url",request.getUrl());
                        eventLog.save();
                        eventLog.submit();

                    }
                });
            }
        });
        // Requires a selected voucher. showVoucherListDialog only calls this method after checking
        // for one.
        legendApplyVoucherApi.addParam("identifier", orderItem.getSelectedVoucher().getId());
        legendApplyVoucherApi.providerId = getModule().getProviderIdAsString();
        legendApplyVoucherApi.fire();
    }

    /**
     * Removes the voucher from one item, identified by the cart id and the item id. Success
     * reloads the cart and shows a non-cancelable confirmation.
     */
    private void removeVoucher(final OrderItem orderItem) {
        showProgressWheel();
        LegendRemoveVoucherApi legendRemoveVoucherApi = new LegendRemoveVoucherApi(Config.getInstance()
                .getLegendBaseUrl(), cart.getId(), orderItem.getId(), new BaseApiClient.Listener<LegendRemoveVoucherApi>() {
            @Override
            public void onSuccessResponse(final BaseApiClient request, final LegendRemoveVoucherApi response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadFromServer();
                        new AlertDialog.Builder(LegendCartListActivity.this)
                                .setTitle(getString(R.string.remove_voucher_api_success_title))
                                .setMessage(getString(R.string.remove_voucher_api_success_message))
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).setCancelable(false).show();
                        KinesisEventLog eventLog = getEventLoggerForRequest((LegendBaseRequest)request);
                        eventLog.addHeaderParam("eventType",KinesisEventLog.ServerLogEventType.LEGEND_REMOVE_VOUCHER_SUCCESS.getValue());
                        if(cart!=null) {
                            eventLog.addHeaderParam("sourceId",cart.getId());
                            DecimalFormat df = new DecimalFormat("#.####");
                            eventLog.addHeaderParam("price",cart.getTotalPrice());
                            eventLog.addHeaderParam("cartItemsCount",cart.getItems().size());

                        } eventLog.addBodyParam("orderItemId",orderItem.getId());
                        // An item with no payments is logged without a voucher id. Otherwise its
                        // first payment's id is logged as the voucher id.
                        if(orderItem.getPayments().size() > 0){
                            eventLog.addBodyParam("voucherId",orderItem.getPayments().get(0).getId());
                        }
                        eventLog.addApiParam("url",request.getUrl());
                        eventLog.addApiParam("duration",request.getExecutionTime());
                        eventLog.addApiParam("success",true);
                        eventLog.addApiParam("httpStatus",200);
                        eventLog.save();
                        eventLog.submit();

                    }
                });
            }

            @Override
            public void onErrorResponse(final BaseApiClient request, final MFResponseError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressWheel(true);
                        if (error.getCode() == 1013) {
                            showLoginFlashMessage();
                        }
                        new AlertDialog.Builder(LegendCartListActivity.this)
                                .setTitle(error.getTitle())
                                .setMessage(error.getDescription())
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .show();
                        KinesisEventLog eventLog = getEventLoggerForRequest((LegendBaseRequest)request);
                        eventLog.setApiError(error);
                        eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.LEGEND_REMOVE_VOUCHER_FAILURE.getValue());
                        if(cart!=null) {
                            eventLog.addHeaderParam("sourceId", cart.getId());
                            DecimalFormat df = new DecimalFormat("#.####");
                            eventLog.addHeaderParam("price", cart.getTotalPrice());
                            eventLog.addHeaderParam("cartItemsCount",cart.getItems().size());

                        }
                        eventLog.addBodyParam("orderItemId",orderItem.getId());
                        if(orderItem.getPayments().size() > 0){
                            eventLog.addBodyParam("voucherId",orderItem.getPayments().get(0).getId());
                        }
                        // Adds the orderItemId body parameter again with the same value.
                        eventLog.addBodyParam("orderItemId",orderItem.getId());
                        eventLog.addApiParam("duration",request.getExecutionTime());
                        eventLog.addApiParam("url",request.getUrl());
                        eventLog.save();
                        eventLog.submit();

                    }
                });
            }
        });
        legendRemoveVoucherApi.providerId = getModule().getProviderIdAsString();
        legendRemoveVoucherApi.fire();
    }

    /**
     * Replaces the screen state with a login prompt. It raises the bookings-list bus flag, hides
     * the progress wheel and any current flash message, then presents a message whose button
     * starts login. loginDidCompleted or loginDidFailed takes over from there. Any exception while
     * building the message is swallowed, so the prompt may simply not appear.
     */
    public void showLoginFlashMessage() {
        MFBus.getInstance().setNeedToUpdateLegendBookingsList(true);
        hideProgressWheel(false);
        flashMessage.hide(false);
        try {
            flashMessage.setTitleText(getString(R.string.legend_cart_not_logged_in_error_description));
            flashMessage.setButtonText(getString(R.string.gs_activity_login_title));
            flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                @Override
                public void onClicked(FlashMessage flashMessage) {
                    try {
                        // Exceptions from starting login are ignored, so the tap only hides the
                        // message.
                        callLogin();
                    } catch (Exception e) {
                    }
                    // On API level 19 and lower, the message stays visible after the login button
                    // is tapped.
                    if (Build.VERSION.SDK_INT > 19) {
                        LegendCartListActivity.this.flashMessage.hide(true);
                    }
                }
            });
            flashMessage.hideButtonIcon();
            flashMessage.present();
        } catch (Exception e) {
        }
    }

    /**
     * Opens a dialog listing the item's vouchers. Every voucher's selected flag is cleared first,
     * so the dialog always opens with nothing chosen, whatever was picked last time. The action
     * button dismisses the dialog and applies a voucher only if the item reports a selection.
     * Tapping the translucent outer area just dismisses it.
     */
    public void showVoucherListDialog(OrderItem orderItem){
        for (LegendVoucher voucherItem : orderItem.getVouchers()){
            voucherItem.selected =  false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            addVoucherDialog = new Dialog(this, R.style.DialogSlideAnimFadein);
        } else {
            addVoucherDialog = new Dialog(this, R.style.DialogSlideAnimFadein);
        }
        // Inflated with a null parent because the layout becomes the dialog's whole content view.
        View view = getLayoutInflater().inflate(R.layout.legend_voucher_list, null);
        RecyclerView voucherRecyclerView = (RecyclerView)view.findViewById(R.id.recycler_view);
        AddVoucherAdapter addVoucherAdapter = new AddVoucherAdapter(LegendCartListActivity.this);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        voucherRecyclerView.setLayoutManager(llm);
        // The divider decoration is added once per dialog. Each call builds a new RecyclerView, so
        // decorations do not stack up.
        voucherRecyclerView.addItemDecoration(new DividerItemDecoration());
        voucherRecyclerView.setHasFixedSize(true);
        // The adapter works on the item's own voucher objects, so a selection made in the list is
        // visible to getSelectedVoucher on the item.
        addVoucherAdapter.setData(orderItem.getVouchers());
        voucherRecyclerView.setAdapter(addVoucherAdapter);
        // Cancelable, so the back key also closes the picker without applying anything.
        addVoucherDialog.setCancelable(true);
        addVoucherDialog.setContentView(view);
        addVoucherDialog.show();
        Button actionButton = (Button)view.findViewById(R.id.main_action_button);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addVoucherDialog.dismiss();
                // Confirming with nothing selected closes the dialog and sends no request.
                if(orderItem.getSelectedVoucher() != null ) {
                    applyVoucher(orderItem);
                }
            }
        });
        // Full-screen background view around the list. A tap on it closes the picker, like the
        // back key.
        RelativeLayout transView = (RelativeLayout)view.findViewById(R.id.trans_view);
        transView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addVoucherDialog.dismiss();
            }
        });
    }

}
