/*
 * Requests the activity list from <base>/facility-uses/activitylist and flattens its "concepts"
 * array into one LegendScheduleItem per concept and location pair. Each item is linked to a Site
 * and, when the concept has a "broader" entry, to an activity type; getLocation and getType reuse
 * an existing Site or type with the same identifier, so each collects every item that refers to
 * it. An optional filter limits which pairs are kept. After parsing, an empty result is reported
 * as error 1005, a parse failure with some items as 1004, and anything else as success to the
 * listener, which reads the public lists.
 */
package com.albelix.legend.api;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.factorgym.R;
import com.albelix.legend.LegendActivityScheduleDetails;
import com.albelix.legend.modal.LegendActivity;
import com.albelix.legend.modal.LegendActivityType;
import com.albelix.legend.modal.LegendScheduleItem;
import com.albelix.legend.modal.Site;
import com.albelix.myfitapplib.App;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityListApi extends LegendBaseRequest {


    /**
     * Optional JSON object with "activityIds" and "locationIds" string arrays, matched
     * case-insensitively against the concept and location identifiers; null keeps every pair.
     */
    public JSONObject filter;

    /**
     * Caches of types and sites keyed by identifier, filled by getType and getLocation; they and
     * activities are not cleared here, so parsing a second response appends to them.
     */
    public ArrayList<LegendActivityType> types = new ArrayList<>();
    public ArrayList<Site> sites = new ArrayList<>();

    public List<LegendScheduleItem> activities = new ArrayList<>();

    /**
     * Sets no URL; the two-argument constructor builds it.
     */
    public ActivityListApi(BaseApiClient.Listener listener) {
        super(null, listener);

    }

    public ActivityListApi(String baseURL, BaseApiClient.Listener listener) {
        super(null, listener);
        url = baseURL + "/facility-uses/activitylist";
        rootKey = null;
        setRequestMethod(0);
        accessType = 8004;
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        super.handleSuccessResponse(response);
        boolean isError = false;
        try {
            // A missing "concepts" array, or a concept without "locations" or "broader", throws
            // JSONException and ends the whole parse; items already added are kept.
            JSONArray concepts = response.getJSONArray("concepts");
            for (int i = 0, len = concepts.length(); i < len; i++) {
                JSONObject concept = concepts.getJSONObject(i);

                JSONArray locations = concept.getJSONArray("locations");

                JSONArray broader = concept.getJSONArray("broader");

                for (int j = 0, len2 = locations.length(); j < len2; j++) {
                    JSONObject site = locations.getJSONObject(j);
                    if(filter != null)
                    {
                        boolean activityFound = false;
                        boolean siteFound = false;
                        try {
                            // getJSONArray throws JSONException when the key is absent, so an
                            // absent "activityIds" reaches the catch and counts as a match.
                            // Example: filter {"locationIds":["A"]} keeps every activity but only
                            // location A.
                            if(filter.getJSONArray("activityIds") != null) {

                                JSONArray activityIds = filter.getJSONArray("activityIds");
                                for (int k = 0; k < activityIds.length(); k++) {
                                    String activityId = (String) activityIds.get(k);
                                    if(activityId.equalsIgnoreCase(concept.getString("identifier")))
                                    {
                                        activityFound = true;
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // an unreadable activity filter does not restrict the activity
                            activityFound = true;
                        }
                        try {
                            if(filter.getJSONArray("locationIds") != null) {

                                JSONArray locationIds = filter.getJSONArray("locationIds");
                                for (int k = 0; k < locationIds.length(); k++) {
                                    String locationId = (String) locationIds.get(k);
                                    if(locationId.equalsIgnoreCase(site.getString("identifier")))
                                    {
                                        siteFound = true;
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // an unreadable location filter does not restrict the site
                            siteFound = true;
                        }

                        // Both tests must pass: with activityIds ["x"] and locationIds ["A"],
                        // concept x at location B is skipped.
                        if(activityFound && siteFound)
                        {
                            Site facility = getLocation(site);
                            LegendScheduleItem item = new LegendScheduleItem();
                            item.setBookableItemType(LegendActivityScheduleDetails.BookableItemType.ACTIVITY);

                            LegendActivity activity = new LegendActivity((concept));
                            item.setActivity(activity);
                            // A missing prefLabel leaves the title unset and the item is still
                            // added.
                            try {
                                item.setTitle(concept.getString("prefLabel"));
                            }
                            catch (JSONException e){}
                            item.setSite(facility);

                            facility.activities.add(item);
                            // Only the first "broader" entry is used as the item's type.
                            if (broader != null && broader.length() > 0) {
                                JSONObject type = broader.getJSONObject(0);

                                LegendActivityType category = getType(type); //type category
                                category.activities.add(item);

                                item.setType(category);
                            }
                            activities.add(item);

                        }

                    }
                    else {
                        // Without a filter every concept and location pair becomes an item, built
                        // the same way as in the filtered branch.
                        Site facility = getLocation(site);
                        LegendScheduleItem item = new LegendScheduleItem();
                        item.setBookableItemType(LegendActivityScheduleDetails.BookableItemType.ACTIVITY);

                        LegendActivity activity = new LegendActivity((concept));
                        item.setActivity(activity);
                        try {
                            item.setTitle(concept.getString("prefLabel"));
                        }
                        catch (JSONException e){}
                        item.setSite(facility);

                        facility.activities.add(item);
                        if (broader != null && broader.length() > 0) {
                            JSONObject type = broader.getJSONObject(0);

                            LegendActivityType category = getType(type); //type category
                            category.activities.add(item);
                            item.setType(category);
                        }
                        activities.add(item);
                    }

                }

            }

        } catch (JSONException e) {
            isError = true;
            e.printStackTrace();
        } catch (NullPointerException e) {
            isError = true;
            e.printStackTrace();
        }
        // The empty check comes first, so a failure before any item is made, such as a response
        // without "concepts", reports 1005 rather than 1004; 1004 is reported only when some items
        // were added before the failure.
        if (activities.size() == 0) {
            getError().setCode(1005);
            getError().setTitle(App.instance().getString(R.string.legend_class_list_404_error_title));
            getError().setDescription(App.instance().getString(R.string.legend_class_list_404_error_message));
            handleErrorResponse(getError());
        } else if (isError) {

            getError().setCode(1004);
            handleErrorResponse(getError());


        } else if (listener != null) {
            listener.onSuccessResponse(this, this);
        }
    }

    /**
     * Linear search over the cached sites by identifier; on a miss a new visible Site is created
     * and cached. If siteObject has no identifier, every comparison is skipped and a new Site is
     * added each time.
     */
    private Site getLocation(JSONObject siteObject) {
        for (Site s : this.sites) {
            try {
                String id = siteObject.getString("identifier");

                if (s.getId().equals(id)) {
                    return s;
                }
            } catch (JSONException e) {
            }
        }
        Site site = new Site(siteObject);
        site.canShow = true;
        this.sites.add(site);
        return site;
    }


    /**
     * Same lookup as getLocation, over the cached activity types.
     */
    private LegendActivityType getType(JSONObject typeObject) {
        for (LegendActivityType s : types) {
            try {
                String id = typeObject.getString("identifier");

                if (s.getId().equals(id)) {
                    return s;
                }
            } catch (JSONException e) {
            }
        }
        LegendActivityType type = new LegendActivityType(typeObject);
        type.canShow = true;

        types.add(type);
        return type;
    }

    /**
     * Forwards the error unchanged to the listener, if one is set.
     */
    @Override
    public void handleErrorResponse(MFResponseError error) {
        if (listener != null) {
            listener.onErrorResponse(this, error);
        }
    }


    /**
     * Every code maps to the same unknown-error message, and likewise for the title below.
     */
    @Override
    public String getErrorMessageFor(int code) {
        return App.instance().getString(R.string.legend_class_list_unknown_error_message);
    }

    @Override
    public String getErrorTitleFor(int code) {
        return App.instance().getString(R.string.legend_class_list_unknown_error_title);
    }


}
