/*
 * Shows a bottom sheet that records attendance for one event and then displays the schedule item
 * the server returns. Creating the fragment fires the attendance request at once, using the public
 * eventId and module fields, so the caller must set those and call setCallback before the sheet is
 * shown. The response listener moves to the UI thread. On success it fills the list and animates
 * the check mark; on failure it shows the error text. Either way it builds a server log event and
 * reports the outcome through the callback. Booking and item details are gathered into the shared
 * itemDetail map and attached to the success event.
 */
package com.albelix.mfClass;

import android.app.AlertDialog;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.factorgym.R;
import com.albelix.gsActivity.views.MFProgressWheel;
import com.albelix.legend.MyBookingsListViewActivity;
import com.albelix.mfClass.adapter.MFBottomSheetListAdapter;
import com.albelix.mfClass.api.MFScheduleRecordAttendanceRequest;
import com.albelix.mfClass.model.MFBookingAvailability;
import com.albelix.mfClass.model.MFBookingSection;
import com.albelix.mfClass.model.MFReservation;
import com.albelix.mfClass.model.MFScheduleItem;
import com.albelix.modal.ApiUser;
import com.albelix.module.MFBookingModule;
import com.albelix.utils.KinesisEventLog;
import com.microsoft.appcenter.utils.HandlerUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MFBottomSheetFragment extends BottomSheetDialogFragment {

    ImageView mImageCheck;
    TextView popUpTitle;
    Button id_done_button;
    RecyclerView recyclerView;

    /**
     * Receives true after attendance is recorded and false after an error. Both response paths
     * call it, so it must be set before the fragment is created.
     */
    private CustomInterface callback;
    MFBottomSheetListAdapter scheduleListAdapter;
    /**
     * Each successful response that carries an item appends it here, and a new adapter is built
     * over the whole list.
     */
    ArrayList<MFScheduleItem> listItems = new ArrayList<MFScheduleItem>();
    public String eventId;
    public MFBookingModule module;
    protected String sourceId;
    public Integer sourceType;
    private MFProgressWheel progress;
    MFBookingSection mfBookingSection;
    /**
     * Collects the logged item details. addBookingInfo and addDetail both write into this one map,
     * which is then attached to the success event.
     */
    Map<String, Object> itemDetail = new HashMap<String, Object>();


    public void setCallback(CustomInterface callback, Integer sourceType) {
        this.callback = callback;
        this.sourceType = sourceType;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated sheet has lost the event, the module and the callback that its caller gave it
        if (savedInstanceState != null) {
            dismiss();
            return;
        }
        // The request goes out as soon as the fragment is created, before its view is inflated, so
        // eventId and module must already be set.
        RecordAttendance();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public com.albelix.module.Module getModule() {
        return this.module;
    }

    /**
     * Called after a successful response with an item. It uses the views found in onViewCreated
     * and switches the sheet to its success state: list filled, check animated, title changed and
     * done button shown.
     */
    private void setupRecycleView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(scheduleListAdapter);
        scheduleListAdapter.notifyDataSetChanged();
        mImageCheck.setImageResource(R.drawable.animated_check);
        mImageCheck.setVisibility(View.VISIBLE);
        popUpTitle.setText(R.string.mf_schedule_record_attendance_title_after_success);
        Drawable d = mImageCheck.getDrawable();
        ((Animatable) d).start();
        id_done_button.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

            }
        }, 1000);
        int cnt = listItems.size();
    }

    protected void showProgressWheel(ViewGroup parent) {
        // A view can have only one parent, so the wheel is detached from any earlier parent first;
        // otherwise addView would throw.
        ViewGroup p = (ViewGroup) this.getProgress().getParent();
        if (p != null) {
            p.removeView(this.getProgress());
        }
        FrameLayout rootView = (FrameLayout) getActivity().findViewById(android.R.id.content);
        parent.addView(this.getProgress());
    }

    protected void hideProgressWheel(boolean animate) {
        // The cached wheel is dropped only when it was attached to a parent. An unattached wheel
        // stays cached for getProgress to reuse.
        ViewGroup p = progress == null ? null : (ViewGroup) progress.getParent();
        if (p != null) {
            p.removeView(this.getProgress());
            this.progress = null;
        }
    }

    /**
     * Creates the wheel lazily against the current activity and keeps it until hideProgressWheel
     * removes it.
     */
    public MFProgressWheel getProgress() {
        if (progress == null) {
            progress = new MFProgressWheel(getActivity());
        }
        return progress;
    }

    private void RecordAttendance() {

        SLApiClient.ResultListener<MFScheduleRecordAttendanceRequest> resultListener = new SLApiClient.ResultListener<MFScheduleRecordAttendanceRequest>() {
            @Override
            public void onSuccessResponse(final SLApiClient request, final MFScheduleRecordAttendanceRequest response) {
                // The work is posted to the UI thread because it changes views and the adapter.
                HandlerUtils.runOnUiThread(new Runnable() {
                    public void run() {

                        // A response without an item leaves the list unchanged, but the success
                        // event is still logged and the callback is still told true.
                        if(response.item != null) {
                            listItems.add(response.item);
                            scheduleListAdapter = new MFBottomSheetListAdapter(getContext(), module);
                            scheduleListAdapter.setData(listItems);
                            setupRecycleView();
                        }
                        KinesisEventLog eventLogger = getEventLogger();
                        eventLogger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_SCHEDULE_RECORD_ATTENDANCE_SUCCESS.getValue());
                        eventLogger.addHeaderParam("sourceId", null);

                        // response meta
                        eventLogger.addApiParam("duration", request.getExecutionTime());
                        eventLogger.addApiParam("success", true);
                        // On this path the status is recorded as 200 rather than read from the
                        // request.
                        eventLogger.addApiParam("httpStatus", 200);
                        // addBookingInfo runs before addDetail, so the reservation, attended and
                        // userStatus keys are already in itemDetail when addDetail attaches the
                        // map. For a null item both methods do nothing and the event carries no
                        // itemDetail.
                        addBookingInfo(response.item);
                        addDetail(response.item, eventLogger);
                        eventLogger.save();
                        eventLogger.submit();
                        callback.callbackMethod(true);
                        hideProgressWheel(false);
                        View rootView = getView();
                        if (rootView != null) {
                            TextView mInfoMessage = (TextView) rootView.findViewById(R.id.info_message);
                            // Hides the error line that the error path makes visible.
                            mInfoMessage.setVisibility(View.GONE);
                        }
                    }
                });
            }

            @Override
            public void onErrorResponse(SLApiClient request, final MFResponseError error) {

                HandlerUtils.runOnUiThread(new Runnable() {
                    public void run() {

                        hideProgressWheel(false);
                        View rootView = getView();
                        if (rootView != null) {
                            TextView mInfoMessage = (TextView) rootView.findViewById(R.id.info_message);
                            mInfoMessage.setVisibility(View.VISIBLE);
                            // The server's error description replaces the info text, so the user
                            // sees why recording failed.
                            mInfoMessage.setText(error.getDescription());
                        }

                        KinesisEventLog eventLogger = getEventLogger();
                        eventLogger.setApiError(error);
                        eventLogger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_SCHEDULE_RECORD_ATTENDANCE_FAILURE.getValue());
                        eventLogger.addHeaderParam("sourceId", null);

                        // response meta
                        eventLogger.addApiParam("duration", request.getExecutionTime());
                        eventLogger.save();
                        eventLogger.submit();
                        callback.callbackMethod(false);

                    }
                });
            }
        };

        final MFScheduleRecordAttendanceRequest attendanceRequest = new MFScheduleRecordAttendanceRequest(resultListener);
        attendanceRequest.addBodyParam("eventId", eventId);
        attendanceRequest.setTag(MyBookingsListViewActivity.BookingListGrouping.UPCOMING);
        attendanceRequest.fire();
    }
    /**
     * Copies the item's reservation into itemDetail, but only when the item, its reservation and
     * its availability are all non-null.
     */
    public void addBookingInfo(MFScheduleItem mfScheduleItem){

        Boolean isBooked = false;
        MFReservation reservation = null;

        if (mfScheduleItem != null && mfScheduleItem.reservation != null && mfScheduleItem.reservation.availability != null ) {
            reservation = mfScheduleItem.reservation;
            MFBookingAvailability mfbookingAvail = mfScheduleItem.reservation.availability;
            Boolean attended = mfScheduleItem.reservation.attended;
            JSONObject availabilityObj = new JSONObject();
            // Each JSON block has its own try. A failure while filling availability still lets the
            // reservation object be built and stored, possibly with only some of its keys.
            try {
                availabilityObj.put("capacity", mfbookingAvail.getCapacity());
                availabilityObj.put("attendees", mfbookingAvail.getAttendees());
                availabilityObj.put("available", mfbookingAvail.getAvailable());
                availabilityObj.put("waitingList", mfbookingAvail.getWaitlist());
            }
            catch (Exception e){
                e.printStackTrace();
            }
            JSONObject reservationObj = new JSONObject();
            try {
                reservationObj.put("enabled", reservation.getEnabled());
                reservationObj.put("availability", availabilityObj);
                reservationObj.put("bookFrom", reservation.bookFrom);
                reservationObj.put("bookUntil", reservation.bookUntil);
                reservationObj.put("cancelFrom", reservation.cancelFrom);
                reservationObj.put("cancelUntil", reservation.cancelUntil);
                    }
            catch (Exception e){
                        e.printStackTrace();
                    }
            itemDetail.put("reservation", reservationObj);
            itemDetail.put("attended", attended);
            // A null bookingStatus raises a NullPointerException that this catch absorbs, so
            // userStatus is simply left out of the map.
            try {
                itemDetail.put("userStatus", mfScheduleItem.bookingStatus.getToString());
            }
            catch (Exception e){
                e.printStackTrace();
            }

        }
    }
    /**
     * Adds the item's identity, provider, location and type to itemDetail, then attaches the map
     * to the given event as its itemDetail body field. For a null item nothing is added or
     * attached.
     */
    public void addDetail(MFScheduleItem mfSchedule, KinesisEventLog eventLog){
        if(mfSchedule != null) {
            if(mfSchedule.eventId != null)
            itemDetail.put("eventId", mfSchedule.eventId);
            itemDetail.put("id", mfSchedule.getId());
            itemDetail.put("itemName", mfSchedule.getTitle());
            JSONObject jsn = new JSONObject();
            if(mfSchedule.providerId != null) {
                try {
                    jsn.put("providerId", mfSchedule.providerId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                }
            if(mfSchedule.providerType != null) {
                try {
                    jsn.put("providerType", mfSchedule.providerType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                }
            // provider is always stored, as an empty object when both providerId and providerType
            // are null. location and type are stored only when present.
            itemDetail.put("provider", jsn);
            if(mfSchedule.getSite() != null){
                JSONObject jsonLoc = new JSONObject();
                try {
                    jsonLoc.put("id", mfSchedule.getSite().getLocId());
                    jsonLoc.put("name", mfSchedule.getSite().getName());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                itemDetail.put("location", jsonLoc);
            }
            if(mfSchedule.getType() != null){
                JSONObject jsonTyp = new JSONObject();
                try {
                    jsonTyp.put("id", mfSchedule.getType().getId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                itemDetail.put("type", jsonTyp);
            }
            eventLog.addBodyParam("itemDetail", itemDetail);
        }

    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mf_schedule_record_attendance_popup, container, false);
    }

    /**
     * If the window token is no longer valid, show throws BadTokenException. The exception is
     * swallowed, so the dialog just does not appear.
     */
    public void showDialog(String title, String message) {

        try {

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(message).setTitle(title);
            builder.setPositiveButton(R.string.ok, null);
            AlertDialog dialog = builder.create();
            dialog.show();
        } catch (WindowManager.BadTokenException exception) {
        }

    }

    /**
     * Builds a fresh event carrying the module, identity and source headers and the module's
     * filters. Callers then add the event type and results before save and submit.
     */
    public KinesisEventLog getEventLogger() {
        KinesisEventLog eventLog = new KinesisEventLog();
        if (module != null) {
            eventLog.setModule(module);
            eventLog.addHeaderParam("externalIdentityProvider", module.getIdentityProviderId());
        }
        // sourceType is unboxed here, so setCallback must have supplied a non-null value.
        eventLog.addHeaderParam("sourceTypeId", new Integer(sourceType));


        ApiUser apiUser = ApiUser.getUserByProvider(ApiUser.ApiUserProvider.BL);
        if (apiUser != null) {
            eventLog.addHeaderParam("externalIdentityId", apiUser.getMemberId());
        }
        // An empty filter is set first, so the field is present when there is no module or when
        // the module's filters fail to parse as JSON. A successful parse replaces it.
        eventLog.addBodyParam("filter", new JSONObject());

        if (module != null) {
            try {
                eventLog.addBodyParam("filter", new JSONObject(module.getFilters()));
            } catch (JSONException e) {

            }
        }

        return eventLog;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The close icon and the done button both dismiss the sheet. The views found here are used
        // later by setupRecycleView.
        recyclerView = view.findViewById(R.id.recycle_view_events);
        ImageView cancelImageView = (ImageView) view.findViewById(R.id.close_button);
        cancelImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mImageCheck = (ImageView) view.findViewById(R.id.imageView);
        popUpTitle = (TextView) view.findViewById(R.id.popup_title);
        id_done_button = (Button) view.findViewById(R.id.id_done_button);
        id_done_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


    }

}
