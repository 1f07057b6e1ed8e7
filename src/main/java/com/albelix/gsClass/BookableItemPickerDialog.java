/*
 * Shows bookable items in a dialog list and hands the tapped one back to the hosting screen.
 * newInstance packs the items into the fragment arguments with Parceler, and onCreateView unpacks
 * them and styles the toolbar. onViewCreated, which runs after onCreateView, builds the adapter
 * from that field. A tap dismisses the dialog and passes the item to the host activity, while the
 * close button only dismisses.
 */
package com.albelix.gsClass;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.albelix.factorgym.R;
import com.albelix.gsActivity.entity.BookableItem;
import com.albelix.gsClass.adapter.BookableItemPickerAdapter;
import com.albelix.utils.MFStyle;
import com.albelix.views.MFToolbar;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class BookableItemPickerDialog extends DialogFragment {
    ListView recyclerView;
    BookableItemPickerAdapter adapter;

    private ArrayList<BookableItem> bookableItems;

    public static BookableItemPickerDialog newInstance(List<BookableItem> bookableItems) {
        BookableItemPickerDialog dialog = new BookableItemPickerDialog();
        Bundle args = new Bundle();
        // Items travel through the arguments Bundle, so they are still there when the system
        // recreates the fragment. The key must match the one read in onCreateView.
        args.putParcelable("BookableItems", Parcels.wrap(bookableItems));
        dialog.setArguments(args);
        return dialog;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gs_bookable_item_picker_dialog, container, false);
        // Must happen here, before onViewCreated, because the adapter is built from this field.
        bookableItems = Parcels.unwrap(getArguments().getParcelable("BookableItems"));
        MFToolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setItemColor(MFStyle.getInstance().getThemeContrastColor());
        toolbar.setBackgroundColor(MFStyle.getInstance().getThemeColor());
        toolbar.setTitle(getString(R.string.pick_slot_page_title));
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.list_view);
        adapter = new BookableItemPickerAdapter(getActivity(), 0, bookableItems);
        adapter.setData(bookableItems);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // The host is cast to GSActivityScheduleDetails, so showing this dialog from any
                // other activity throws ClassCastException on a tap.
                dismiss();
                ((GSActivityScheduleDetails) getActivity()).didSelectBookableItem(adapter.getItem(index));
            }
        });
        Button button = view.findViewById(R.id.close_button);
        button.setOnClickListener(new View.OnClickListener() {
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
            // Removes the window's own title bar, since the layout supplies a toolbar.
            // requestFeature has to come before content is set, which is why it runs while the
            // dialog is being created.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

}
