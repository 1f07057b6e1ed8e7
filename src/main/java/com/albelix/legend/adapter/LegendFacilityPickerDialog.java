/*
 * Lets the user pick one LegendFacility from a list in a dialog and hands the choice back to the
 * host activity. newInstance stores the list in the fragment arguments as a Parceler wrapper.
 * onCreateView unwraps it and styles the toolbar, and onViewCreated, which runs afterwards, builds
 * the adapter from that list. A tap on a row dismisses the dialog and calls didSelectFacility on
 * the host, which has to be a LegendActivityScheduleDetails; the close button only dismisses.
 */
package com.albelix.legend.adapter;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.albelix.factorgym.R;
import com.albelix.legend.LegendActivityScheduleDetails;
import com.albelix.legend.modal.LegendFacility;
import com.albelix.utils.MFStyle;
import com.albelix.views.MFToolbar;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class LegendFacilityPickerDialog  extends DialogFragment {

    ListView recyclerView;
   LegendFacilityAdapter adapter;
    private ArrayList<LegendFacility> bookableItems;

    public static LegendFacilityPickerDialog newInstance(List<LegendFacility> bookableItems) {
        LegendFacilityPickerDialog f = new LegendFacilityPickerDialog();


        Bundle args = new Bundle();
        // The list goes into the arguments bundle, which survives the fragment being re-created,
        // and is read back from there instead of being kept only in a field.
        args.putParcelable("BookableItems", Parcels.wrap(bookableItems));


        f.setArguments(args);


        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout to use as dialog or embedded fragment
        View view = inflater.inflate(R.layout.gs_bookable_item_picker_dialog, container, false);

        // Unwrapped here because onViewCreated runs after this method and needs the list to build
        // the adapter.
        bookableItems =   Parcels.unwrap(getArguments().getParcelable("BookableItems"));



        MFToolbar mfToolbar = view.findViewById(R.id.toolbar);
        mfToolbar.setItemColor(MFStyle.getInstance().getThemeContrastColor());
        mfToolbar.setBackgroundColor(MFStyle.getInstance().getThemeColor());
        mfToolbar.setTitle(getString(R.string.pick_slot_page_title));

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (ListView)view.findViewById(R.id.list_view);
        // The same list goes to the constructor, which sets the row count, and to setData, which
        // getItem reads.
        adapter = new LegendFacilityAdapter(getActivity(),0,bookableItems);
        adapter.setData(bookableItems);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The item is read from the adapter after dismiss, and the adapter still holds its
                // list; a host of any other activity type makes the cast throw ClassCastException.
                dismiss();
                ((LegendActivityScheduleDetails)getActivity()).didSelectFacility(adapter.getItem(i));

            }
        });

        Button closeDialog = view.findViewById(R.id.close_button);


        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog != null) {
            Window window = dialog.getWindow();

            // requestFeature has to run before the dialog's content is set, so it is called while
            // the dialog is being created.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }

        return dialog;
    }

}
