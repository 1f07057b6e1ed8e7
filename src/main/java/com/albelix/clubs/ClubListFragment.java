/*
 * Shows the user's saved clubs in a RecyclerView backed by ClubListAdapter, plus a floating button
 * that opens club search. The club list is read from Club.getAll when the view is created and read
 * again on every activity result. That way, clubs added through search appear once the user
 * returns. A failed load yields an empty list rather than an exception.
 */
package com.albelix.clubs;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.albelix.clubsearch.ClubSearchActivity;
import com.albelix.config.Club;
import com.albelix.factorgym.R;
import com.albelix.utils.BaseFragment;
import com.albelix.utils.MFStyle;
import com.albelix.views.DividerItemDecoration;

import java.util.ArrayList;

public class ClubListFragment extends BaseFragment {
    private final static String TAG = ClubListFragment.class.getName();

    RecyclerView listView;
    private ClubListAdapter adapter;
    /**
     * Set to true when the floating button starts club search.
     */
    protected boolean didFinishActivity = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The options menu is enabled here and again in onCreateView, so onCreateOptionsMenu is
        // called and can set the title.
        setHasOptionsMenu(true);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.club_list_frament,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (RecyclerView) view.findViewById(R.id.recycler_view);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The adapter is created only here, so onActivityResult depends on the view having been
        // created first.
        adapter = new ClubListAdapter(getActivity(), getData());
        listView.setAdapter(adapter);
        listView.setLongClickable(true);

        final FloatingActionButton floatingActionButton = (FloatingActionButton) view.findViewById(R.id.floating_action_button);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                didFinishActivity = true;

                Intent i = new Intent(getActivity(), ClubSearchActivity.class);
                i.putExtra("HAS_PARENT_ACTIVITY", true);
                // Club search is started from the host activity with request code 11, with
                // HAS_PARENT_ACTIVITY set to true.
                getActivity().startActivityForResult(i, 11);
            }
        });
        // The ripple and background tint both use the app's accent color.
        floatingActionButton.setRippleColor(MFStyle.getInstance().getAccentColor());
        floatingActionButton.setBackgroundTintList(ColorStateList.valueOf(MFStyle.getInstance().getAccentColor()));

        listView.addItemDecoration(new DividerItemDecoration());
    }


    /**
     * Every exception from storage is logged and replaced by an empty list, so the adapter never
     * gets null from here.
     */
    private ArrayList<Club> getData() {
        ArrayList<Club> data;
        try {
            data = Club.getAll();
        } catch (Exception e) {
            Log.e(TAG, "Unable to load club list from persistent storage!", e);
            data = new ArrayList<>(0);
        }
        return data;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads the list for any request or result code, without checking either.
        adapter.setData(getData());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // The screen title is set each time the options menu is created.
        setTitle(getString(R.string.my_clubs));
    }
}
