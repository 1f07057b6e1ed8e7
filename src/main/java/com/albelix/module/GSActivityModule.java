/*
 * Parses the activity list settings. readIO runs the base Module parsing, reads six string lists
 * through readList, then reads the default tab and two enum choices, each with its own fallback.
 * The getters hand out the stored lists themselves, so a caller's changes show up in the module.
 */
package com.albelix.module;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * Activity booking module of the GS provider: which activities, types and sites it lists, its tabs
 * and how the list is grouped and expanded.
 */
@Parcel
public class GSActivityModule extends Module {
    public ArrayList<String> activityList = new ArrayList<>();
    ArrayList<String> activityBlacklist = new ArrayList<>();
    ArrayList<String> activityTypeFilters = new ArrayList<>();
    ArrayList<String> activitySiteFilters = new ArrayList<>();
    ArrayList<String> defaultFilteredSites = new ArrayList<>();
    ArrayList<String> activityTabs = new ArrayList<>();
    String tabDefault;
    ListGrouping defaultGrouping = ListGrouping.SITES;
    ExpandMode expandMode;

    public enum ListGrouping {
        SITES,
        TYPES
    }

    public enum ExpandMode {
        EXPAND_ALL,
        COLLAPSE_ALL
    }

    public GSActivityModule() {
    }

    public GSActivityModule(JSONObject jsonObject) throws IOException, JSONException {
        readIO(jsonObject);
    }

    @Override
    public void readIO(JSONObject jsonObject) throws IOException, JSONException {
        super.readIO(jsonObject);
        // Each list is replaced by a new one, so entries from an earlier readIO call do not
        // remain.
        activityList = readList(jsonObject, "activityList");
        activityBlacklist = readList(jsonObject, "activityBlacklist");
        activityTypeFilters = readList(jsonObject, "activityTypeFilters");
        activitySiteFilters = readList(jsonObject, "activitySiteFilters");
        defaultFilteredSites = readList(jsonObject, "defaultFilteredSites");
        activityTabs = readList(jsonObject, "activityTabs");
        // An empty or missing "activityTabs" array gets these two default tabs, in this order.
        if (activityTabs.isEmpty()) {
            activityTabs.add("DISCOVERY");
            activityTabs.add("MYBOOKINGS");
        }
        // tabDefault is set only when the key has a non-null value. Otherwise it stays as it was,
        // which is null on a new object.
        if (!jsonObject.isNull("tabDefault")) {
            tabDefault = jsonObject.optString("tabDefault");
        }
        try {
            // Unknown or lower-case names make valueOf throw, and the catch then picks SITES, the
            // same result as a missing key.
            defaultGrouping = ListGrouping.valueOf(jsonObject.optString("defaultGrouping", "SITES"));
        } catch (IllegalArgumentException e) {
            defaultGrouping = ListGrouping.SITES;
        }
        try {
            // With no "expandMode" key, optString gives the empty string, valueOf throws and
            // expandMode becomes null, so callers must handle null.
            expandMode = ExpandMode.valueOf(jsonObject.optString("expandMode"));
        } catch (IllegalArgumentException e) {
            expandMode = null;
        }
    }

    /**
     * Builds a new list from the array under key, and a missing or non-array value gives an empty
     * list. Each entry goes through optString, so [3, "a"] becomes ["3", "a"].
     */
    static ArrayList<String> readList(JSONObject jsonObject, String key) {
        ArrayList<String> list = new ArrayList<>();
        JSONArray array = jsonObject.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    public List<String> getActivityList() {
        return activityList;
    }

    public List<String> getActivityBlacklist() {
        return activityBlacklist;
    }

    public List<String> getActivityTypeFilters() {
        return activityTypeFilters;
    }

    public List<String> getActivitySiteFilters() {
        return activitySiteFilters;
    }

    public List<String> getDefaultFilteredSites() {
        return defaultFilteredSites;
    }

    public ArrayList<String> getActivityTabs() {
        return activityTabs;
    }

    public String getTabDefault() {
        return tabDefault;
    }

    public ListGrouping getDefaultGrouping() {
        return defaultGrouping;
    }

    public ExpandMode getExpandMode() {
        return expandMode;
    }
}
