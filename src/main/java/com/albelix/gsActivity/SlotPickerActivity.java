/*
 * Lets the user pick a bookable time slot for one activity and item, returning the chosen slot to
 * the launching screen. call() packs the module, source info, schedule item and bookable item into
 * the intent and starts this screen for a result. onCreate unpacks the schedule item and bookable
 * item, builds the adapter and the request model, wires the picker's paging and selection
 * listeners, and fires the first availability request. Every fetch goes through
 * loadDateFromServer, which uses isLoading to keep one request in flight. The shared listener
 * fills the adapter or shows an error on the UI thread, and logs the outcome in both cases.
 */
package com.albelix.gsActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.factorgym.R;
import com.albelix.gsActivity.adapter.MultiDaySlotPickerAdapter;
import com.albelix.gsActivity.api.GSActivityAvailabilityApi;
import com.albelix.gsActivity.entity.BookableItem;
import com.albelix.gsActivity.entity.GSSlot;
import com.albelix.gsActivity.extend.SlotPickerBase;
import com.albelix.gsActivity.serializer.AvailabilitySerializer;
import com.albelix.gsActivity.views.GSMulitDaySlotPickerView;
import com.albelix.gsClass.api.GSBaseRequest;
import com.albelix.gsClass.api.GSLogApi;
import com.albelix.gsClass.modal.GSScheduleItem;
import com.albelix.modal.AppUser;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.GSErrorLog;
import com.albelix.utils.KinesisEventLog;
import com.albelix.utils.LogoutManager;
import com.albelix.utils.SourceInfo;

import org.parceler.Parcels;

public class SlotPickerActivity extends SlotPickerBase {

    /**
     * Request code passed to startActivityForResult, so the caller's onActivityResult sees 5 for a
     * slot choice.
     */
    public static final int SLOT_SELECTION_RESULT = 5;

    private MultiDaySlotPickerAdapter adapter;
    private GSMulitDaySlotPickerView slotPicker;

    private BookableItem bookableItem;
    private boolean isLoading = false;
    private AvailabilitySerializer response;
    /**
     * Request model reused across pages; its lastFetchTime sets the start of each fetch window.
     */
    private AvailabilitySerializer modal;

