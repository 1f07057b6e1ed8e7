/*
 * Shows a filter panel as a dialog pinned to the bottom of the screen at 80% of its height,
 * hosting a ShopfrontFilterFragment as a child. When the view is first created it keeps copies of
 * the current sections in tempRows, then hands the live rows, tagInfo and itself as callback to
 * the child. The child reports result counts, loading state, the filter config id and updated
 * sections through the callback methods, and counts drive the info line in the header. Cancel
 * sends the kept copies back to the host TagListActivity and Done sends the latest rows. Callers
 * must set tagInfo, and normally rows, module and shopfrontId, before the view is created.
 */
package com.albelix.shopFront;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.devspark.robototextview.widget.RobotoButton;
import com.albelix.factorgym.R;
import com.albelix.module.ShopFrontModule;
import com.albelix.myfitapplib.App;
import com.albelix.shopFront.modal.TagGroupSection;
import com.albelix.shopFront.modal.TagInfo;
import com.albelix.utils.MFStyle;

import java.util.ArrayList;

public class FilterBottomSheetFragment extends DialogFragment implements ShopfrontFilterFragment.ShopfrontFilterCountCallBack {
    TextView titleTxtView;
    TextView infoTxtView;
    LinearLayout contentArea;
    LinearLayout headerView;

    RobotoButton cancelButton;
    RobotoButton doneButton;

    /**
     * Must be set before the view is created, because onViewCreated dismisses the dialog when it
     * is null.
     */
    TagInfo tagInfo ;
    /**
     * Sections shared with the child filter fragment and replaced whenever the child calls
     * applyFilter; tempRows holds the copies taken at first creation for Cancel.
     */
    ArrayList<TagGroupSection> rows;
    ArrayList<TagGroupSection> tempRows;

    /**
     * Result count shown in the info line, seeded from the size of tagInfo.items and then
     * overwritten by filterCount.
     */
    int count = 0;
    String shopfrontId  = "";
    ShopFrontModule module;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.filter_bottom_sheet_model,container,false);
    }

    @Override
    public void onResume() {
        //Set the height of the dialog to 80% of the screen height, anchored at the bottom
        Window window = getDialog().getWindow();
        // getSize fills size in pixels, so a display 2000 px tall gives a dialog 1600 px tall.
        Point size = new Point();
        Display display = window.getWindowManager().getDefaultDisplay();
        display.getSize(size);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, (int) (size.y *0.8));
        window.setGravity(Gravity.BOTTOM);
        super.onResume();
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no tagInfo there is no title or count to show, so the dialog closes before any view
        // is looked up.
        if (tagInfo == null) {
            dismiss();
            return;
        }
        this.count = tagInfo.items.size();
        cancelButton = view.findViewById(R.id.cancel_button);
        doneButton = view.findViewById(R.id.go_button);
        titleTxtView = view.findViewById(R.id.titleTxtView);
        infoTxtView = view.findViewById(R.id.infoTxtView);
        headerView = view.findViewById(R.id.headerView);
        headerView.setBackgroundColor(MFStyle.getInstance().getThemeColor());
        cancelButton.setTextColor(MFStyle.getInstance().getThemeContrastColor());
        doneButton.setTextColor(MFStyle.getInstance().getThemeContrastColor());
        titleTxtView.setTextColor(MFStyle.getInstance().getThemeContrastColor());
        infoTxtView.setTextColor(MFStyle.getInstance().getThemeContrastColor());

        titleTxtView.setText(tagInfo.title);


        // Cancel pushes the kept copies back and refreshes the activity's list and filter button;
        // Done only passes on the current rows before closing.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((TagListActivity)getActivity()).applyFilter(tempRows);
                ((TagListActivity)getActivity()).updateView();
                ((TagListActivity)getActivity()).updateFilterButton();
                dismiss();
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((TagListActivity)getActivity()).applyFilter(rows);
                dismiss();
            }
        });

        // After a state restore the child fragment manager already holds the child, so the copies
        // and the child are set up only on a fresh creation.
        if (savedInstanceState == null) {
            if (rows != null) {
                this.tempRows = new ArrayList<>();
                for (TagGroupSection t : this.rows) {
                    // Each section's copy() goes into a new list, so tempRows is a separate list
                    // from rows.
                    tempRows.add(t.copy());
                }
            }

            ShopfrontFilterFragment fragment = ShopfrontFilterFragment.newInstance(this.module, this.shopfrontId);
            // The child hides its own go button because this dialog supplies Done, and it works on
            // the same rows list this fragment holds.
            fragment.needGoButton = false;
            fragment.tagInfo = this.tagInfo;
            fragment.rows = this.rows;
            fragment.callBack = this;
            getChildFragmentManager().beginTransaction().replace(R.id.filter_content_fragment, fragment).commit();
        }
        reloadView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The parent of the inflated view is the dialog's container; clearing its background
        // leaves only the layout's own drawing visible.
        View play = (View) getView().getParent();
        play.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public FilterBottomSheetFragment() {
        super();
    }

    /**
     * Picks the plural text above 1, the singular text at exactly 1, and the no-results label at 0
     * or below; for example, count 3 formats found_n_items with 3.
     */
    public void reloadView() {
        String string = "";
        if (count > 0) {
            if (count > 1) { string = String.format( App.instance().getString(R.string.found_n_items), count); }
            else { string = String.format( App.instance().getString(R.string.found_n_item) , count);}
        }
        else string = App.instance().getString(R.string.search_no_results_title_label);
        this.infoTxtView.setText(string);
    }

    @Override
    public void filterCount(int value) {
        this.count = value;
        reloadView();
    }

    @Override
    public void filterConfigId(String value) {
        ((TagListActivity)getActivity()).tagFilterConfigId = value;
    }

    @Override
    public void applyFilter(ArrayList<TagGroupSection> sections) {
        this.rows = sections;
    }

    @Override
    public void isLoading(boolean value) {
        // A false value leaves the placeholder in place until the next filterCount call rewrites
        // the text.
        if (value) {
            this.infoTxtView.setText("...");
        }
    }
}
