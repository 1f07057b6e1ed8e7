/*
 * Supplies a picker's rows from BookableItem objects, and each row shows only the item's name. The
 * row count comes from the list passed to ArrayAdapter in the constructor. getView reads items
 * from rows, which only setData fills, so both lists need the same items before the picker draws.
 */
package com.albelix.gsClass.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.albelix.factorgym.R;
import com.albelix.gsActivity.entity.BookableItem;

import java.util.ArrayList;

public class BookableItemPickerAdapter extends ArrayAdapter{


    boolean isChecked;
    private ArrayList<BookableItem> rows = new ArrayList<>();
    private Context context;
    /**
     * Shadows ArrayAdapter's getItem; an out-of-range position or a null rows list gives null.
     */
    public BookableItem getItem (int adapterPosition){
      try {
            return rows.get(adapterPosition);
         } catch (Exception e) {
             return null;
         }
    }
     public void setData(ArrayList<BookableItem> rows) {
           this.rows = rows;
            notifyDataSetChanged();
      }
    public BookableItemPickerAdapter(Activity
                                             context, int mainList, ArrayList<BookableItem> byApplePickerValueList) {
        super(context, mainList,byApplePickerValueList);
        this.context = context;
    }

    @Override
    public android.view.View getView(final int position, View currentView, ViewGroup parent) {
        ViewHandle handle=null;
        BookableItem item = getItem(position);
        // Inflates and looks up the title view only for a new row; a recycled row reuses the
        // ViewHandle kept in its tag.
        if (currentView==null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            currentView = inflater.inflate(R.layout.gs_activity_details_bookableitem, null);
            handle = new ViewHandle();
            handle.titleView = (TextView)currentView.findViewById(R.id.title_view);

            currentView.setTag(handle);
        } else {
            handle = (ViewHandle) currentView.getTag();
        }
        handle.titleView.setText(item.getName());

        return currentView;
    }
    class ViewHandle {
        public TextView titleView;

    }
}
