/*
 * Holds one user's reservation state for an event: booking and cancellation windows, waiting-list
 * and login flags, attendance and availability, filled from a JSON object by readIO. Each key is
 * parsed in its own try block, so an absent key leaves its field at the default instead of
 * aborting the parse. Reservation details are accepted either as a single object or as an array.
 */
package com.albelix.mfClass.model;

import com.albelix.myfitapplib.model.JSONReadable;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

@SuppressWarnings("all")
@Parcel
public class MFReservation implements JSONReadable {
    public String reservationId;
    public String eventId;
    public String userStatus;
    /**
     * attended and waitingListEnabled start false, while enabled and loginEnabled stay null when
     * their keys are absent, so callers unboxing those two getters must check for null.
     */
    public Boolean attended = false;
    private Boolean enabled;
    private Boolean loginEnabled;
    public Boolean waitingListEnabled = false;
    /**
     * The window bounds are kept as the raw JSON strings; no date parsing happens here.
     */
    public String cancelUntil;
    public String cancelFrom;
    public String availableSpaceInDetail;
    public MFBookingAvailability availability;
    public String bookFrom;
    public String bookUntil;


    public MFReservation() {

    }

    public MFReservation(JSONObject json) throws IOException, JSONException {

        readIO(json);

    }

    @Override
    public void readIO(JSONObject dictionary) throws IOException, JSONException {

        try {
            enabled = dictionary.getBoolean("enabled");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            waitingListEnabled = dictionary.getBoolean("waitingListEnabled");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            availableSpaceInDetail = dictionary.getString("availableSpaceInDetail");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            loginEnabled = dictionary.getBoolean("loginEnabled");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            bookFrom = dictionary.getString("bookFrom");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            bookUntil = dictionary.getString("bookUntil");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            cancelFrom = dictionary.getString("cancelFrom");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            cancelUntil = dictionary.getString("cancelUntil");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // org.json getJSONObject throws when the value is an array, so for array-shaped input
            // this block is skipped and the array block below fills the same fields; for
            // object-shaped input the reverse happens.
            JSONObject reservationDetails = dictionary.getJSONObject("reservationDetails");
            if (reservationDetails != null) {

                // Each inner field has its own try, so a details object lacking attended still
                // yields reservationId, userStatus and eventId.
                try {
                    reservationId = reservationDetails.getString("reservationId");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    userStatus = reservationDetails.getString("userStatus");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    eventId = reservationDetails.getString("eventId");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    attended = reservationDetails.getBoolean("attended");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // reservationDetails may also arrive as an array; the first entry is used
        try {
            JSONArray ImgArray = dictionary.getJSONArray("reservationDetails");
            // An empty array leaves all four fields unchanged, and entries after index 0 are
            // ignored. If entry 0 is not an object, getJSONObject throws and the whole block is
            // skipped.
            if (ImgArray.length() != 0) {
                JSONObject reservationDetails = ImgArray.getJSONObject(0);
                try {
                    userStatus = reservationDetails.getString("userStatus");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    attended = reservationDetails.getBoolean("attended");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    eventId = reservationDetails.getString("eventId");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    reservationId = reservationDetails.getString("reservationId");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // The nested object goes to MFBookingAvailability's constructor; only JSONException is
            // caught here, so any other exception from that constructor propagates out of readIO.
            JSONObject availabililty = dictionary.getJSONObject("availability");
            if (availabililty != null) {
                availability = new MFBookingAvailability(availabililty);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public Boolean getLoginEnabled() {
        return loginEnabled;
    }

    public void setLoginEnabled(Boolean loginEnabled) {
        this.loginEnabled = loginEnabled;
    }

    public void setCancelUntil(String cancelUntil) {
        this.cancelUntil = cancelUntil;
    }

    public String getCancelUntil() {
        return cancelUntil;
    }

    public String getCancelFrom() {
        return cancelFrom;
    }

    public void setCancelFrom(String cancelFrom) {
        this.cancelFrom = cancelFrom;
    }

    public String getBookFrom() {
        return bookFrom;
    }

    public void setBookFrom(String bookFrom) {
        this.bookFrom = bookFrom;
    }

    public String getBookUntil() {
        return bookUntil;
    }

    public void setBookUntil(String bookUntil) {
        this.bookUntil = bookUntil;
    }


}
