/*
 * Builds the activity-list data from a reply whose types array nests sites, and whose sites nest
 * acts. readIO walks the types, then their sites, then their acts, applying the module's filters.
 * These are a type-id whitelist, a site-id whitelist, an activity-id whitelist and an activity-id
 * blacklist, and each is ignored when null or empty. Sites are shared across types by id, so one
 * ActivitySite object gathers acts from every type that lists it. Only sites left with at least
 * one kept act are published, sorted by name, into one GSActivityList that getModal returns.
 */
package com.albelix.gsActivity.responseAdapter;

import com.albelix.factorgym.R;
import com.albelix.gsActivity.entity.ActivitySection;
import com.albelix.gsActivity.entity.ActivitySite;
import com.albelix.gsActivity.entity.ActivityType;
import com.albelix.gsClass.modal.GSScheduleItem;
import com.albelix.module.GSActivityModule;
import com.albelix.myfitapplib.App;
import com.albelix.utils.MFResponseFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GSActivityResponse extends MFResponseFactory {
    /**
     * May be null, in which case no filter is applied and no site is marked shown by default.
     */
    private GSActivityModule module;

    public GSActivityResponse(Listener listener, GSActivityModule module) {
        super(listener);
        this.module = module;
    }

    @Override
    public int gatResponseType(JSONObject payload) {
        // Only the presence of a types array marks success, and this adapter never returns 101 or
        // 103.
        if (payload instanceof JSONObject && payload.optJSONArray("types") != null) {
            return 0;
        }
        return 100;
    }

    @Override
    public Object getModal(JSONObject payload) {
        return response;
    }
    /**
     * Filled by readIO and never cleared, so a second readIO on the same adapter appends to the
     * lists from the first.
     */
    GSActivityList response = new GSActivityList();

    @Override
    public void readIO(JSONObject payload) throws IOException, JSONException {
        JSONArray types = new JSONArray();
        try {
            // Without a types array the empty array stays in place, the loop below runs zero times
            // and the result stays empty.
            types = payload.getJSONArray("types");
        } catch (JSONException ex) {

        }
        // Holds the sites found so far, looked up by id with a linear search, so a site listed
        // under several types becomes one object.
        ArrayList<ActivitySite> filteredSites = new ArrayList<ActivitySite>();
        for (int i = 0; i < types.length(); i++) {
            try {

                JSONObject type = types.getJSONObject(i);
                // When the module lists type ids, a type whose id is absent is skipped together
                // with all its sites and acts.
                if (this.module != null && this.module.getActivityTypeFilters() != null && this.module.getActivityTypeFilters().size() > 0 && !this.module.getActivityTypeFilters().contains(type.getString("id"))) {
                    continue;
                }

                ActivityType activityType = new ActivityType(type);
                // A type is added as soon as it passes the filter, even if none of its sites or
                // acts survive later.
                response.types.add(activityType);


                JSONArray sites = type.getJSONArray("sites");


                for (int ii = 0; ii < sites.length(); ii++) {

                    try {

                        JSONObject siteJson = sites.getJSONObject(ii);

                        String siteId = siteJson.getString("id");

                        // The site whitelist works the same way as the type filter, by site id.
                        if (this.module != null && this.module.getActivitySiteFilters() != null && this.module.getActivitySiteFilters().size() > 0 && !this.module.getActivitySiteFilters().contains(siteId)) {
                            continue;
                        }

                        ActivitySite site = null;
                        // Keeps the last match, but ids are unique in this list because a site is
                        // added only when no match was found.
                        for (ActivitySite s : filteredSites) {
                            if (s.getId().equals(siteId))
                                site = s;
                        }

                        if (site == null) {
                            site = new ActivitySite(siteJson);
                            filteredSites.add(site);

                            // canShow is set only when a site is first seen, and only if its id is
                            // among the module's default-filtered sites.
                            if (this.module != null && this.module.getDefaultFilteredSites() != null && this.module.getDefaultFilteredSites().size() > 0 && this.module.getDefaultFilteredSites().contains(site.getId())) {
                                site.canShow = true;
                            }
                        }

                        JSONArray acts = siteJson.getJSONArray("acts");

                        boolean useWhiteList = false;

                        // The activity whitelist applies only when the module lists at least one
                        // activity id; otherwise every act passes this test.
                        if (this.module != null && this.module.getActivityList() != null && this.module.getActivityList().size() > 0) {
                            useWhiteList = true;
                        }

                        for (int iii = 0; iii < acts.length(); iii++) {
                            try {
                                JSONObject actJO = acts.getJSONObject(iii);
                                GSScheduleItem act = new GSScheduleItem();
                                act.readFromActivity(actJO);

                                // An act is kept when it passes the whitelist and is not in the
                                // blacklist, so the blacklist wins when an id is in both. For
                                // example, with whitelist {A, B} and blacklist {B}, act A is kept
                                // while B and C are dropped.
                                if (!useWhiteList || this.module.getActivityList().contains(act.getId())) {
                                    if (this.module != null && this.module.getActivityBlacklist() != null && this.module.getActivityBlacklist().size() > 0 && this.module.getActivityBlacklist().contains(act.getId())) {
                                        continue;
                                    }
                                    act.setSite(site);
                                    act.setType(activityType);
                                    // Marks the site as having activities so it survives the final
                                    // pass below.
                                    site.setHasActivities(true);
                                    this.response.activities.add(act);
                                }

                            } catch (JSONException ee) {
                                // A malformed act is skipped on its own, and the catches below do
                                // the same for a single site or a whole type.
                                continue;
                            }
                        }
                    } catch (JSONException e) {
                        continue;
                    }

                }
            } catch (JSONException e) {
                continue;
            }
        }
        // Sites with no kept act, for example because every act was filtered out, are left out of
        // the result.
        for (ActivitySite site : filteredSites) {
            if (site.hasActivities()) {
                response.sites.add(site);
            }
        }

        // Sorts with String.compareTo, which is case-sensitive, so names starting with upper-case
        // letters come before lower-case ones.
        Collections.sort(response.sites, rowsSort);
    }

    /**
     * Shared comparator that orders sections by getName. It calls compareTo on the first name, so
     * that name must not be null.
     */
    public static Comparator<ActivitySection> rowsSort = new Comparator<ActivitySection>() {
        public int compare(ActivitySection sec0, ActivitySection sec1) {
            return sec0.getName().compareTo(sec1.getName());
        }
    };

    @Override
    public String getErrorMessageFor(int errorType) {
        String title = "";
        // Only 102 gets the network summary, while 101 and every other code use the unknown-error
        // summary.
        if (errorType == 102) {
            title = App.instance().getResources().getString(R.string.gs_activity_list_network_error_summary);
        } else if (errorType == 101) {
            title = App.instance().getResources().getString(R.string.gs_activity_list_unknown_error_summary);
        } else {
            title = App.instance().getResources().getString(R.string.gs_activity_list_unknown_error_summary);
        }
        return title;
    }

    @Override
    public String getErrorTitleFor(int errorType) {
        String title = "";
        // Titles use the same mapping as the summaries.
        if (errorType == 102) {
            title = App.instance().getResources().getString(R.string.gs_activity_list_network_error_title);
        } else if (errorType == 101) {
            title = App.instance().getResources().getString(R.string.gs_activity_list_unknown_error_title);
        } else {
            title = App.instance().getResources().getString(R.string.gs_activity_list_unknown_error_title);
        }
        return title;
    }

    /**
     * Holds the result of readIO. It lists the types kept after filtering, the sites with at least
     * one kept act sorted by name, and every kept act with its site and type set.
     */
    public class GSActivityList {
        public ArrayList<ActivityType> types = new ArrayList<>();
        public ArrayList<ActivitySite> sites = new ArrayList<>();
        public List<GSScheduleItem> activities = new ArrayList<>();
    }
}
