/*
 * Turns the appcompat SearchView into a host for an ArrayAdapter-driven dropdown on its inner
 * autocomplete field, in place of cursor suggestions. Each constructor calls initialize, which
 * finds the inner field, clears its adapter and click listener, and registers this view as the
 * focus listener for both itself and the field. Gaining focus opens the dropdown. Losing focus
 * puts back the last query stored through setQueryText.
 */
package com.albelix.locationFinder.extend;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.mediarouter.R;

public class ArrayAdapterSearchView extends SearchView implements SearchView.OnFocusChangeListener {
    private SearchAutoComplete mSearchAutoComplete;
    private String selectedQueryText = null;

    public ArrayAdapterSearchView(Context context) {
        super(context);
        initialize();
    }

    public ArrayAdapterSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public ArrayAdapterSearchView(Context context, AttributeSet attrs,
                                  int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    public void initialize() {

        // The cast throws if the inner text view is not a SearchAutoComplete. The later calls in
        // this class depend on this field being set.
        mSearchAutoComplete = (SearchAutoComplete) findViewById(R.id.search_src_text);
        setAdapter(null);
        setOnItemClickListener(null);
        setOnFocusChangeListener(this);
        mSearchAutoComplete.setOnFocusChangeListener(this);
        mSearchAutoComplete.setThreshold(0);

        LinearLayout searchBar=(LinearLayout)findViewById(R.id.search_plate);
        searchBar.setBackgroundColor(getResources().getColor(com.albelix.factorgym.R.color.white));

    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mSearchAutoComplete.setOnItemClickListener(listener);
    }

    public void setAdapter(ArrayAdapter<?> adapter) {
        mSearchAutoComplete.setAdapter(adapter);
    }

    public void setText(String text) {
        mSearchAutoComplete.setText(text);
    }

    // disables the default suggestions dropdown
    @Override
    public void setSuggestionsAdapter(CursorAdapter adapter) {

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // expand the list when focused
        if (hasFocus) {
            Log.d("filteredLocations","filteredLocations--->");
            mSearchAutoComplete.showDropDown();
        } else {
            // This reverts the shown text to the stored selection, which is null until
            // setQueryText is called; false means the query is not submitted.
            this.setQuery(selectedQueryText,false);
        }
    }

    public void setQueryText(String query){
        // Stored first so the same text is restored whenever focus is lost.
        this.selectedQueryText=query;
        this.setQuery(selectedQueryText,false);
    }

}
