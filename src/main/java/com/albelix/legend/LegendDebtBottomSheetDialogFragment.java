/*
 * Shows the contact's debts in a bottom sheet and pays them by building the order on the server
 * one request at a time. Tapping pay shows the host's progress wheel, creates a cart, then adds
 * each debt by index through a chain of callbacks, each success starting the next request. After
 * the last debt it hides the wheel, dismisses itself and asks the host activity to load the cart;
 * any failure stops the chain and shows an error dialog. The debts, module and timeZone fields are
 * not filled here, so the caller sets them before showing the sheet, and the host must be a
 * LegendBaseActivity.
 */
package com.albelix.legend;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.legend.adapter.LegendDebtAdapter;
import com.albelix.legend.api.LegendAddDebtToCart;
import com.albelix.legend.api.LegendCreateCart;
import com.albelix.legend.modal.LegendCart;
import com.albelix.legend.modal.LegendDebt;
import com.albelix.module.LegendModule;

import java.util.ArrayList;
import java.util.TimeZone;

// Lists the contact's outstanding debts; "Pay" puts them into the active order and opens the basket.
public class LegendDebtBottomSheetDialogFragment extends BottomSheetDialogFragment {

    /**
     * Debts to list and add to the cart, in this order; an empty list makes pay finish right after
     * the cart is created.
     */
    ArrayList<LegendDebt> debts = new ArrayList<>();
    LegendModule module;
    /**
     * Handed to the list adapter for showing dates.
     */
    TimeZone timeZone;
    /**
     * Result of the create request; its id is used by every add-debt request.
     */
    private LegendCart cart;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.legend_debt_bottom_sheet_modal, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView debtList = view.findViewById(R.id.debt_list);
        debtList.setLayoutManager(new LinearLayoutManager(getContext()));
        LegendDebtAdapter adapter = new LegendDebtAdapter(getActivity(), timeZone);
        adapter.setData(debts);
        debtList.setAdapter(adapter);

        view.findViewById(R.id.closeButton1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Button payButton = view.findViewById(R.id.pay_button);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LegendBaseActivity) getActivity()).showProgressWheel();
                // The progress wheel stays up until the chain finishes or fails; both paths hide
                // it.
                createCart();
            }
        });
    }

    private void createCart() {
        LegendCreateCart request = new LegendCreateCart(Config.getInstance().getLegendBaseUrl(), new BaseApiClient.Listener<LegendCart>() {
            @Override
            public void onSuccessResponse(BaseApiClient client, LegendCart response) {
                cart = response;
                // Starts the chain at the first debt; the cart is stored first because each add
                // request needs its id.
                addDebtToCart(0);
            }

            @Override
            public void onErrorResponse(BaseApiClient client, MFResponseError error) {
                didFail(error);
            }
        });
        // The module's provider id tags the request, so module must be set before pay is tapped.
        request.providerId = module.getProviderIdAsString();
        request.fire();
    }

    /**
     * Recursive step where index counts debts already added: with three debts it sends requests
     * for 0, 1 and 2, and the call with 3 ends the chain. Requests run strictly one after another.
     */
    private void addDebtToCart(final int index) {
        if (index >= debts.size()) {
            // Posted to the UI thread because it touches views and is reached from a request
            // callback.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LegendBaseActivity activity = (LegendBaseActivity) getActivity();
                    activity.hideProgressWheel(true);
                    dismiss();
                    // The activity is captured before dismiss so it stays usable for hiding the
                    // wheel and reloading the cart afterwards.
                    activity.loadCart();
                }
            });
            return;
        }
        LegendAddDebtToCart request = new LegendAddDebtToCart(Config.getInstance().getLegendBaseUrl(), cart.getId(), new BaseApiClient.Listener<LegendAddDebtToCart>() {
            @Override
            public void onSuccessResponse(BaseApiClient client, LegendAddDebtToCart response) {
                addDebtToCart(index + 1);
            }

            @Override
            public void onErrorResponse(BaseApiClient client, MFResponseError error) {
                didFail(error);
            }
        });
        // Each request sends one debt's id as the identifier parameter.
        request.addParam("identifier", debts.get(index).getId());
        request.providerId = module.getProviderIdAsString();
        request.fire();
    }

    private void didFail(final MFResponseError error) {
        // When the fragment is already detached there is no host to report to, so the error is
        // dropped.
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LegendBaseActivity activity = (LegendBaseActivity) getActivity();
                activity.hideProgressWheel(true);
                activity.showErrorDialog(error);
            }
        });
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Forces the sheet fully expanded when it appears instead of its collapsed peek height, so
        // the whole list and the buttons are visible.
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog d = (BottomSheetDialog) dialog;
                // design_bottom_sheet is the Material library's id for the sheet's container.
                FrameLayout bottomSheet = (FrameLayout) d.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        return dialog;
    }
}
