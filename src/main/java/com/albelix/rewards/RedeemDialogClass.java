/*
 * Modal dialog that walks the user through redeeming a reward for a RewardDetailActivity. It opens
 * in a confirm state whose slide button calls the activity's redeemApi. setupView can switch it to
 * a loading state, and result later reports the outcome by showing a success or failure view.
 * Confirming the success view sets a success result on the activity and finishes it, while every
 * other button press just closes the dialog.
 */
package com.albelix.rewards;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.albelix.factorgym.R;
import com.albelix.myfitapplib.App;

public class RedeemDialogClass extends Dialog implements View.OnClickListener {

    public Dialog d;
    public Button ok, cancel;

    public CardView reedemActionView;
    public TextView titleTxtView;
    public TextView contentTxtView;
    public TextView noteTxtView;


    /**
     * onCreate applies this mode on first show, so setting it before show picks the starting view;
     * setupView and result keep it current for onClick.
     */
    public RedeemDialogViewMode viewMode = RedeemDialogViewMode.ToRedeem;
    /**
     * Text for the Fail view. Set these before result(false), which reads them when building that
     * view.
     */
    public String failedTitle="";
    public String failedDesc="";
    public RewardDetailActivity activity;

    public RedeemDialogClass(RewardDetailActivity a) {
        super(a);
        activity = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features cannot be requested after content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.redeem_dialog);
        ok = (Button) findViewById(R.id.btn_ok);
        cancel = (Button) findViewById(R.id.btn_cancel);

        reedemActionView = findViewById(R.id.redeemActionArea);
        titleTxtView = findViewById(R.id.txt_title);
        contentTxtView = findViewById(R.id.txt_content);
        noteTxtView = findViewById(R.id.txt_note);
        ok.setOnClickListener(this);

        cancel.setOnClickListener(this);
        SlideButton btnSlide = findViewById(R.id.unlockButton);
        btnSlide.setSlideButtonListener(new SlideButtonListener() {
            @Override
            public void handleSlide() { activity.redeemApi(); }
        });
        // A transparent window background removes the default dialog frame so only the layout's
        // own surface shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setupView(viewMode);

    }

    /**
     * Each case sets the visibility of every button and text view, so switching modes fully
     * replaces the previous view. The views are looked up in onCreate, so this must run only after
     * the dialog has been created. Loading hides both buttons, so neither is available while a
     * redemption runs.
     */
    public void setupView(RedeemDialogViewMode viewMode){
        this.viewMode = viewMode;
        switch (this.viewMode){
            case ToRedeem:{
                ok.setVisibility(View.GONE);
                cancel.setVisibility(View.VISIBLE);

                reedemActionView.setVisibility(View.VISIBLE);
                titleTxtView.setVisibility(View.VISIBLE);
                contentTxtView.setVisibility(View.VISIBLE);
                noteTxtView.setVisibility(View.VISIBLE);

                titleTxtView.setText(App.instance().getString(R.string.mf_redeem_confirmation_title));
                contentTxtView.setText(App.instance().getString(R.string.mf_redeem_confirmation_message));

            }
            break;
            case Success:{
                ok.setVisibility(View.VISIBLE);
                cancel.setVisibility(View.GONE);

                reedemActionView.setVisibility(View.GONE);
                titleTxtView.setVisibility(View.VISIBLE);
                contentTxtView.setVisibility(View.GONE);
                noteTxtView.setVisibility(View.VISIBLE);

                titleTxtView.setText(App.instance().getString(R.string.mf_redeem_success_title));
                // The success note is a format string filled with the reward name from the
                // activity's detail model, which must already be set.
                noteTxtView.setText(String.format(App.instance().getApplicationContext().getString(R.string.mf_redeem_success_message),activity.rewardDetailModel.getName()));

            }
            break;
            case Fail:{
                ok.setVisibility(View.VISIBLE);
                cancel.setVisibility(View.GONE);

                reedemActionView.setVisibility(View.GONE);
                titleTxtView.setVisibility(View.VISIBLE);
                contentTxtView.setVisibility(View.GONE);
                noteTxtView.setVisibility(View.VISIBLE);

                titleTxtView.setText(failedTitle);
                noteTxtView.setText(failedDesc);
            }
            break;
            case Loading:{
                ok.setVisibility(View.GONE);
                cancel.setVisibility(View.GONE);

                reedemActionView.setVisibility(View.GONE);
                titleTxtView.setVisibility(View.VISIBLE);
                contentTxtView.setVisibility(View.GONE);
                noteTxtView.setVisibility(View.VISIBLE);

                titleTxtView.setText("Please wait");
                noteTxtView.setText("Redeeming...");
            }
            break;
        }
    }
    /**
     * true gives Success and false gives Fail; a null Boolean throws on unboxing.
     */
    public void result(Boolean success){
        if(success){
            viewMode = RedeemDialogViewMode.Success;
        }else{
            viewMode = RedeemDialogViewMode.Fail;
        }
        setupView(viewMode);
    }

    @Override
    public void onClick(View v) {
        // Only ok in the Success view ends the flow by returning a success result to the activity;
        // in any other mode ok just closes the dialog.
        switch (v.getId()) {
            case R.id.btn_ok:{
                if(viewMode==RedeemDialogViewMode.Success){
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("REWARD_PARCEL_RESULT_KEY", 3);
                    activity.setResult(RewardsActivity.REWARD_DETAIL_ACTIVITY_RESULT_SUCCESS, resultIntent);
                    activity.finish();
                }else{
                    dismiss();
                }
            }
            break;
            case R.id.btn_cancel:
                dismiss();
                break;
            default:
                break;
        }
        // Runs after every click, whichever button was pressed, so the dialog is closed in all
        // cases, including after the activity has been finished.
        dismiss();
    }
}
