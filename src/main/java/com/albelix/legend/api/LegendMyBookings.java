/*
 * Fetches all reservations of the current contact and turns each "reservationFor" object into a
 * LegendScheduleItem. Each item carries booking status, reservation id, potential-action flags,
 * active order id and a checkout flag. Cancelled reservations are dropped. An item is kept only if
 * it is a CLASS, or an ACTIVITY while reservationForFacilityUseEnabled is true. An empty result
 * becomes error code 1008 with the bookings-not-found strings; otherwise the listener gets the
 * list itself.
 */
package com.albelix.legend.api;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.factorgym.R;
import com.albelix.legend.LegendActivityScheduleDetails;
import com.albelix.legend.modal.LegendItemStatus;
import com.albelix.legend.modal.LegendScheduleItem;
import com.albelix.myfitapplib.App;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LegendMyBookings extends LegendBaseRequest{
    /**
     * The list is filled only by handleSuccessResponse and is not cleared first, so a second
     * response on the same instance adds to it.
     */
    public ArrayList<LegendScheduleItem> list = new ArrayList<>();
    /**
     * Defaults to false, which filters activity reservations out unless the caller sets it before
     * the response is handled.
     */
    public boolean reservationForFacilityUseEnabled = false;

    public LegendMyBookings(BaseApiClient.Listener delegate) {
        super(null,delegate);
    }

    public LegendMyBookings(String bookingUrl,BaseApiClient.Listener delegate) {
        super(null, delegate);
        this.url = bookingUrl + "/contacts/current/reservations";
        this.rootKey = null;
        this.setRequestMethod(0);

    }


    @Override
    public void willSendRequest() {
        super.willSendRequest();
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        super.handleSuccessResponse(response);
        JSONArray data;
        try {
            data = response.getJSONArray("data");
            int count = data.length();
            for(int i = 0; i < count; i++) {
                JSONObject jsonObject = data.getJSONObject(i);
                // getJSONObject throws when "reservationFor" is missing. That JSONException is not
                // caught inside the loop, so it ends the whole loop: earlier items are kept and
                // later reservations are lost.
                JSONObject scheduleObj = jsonObject.getJSONObject("reservationFor");
                try {
                    LegendScheduleItem item = new LegendScheduleItem(scheduleObj);
                    try {
                        String bookikngStatus = jsonObject.getString("reservationStatus");
                        // The comparison ignores case, so "cancelled" is skipped too, and continue
                        // moves on before the item can be added. A missing status is swallowed and
                        // the item keeps its default status.
                        if(!bookikngStatus.equalsIgnoreCase("Cancelled")) {
                            item.setBookingStatusFromString(bookikngStatus);
                        } else {
                            continue;
                        }
                    } catch (JSONException e) {
                    }

                    try {
                        JSONArray array = jsonObject.getJSONArray("potentialAction");
                        // Each known action string sets its flag to true. Unknown strings are
                        // ignored, and a missing "potentialAction" leaves every flag as built.
                        for(int j = 0 ; j < array.length(); j++) {
                            String str = array.getString(j);
                            if(str.equals("ShowBook") ) {
                                item.showBook = true;
                            } else if(str.equals("ShowAddToWaitingList") ) {
                                item.showAddToWaitingList = true;
                            } else if(str.equals("ShowRemoveFromWaitingList") ) {
                                item.showRemoveFromWaitList = true;
                            } else if(str.equals("ShowCancelBooking") ) {
                                item.showCancel = true;
                            }
                        }
                    } catch (JSONException e) {
                    }

                    try {
                        // A missing identifier leaves the item without a reservation id, but the
                        // item is still kept.
                        item.setReservationId(jsonObject.getString("identifier"));
                    } catch (JSONException
                            e) {

                    }

                    try {
                        item.activeOrderIdentifier = jsonObject.getString("activeOrderIdentifier");
                    } catch (JSONException e) {
                    }

                    // Checkout is shown only for a RESERVED booking that has an active order
                    // identifier.
                    if( item.getBookingStatus() == LegendItemStatus.RESERVED &&
                            item.activeOrderIdentifier != null
                    ) {
                        item.showCheckout = true;
                    }

                    // For example, an ACTIVITY reservation with the facility flag false is fully
                    // parsed but not added. Any other item type is never added.
                    if(item.getBookableItemType() == LegendActivityScheduleDetails.BookableItemType.CLASS ||
                            (item.getBookableItemType() == LegendActivityScheduleDetails.BookableItemType.ACTIVITY &&
                            this.reservationForFacilityUseEnabled)) {
                        this.list.add(item);
                    }

                } catch (NullPointerException e) {
                    // A NullPointerException while building one item skips only that item, and the
                    // loop continues.
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Code 1008 covers several cases alike: no "data" key, an empty array, every reservation
        // cancelled, or every item filtered out.
        if(this.list.size() == 0) {
            this.getError().setCode(1008);
            this.getError().setTitle(App.instance().getString(R.string.legend_my_bookings_404_error_title));
            this.getError().setDescription(App.instance().getString(R.string.legend_my_bookings_404_error_description));
            this.handleErrorResponse(this.getError());
        } else {
            if(this.listener != null) {
                this.listener.onSuccessResponse(this, this.list);
            }
        }

    }

    public void handleErrorResponse(MFResponseError errorCode) {
        // For code 1008 the titles are refreshed on getError(), which is the same object
        // handleSuccessResponse passes in. Other codes pass through unchanged.
        if(errorCode.getCode()  == 1008) {
            this.getError().setTitle(App.instance().getString(R.string.legend_my_bookings_404_error_title));
            this.getError().setDescription(App.instance().getString(R.string.legend_my_bookings_404_error_description));
        }
        if(this.listener != null) {
            listener.onErrorResponse(this, errorCode);
        }
    }

    @Override
    public String getErrorMessageFor(int errorCode) {
        return App.instance().getString(R.string.legend_my_bookings_404_error_description);
    }

    @Override
    public String getErrorTitleFor(int errorCode) {
        return App.instance().getString(R.string.legend_my_bookings_404_error_title);
    }
}
