/*
 * Holds one bookable class session parsed from a JSON schedule entry and turns its booking state
 * into text, drawables and colours for list and detail screens. readIO fills the fields from the
 * JSON, derives free places and duration, and then builds the search string from values it has
 * just set. The display helpers never change state: they branch on bookingStatus together with the
 * capacity and waiting-list counters. Times are stored in UTC on the BLSlot and formatted in the
 * BLSite time zone.
 */
package com.albelix.blClass.model;

import android.content.Context;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.albelix.factorgym.R;
import com.albelix.gsActivity.entity.ActivityType;
import com.albelix.gsActivity.entity.BookableItem;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.model.JSONReadable;

import de.fenvemex.android.utils.DateTimeUtil;

import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * Parceler serialises the fields of this class, and the public no-argument constructor below lets
 * it create instances.
 */
@Parcel
public class BLScheduleItem implements JSONReadable{


    /**
     * Key under which a parcelled instance is passed between screens.
     */
    public static final String PARCEL_KEY = "BLScheduleItem_PARCEL_KEY";

    public String id;
    private String timeSlotId;
    private String activityId;
    public String title;
    public String description;
    public String imageURL;
    private String resourceName;
    /**
     * Text that list filtering matches against; updateSearchIndex rebuilds it at the end of
     * readIO.
     */
    private String searchIndex;

    private String statusText;
    private String priceDescription;
    private String priceToDisplay;
    private String priceRange;
    private String summary;
    public boolean showCancel;
    public boolean showBook;
    public boolean showPay;
    public boolean reqPay;
    private String statusDesc;

    private ActivityType type;

    /**
     * Stays UNKNOWN until readIO maps UserBookingStatus through BLSessionStatusType.getFromString.
     */
    public BLSessionStatusType bookingStatus = BLSessionStatusType.UNKNOWN;
    private String bookingId;
    private int bookingRef;
    private String reservationId;
    /**
     * readIO replaces the -1 with optInt("NumberOfReservations"), which yields 0 when the key is
     * absent, so after parsing any value of 0 or below means no position.
     */
    public int waitListPos = -1;

    private List<BookableItem> bookableItems = new ArrayList<>();
    public String shortDescription;
    public String bookedResourceName;
    public BLSite site = new BLSite();
    /**
     * -1 marks an unknown number of free places; readIO only sets a real value when Capacity is
     * positive, and getAvailabilityInfo checks for this -1.
     */
    public int slotsAvailable = -1;
    public int slotsTotal;
    public int slotsBooked;
    /**
     * Length in minutes, left null unless readIO parses both the start and the end time.
     */
    public Integer duration;
    /**
     * readIO overwrites this with NumberOnWaitingList, defaulting to 0, so the -1 only survives on
     * instances that were not built from JSON.
     */
    public int waitListCount = -1;
    public boolean waitingListEnabled;
    private BLSlot slot = new BLSlot();


    /**
     * Same value as isShowBook; both read the ShowBook flag from the server.
     */
    public boolean allowsBooking()
    {
        return showBook;
    }
    public boolean allowsCancelling()
    {
        return showCancel;
    }

    public BLScheduleItem(){

    }

    /**
     * readIO is final, so calling it from the constructor cannot reach a subclass override. Any
     * missing required key makes the JSONException escape, and no object is created.
     */
    public BLScheduleItem(JSONObject blOptionObject) throws IOException, JSONException {
        readIO(blOptionObject);
    }

    /**
     * update the search string
     */
    public void updateSearchIndex() {
        //search string for filtering the list
        searchIndex = "";
        // The time is appended after ", ", while staff, site and section are appended after " ,".
        // The order is title, time, staff, club, day heading.
        if (title != null) searchIndex += title;
        // getTimeForList needs the slot start time and the site time zone, so this method only
        // gives a full index after readIO has set both.
        if (getTimeForList(App.instance()) != null)
            searchIndex += ", " + getTimeForList(App.instance());
        if (getResourceName() != null) searchIndex += " ," + getResourceName();
        if (getSite() != null && getSite().getName() != null)
            searchIndex += " ," + getSite().getName();
        // getSectionTitle returns an empty string rather than null when formatting fails, so this
        // branch is taken even then.
        if (getSectionTitle() != null)
            searchIndex += " ," + getSectionTitle();
    }

