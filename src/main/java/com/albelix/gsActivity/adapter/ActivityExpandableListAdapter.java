/*
 * Feeds an ExpandableListView from a list of sections and a map from each section's id to its
 * activities. Each group row shows the section name and its child count. Each child row shows the
 * activity title, with either its type or its site as the subtitle depending on the section type.
 * getGroupView sets expansion by expanding or collapsing each group as it is bound, and the list's
 * expand and collapse callbacks store the member's choice on the section unless every group is
 * being forced open. setData swaps all three inputs and refreshes the list.
 */
package com.albelix.gsActivity.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.albelix.factorgym.R;
import com.albelix.gsActivity.entity.ActivitySection;
import com.albelix.gsClass.modal.GSScheduleItem;

import java.util.HashMap;
import java.util.List;

/**
 * The activities grouped by site or by type: a group per section, its activities below it. Sections open as the
 * member left them, all of them while searching or when there is only one.
 */
public class ActivityExpandableListAdapter extends BaseExpandableListAdapter {
    private final Activity context;
    private List<ActivitySection> sections;
    private HashMap<String, List<GSScheduleItem>> activities;
    private boolean isSearching;
    // 1 groups by site, 0 by activity type
    private int sectionType = 0;

    public ActivityExpandableListAdapter(Activity context, List<ActivitySection> sections,
                                         HashMap<String, List<GSScheduleItem>> activities) {
        this.context = context;
        this.sections = sections;
        this.activities = activities;
    }

    /**
     * Does not refresh the list; rows change only when they are next bound, for example after
     * setData.
     */
    public void changeSectionType(int type) {
        sectionType = type;
    }

    public void setData(List<ActivitySection> sections, HashMap<String, List<GSScheduleItem>> activities, boolean isSearching) {
        this.sections = sections;
        this.activities = activities;
        this.isSearching = isSearching;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return sections.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A section whose id has no entry in the map counts as empty instead of failing.
        List<GSScheduleItem> items = activities.get(sections.get(groupPosition).getId());
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return sections.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // A missing list or a child index out of range gives null instead of throwing;
        // getChildView then leaves the row unbound.
        try {
            return activities.get(sections.get(groupPosition).getId()).get(childPosition);
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ActivitySection section = sections.get(groupPosition);
        if (convertView == null) {
            convertView = context.getLayoutInflater().inflate(R.layout.gs_activity_activity_section, parent, false);
        }
        // Binding sets the expansion, and the parent must be the ExpandableListView. A group opens
        // when the member left it open, while searching, or when it is the only section. Expanding
        // or collapsing calls onGroupExpanded or onGroupCollapsed, which leave the stored state
        // alone in the two forced cases.
        if (section.isExpanded || isSearching || sections.size() == 1) {
            ((ExpandableListView) parent).expandGroup(groupPosition);
        } else {
            ((ExpandableListView) parent).collapseGroup(groupPosition);
        }
        ((TextView) convertView.findViewById(R.id.section)).setText(section.getName());
        ((TextView) convertView.findViewById(R.id.numberOfCells)).setText(Integer.toString(getChildrenCount(groupPosition)));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        GSScheduleItem item = (GSScheduleItem) getChild(groupPosition, childPosition);
        if (convertView == null) {
            convertView = context.getLayoutInflater().inflate(R.layout.gs_activity_activity_cell, parent, false);
        }
        // A null item leaves the recycled or freshly inflated row as it is.
        if (item == null) {
            return convertView;
        }
        ((TextView) convertView.findViewById(R.id.title)).setText(item.getTitle());
        TextView subtitle = convertView.findViewById(R.id.subtitle);
        View pin = convertView.findViewById(R.id.pin);
        // When grouped by site (1), each row names its activity type and hides the pin; when
        // grouped by type, it names the site and shows the pin.
        if (sectionType == 1) {
            subtitle.setText(item.getType() != null ? item.getType().getName() : null);
            pin.setVisibility(View.GONE);
        } else {
            subtitle.setText(item.getSite() != null ? item.getSite().getName() : null);
            pin.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        // Opening that is forced while searching or with a single section is not stored, so the
        // member's own choices survive the search.
        if (sections.size() != 1 && !isSearching) {
            sections.get(groupPosition).isExpanded = true;
        }
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        // Follows the same rule as expanding, so a forced state never overwrites the stored one.
        if (sections.size() != 1 && !isSearching) {
            sections.get(groupPosition).isExpanded = false;
        }
    }
}
