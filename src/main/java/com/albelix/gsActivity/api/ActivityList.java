/*
 * Loads the activity catalogue from the activity list endpoint and flattens it into three public
 * lists: activity types, sites that have at least one activity, and one GSScheduleItem per
 * activity. The reply nests acts inside sites inside types, and handleSuccessResponse walks that
 * tree once. On the way it applies the type, site, whitelist and blacklist filters from the
 * optional GSActivityModule, and it shares one ActivitySite object per site id across types. Sites
 * are then sorted by name. The listener receives the request itself on success, while an empty
 * activity list is reported as a no-activity error.
 */
package com.albelix.gsActivity.api;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.gsActivity.entity.ActivitySection;
import com.albelix.gsActivity.entity.ActivitySite;
import com.albelix.gsActivity.entity.ActivityType;
import com.albelix.gsClass.api.GSBaseRequest;
import com.albelix.gsClass.modal.GSScheduleItem;
import com.albelix.module.GSActivityModule;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.model.gs.GSGlobalInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityList extends GSBaseRequest {


    public GSGlobalInfo globalInfo;
    private GSActivityModule module;
    /**
     * Holds every type that passes the type filter, including types whose sites yield no
     * activities; hasActivities tells them apart.
     */
    public  ArrayList<ActivityType> types=new ArrayList<>();
    /**
     * Filled only after the walk, from tmpSites, and only with sites that received at least one
     * activity.
     */
    public  ArrayList<ActivitySite> sites=new ArrayList<>();
    public List<GSScheduleItem> activities=new ArrayList<>();
    /**
     * Orders sites by name with String.compareTo, so uppercase names sort before lowercase ones
     * and a null name throws.
     */
    public static Comparator<ActivitySection> rowsSort =
            new Comparator<ActivitySection>() {
                public int compare(ActivitySection c1,
                                   ActivitySection c2) {
                    return c1.getName().compareTo(c2.getName());
                }
            };

    public ActivityList(BaseApiClient.Listener listener, GSActivityModule module) {
        super(null, listener);
        url = Config.getInstance().getGSApi() + "/api/activity/list";
        this.module = module;
        isRequiredCredentials = 2;

    }

    /**
     * Leaves module null, which turns every filter below off and makes every new site showable.
     */
    public ActivityList(String url, BaseApiClient.Listener listener) {
        super(url, listener);
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        super.handleSuccessResponse(response);
        try {
             globalInfo=new GSGlobalInfo(response.getJSONObject("globalInfo"));

        }catch (JSONException | NullPointerException e ){

        }  catch (IOException e) {
            e.printStackTrace();
        }
        // Starts as an empty array, so a missing types field produces no activities and ends in
        // the no-activity error.
        JSONArray typeJSONArray=new JSONArray();
        // Collects one ActivitySite per distinct id across all types, so a site listed under two
        // types becomes a single shared object.
        ArrayList<ActivitySite> tmpSites=new ArrayList<>();

        try {
            typeJSONArray = response.getJSONArray("types");
        } catch (JSONException e) {
        }
        for (int i=0; i<typeJSONArray.length(); i++){
            try {
                JSONObject act=typeJSONArray.getJSONObject(i);

                // An absent or empty type filter lets every type through; a non-empty one keeps
                // only types whose id it contains.
                if (module!=null && module.getActivityTypeFilters()!=null && module.getActivityTypeFilters().size()>0 && !module.getActivityTypeFilters().contains(act.getString("id"))){
                    continue;
                }
                ActivityType activityType =new ActivityType(act);
                // The type is added before its sites are read, so a type with a missing sites
                // array is still kept but has no activities.
                types.add(activityType);

                JSONArray siteJSONArray=act.getJSONArray("sites");
                for (int j=0; j<siteJSONArray.length(); j++){
                    try {
                        JSONObject site=siteJSONArray.getJSONObject(j);
                        String siteId=site.getString("id");


                        if (module!=null && module.getActivitySiteFilters()!=null && module.getActivitySiteFilters().size()>0 && !module.getActivitySiteFilters().contains(siteId)){
                            continue;
                        }

                        // Linear search for a site already built under an earlier type; since new
                        // sites are added only when no match exists, at most one entry matches.
                        ActivitySite tmpSite=null;
                        for (ActivitySite tmp : tmpSites){
                            if (tmp.getId().equals(siteId)){
                                tmpSite=tmp;
                            }
                        }
                        if (tmpSite==null){
                            tmpSite=new ActivitySite(site);
                            tmpSites.add(tmpSite);
                            // canShow is set only for newly built sites. With a non-empty default
                            // site list only listed ids become showable, e.g. a list of s2 leaves
                            // s1 hidden but still in the lists. Without one, every site is
                            // showable.
                            if (module!=null && module.getDefaultFilteredSites()!=null && module.getDefaultFilteredSites().size()>0 ){
                                if (module.getDefaultFilteredSites().contains(tmpSite.getId())){
                                    tmpSite.canShow=true;
                                }
                            }else{
                                tmpSite.canShow=true;
                            }
                        }

                        JSONArray actArray=site.getJSONArray("acts");
                        // A non-empty module activity list acts as a whitelist for the acts below.
                        boolean allows=(module!=null && module.getActivityList()!=null && module.getActivityList().size()>0);

                        for (int k=0; k<actArray.length(); k++){
                            try {
                                JSONObject tmpAct=actArray.getJSONObject(k);
                                GSScheduleItem scheduleItem=new GSScheduleItem();
                                scheduleItem.readFromActivity(tmpAct);

                                // The whitelist is checked before the blacklist, so an id on both
                                // lists is dropped. With a whitelist of a, an activity b is
                                // skipped even though it is not blacklisted.
                                if (allows && !module.getActivityList().contains( scheduleItem.getId() ) ){
                                    continue;
                                }else if (module!=null && module.getActivityBlacklist()!=null && module.getActivityBlacklist().size()>0 && module.getActivityBlacklist().contains(scheduleItem.getId())){
                                    continue;
                                }
                                scheduleItem.setSite(tmpSite);
                                scheduleItem.setType(activityType);
                                // Marks both parents so sites and types left without any surviving
                                // activity can be told apart later.
                                tmpSite.setHasActivities(true);
                                activityType.setHasActivities(true);
                                activities.add(scheduleItem);
                            }catch (JSONException e){

                            }
                        }


                    }catch (JSONException e){

                    }
                }
            }catch (JSONException e){

            }
        }


        for (ActivitySite site : tmpSites){
            if( site.hasActivities()){
                sites.add(site);
            }
        }
        // Sorting runs once after all types have contributed, so site order does not depend on
        // type order.
        Collections.sort(sites, rowsSort);

// Only activities decide the outcome: types and sites may be non-empty even when this reports the
// no-activity error, whose title and description are replaced.
if (activities.size()==0) {
    getError().setTitle(App.instance().getString(R.string.gs_no_activity_found_title));
    getError().setDescription(App.instance().getString(R.string.gs_no_activity_found_summary));
    handleErrorResponse(getError());
    return ;
}else{
    listener.onSuccessResponse(this, this);
}









    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        if (listener != null)
            listener.onErrorResponse(this, error);


    }

    @Override
    public String getErrorMessageFor(int error) {
        return App.instance().getString(R.string.default_unknown_error_title);

    }

    @Override
    public String getErrorTitleFor(int error) {
        return App.instance().getString(R.string.default_unknown_error_message);
    }
}