    /**
     * convert responce dictionary into the object parameters
     *
     * @param responseObject
     */
    @Override
    public final void readIO(JSONObject responseObject) throws IOException, JSONException {

        // getString throws for a missing key. These identity fields are therefore required, and
        // readIO stops at the first one that is absent.
        id = responseObject.getString("InstanceID");
        timeSlotId = responseObject.getString("TimeslotID");
        title = responseObject.getString("ActivityName");
        activityId = responseObject.getString("ActivityID");
        shortDescription = responseObject.getString("ActivityDescription");
        description = responseObject.getString("ActivityDescription");
        bookedResourceName = responseObject.getString("ActivityName");

        try {
            if (!responseObject.isNull("StaffName")) {
                resourceName = responseObject.getString("StaffName");
                // An empty staff name becomes null so that updateSearchIndex skips it.
                if (resourceName != null && (resourceName.length() == 0)) resourceName = null;
            }
        } catch (JSONException ex) {

        }

        //site
        try {
            // ClubName and ClubID share one try block, so if ClubName is missing, ClubID is not
            // read either.
            String clubName = responseObject.getString("ClubName");
            String clubID = responseObject.getString("ClubID");
            site.setName(clubName);
            site.setId(clubID);


            try {
                String clubTimezone = responseObject.getString("ClubTimezone");
                // TimeZone.getTimeZone returns GMT for an ID it does not recognise, so an unknown
                // zone name quietly becomes GMT rather than failing.
                TimeZone timeZone = TimeZone.getTimeZone(clubTimezone);
                site.setTimeZone(timeZone);


            } catch (JSONException e) {

            } catch (NullPointerException e) {

            }
        } catch (JSONException e) {

        }

        try {
            // Only NullPointerException is caught around this block. A missing StartTimeUTC
            // therefore throws JSONException out of readIO, and only a malformed value is
            // tolerated, which leaves the start time unset.
            String startTimeUTC = responseObject.getString("StartTimeUTC");
            // Pattern expects milliseconds and a literal Z, and the formatter is set to UTC
            // because the Z is matched as text, not as a zone.
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date startTime = null;
            Date currentDate = new Date();
            try {
                startTime = f.parse(startTimeUTC);
                slot.setStartTime(startTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }

        } catch (NullPointerException e) {
        }

        try {
            // Same handling as the start time. EndTimeUTC is required, and a value that does not
            // parse leaves the end time unset.
            String endTimeUTC = responseObject.getString("EndTimeUTC");
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date endTime = null;
            try {
                endTime = f.parse(endTimeUTC);
                slot.setEndTime(endTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }

        } catch (NullPointerException e) {
        }

        if (slot.getStartTime() != null && slot.getEndTime() != null) {
            // Milliseconds are converted to whole minutes. Example: 10:00 to 11:30 is 5,400,000
            // ms, which gives 5,400,000 / 60 / 1000 = 90.
            int difference = (int) (slot.getEndTime().getTime() - slot.getStartTime().getTime()) / 60 / 1000; // in min
            duration = difference;
        }

        try {
            String price = responseObject.getString("Price");

            if (price != null && price.length() > 0) {
                if (price != null && getSlot() != null) {
                    // The pound sign is removed before parsing. Example: "£12.5" gives 12.5, and
                    // DecimalFormat "0.00" turns that into "£ 12.50". Text that is still not a
                    // number throws NumberFormatException, which the JSONException handler does
                    // not catch.
                    price = price.replace("£", "");
                    getSlot().setPrice(Double.parseDouble(price));
                    DecimalFormat df = new DecimalFormat("0.00");
                    df.setMaximumFractionDigits(2);
                    priceToDisplay = "£ " + df.format(getSlot().getPrice());
                }
            }
        } catch (JSONException e) {

        }

        try {
            // Builds a new ActivityType from the name alone, always with id "0".
            String type = responseObject.getString("type");

            //Store activity type
            this.type = new ActivityType();

            //Set type
            this.type.setName(type);
            this.type.setId("0");
        } catch (JSONException e) {

        }

        try {
            reservationId = responseObject.getString("reservationId");
        } catch (JSONException e) {
        }

        //slots
        slotsTotal = responseObject.getInt("Capacity");
        if (slotsTotal > 0) {
            slotsBooked = responseObject.getInt("NumberOfBookings");
            slotsAvailable = (slotsTotal - slotsBooked);

        }
        //waiting list
        waitListPos = responseObject.optInt("NumberOfReservations");

        // optBoolean and optInt return false and 0 for absent keys, so a missing waiting-list
        // section reads as disabled with nobody waiting.
        waitingListEnabled = responseObject.optBoolean("WaitingListEnabled");
        waitListCount = responseObject.optInt("NumberOnWaitingList",0);

        // ShowCancel, ShowBook, ShowPay, UserBookingStatusMsg, UserBookingStatus and
        // PaymentRequired are all required; a missing one throws out of readIO.
        showCancel = (Boolean) responseObject.getBoolean("ShowCancel");
        showBook = (Boolean) responseObject.getBoolean("ShowBook");
        showPay = (Boolean) responseObject.getBoolean("ShowPay");



        statusText = responseObject.getString("UserBookingStatusMsg");

        bookingStatus = BLSessionStatusType.getFromString(responseObject.getString("UserBookingStatus"));
        try {


            // Any failure here, including a missing key, just leaves bookingId unchanged.
            String userBookingId = responseObject.getString("UserBookingId");

            //Store booking Id
            bookingId = userBookingId;


        } catch (Exception e) {

            //No booking Id

        }


        try {
            // The same message as statusText is stored again as statusDesc.
            String statusDescription = responseObject.getString("UserBookingStatusMsg");
            setStatusDesc(statusDescription);
        } catch (JSONException e) {

        }

        reqPay = ((Boolean) responseObject.getBoolean("PaymentRequired")).booleanValue();

        // The price description is always the fixed app string; no value from the JSON is used.
        setPriceDescription(App.instance().getString(R.string.default_price_description));

        //get the search index values for filtering the list
        updateSearchIndex();
    }

    /**
     * Short label for list rows. Only BOOKED, BOOKED_WAITLIST and OVERLAP get text; every other
     * status returns null, so callers must handle null.
     */
    public String getBookingStatusDisplayShortName() {
        String statusTxt = null;
        switch (bookingStatus) {
             case BOOKED:
                statusTxt = App.instance().getResources().getString(R.string.GS_STATUS_LISTDISPLAYNAME_BOOKED_PAID);
                break;
            case BOOKED_WAITLIST:
                statusTxt = App.instance().getResources().getString(R.string.bl_status_listdisplayname_booked_on_waiting_list);
                break;
            case OVERLAP:
                statusTxt = App.instance().getResources().getString(R.string.bl_status_listdisplayname_overlap);
                break;
            case UPCOMING:

                break;
            case UNKNOWN:

                break;

            case AVAILABLE:

                break;
            case NONE:

                break;

            default:
                break;
        }

        return statusTxt;
    }

    /**
     * Long label for the detail view. Unlike the short form, it never returns null for a known
     * status: AVAILABLE, NONE and any other unmatched status fall through to the "unbooked"
     * string.
     */
    public String getBookingStatusDisplayName() {
        String statusTxt = null;
        switch (bookingStatus)
        {
            case BOOKED:
                statusTxt = App.instance().getResources().getString(R.string.GS_STATUS_DISPLAYNAME_BOOKED_PAID);
                break;
            case UPCOMING:
                statusTxt = App.instance().getResources().getString(R.string.bl_status_listdisplayname_upcoming);
                break;
            case BOOKED_WAITLIST:
                statusTxt = App.instance().getResources().getString(R.string.GS_STATUS_DISPLAYNAME_BOOKED_WAITING_LIST);
                break;
                case OVERLAP:
                statusTxt = App.instance().getResources().getString(R.string.bl_status_listdisplayname_overlap);
                break;

                case UNKNOWN:
                statusTxt = App.instance().getResources().getString(R.string.GS_STATUS_DISPLAYNAME_UNKNOWN);
                break;
            case AVAILABLE:
            default:
                statusTxt = App.instance().getResources().getString(R.string.GS_STATUS_DISPLAYNAME_UNBOOKED);
                break;
        }

        return statusTxt;
    }

    /**
     * Starts from the "upcoming" drawable, which OVERLAP and UPCOMING keep; BOOKED and
     * BOOKED_WAITLIST get their own drawables, and every other status is transparent.
     */
    public int getBlBookingStatusBgResource() {
        int bgDrawable = R.drawable.bl_list_slots_filled_upcoming_bg;
        switch (bookingStatus) {
             case BOOKED:
                bgDrawable = R.drawable.bl_list_slots_filled_booked_bg;
                break;

                case BOOKED_WAITLIST:
                bgDrawable = R.drawable.bl_booking_list_availabilty_onwaitlist_bg;
                break;
                case OVERLAP:
                break;
                case UPCOMING:

                break;
                case UNKNOWN:
                bgDrawable = R.drawable.bl_list_transparent;
                break;

                case AVAILABLE:
                bgDrawable = R.drawable.bl_list_transparent;

                break;
                case NONE:
                bgDrawable = R.drawable.bl_list_transparent;
                break;

                default:
                bgDrawable = R.drawable.bl_list_transparent;
                break;
        }
        return bgDrawable;
    }

    /**
     * Statuses without a case, such as UNKNOWN, AVAILABLE and NONE, keep the transparent default.
     */
    public int getBookingStatusBgResource() {
        int bgColor = R.drawable.bl_list_transparent;
        switch (bookingStatus) {
            case BOOKED:
                bgColor = R.drawable.gs_list_slots_green_bg;
                break;

            case UPCOMING:
                bgColor = R.drawable.bl_list_upcoming_bg;
                break;

            case BOOKED_WAITLIST:
                bgColor = R.drawable.gs_list_slots_blue_bg;
                break;

            case OVERLAP:
                bgColor = R.drawable.bl_list_slots_orange_bg;
                break;
        }
        return bgColor;
    }

    /**
     * List-row colour. OVERLAP shares the "not booked" colour here, while
     * getBookingStatusBgDetailColor gives it its own overlap colour; UNKNOWN and AVAILABLE are
     * transparent, and NONE uses the paid non-usage colour.
     */
    public int getBookingStatusBgColor() {
        int bgColor;
        switch (bookingStatus) {
            case BOOKED:
                bgColor = ContextCompat.getColor(App.instance(),R.color.booking_status_bg_booked_paid);
                break;
            case UPCOMING:
                bgColor = ContextCompat.getColor(App.instance(),R.color.booking_status_bg_upcoming);
                break;
            case BOOKED_WAITLIST:
                bgColor = ContextCompat.getColor(App.instance(),R.color.booking_status_bg_waiting_list);
                break;
            case OVERLAP:
                bgColor = ContextCompat.getColor(App.instance(),R.color.booking_status_bg_not_booked);
                break;

            case UNKNOWN:
                bgColor = ContextCompat.getColor(App.instance(),android.R.color.transparent);
                break;

            case AVAILABLE:
                bgColor = ContextCompat.getColor(App.instance(),android.R.color.transparent);
                break;

            case NONE:
                bgColor = ContextCompat.getColor(App.instance(),R.color.booking_status_bg_paid_non_usage);
                break;

            default:
                bgColor = ContextCompat.getColor(App.instance(),R.color.booking_status_bg_not_booked);
                break;
        }
        return bgColor;
    }


    /**
     * Detail-screen colour. Only BOOKED, UPCOMING, BOOKED_WAITLIST and OVERLAP differ; every other
     * status uses the "not booked" colour instead of transparency.
     */
    public int getBookingStatusBgDetailColor() {
        int bgColor;
        switch (bookingStatus) {
            case BOOKED:
                bgColor = ContextCompat.getColor(App.instance(),R.color.booking_status_bg_booked_paid);
                break;
            case UPCOMING:
                bgColor = ContextCompat.getColor(App.instance(),R.color.booking_status_bg_upcoming);
                break;
            case BOOKED_WAITLIST:
                bgColor = ContextCompat.getColor(App.instance(),R.color.booking_status_bg_waiting_list);
                break;
            case OVERLAP:
                bgColor = ContextCompat.getColor(App.instance(),R.color.booking_status_bg_overlap);
                break;

            case UNKNOWN:
                bgColor = ContextCompat.getColor(App.instance(),R.color.booking_status_bg_not_booked);
                break;

            case AVAILABLE:
                bgColor = ContextCompat.getColor(App.instance(),R.color.booking_status_bg_not_booked);
                break;

            case NONE:
                bgColor = ContextCompat.getColor(App.instance(),R.color.booking_status_bg_not_booked);
                break;

            default:
                bgColor = ContextCompat.getColor(App.instance(),R.color.booking_status_bg_not_booked);
                break;
        }
        return bgColor;
    }

    public String getWaitingListPositionStatus() {
        // A positive position is appended to the label, for example position 3 gives the label
        // followed by " 3"; 0 or -1 shows the label without a number.
        if (waitListPos > 0) {
            return App.instance().getResources().getString(R.string.GS_STATUS_LISTDISPLAYNAME_BOOKED_WAITING_LIST)+" "+waitListPos;
        } else {
            return App.instance().getResources().getString(R.string.GS_STATUS_LISTDISPLAYNAME_BOOKED_ON_WAITING_LIST);
        }
    }

    /**
     * The order of checks matters. UPCOMING wins first, then a waitlisted booking with free places
     * shows "free / total". After that, the waiting-list badge applies when the list is enabled
     * and either people are waiting or the class is exactly full. Example: enabled, 0 free and 0
     * waiting gives the badge with 0, while BOOKED with free places and nobody waiting gives null.
     */
    public String getWaitingListCountString() {
        if (bookingStatus == BLSessionStatusType.UPCOMING) {
            return App.instance().getResources().getString(R.string.bl_status_listdisplayname_upcoming);
        }else if (bookingStatus == BLSessionStatusType.BOOKED_WAITLIST && slotsAvailable > 0) {
            return slotsAvailable + " / " + slotsTotal ;
        } else {
            if (((waitListCount == 0 && slotsAvailable == 0) || (waitListCount>0)) && waitingListEnabled) {//Badge for waiting list
                return App.instance().getResources().getString(R.string.GS_LIST_AVAILBADGE_WAIT)+" "+waitListCount;
            }
            else if(bookingStatus == BLSessionStatusType.BOOKED)
            {
                return null;
            }
            else {
                return  slotsAvailable + " / " + slotsTotal ;
            }
        }
    }

    /**
     * Unlike the text methods, the red background does not check waitingListEnabled: any waiting
     * count above zero or exactly zero free places turns it red.
     */
    public int getAvailabilityBgDrawable() {
        if (bookingStatus == BLSessionStatusType.UPCOMING) {

            return R.drawable.bl_list_upcoming_bg;
        }else if (bookingStatus == BLSessionStatusType.BOOKED_WAITLIST && slotsAvailable > 0) {
            return R.drawable.gs_list_slots_grey_bg;
        } else {
            if (waitListCount > 0 || slotsAvailable == 0) {
                return R.drawable.gs_list_slots_red_bg;
            }
        }
        return R.drawable.gs_list_slots_grey_bg;
    }

    /**
     * Booked states get no availability text (null). A full class with no waiting list gets the
     * "no spaces" text; slotsAvailable < 1 also covers the -1 unknown value. With free places the
     * count picks the form: 1 uses the singular string and 4 uses the plural one. Any other
     * combination returns null.
     */
    public String getAvailabilityString(){
        if (bookingStatus == BLSessionStatusType.BOOKED ||bookingStatus == BLSessionStatusType.BOOKED_WAITLIST)
        {
            return null;
        }
        else if (bookingStatus == BLSessionStatusType.UPCOMING) {
            return App.instance().getResources().getString(R.string.bl_status_listdisplayname_upcoming);
        }
        else if (!waitingListEnabled && this.slotsAvailable < 1) {
            return App.instance().getResources().getString(R.string.bl_availability_no_spaces_no_waitlist_status_in_list);
        }
        else if (waitingListEnabled && waitListCount > 0) {
            return String.format(App.instance().getResources().getString(R.string.bl_availability_waiting_status_in_list), waitListCount);
        }
        else if (waitingListEnabled && waitListCount == 0 && this.slotsAvailable < 1) {
            return String.format(App.instance().getResources().getString(R.string.bl_availability_waiting_status_in_list), waitListCount);
        }
        else if (this.slotsAvailable > 0) {
            if (this.slotsAvailable > 1) {
                return String.format(App.instance().getResources().getString(R.string.bl_availability_status_in_list), this.slotsAvailable);
            } else {
                return String.format(App.instance().getResources().getString(R.string.bl_availability_status_in_list_singular), this.slotsAvailable);
            }
        }
        return null;

    }

    /**
     * Follows the same branch order as getAvailabilityString. The "available" border needs
     * waitingListEnabled to be true, so a class with free places but no waiting list falls through
     * to the upcoming border.
     */
    public int getAvailabilityBorderDrawable(){
        if (bookingStatus == BLSessionStatusType.BOOKED_WAITLIST || bookingStatus == BLSessionStatusType.BOOKED)
        {
            return R.drawable.bl_booking_list_availabilty_upcoming_bg;
        }
        else if (bookingStatus == BLSessionStatusType.UPCOMING) {
            return R.drawable.bl_booking_list_availabilty_upcoming_bg;
        }
        else if (!waitingListEnabled && this.slotsAvailable < 1) {
            return R.drawable.bl_booking_list_availabilty_full_bg;
        }
        else if (waitingListEnabled && waitListCount > 0) {
            return R.drawable.bl_booking_list_availabilty_waiting_list_bg;
        }
        else if (waitingListEnabled && waitListCount == 0 && this.slotsAvailable < 1) {

            return R.drawable.bl_booking_list_availabilty_waiting_list_bg;
        }
        else if (waitingListEnabled && waitListCount == 0 && this.slotsAvailable > 0) {

            return R.drawable.bl_booking_list_availabilty_available_bg;
        }
        return R.drawable.bl_booking_list_availabilty_upcoming_bg;

    }


    /**
     * Returns raw colour ints rather than resource IDs, with the same branch structure and
     * fall-through as getAvailabilityBorderDrawable, so callers can apply the value directly.
     */
    public int getAvailabilityTextColor(){
        if (bookingStatus == BLSessionStatusType.BOOKED_WAITLIST || bookingStatus == BLSessionStatusType.BOOKED)
        {
            return 0xFF90A4AE;
        }
        else if (bookingStatus == BLSessionStatusType.UPCOMING) {
            return 0xFF90A4AE;
        }
        else if (!waitingListEnabled && this.slotsAvailable < 1) {
            return 0xFFD84314;
        }
        else if (waitingListEnabled && waitListCount > 0) {
            return  0xFFFF8F01;
        }
        else if (waitingListEnabled && waitListCount == 0 && this.slotsAvailable < 1) {

            return 0xFFFF8F01;
        }
        else if (waitingListEnabled && waitListCount == 0 && this.slotsAvailable > 0) {

            return 0xFF2E7D33;
        }
        return 0xFF90A4AE;

    }



    /**
     * Reads the zone from the slot, whereas readIO stores the club zone on site and every
     * formatter in this class uses site.getTimeZone().
     */
    public TimeZone getTimeZone() {
        return slot.getSiteTimezone();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public String getPriceDescription() {
        return priceDescription;
    }

    public void setPriceDescription(String priceDescription) {
        this.priceDescription = priceDescription;
    }

    public boolean isShowCancel() {
        return showCancel;
    }

    public void setShowCancel(boolean showCancel) {
        this.showCancel = showCancel;
    }

    public boolean isShowBook() {
        return showBook;
    }

    public void setShowBook(boolean showBook) {
        this.showBook = showBook;
    }

    public boolean isShowPay() {
        return showPay;
    }

    public void setShowPay(boolean showPay) {
        this.showPay = showPay;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public void setStatusDesc(String statusDesc) {
        this.statusDesc = statusDesc;
    }

    public ActivityType getType() {
        return type;
    }

    public void setType(ActivityType type) {
        this.type = type;
    }

    public BLSessionStatusType getBookingStatus() {
        return bookingStatus;
    }

    public void setBookingStatus(BLSessionStatusType bookingStatus) {
        this.bookingStatus = bookingStatus;
    }

    public int getWaitListPos() {
        return waitListPos;
    }

    /**
     * Returns the same field as getBookingId.
     */
    public String getMyBookingId() {
        return bookingId;
    }

    public void setBookingId(String bookingId) {
        this.bookingId = bookingId;
    }

    public int getBookingRef() {
        return bookingRef;
    }

    public void setBookingRef(int bookingRef) {
        this.bookingRef = bookingRef;
    }

    /**
     * Formats the start day in the site zone as two-digit year, unpadded month and two-digit day,
     * then parses the result as a number so items on the same local day share a section ID. Any
     * failure, such as a missing start time, gives 0.
     */
    public long getListSectionId() {
        long listSectionId = 0;
        try {
            DateFormat dateFormat = new SimpleDateFormat("yyMdd", Locale.getDefault());
            dateFormat.setTimeZone(site.getTimeZone());
            listSectionId = Long.valueOf(dateFormat.format(this.slot.getStartTime()));

        } catch (Exception e) {
        }
        return listSectionId;
    }

    /**
     * Builds "weekday, date". The weekday comes from the site zone, or the device zone when none
     * is set, and the date from DateTimeUtil. Any exception leaves the empty string.
     */
    public String getSectionTitle() {
        String sectionTitle = "";
        try {
            SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE");
            if (site.getTimeZone() != null) dayFormat.setTimeZone(site.getTimeZone());
            String dateString = DateTimeUtil.getTimeZoneAdjustedDateString(DateFormat.getDateInstance(),site.getTimeZone(),this.slot.getStartTime());
            dayFormat.format(this.slot.getStartTime());
            sectionTitle = dayFormat.format(this.slot.getStartTime());
            sectionTitle = sectionTitle+", "+dateString;

        } catch (Exception e) {
        }
        return sectionTitle;
    }

    public void setWaitListPos(int waitListPos) {
        this.waitListPos = waitListPos;
    }

    public String getTimeForBookingsList(Context context) {
        // The 12-hour pattern has no AM/PM marker; getMeridiem supplies it separately.
        String timeFormat = "hh:mm";
        if (android.text.format.DateFormat.is24HourFormat(context)) {
            timeFormat = "HH:mm";
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat(timeFormat, Locale.getDefault());
        // Unlike the other date helpers, nothing here is caught, so a missing start time or site
        // makes this throw.
        dateFormat.setTimeZone(getSite().getTimeZone());
        return dateFormat.format(this.slot.getStartTime());
    }


    public String getTimeForList(Context context) {
        String timeFormat = "hh:mm";
        if (android.text.format.DateFormat.is24HourFormat(context)) {
            timeFormat = "HH:mm";
        }

        // Same clock choice as getTimeForBookingsList, but the zone handling is left to
        // DateTimeUtil; updateSearchIndex calls this with the application context.
        return DateTimeUtil.getTimeZoneAdjustedDateString(new SimpleDateFormat(timeFormat, Locale.getDefault()),site.getTimeZone(),this.slot.getStartTime());
    }



    public String getMeridiem() {
        String meridiem = "";
        // Pattern "a" gives only the locale's AM/PM marker for the start time in the site zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("a", Locale.getDefault());
        dateFormat.setTimeZone(site.getTimeZone());
        meridiem = dateFormat.format(this.slot.getStartTime());
        return meridiem;
    }

    public String getDateAndTimeToDisplay() {
        try {
            // Medium date plus short time in the site zone; any exception yields null.
            String dateFormat = DateTimeUtil.getTimeZoneAdjustedDateString(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT),site.getTimeZone(),this.slot.getStartTime());
            return dateFormat;
        } catch (Exception e) {
            return null;
        }
    }


    public String getDay() {
        String day = null;
        try {
            // Full weekday name in the site zone; only a NullPointerException, for example from a
            // missing start time, is caught, and it leaves null.
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
            dateFormat.setTimeZone(site.getTimeZone());
            day = dateFormat.format(this.slot.getStartTime());
        } catch (NullPointerException e) {

        }
        return day;
    }

    public String getAvailabilityInfo() {
        List<String> slotInfo = new ArrayList<>();
        // Adds lines only when the number of free places is known. The waiting-list line also
        // needs a known count and the list enabled. The lines are joined with newlines, and null
        // is returned when there is none.
        if (slotsAvailable != -1) {
            slotInfo.add(String.format(App.instance().getString(R.string.GS_DETAILVIEW_AVAILABLE_TEXT), slotsAvailable, slotsTotal));
            if (waitListCount != -1 && isWaitingListEnabled()) {
                slotInfo.add(String.format(App.instance().getString(R.string.GS_DETAILVIEW_WAITLIST_TEXT), waitListCount));
            }
        }

        return slotInfo.size() > 0 ? TextUtils.join("\n", slotInfo) : null;
    }

    public String getPriceToDisplay() {
        // Uses the device locale's currency layout but forces the pound currency, so it can differ
        // from the "£ 0.00" text that readIO stores in priceToDisplay and getPriceDisplay returns.
        NumberFormat nf = NumberFormat.getCurrencyInstance();
        nf.setCurrency(Currency.getInstance(Currency.getInstance(Locale.UK).getCurrencyCode()));

        if (getSlot() != null && getSlot().getPrice() != null)
            return nf.format(getSlot().getPrice());
        else
            return null;
    }


    public BLSite getSite() {
        return site;
    }

    public void setSite(BLSite site) {
      this.site =   site;
    }

    /**
     * Returns the text built in readIO, which stays null when Price was empty or missing.
     */
    public String getPriceDisplay() {
        return priceToDisplay;
    }

    public void setPriceDisplay(String priceDisplay) {
        this.priceToDisplay = priceDisplay;
    }

    public List<BookableItem> getBookableItems() {
        return bookableItems;
    }

    public void setBookableItems(List<BookableItem> bookableItems) {
      this.bookableItems =  bookableItems;
    }

    public BLSlot getSlot() {
        return slot;
    }


    public void setSlot(BLSlot slot) {
        this.slot = slot;
    }

    public Integer getDuration() {
        return  duration;
    }

    /**
     * String for display
     */
    public String getDurationToDisplay() {
        // Uses the stored duration when present and otherwise derives it from the slot times, so a
        // later setDuration(null) does not lose the value.
        int activityDuration = 0;
        if (this.duration != null) {
            activityDuration = this.duration;
        } else {
            if (getSlot().getStartTime() != null && getSlot().getEndTime() != null) {
                int difference = (int) ((getSlot().getEndTime().getTime() - getSlot().getStartTime().getTime()) / 60 / 1000); // in min
                activityDuration = difference;
            }
        }

        // 0 minutes gives null. Example: 90 minutes gives the hour-and-minute string with 1 and
        // 30; 120 gives the hour-only string with 2; 45 gives the minute string.
        if (activityDuration == 0) {
            return null;
        } else if (activityDuration >= 60) {
            int mins = activityDuration % 60;
            if (mins > 0) {
                return String.format(App.instance().getString(R.string.course_duration_hr_min), activityDuration / 60, mins);
            }
            return String.format(App.instance().getString(R.string.course_duration_hr), activityDuration / 60);
        } else {
            return String.format(App.instance().getString(R.string.course_duration_min), activityDuration);
        }
    }

    public void setDuration(Integer durationToDisplay) {
        this.duration = durationToDisplay;
    }


    public String getReservationId() {
        return reservationId;
    }

    public void setReservationId(String reservationId) {
        this.reservationId = reservationId;
    }


    public String getActivityId() {
        return activityId;
    }

    public String getBookingId() {
        return bookingId;
    }

    public String getTimeSlotId() {
        return timeSlotId;
    }

    public void setTimeSlotId(String timeSlotId) {
        this.timeSlotId = timeSlotId;
    }

    public int getSlotsTotal() {
        return slotsTotal;
    }

    public int getSlotsBooked() {
        return slotsBooked;
    }

    public int getWaitListCount() {
        return waitListCount;
    }

    public boolean isWaitingListEnabled() {
        return waitingListEnabled;
    }

    /**
     * Null until updateSearchIndex has run, which readIO does at its end.
     */
    public String getSearchIndex() {
        return searchIndex;
    }
}