    /**
     * The bookable item goes in as a plain Parcelable to match getParcelable in onCreate, while
     * the schedule item is wrapped with Parceler and must be read back with Parcels.unwrap.
     */
    public static void call(Activity context, com.albelix.module.Module module, SourceInfo sourceInfo ,GSScheduleItem activity, BookableItem team)
    {
        Intent i = new Intent(context, SlotPickerActivity.class);
        i.putExtra("Module_PARCEL_KEY", Parcels.wrap(com.albelix.module.Module.class, module));
        i.putExtra("SourceInfo_PARCEL_KEY", Parcels.wrap(SourceInfo.class, sourceInfo));
        i.putExtra("GSScheduleItem.PARCEL_KEY", Parcels.wrap(GSScheduleItem.class, activity));
        i.putExtra("GS_BOOKABLE_ITEM_PARCEL_KEY", team);
        context.startActivityForResult(i, SLOT_SELECTION_RESULT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        Bundle extras = getIntent().getExtras();
        this.activity = Parcels.unwrap(getIntent().getParcelableExtra("GSScheduleItem.PARCEL_KEY"));
        bookableItem = extras.getParcelable("GS_BOOKABLE_ITEM_PARCEL_KEY");
        // An exception while setting the title is swallowed, leaving the default title.
        try {
            setTitle(bookableItem.getName());
        }
        catch (Exception e) {
        }


            // Both the adapter and the model take the site's time zone, so slot grouping and the
            // fetch window use the same zone.
            adapter = new MultiDaySlotPickerAdapter(this.activity.getSite().getTimeZone(), getModule());
            this.modal = new AvailabilitySerializer(bookableItem.getId(), this.activity.getSite().getTimeZone());


        setContentView(R.layout.gs_slot_picker);
        ActionBarUtils.setActionBar(this, true);
        updateActionBar();

        slotPicker = (GSMulitDaySlotPickerView) findViewById(R.id.slot_picker);
        slotPicker.setSlotPickerAdapter(adapter);
        // Reaching the end of the list pulls the next window; loadDateFromServer ignores the call
        // while a request is in flight.
        slotPicker.setDidReachedEndOfPageListener(new GSMulitDaySlotPickerView.DidReachedEndOfPageListener() {
            @Override
            public void didReachedEndOfPage() {
                loadDateFromServer();
            }
        });
        // Only a slot whose status is available ends the screen; taps on any other slot, or on a
        // position with no slot, do nothing.
        slotPicker.setDidSelectSlotListener(new GSMulitDaySlotPickerView.DidSelectSlotListener() {
            @Override
            public void didSelectSlot(int section, int row) {
                    GSSlot slot = adapter.getSlotInfo(section, row);
                    if (slot != null) {
                        if (slot.getSlotStatus() == GSSlot.GsActivitySlotStatus.GS_ACTIVITY_SLOT_AVAILABLE) {

                            slot.setShowBook(true);
                            slot.setActivity(activity);
                            if (slot != null) {
                                // The slot is added to this screen's own launch intent, which is
                                // then returned with RESULT_OK under the key GS_SLOT_PARCEL_KEY.
                                Intent i = getIntent();
                                i.putExtra("GS_SLOT_PARCEL_KEY", Parcels.wrap(GSSlot.class, slot));
                                setResult(RESULT_OK, getIntent());
                                finish();
                            }
                        }
                }
            }
        });

        loadDateFromServer();


    }


    private void loadDateFromServer()
    {
        // The isLoading guard drops repeat calls, for example several end-of-page events, until
        // the listener clears the flag.
        if (!isLoading) {
            // The blocking spinner appears only when nothing is shown yet; later paging loads run
            // without it.
            if ((this.response == null) || this.response.bookableItems.size() == 0) {
                showProgressWheel();
            }

            GSActivityAvailabilityApi request = new GSActivityAvailabilityApi(listener);
            request.modal = this.modal;
            request.setActivityId(activity.getId());
            request.providerId = getModule().getProviderIdAsString();
            // Times are sent in seconds: lastFetchTime is divided by 1000, and the end adds
            // 691,200 seconds (8 × 86,400) to that start.
            request.addParam("fromUTC", this.modal.lastFetchTime / 1000l);
            // fetch an eight day window starting at the last fetch time
            request.addParam("toUTC", this.modal.lastFetchTime / 1000l + (8 * 24 * 60 * 60));
            request.addParam("activityId", activity.getId());
            request.fire();
            isLoading = true;
        }
    }

    /**
     * Shared callback for every availability request; both branches switch to the UI thread before
     * touching views or state.
     */
    BaseApiClient.Listener listener = new BaseApiClient.Listener<GSActivityAvailabilityApi>() {
        @Override
        public void onSuccessResponse(BaseApiClient request, final GSActivityAvailabilityApi response) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {


                    hideProgressWheel(true);
                    SlotPickerActivity.this.response = response.modal;

                    // A null or section-less result shows a "no data" message in the container and
                    // returns before the adapter, the picker or the success log are touched.
                    if (SlotPickerActivity.this.response == null || SlotPickerActivity.this.response.sections.size() == 0) {
                        FlashMessage flashMessage = new FlashMessage(SlotPickerActivity.this, null);
                        flashMessage.setSubTitleText(getResources().getString(R.string.gs_activity_slot_picker_single_no_data_found));
                        ((ViewGroup)findViewById(R.id.container)).addView(flashMessage);
                        flashMessage.present();
                        return;
                    }



                    int slotHeight = (int) getResources().getDimension(R.dimen.gs_slot_height);

                        // The taller row is used only when the module enables density display and
                        // at least one returned slot reports spaces.
                        if (getModule().getShowActivityDensity() && SlotPickerActivity.this.response.hasAnySlotHaveSpaces) {
                            slotHeight = (int) getResources().getDimension(R.dimen.gs_slot_height_large);
                        }







                    slotPicker.mSlotHeight = slotHeight;

                    // Once the server marks the last record, the picker is told everything has
                    // loaded.
                    if (SlotPickerActivity.this.response.isLastRecord) {
                        slotPicker.didLoadAllRecords = true;
                    }

                    // The adapter is filled before the picker is notified, and isLoading is
                    // cleared only after that.
                    adapter.setSlots(SlotPickerActivity.this.response);
                    slotPicker.notifyDatasetChanged();
                    isLoading = false;
                    sendLog(GSErrorLog.GSActivityLogTypes.ACTIVITY_AVAILABILITY_SUCCESS, request.getUrl());

                    // The success event carries the activity details, the bookable item id as
                    // sourceId, and a fixed success flag with HTTP status 200; it is saved and
                    // then submitted.
                    KinesisEventLog kinesisEventLog = getEventLoggerForRequest((GSBaseRequest) request);
                    kinesisEventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.GS_ACTIVITY_AVAILABILITY_SUCCESS.getValue());
                    addDetail(activity, kinesisEventLog);
                    kinesisEventLog.addHeaderParam("sourceId", bookableItem.getId());
                    kinesisEventLog.addApiParam("success", true);
                    kinesisEventLog.addApiParam("httpStatus", 200);
                    kinesisEventLog.save();
                    kinesisEventLog.submit();


                }
            });
        }

        @Override
        public void onErrorResponse(BaseApiClient request, final MFResponseError response) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isLoading = false;
                    hideProgressWheel(true);


                    // Error code 1007 logs the user out for this module's provider and removes the
                    // stored user, with no message shown; any other error shows the server's title
                    // and description with a retry button.
                    if(response.getCode() == 1007) {
                        LogoutManager.logout(getModule().getProviderIdAsString(), null);
                        AppUser.removeUserByProvider(getModule().getProviderIdAsString());
                    }else {
                        FlashMessage message = new FlashMessage(SlotPickerActivity.this, null);
                        message.setTitleText(response.getTitle());
                        message.setSubTitleText(response.getDescription());
                        message.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                            @Override
                            public void onClicked(FlashMessage message) {
                                // Retry calls loadDateFromServer again; isLoading was already
                                // cleared at the top of this handler, so the request fires.
                                loadDateFromServer();
                            }
                        });
                        ((ViewGroup) findViewById(R.id.container)).addView(message);
                        message.present();
                    }
                    sendErrorLog(GSErrorLog.GSActivityLogTypes.ACTIVITY_AVAILABILITY_ERROR, response.getDescription(), request.getUrl());

                    KinesisEventLog kinesisEventLog = getEventLoggerForRequest((GSBaseRequest) request);
                    kinesisEventLog.setApiError(response);
                    kinesisEventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.GS_ACTIVITY_AVAILABILITY_FAILURE.getValue());
                    // Activity details are attached to the failure event only when the bookable
                    // item and its id are present.
                    if (bookableItem != null && bookableItem.getId() != null) {
                        kinesisEventLog.addHeaderParam("sourceId", bookableItem.getId());
                        addDetail(activity, kinesisEventLog);
                    }
                    else {
                        kinesisEventLog.addHeaderParam("sourceId", bookableItem.getId());
                    }

                    kinesisEventLog.save();
                    kinesisEventLog.submit();
                }
            });
        }
    };

    @Override
    protected void userDidAuthorised() {
        loadDateFromServer();
    }

    /**
     * Fire-and-forget log call with no listener, reporting the request URL plus, when a module
     * exists, its param1 as scopeId and its id as mod.
     */
    private void sendLog(GSErrorLog.GSActivityLogTypes gsActivityLogTypes , String requestUrl)
    {
        GSLogApi api = new GSLogApi(null , gsActivityLogTypes);
        com.albelix.module.Module m = getModule();
        api.addParam("rURL", requestUrl);

        if (m != null) {
            api.addParam("scopeId", getModule().getParam1());
            api.addParam("mod", getModule().getId());
        }

        api.fire();
    }

    /**
     * Same as sendLog but adds the error description under "err".
     */
    private void sendErrorLog(GSErrorLog.GSActivityLogTypes gsActivityLogTypes , String error , String requestUrl)
    {
        GSLogApi api = new GSLogApi(null , gsActivityLogTypes);
        com.albelix.module.Module m = getModule();
        api.addParam("err", error);
        api.addParam("rURL", requestUrl);

        if (m != null) {
            api.addParam("scopeId", getModule().getParam1());
            api.addParam("mod", getModule().getId());
        }

        api.fire();
    }
}
