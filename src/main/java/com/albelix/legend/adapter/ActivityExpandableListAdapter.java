/*
 * Feeds an ExpandableListView with activity sections as groups and their schedule items as
 * children, looked up in a map keyed by section id. setData replaces the section list and the map
 * together and records the section count. getGroupView and the expand/collapse callbacks use that
 * count: when exactly one section is set, its group is always expanded and its flag is left alone.
 * Each LegendActivitySection keeps its own expanded flag, so the state is reapplied on every bind,
 * and while searching every group is forced open. changeSectionType chooses whether a child's
 * subtitle shows the item's type or its site.
 */
package com.albelix.legend.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.albelix.extend.MFRobotoTextView;
import com.albelix.factorgym.R;
import com.albelix.legend.modal.LegendActivitySection;
import com.albelix.legend.modal.LegendScheduleItem;

import java.util.HashMap;
import java.util.List;

public class ActivityExpandableListAdapter extends BaseExpandableListAdapter{

    private Context context;
    private List<LegendActivitySection> sectionList;
    private String listBy;
    /**
     * Set only in setData and stays 0 before that, so an adapter built only by the constructor
     * treats its sections as if there were several.
     */
    private int numberOfRows;

    private HashMap<String, List<LegendScheduleItem>> filteredActivities;
    private boolean isSearching;
    /**
     * A value of 1 shows the item's type as the subtitle and hides the pin. Any other value shows
     * the item's site with the pin visible.
     */
    private int sectionType=0;

    public ActivityExpandableListAdapter(Context context, List<LegendActivitySection> sectionList,
                                 HashMap<String, List<LegendScheduleItem>> filteredActivities) {
        this.context = context;
        this.sectionList = sectionList;
        this.filteredActivities = filteredActivities;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {

        // Any failure yields null, which getChildView treats as nothing to bind. That covers an
        // out-of-range position, a section id with no map entry, or a null map.
        try
        {
            LegendActivitySection getSection = this.sectionList.get(groupPosition);
            return this.filteredActivities.get(getSection.getId()).get(childPosititon);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public void changeSectionType(int type)
    {
        this.sectionType = type;
    }
    public void setData(List<LegendActivitySection> sectionList,
                        HashMap<String, List<LegendScheduleItem>> filteredActivities, boolean isSearching)
    {
        this.sectionList = sectionList;
        this.filteredActivities = filteredActivities;
        this.isSearching = isSearching;
        // Captured here so getGroupView and the expand/collapse hooks can treat a single section
        // specially.
        this.numberOfRows = sectionList.size();
        this.notifyDataSetChanged();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child id is just the index within its group.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        LegendScheduleItem child = (LegendScheduleItem) getChild(groupPosition, childPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.gs_activity_activity_cell, null);
        }
        // A null child returns the inflated or recycled view without rebinding, so a recycled view
        // keeps whatever text it showed before.
        if (child == null) {
            return convertView;
        }

        MFRobotoTextView tv= (MFRobotoTextView) convertView
                .findViewById(androidx.media.R.id.title);

        MFRobotoTextView subtile= (MFRobotoTextView) convertView
                .findViewById(R.id.subtitle);
        tv.setText(child.getTitle());

        ImageView pinView = ((ImageView)convertView.findViewById(R.id.pin));

        if (this.sectionType == 1)
        {
            subtile.setText(child.getType().getName());
            pinView.setVisibility(View.GONE);
        }
        else
        {
            subtile.setText(child.getSite().getName());
            pinView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {

            // A missing map entry or an out-of-range position counts as zero children instead of
            // throwing.
            try
        {
            LegendActivitySection getSection = this.sectionList.get(groupPosition);
            return this.filteredActivities.get(getSection.getId()).size();
        }
        catch (Exception e)
        {
            return 0;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {

        return this.sectionList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        try
        {
            // A null section list is reported as zero groups.
            return this.sectionList.size();
        }
        catch (NullPointerException e)
        {
            return 0;
        }
    }

    @Override
    public long getGroupId(int groupPosititon) {
        return groupPosititon;
    }

    @Override
    public View getGroupView(int groupPosititon, boolean isExpanded, View convertView, ViewGroup parent) {

        LegendActivitySection section = (LegendActivitySection) getGroup(groupPosititon);

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.gs_activity_activity_section, null);
        }

        // Reapplies the stored state on every bind. For example, with two sections, group 0 not
        // expanded and no search, group 0 is collapsed. With one section, or during a search, the
        // group is expanded regardless of its flag.
        if (!section.isExpanded && !isSearching && this.numberOfRows!=1) {
            ((ExpandableListView) parent).collapseGroup(groupPosititon);
        } else {
            ((ExpandableListView) parent).expandGroup(groupPosititon);
        }
        MFRobotoTextView titleText= (MFRobotoTextView) convertView.findViewById(R.id.section);
        MFRobotoTextView  numberOfCells = (MFRobotoTextView) convertView.findViewById(R.id.numberOfCells);
        // The badge counts children in the filtered map, so it follows the current search result.
        numberOfCells.setText(Integer.toString(this.getChildrenCount(groupPosititon)));
        titleText.setText(section.getName());


        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosititon, int childPosition) {
        return true;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {


        LegendActivitySection section = (LegendActivitySection) getGroup(groupPosition);

        // With a single section the flag is not recorded, because getGroupView keeps that group
        // open anyway.
        if (this.numberOfRows!=1) {
            section.isExpanded = true;
        }
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {


        LegendActivitySection section = (LegendActivitySection) getGroup(groupPosition);
        // Same single-section rule as onGroupExpanded, so the lone group's flag is never cleared
        // by a collapse.
        if (this.numberOfRows!=1) {
            section.isExpanded = false;
        }

    }
}
