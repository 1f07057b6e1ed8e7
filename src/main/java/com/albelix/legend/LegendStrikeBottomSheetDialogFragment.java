/*
 * Shows the strike record held in strikes as a bottom sheet that opens fully expanded over a
 * transparent container. The caller assigns strikes and timeZone directly before showing it.
 * onViewCreated then lists the active strikes through LegendStrikeListAdapter. It fills the header
 * either with a ban notice and its end date or with the active strike count and the strikes left
 * before a ban. arrangeViews sizes roundView from the screen's dimensions.
 */
package com.albelix.legend;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.albelix.factorgym.R;
import com.albelix.legend.adapter.LegendStrikeListAdapter;
import com.albelix.legend.modal.LegendStrikes;

import java.util.TimeZone;

public class LegendStrikeBottomSheetDialogFragment extends BottomSheetDialogFragment {

    LegendStrikes strikes;
    TimeZone timeZone;

    TextView strikeBottomSheetTitle;
    TextView activeStrikeLabel;
    TextView untilTextLabel;
    TextView leftStrikeLabel;
    RecyclerView strikeScrollView;
    LegendStrikeListAdapter adapter;

    LinearLayout roundView;


    LinearLayout wigetShareList;

    LinearLayout wigetShareToDeskTop;
    LinearLayout wigetShareToLap;

    public LegendStrikeBottomSheetDialogFragment() {
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.legend_strike_bottom_sheet_modal, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A recreated sheet has lost the strikes and the time zone that its caller gave it
        if (savedInstanceState != null) {
            dismiss();
            return;
        }
        roundView = view.findViewById(R.id.roundView);
        strikeBottomSheetTitle = view.findViewById(R.id.strikeBottomSheetTitle);
        activeStrikeLabel = view.findViewById(R.id.activeStrikeLabel);
        untilTextLabel = view.findViewById(R.id.untilTextLabel);
        leftStrikeLabel = view.findViewById(R.id.leftStrikeLabel);
        strikeScrollView = view.findViewById(R.id.strikeScrollView);

        strikeScrollView.setLayoutManager(new LinearLayoutManager(getContext()));
        strikeScrollView.setAdapter(adapter);

        // The adapter formats dates in the same timeZone that the header's ban date uses.
        adapter = new LegendStrikeListAdapter(getActivity(), timeZone);
        adapter.setData(strikes.activeStrikes);
        strikeScrollView.setAdapter(adapter);
        strikeScrollView.setVisibility(View.VISIBLE);
        // Any exception while filling the labels is swallowed, so the labels keep the texts from
        // the layout. The strike list above is already set by then.
        try {

            // A banned user sees the ban end date in timeZone and the message from strikes. Other
            // users see the active strike count and how many strikes remain before a ban.
            if(this.strikes.currentlyBanned){
                activeStrikeLabel.setText(getString(R.string.legend_active_strikes_Banned));
                untilTextLabel.setText("until "+this.strikes.getDateAndTimeToDisplay(this.strikes.banEndDate, timeZone));
                activeStrikeLabel.setTextSize(18);
                leftStrikeLabel.setText(this.strikes.getUserMessage());
            }else{
                activeStrikeLabel.setTypeface(activeStrikeLabel.getTypeface(), Typeface.BOLD);
                activeStrikeLabel.setText(getString(R.string.active_strikes)+this.strikes.activeStrikesCount.toString());
                leftStrikeLabel.setText(getString(R.string.left_until_banned)+this.strikes.strikesLeftToBan);
            }

        } catch (Exception ex) {

        }
        ImageButton closeButton1 = view.findViewById(R.id.closeButton1);
        closeButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the sheet from its own close button.
                LegendStrikeBottomSheetDialogFragment.this.dismiss();
            }
        });
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Forces the sheet to STATE_EXPANDED when it shows, so the whole list is visible without
        // dragging it up first.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog d = (BottomSheetDialog) dialog;
                FrameLayout bottomSheet = (FrameLayout) d.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        return dialog;
    }
    @Override
    public void onStart() {
        super.onStart();
        // The fragment view's parent is the sheet container. Clearing its background leaves only
        // this layout's own background visible.
        View bottomSheet = (View) getView().getParent();
        bottomSheet.setBackgroundColor(Color.TRANSPARENT);
    }
    void arrangeViews() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        double width;
        int horizontalMargin;

        // In landscape the screen height is used as the width, so the card keeps its portrait
        // size.
        if (getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE) {
            width = displaymetrics.heightPixels;
        } else {
            width = displaymetrics.widthPixels;
        }
        // Example: a portrait screen 1080 px wide gives newWidth 1058, side margins 10 and
        // vertical margins 10.
        int newWidth = (int) (width * .98);

        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            horizontalMargin = (int) (width * .01);
        } else {
            // Centres the card in landscape. Example: on a 2340 x 1080 screen, newWidth is 1058
            // and each side margin is (2340 - 1058) / 2 = 641.
            horizontalMargin = (displaymetrics.widthPixels - newWidth) / 2;
        }
        int verticalMargin = (int) (width * .01);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                newWidth,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        params.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);


        roundView.setLayoutParams(params);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void reloadView() {
        wigetShareList.setVisibility(View.GONE);
        wigetShareToDeskTop.setVisibility(View.GONE);
        wigetShareToLap.setVisibility(View.GONE);
    }
}
