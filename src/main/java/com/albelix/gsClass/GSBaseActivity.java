/*
 * Logs in to the GS provider with the credentials stored for this module, saves the returned
 * access token on the local user record, registers the member's external id with the backend and
 * then logs that sync. It also builds Kinesis event logs carrying module, provider and member
 * headers, optionally enriched with request metadata and schedule-item detail, for calendar and
 * share events. Every lookup of the stored user goes through getGSUser, keyed by the module's
 * provider id, so a module must be available before any of these methods run. The chain is loginGs
 * → syncUserId → logSyncUser, each step started from the previous one's success callback.
 */
package com.albelix.gsClass;

import android.os.Bundle;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.gsActivity.api.GSLogin;
import com.albelix.gsClass.api.GSAddUserAccountApi;
import com.albelix.gsClass.api.GSBaseRequest;
import com.albelix.gsClass.api.LogGsLoginApi;
import com.albelix.gsClass.modal.GSScheduleItem;
import com.albelix.modal.AppUser;
import com.albelix.module.Module;
import com.albelix.myfitapplib.model.gs.GSSessionStatusType;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.DateUtils;
import com.albelix.utils.EventSourceType;
import com.albelix.utils.KinesisEventLog;

import io.realm.Realm;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class GSBaseActivity extends BaseActivity {

    /**
     * Login response handed to syncUserId, kept so the later success callback can log it; each
     * sync call overwrites it, so overlapping syncs all log the most recent value.
     */
    private AppUser gsUserOb=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    protected void loginGs(){

        GSLogin login=new GSLogin(new BaseApiClient.Listener<AppUser>() {
            @Override
            public void onSuccessResponse(BaseApiClient request, final AppUser response) {


                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Re-reads the stored record and works on a detached Realm copy so its
                        // fields can be changed outside a write transaction before save() persists
                        // them.
                        AppUser user = AppUser.getUserByProviderId(getModule().getProviderIdAsString());
                        user=Realm.getDefaultInstance().copyFromRealm(user);
                        user.setAccessToken(response.getAccessToken());
                        user.setProviderType("gs");
                        user.save();
                        // Sync starts only after the new token is saved, passing the login
                        // response, whose member id becomes the externalId parameter.
                        syncUserId(response);

                    }
                });
            }

            // A failed login does nothing: no save and no sync.
            @Override
            public void onErrorResponse(BaseApiClient request, MFResponseError response) {

            }
        });
        // Without a stored user record no request is fired and neither callback runs.
        if(hasGSCredential()) {
            AppUser gsUser = getGSUser();
            // Credentials travel as "user" and "pw" request headers rather than body parameters.
            login.addHeader("user", gsUser.getUserName());
            login.addHeader("pw", gsUser.getPassword());
            login.providerId = this.getModule().getProviderIdAsString();
            login.fire();
        }

    }
    protected void syncUserId(AppUser gsUserOb){

        // Stored in the field because the success callback runs later and reads it from there, not
        // from this parameter.
        this.gsUserOb=gsUserOb;

        GSAddUserAccountApi api=new GSAddUserAccountApi(new BaseApiClient.Listener<Object>() {
            @Override
            public void onSuccessResponse(BaseApiClient request,Object response) {



                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        logSyncUser(GSBaseActivity.this.gsUserOb,null, EventSourceType.NATURAL);
                    }
                });

            }

            @Override
            public void onErrorResponse(BaseApiClient request, MFResponseError response) {

            }
        });
        // Each parameter is added only when its source exists, so a missing module or user leaves
        // that key out of the request.
        if(gsUserOb!=null) {
            api.addParam("externalId", gsUserOb.getMemberId());
        }
        if(this.getModule()!=null) {
            api.addParam("providerId", this.getModule().getIdentityProviderId());
        }

        if(hasGSCredential()) {
            api.addParam("username", getGSUser().getUserName());
        }
        // This path always reports NATURAL; logSyncUser falls back to MIGRATION only when called
        // with a null source type.
        api.addParam("sourceType",EventSourceType.NATURAL.getValue());
        api.fire();

    }
    /**
     * A null provId falls back to the module's identity provider id; zero or negative ids are left
     * out of the request. The log request has no listener, so its outcome is ignored.
     */
    protected void logSyncUser(AppUser user, Integer provId, EventSourceType sourceType){

        if(provId==null && this.getModule()!=null) {
            provId=this.getModule().getIdentityProviderId();
        }

        LogGsLoginApi api=new LogGsLoginApi(null);
        if(user!=null) {
            api.addParam("externalId", user.getMemberId());
        }
        if(provId!=null && provId>0) {
            api.addParam("providerId",provId);
        }

        if(hasGSCredential()) {
            api.addParam("username", getGSUser().getUserName());
        }
        if(sourceType!=null) {
            api.addParam("sourceType", sourceType.getValue());
        }else{
            api.addParam("sourceType",EventSourceType.MIGRATION.getValue());
        }
        api.fire();

    }

    /**
     * Returns the stored user's access token, or null when none has been saved yet.
     */
    protected String getGSUserToken(){
        AppUser user = getGSUser();
        if(user.getAccessToken()!=null){

            return user.getAccessToken();
        }
        return null;
    }
    /**
     * True whenever a user record exists for the module's provider id; it does not check that a
     * username or password is present.
     */
    protected boolean hasGSCredential(){

        AppUser user = getGSUser();
        if(user!=null){
            return true;
        }
        return  false;
    }
    protected AppUser getGSUser(){

         AppUser user = AppUser.getUserByProviderId(getModule().getProviderIdAsString());
         if(user!=null) {
              return user;
         }
         return  null;
    }

    /*section to handle lifecycle with in App*/
    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onPause(){
        super.onPause();

    }

    /*************GS Event Logs ******************************/


    public KinesisEventLog getEventLoggerForRequest(GSBaseRequest api){

        // Starts from the shared header set from getEventLogger, then adds this request's url,
        // duration, auth type and API version.
        KinesisEventLog eventLog=getEventLogger();

        if(api!=null){
            eventLog.addApiParam("url",api.getUrl());
            eventLog.addApiParam("duration",api.getExecutionTime());

            eventLog.addHeaderParam("authType",api.authType);
            if(api.tokenExpireTime!=null) {
                // tokenExpireTime is in seconds and Date wants milliseconds, e.g. 1500 becomes
                // 1,500,000 ms before ISO-8601 formatting.
                eventLog.addHeaderParam("tokenExpiry", DateUtils.getISO8601StringFromDate(new Date(api.tokenExpireTime*1000)));
            }
            // For POST the parameters are logged as "body" with "params" null, otherwise the
            // reverse, so both keys are always present.
            if(api.getRequestMethod()== com.android.volley.Request.Method.POST){
                eventLog.addApiParam("body",api.postParams);
                eventLog.addApiParam("params",null);
            }else{
                eventLog.addApiParam("body",null);
                eventLog.addApiParam("params",api.postParams);
            }

            eventLog.addApiParam("apiVer",api.apiVer);


        }

        return eventLog;
    }
    @Override
    public KinesisEventLog getEventLogger(){

        // A fresh log is built on each call, so headers from one event never leak into the next.
        KinesisEventLog eventLog=new KinesisEventLog();

        eventLog.setModule(this.getModule());
        eventLog.addHeaderParam("externalIdentityProvider",this.getModule().getProviderIdAsString());

        eventLog.setSourceInfo(getSourceInfo());

        // Member id is written under both externalIdentityId and memberId; with no stored user
        // both headers are omitted.
        AppUser user=getGSUser();
        if(user!=null){

            eventLog.addHeaderParam("externalIdentityId", user.getMemberId());
            eventLog.addHeaderParam("memberId",user.getMemberId());

        }

        Module module = getModule();
        if (module != null) {

            eventLog.setModule(module);

        }

        return eventLog;
    }

    /**
     * Collects an item summary into one map and attaches it to the log body under "itemDetail".
     */
    public void addDetail(GSScheduleItem item,KinesisEventLog eventLog){

        Map<String,Object> map=new HashMap<>();
        map.put("itemId",item.getId());
        map.put("itemName", item.getTitle());
        // siteId and siteName are always present as keys, set to null when the item has no site.
        if(item.getSite()!=null){
            map.put("siteId",item.getSite().getId());
            map.put("siteName", item.getSite().getName());
        }else {
            map.put("siteId", null);
            map.put("siteName", null);
        }
        if(item.getSlot()!=null && item.getSlot().getStartTime()!=null) {
            // Slot start time is in seconds and is multiplied by 1000 for Date, e.g. 60 becomes
            // 60,000 ms.
            map.put("StartTimeUTC", DateUtils.getISO8601StringFromDate(new Date((item.getSlot().getStartTime()) * 1000)));
        }
        map.put("Capacity",item.slotsTotal);

        // A value of -1 for slotsAvailable leaves NumberOfBookings out; otherwise it is total
        // minus available, e.g. 20 and 5 give 15.
        if(item.slotsAvailable!=-1) {
            map.put("NumberOfBookings", item.slotsTotal - item.slotsAvailable);
        }
        map.put("NumberOnWaitingList",item.waitListPos);

        map.put("NumberOfReservations", item.waitListCount);
        // Any status matched by none of the branches below, including null, is logged as
        // "Unknown".
        String bookingStatus="Unknown";
        //UserBookingStatus enum

        if(item.getBookingStatus()== GSSessionStatusType.UNBOOKED){
            bookingStatus="Unbooked";
        }else if(item.getBookingStatus()== GSSessionStatusType.BOOKED_WAITLIST){
            bookingStatus="BookedWaitingList";
        }else if(item.getBookingStatus()== GSSessionStatusType.BOOKED_UNPAID){
            bookingStatus="BookedUnpaid";
        }else if(item.getBookingStatus()== GSSessionStatusType.UNKNOWN){
            bookingStatus="Unknown";
        }else  if(item.getBookingStatus()== GSSessionStatusType.BOOKED_PAID) {
            bookingStatus = "BookedPaid";

        }
        else if(item.getBookingStatus()== GSSessionStatusType.BOOKED_PAID_USAGE) {
            bookingStatus = "BookedPaidUsage";

        }else if(item.getBookingStatus()== GSSessionStatusType.BOOKED_PAID_NON_USAGE) {
            bookingStatus = "BookedPaidNonUsage";
        }
        map.put("UserBookingStatus",bookingStatus);
        // bookingId is always present as a key, null when there is no reservation.
        if(item.getReservationId()!=null) {
            map.put("bookingId", item.getReservationId());
        }else{
            map.put("bookingId", null);
        }


        // Unlike siteId, price is left out entirely when there is no slot.
        if(item.getSlot()!=null) {
            map.put("price", item.getSlot().getPrice());
        }
        map.put("activityGroupID",item.getActivityGroupID());

        eventLog.addBodyParam("itemDetail",map);




    }
    public void sendFailureCalenderEvent(GSScheduleItem item) {
        // Item detail is attached only when the item and its id exist; otherwise sourceId is
        // logged as null and no detail is added.
        KinesisEventLog log=getEventLogger();
        log.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.GS_ADD_TO_CALENDAR_FAILURE.getValue());
        if (item != null && item.getId()!= null) {
            log.addHeaderParam("sourceId", item.getId());
            addDetail(item, log);
        } else {
            log.addHeaderParam("sourceId", null);
        }
        // Saved before it is submitted, the same order the other send methods use.
        log.save();
        log.submit();
    }
    public void sendSuccessShareEvent(GSScheduleItem  item){

        KinesisEventLog log=getEventLogger();
        log.addHeaderParam("eventType",KinesisEventLog.ServerLogEventType.GS_SHARE_SUCCESS.getValue());
        if(item!=null && item.getId()!=null){
            log.addHeaderParam("sourceId",item.getId());
            addDetail(item,log);
        }else{
            log.addHeaderParam("sourceId",null);
        }

        // Share events always report confirmed true with a null channel.
        log.addHeaderParam("confirmed", true);
        log.addHeaderParam("sharedChannel",null);

        log.save();
        log.submit();

    }

    /**
     * Same shape as the calendar failure event, plus a confirmed flag set to true.
     */
    public void sendSuccessCalenderEvent(GSScheduleItem  item){

        KinesisEventLog log=getEventLogger();
        log.addHeaderParam("eventType",KinesisEventLog.ServerLogEventType.GS_ADD_TO_CALENDAR_SUCCESS.getValue());
        if(item!=null && item.getId()!=null){
            log.addHeaderParam("sourceId",item.getId());
            addDetail(item,log);
        }else{
            log.addHeaderParam("sourceId",null);
        }

        log.addHeaderParam("confirmed", true);

        log.save();
        log.submit();

    }
}
