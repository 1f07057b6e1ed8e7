/*
 * Dialog fragment that shows a title and description taken from its arguments and up to four
 * buttons, two positive and two negative, and passes each click to the hosting activity, which
 * must implement ButtonListener. The setup methods choose the labels and which buttons are
 * visible; they use button fields assigned in onViewCreated, so they only work after the view
 * exists. A click passes the button's key constant, not its label.
 */
package com.albelix.blClass;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.albelix.factorgym.R;

public class BLPopupDialogue extends DialogFragment {
    /**
     * button1, button2, negButton1 and negButton2 are looked up in onViewCreated and stay null
     * before then.
     */
    public Button button1,button2,negButton1,negButton2,button3,negButton3;
    public TextView tittle, detailText;
    public String titleText, descText;
    /**
     * TITLE_TEXT and DESCRIPTION_TEXT are argument keys; the button constants are the values
     * passed to ButtonListener to say which button was clicked.
     */
    public static final  String TITLE_TEXT="TITLE_TEXT";
    public static final  String DESCRIPTION_TEXT="DESCRIPTION_TEXT";
    public static final  String POSITIVE_BUTTON1_TEXT="POSITIVE_BUTTON1_TEXT";
    public static final  String POSITIVE_BUTTON2_TEXT="POSITIVE_BUTTON2_TEXT";
    public static final  String NEGATIVE_BUTTON1_TEXT="NEGATIVE_BUTTON1_TEXT";
    public static final  String NEGATIVE_BUTTON2_TEXT="NEGATIVE_BUTTON2_TEXT";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_popup, container, false);
        // Centres the dialog window on screen.
        getDialog().getWindow().setGravity(Gravity.CENTER);

        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // No title bar and a transparent background, so only the inflated layout is visible.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
         tittle=(TextView)view.findViewById(R.id.title_popup);
        // The texts come from getArguments(); a dialog shown without arguments throws a
        // NullPointerException here.
        tittle.setText(getArguments().getString(TITLE_TEXT));
         detailText=(TextView)view.findViewById(R.id.desc_popup);
        detailText.setText(getArguments().getString(DESCRIPTION_TEXT));
        button1 = (Button) view.findViewById(R.id.button1);
        button2 = (Button) view.findViewById(R.id.button2);
        negButton1 = (Button) view.findViewById(R.id.negButton1);
        negButton2 = (Button) view.findViewById(R.id.negButton2);

        // The host activity must implement ButtonListener, or this cast throws ClassCastException.
        final ButtonListener activity = (ButtonListener) getActivity();
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the key constant, so the listener can tell the button apart whatever its
                // label is.
                activity.onClickedPositiveButton(POSITIVE_BUTTON1_TEXT);
            }
        });

         button2.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 activity.onClickedPositiveButton(POSITIVE_BUTTON2_TEXT);

             }
         });

         negButton1.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 activity.onClickedNegativeButton(NEGATIVE_BUTTON1_TEXT);
             }
         });

         negButton2.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 activity.onClickedNegativeButton(NEGATIVE_BUTTON2_TEXT);
             }
         });

    }
 
    /**
     * Only stores the strings; onViewCreated reads its texts from the arguments.
     */
    public void setData(String titleText, String descText){
        this.titleText=titleText;
        this.descText=descText;
    }

    /**
     * Shows both positive buttons with the given labels and hides both negative ones.
     */
    public void setUpBasicPositivedialogue(String ButtonTextPositive1, String ButtonTextPositive2) {
        button1.setText(ButtonTextPositive1);
        button2.setText(ButtonTextPositive2);
        button1.setVisibility(View.VISIBLE);
        button2.setVisibility(View.VISIBLE);
        negButton1.setVisibility(View.GONE);
        negButton2.setVisibility(View.GONE);
    }

    /**
     * One positive and one negative button; the second of each is hidden.
     */
    public void setupBasicDialog(String ButtonTextPositive, String ButtonTextNegative){
        button1.setText(ButtonTextPositive);
        negButton1.setText(ButtonTextNegative);
        button1.setVisibility(View.VISIBLE);
        button2.setVisibility(View.GONE);
        negButton1.setVisibility(View.VISIBLE);
        negButton2.setVisibility(View.GONE);
    }

    /**
     * Shows both negative buttons with the given labels and hides both positive ones.
     */
    public void setupBasicNegativeDialog(String ButtonTextNegative1, String ButtonTextNegative2) {
        negButton1.setText(ButtonTextNegative1);
        negButton2.setText(ButtonTextNegative2);
        button1.setVisibility(View.GONE);
        button2.setVisibility(View.GONE);
        negButton1.setVisibility(View.VISIBLE);
        negButton2.setVisibility(View.VISIBLE);
    }
    /**
     * Implemented by the host activity; each method receives one of the button key constants.
     */
    public interface ButtonListener {
        void onClickedPositiveButton(String ButtonText);
        void onClickedNegativeButton(String ButtonText);

    }

}
