/*
 * Builds analytics events for booking screens. getEventLogger returns a new KinesisEventLog with
 * identity and source headers, and the add methods then fill its body with share, item and
 * booking-response data. addBookingInfo and addDetail both write into the shared itemDetail map,
 * but only addDetail attaches that map to a logger. addBookingInfo must therefore run before
 * addDetail for reservation data to be logged. Because the map lives on the activity, its entries
 * carry over between events unless they are removed.
 */
package com.albelix.mfClass;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.albelix.mfClass.model.MFBookingAvailability;
import com.albelix.mfClass.model.MFReservation;
import com.albelix.mfClass.model.MFScheduleItem;
import com.albelix.modal.ApiUser;
import com.albelix.module.MFBookingModule;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.DateUtils;
import com.albelix.utils.KinesisEventLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MFBookingsBaseActivity extends BaseActivity {
    long lastRetryTime = 0;
    int tokenSuccessRetryCount = 0;
    int tokenRetryCount = 0;
    /**
     * Item fields gathered across calls; addDetail passes this same map to the logger as
     * "itemDetail".
     */
    Map<String,Object> itemDetail = new HashMap<String,Object>();

    /**
     * Casts the base module; a module of any other type throws ClassCastException here, while a
     * missing module yields null, which callers check.
     */
    protected MFBookingModule getMFModule(){
        return (MFBookingModule) this.getModule();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public KinesisEventLog getEventLogger(){
        // A new logger is made on each call, so callers must keep the returned instance and pass
        // it to the add methods below.
        KinesisEventLog eventLogger = new KinesisEventLog();

        if (getMFModule()!=null){
            eventLogger.setModule(getMFModule());
            eventLogger.addHeaderParam("externalIdentityProvider", getMFModule().getIdentityProviderId());
        }

        // Added whether or not a module exists; getSourceInfo() must not return null here.
        eventLogger.addHeaderParam("sourceTypeId",new Integer(getSourceInfo().getSourceType()));

        // The external identity header is set only when a user for the BL provider is found.
        ApiUser user = ApiUser.getUserByProvider(ApiUser.ApiUserProvider.BL);
        if (user!=null){
            eventLogger.addHeaderParam("externalIdentityId",user.getMemberId());
        }

        return eventLogger;
    }

    /**
     * Null arguments are skipped, so the body lacks those keys instead of holding nulls.
     */
    public void addShareInfo(KinesisEventLog eventLogger,String shareActionName,String shareLink){
        if (shareActionName!=null){
            eventLogger.addBodyParam("sharedChannel",shareActionName);
        }
        if (shareLink!=null){
            eventLogger.addBodyParam("shareUrl",shareLink);
        }
    }


    /**
     * Records reservation data only when the item has both a reservation and availability. It
     * writes into itemDetail and touches no logger, so the data reaches an event only through a
     * later addDetail call.
     */
    public void addBookingInfo( MFScheduleItem item) {


        Boolean success = false;
        if (item.reservation != null) {
            if (item.reservation.availability != null) {
                MFReservation reservation = item.reservation;
                MFBookingAvailability availability = item.reservation.availability;
                Boolean attended = item.reservation.attended;
                JSONObject objAvailability = new JSONObject();
                // A failed put ends this block early; keys put before it stay and later ones are
                // skipped, and the partial object is still used.
                try {
                    objAvailability.put("capacity", availability.getCapacity());
                    objAvailability.put("attendees", availability.getAttendees());
                    objAvailability.put("available", availability.getAvailable());
                    objAvailability.put("waitingList", availability.getWaitlist());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                JSONObject objReservation = new JSONObject();
                try {
                    objReservation.put("enabled", reservation.getEnabled());
                    objReservation.put("availability", objAvailability);
                    objReservation.put("bookFrom", reservation.bookFrom);
                    objReservation.put("bookUntil", reservation.bookUntil);
                    objReservation.put("cancelFrom", reservation.cancelFrom);
                    objReservation.put("cancelUntil", reservation.cancelUntil);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                itemDetail.put("reservation", objReservation);
                itemDetail.put("attended", attended);
                // If bookingStatus is null, the exception is caught and only userStatus is left
                // out; reservation and attended are already stored.
                try{
                    itemDetail.put("userStatus", item.bookingStatus.getToString());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }



        }
    }

    /**
     * With an item, fills itemDetail and attaches it to the logger. Without one, logs the module's
     * filters instead. viewingEventsOfType is unboxed, so it must not be null.
     */
    public void addDetail(MFScheduleItem item,KinesisEventLog eventLogger,Boolean viewingEventsOfType, JSONObject eventTypeFilters){

        if (item!=null){
            if (item.eventId !=null){
                itemDetail.put("eventId",item.eventId);
            }
            if (item.getStartTime()!=null){
                itemDetail.put("StartTimeUTC", DateUtils.getISO8601StringFromDate(item.getStartTime()));
            }
            if (item.getEndTime() != null) {
                itemDetail.put("EndTimeUTC", DateUtils.getISO8601StringFromDate(item.getEndTime()));
            }
            if (item.getDuration() != null) {
                itemDetail.put("duration", item.getDuration());
            }
            // Stored even when null, since HashMap accepts null values.
            itemDetail.put("id", item.getId());
            itemDetail.put("itemName", item.getTitle());
            JSONObject objProvider = new JSONObject();
            if (item.providerId != null) {
                try {
                    objProvider.put("providerId", item.providerId);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            if (item.providerType != null) {
                try {
                    objProvider.put("providerType", item.providerType);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
            // Stored even when empty, when the item has neither provider id nor type.
            itemDetail.put("provider", objProvider);

            if (item.getSite() != null) {
                JSONObject objLocation = new JSONObject();
                try {
                    objLocation.put("id", item.getSite().getLocId());
                    objLocation.put("name", item.getSite().getName());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                itemDetail.put("location", objLocation);
            }

            if (item.getType() != null) {
                JSONObject objWorkOutType = new JSONObject();
                try {
                    objWorkOutType.put("id", item.getType().getId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                itemDetail.put("type", objWorkOutType);
            }

            eventLogger.addBodyParam("itemDetail", itemDetail);
        }
        else{
            MFBookingModule moduleObj = getMFModule();
            if (moduleObj != null) {
                try {
                    // The module filters are converted to a JSONObject; if that throws
                    // JSONException, no filter is added.
                    eventLogger.addBodyParam("filter", new JSONObject(moduleObj.getFilters()));
                } catch (JSONException e) {
                }
            }
        }
        // Runs after either branch, adding the caller's type filters and tagging the event's
        // source.
        if (viewingEventsOfType){
            eventLogger.addBodyParam("filter",eventTypeFilters);
            eventLogger.addBodyParam("source", "eventTypeModule");
        }
    }


    /**
     * Member-caused results are logged as "cancelResponse" with title and requestId; all others
     * are logged as "bookingResponse" with keys chosen from hadReservationId and code.
     */
    public void addBookingDetail( MFScheduleItem item, KinesisEventLog eventLogger,String bookingCode,String message, String code,Boolean causedByMemberResponse,Boolean hadReservationId) {

        JSONObject objBookingResponse = new JSONObject();
            try{
                // A null bookingStatus skips both status and message, because message is put after
                // it.
                objBookingResponse.put("status",item.bookingStatus.getToString());
                objBookingResponse.put("message",message);
            }
            catch (Exception e){
                e.printStackTrace();
            }
        if (causedByMemberResponse){
            try {
                objBookingResponse.put("title",bookingCode);
                objBookingResponse.put("requestId",code);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            eventLogger.addBodyParam("cancelResponse", objBookingResponse);
        }
        else{
            // Defaults give {"title": bookingCode, "reservationId": ""} when there is no
            // reservation id and code is null. With code "R1" and no reservation id, the keys
            // become {"code": bookingCode, "requestId": "R1"}.
            String key1 = "title";
            String key2 = "reservationId";
            String code_String = "";
            if (!hadReservationId){//no reservationId

                if (code!=null){
                    key1 = "code";
                    key2 = "requestId";
                    code_String = code;
                }


            }
            else{ code_String = item.reservation.reservationId;}

            try {
                objBookingResponse.put(key1, bookingCode);
                objBookingResponse.put(key2, code_String);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            eventLogger.addBodyParam("bookingResponse", objBookingResponse);
        }
    }

}
