/*
 * Builds one bookable schedule entry (a class session or a facility slot) from a reservation-style
 * JSON object, then turns its state into display text, colours and drawables for lists and detail
 * screens. The constructor reads each key in its own try block, so a missing or mistyped key
 * leaves that field at its default and parsing continues. Its steps depend on their order: the
 * start date is read before an end time is derived from a duration, the capacities before the
 * wait-list position, the item type before the activity's broader type, and every field before
 * updateSearchIndex. The display helpers read bookingStatus, the capacity fields and
 * waitListProcessMethod, fetch strings, colours and drawables through App.instance(), and format
 * times in the site's time zone. Instances are parcelled field by field through Parceler and sort
 * by start time through compareTo.
 */
package com.albelix.legend.modal;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.albelix.factorgym.R;
import com.albelix.legend.LegendActivityScheduleDetails;
import com.albelix.myfitapplib.App;
import com.albelix.utils.Utils;

import de.fenvemex.android.utils.DateTimeUtil;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * Field serialization makes Parceler write and read the fields directly, so any field added to
 * this class becomes part of the parcel; the empty constructor below is the one used to rebuild an
 * instance.
 */
@Parcel(Parcel.Serialization.FIELD)
public class LegendScheduleItem implements Comparable<LegendScheduleItem>{

    public static final int TYPE_CLASS = 1;
    public static final int TYPE_ACTIVITY = 2;

    /**
     * The JSON "type" value is compared with RESERVATION_SESSION ignoring case; any other value,
     * this one included, maps the item to ACTIVITY.
     */
    public static final String RESERVATION_FACILITY  = "ReservationForFacilityUseSlot";
    public static final String RESERVATION_SESSION  = "ReservationForSession";

    public static final String PARCEL_KEY = "LegendScheduleItem.PARCEL_KEY";

    public String id;
    public String title;
    public String description;
    public String imageURL;
    public String resourceName;
    private LegendActivityType type;
    private String statusText;
    private String priceDescription;
    private String statusDesc;
    /**
     * Stays UNKNOWN when the JSON has no onBehalfOf object or its status string is not one that
     * setBookingStatusFromString recognises.
     */
    public LegendItemStatus bookingStatus = LegendItemStatus.UNKNOWN;
    /**
     * NONE is treated as "no wait list" by getAvailabilityInfo and getAvailabilityText, so it also
     * stays the value when the JSON has no method or an unrecognised one.
     */
    public LegendWaitListProcessMethod waitListProcessMethod = LegendWaitListProcessMethod.NONE;

    public boolean didUpdateActivity = true;
    private String reservationId;
    /**
     * Read from onBehalfOf; together with a RESERVED status it switches showCheckout on.
     */
    public String activeOrderIdentifier;
    /**
     * The book and cancel flags are only ever switched on by the constructor, from the
     * "potentialAction" strings; showCheckout comes from the order identifier instead.
     */
    public boolean showCheckout;
    public boolean showBook;
    public boolean showCancel;


    public boolean showPay;
    public boolean reqPay;
    public boolean siteAllowsSelfRegistration;

    /**
     * Only the first offer is used for the price methods; offers under onBehalfOf replace the
     * top-level ones when there is at least one.
     */
    private ArrayList<LegendOffer> offers = new ArrayList<>();
    private Site site;
    private Date startTime;
    private Date endTime;
    private int myBookingId;
    private int bookingRef;
    /**
     * Zero means "not given": after the main parse the constructor retries with "maximumUses"
     * while this is still 0.
     */
    public int maximumAttendeeCapacity = 0;
    /**
     * These are boxed so null can mean "no wait list"; a maximum of 0 in the JSON is normalised to
     * null together with the remaining count.
     */
    public Integer maximumWaitingListCapacity;
    public Integer remainingWaitingListCapacity;
    public Integer classRemainingAttendeeCapacity = null;

    /**
     * -1 marks "not known"; the constructor sets the position only when both wait-list capacities
     * are present, and getWaitingListCountString returns null while it is -1.
     */
    public int waitListCount = -1;
    public int waitListPos = -1;

    private LegendActivity activity;
    private LegendCategory category;
    private LegendFacility facility;
    private ArrayList<LegendLeader> leaders = new ArrayList<>();
    /**
     * Built by updateSearchIndex from title, time, activity name, site name and section title; it
     * reflects the fields only as they were at the last call.
     */
    private String searchIndex;

    /**
     * When facility selection is allowed and at least one facility is available, the first entry
     * is a synthetic "Any" facility with identifier "0".
     */
    private ArrayList<LegendFacility> availableFacilities = new ArrayList<>();
    private LegendFacility selectedFacility = null;
    /**
     * Set from the constructor argument first and then overridden by the JSON "type" value when
     * that key is present.
     */
    private LegendActivityScheduleDetails.BookableItemType bookableItemType = LegendActivityScheduleDetails.BookableItemType.CLASS;
    private String cancelMessage = null;
    private ActivitySlot slot;
    public boolean showAddToWaitingList;
    public boolean showRemoveFromWaitList;

    /**
     * Returned by getTimeZone; the formatting methods use the site's time zone instead of this
     * field.
     */
    protected TimeZone timeZone;

    /**
     * Leaves every field at its declared default; used when the item is rebuilt rather than
     * parsed.
     */
    public LegendScheduleItem(){}

    /**
     * Starts the item as CLASS; a JSON "type" key, when present, still overrides it during
     * parsing.
     */
    public LegendScheduleItem(JSONObject json) {
        this(json,LegendActivityScheduleDetails.BookableItemType.CLASS);
    }

    /**
     * Each block catches its own JSONException, so a missing key only skips that field; org.json
     * getters throw on a missing or mistyped key, while opt getters return defaults.
     */
    public LegendScheduleItem(JSONObject json,LegendActivityScheduleDetails.BookableItemType bookableItemType) {
        setBookableItemType(bookableItemType);
        try{this.id = json.getString("identifier");}catch(JSONException ex){}
        try{this.title = json.getString("name");}catch(JSONException ex){}
        try{this.description = json.getString("description");}catch(JSONException ex){}
        // Top-level offers are collected first; a bad entry stops the loop but keeps the offers
        // already added.
        try{
            JSONArray offers = json.getJSONArray("offer");
            if(offers.length() > 0){
                for (int i = 0; i < offers.length(); i++) {
                    JSONObject offer = offers.getJSONObject(i);
                    this.offers.add(new LegendOffer(offer));
                }
            }
        }catch(JSONException ex){}

        // Inside this block statusMessage and activeOrderIdentifier are read with getString and no
        // inner try, so if statusMessage is missing the later onBehalfOf offers and order
        // identifier are skipped and the exception is printed.
        try{
            JSONObject  onBehalfOf = json.getJSONObject("onBehalfOf");
            // optString returns an empty string for a missing key, which matches no branch in
            // setBookingStatusFromString, so bookingStatus keeps its previous value.
            String status = onBehalfOf.optString("status");
            if(status != null){
                setBookingStatusFromString(status);
            }
            try{this.reservationId = onBehalfOf.getString("identifier");}catch(JSONException ex){}
            this.statusDesc = onBehalfOf.getString("statusMessage");

            try {
                JSONArray offers = onBehalfOf.getJSONArray("offer");
                // Onbehalf offers replace the top-level list only when the array is non-empty; an
                // empty array keeps the offers read above.
                if (offers.length() > 0) {
                    this.offers.clear();
                    for (int i = 0; i < offers.length(); i++) {
                        JSONObject offer = offers.getJSONObject(i);
                        this.offers.add(new LegendOffer(offer));
                    }
                }
            } catch (JSONException ex) {
            }


            this.activeOrderIdentifier = onBehalfOf.getString("activeOrderIdentifier");
            // The status must already be set, which is why setBookingStatusFromString runs at the
            // top of this block; a booked item with an order identifier does not get the checkout
            // flag.
            if(this.activeOrderIdentifier != null && bookingStatus == LegendItemStatus.RESERVED ){
                this.showCheckout = true;
            }
        }catch(JSONException ex){
            ex.printStackTrace();
        }

        try{
            // Most display methods dereference site, so without a "location" key they fail or fall
            // back to their empty results.
            JSONObject primaryLocation = json.getJSONObject("location");
            if(primaryLocation != null){
                this.site = new Site(primaryLocation);
            }
        }catch(JSONException ex){}

        try{
            String timeStamp = json.getString("startDate");
            if(timeStamp != null){
                // The pattern needs a numeric offset such as +0100 at the end; a value that does
                // not parse leaves startTime null, and the parser uses the default locale.
                this.startTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(timeStamp);
            }
        } catch (JSONException |  ParseException e) { }


        try{
            String timeStamp = json.getString("endDate");
            if(timeStamp != null){
                this.endTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(timeStamp);
            }
        } catch (JSONException |  ParseException e) { }

        // An end time is derived only when "endDate" was absent or failed to parse; startTime must
        // already be set here, since it is the base the duration is added to.
        if(endTime == null ) {
            try {
                String gmtDuration = json.getString("duration");
                if (gmtDuration != null) {
                    // The parsed value is added as seconds, so a result of 3600 gives an end time
                    // one hour after the start; zero or negative results leave endTime null.
                    long duration = Utils.parseDuration(gmtDuration);

                    if (duration > 0) {

                        Calendar cal = Calendar.getInstance();
                        cal.setTime(startTime);
                        cal.add(Calendar.SECOND, (int) duration);
                        endTime = cal.getTime();
                    }
                }
            } catch (JSONException e) {}
        }


        try{this.classRemainingAttendeeCapacity = json.getInt("remainingAttendeeCapacity");}catch(JSONException ex){}
        try{this.maximumAttendeeCapacity = json.getInt("maximumAttendeeCapacity");}catch(JSONException ex){}
        try{this.maximumWaitingListCapacity = json.getInt("maximumWaitingListCapacity");}catch(JSONException ex){}
        try{this.remainingWaitingListCapacity = json.getInt("remainingWaitingListCapacity");}catch(JSONException ex){}
        // Example: maximum 0 and remaining 0 both become null, so the item is later treated as
        // having no wait list at all.
        if(maximumWaitingListCapacity!=null && maximumWaitingListCapacity.intValue()==0){
            maximumWaitingListCapacity = null; remainingWaitingListCapacity = null;
        }
        // The position is the number of wait-list places already taken: maximum 10 and remaining 7
        // give a position of 3.
        if(maximumWaitingListCapacity != null && remainingWaitingListCapacity != null)
        setWaitListPos(maximumWaitingListCapacity.intValue() - remainingWaitingListCapacity.intValue());

        try{
            String type = json.getString("type");
            // Runs before the activity block because the broader type below is only read for
            // ACTIVITY items.
            if(type.equalsIgnoreCase(RESERVATION_SESSION)){
                setBookableItemType(LegendActivityScheduleDetails.BookableItemType.CLASS);
            }
            else{
                setBookableItemType(LegendActivityScheduleDetails.BookableItemType.ACTIVITY);
            }
        }catch(JSONException ex){}

        try{
            JSONArray availability = json.getJSONArray("potentialAction");
            // Unrecognised action strings are ignored, and a non-string entry ends the loop with
            // the flags set so far kept.
            for (int j=0;j<availability.length();j++){
                String tempAvailability = availability.getString(j);
                if(tempAvailability.equals("ShowBook")){
                    this.showBook = true;
                }
                else if (tempAvailability.equals("ShowAddToWaitingList")) {
                    showAddToWaitingList = true;
                }
                else if(tempAvailability.equals("ShowRemoveFromWaitingList")){
                    showRemoveFromWaitList = true;
                }
                else if(tempAvailability.equals("ShowCancelBooking")){
                    this.showCancel = true;
                }
            }
        }catch(JSONException ex){}


        try{
            JSONArray tempActivity = json.getJSONArray("activity");
            if(tempActivity.length() > 0) {
                // Only the first activity is used; it is assigned before "broader" is read, so it
                // survives any failure there.
                JSONObject activityObj = tempActivity.getJSONObject(0);
                activity = new LegendActivity(activityObj);

                // A missing "broader" key makes getJSONArray throw, and an empty broader array
                // makes getJSONObject(0) throw; both are absorbed by the outer catch after
                // activity is set.
                if(activityObj.getJSONArray("broader") != null && this.bookableItemType == LegendActivityScheduleDetails.BookableItemType.ACTIVITY){
                    JSONArray tempType = activityObj.getJSONArray("broader");
                    if(tempActivity.length() > 0){
                        JSONObject typeObj = tempType.getJSONObject(0);
                        this.setType(new LegendActivityType(typeObj));
                    }
                }

            }
        }catch(JSONException ex){}



        try{
            // Only the first category and, below, the first facility are kept; an empty array
            // leaves the field null.
            JSONArray tempCategory = json.getJSONArray("category");
            if(tempCategory.length() > 0){
                JSONObject categoryObj = tempCategory.getJSONObject(0);
                category = new LegendCategory(categoryObj);
            }
        }catch(JSONException ex){}


        try{
            JSONArray tempFacility = json.getJSONArray("facility");
            if(tempFacility.length() > 0){
                JSONObject categoryObj = tempFacility.getJSONObject(0);
                this.facility = new LegendFacility(categoryObj);
            }
        }catch(JSONException ex){}

        try {
            // Every leader is added in order; a bad entry stops the loop and keeps the leaders
            // already added.
            JSONArray leadersArr = json.getJSONArray("leader");
            for (int i = 0; i < leadersArr.length(); i++) {
                JSONObject leaderJsonObject = leadersArr.getJSONObject(i);
                LegendLeader leader = new LegendLeader(leaderJsonObject);
                leaders.add(leader);
            }
        } catch (JSONException e) {}

        // An unrecognised method string leaves waitListProcessMethod at NONE.
        try{this.setWaitListProcessMethodFromString(json.getString("waitingListProcessMethod"));}catch(JSONException ex){}

        boolean allowFacilitySelection = false;
        try{allowFacilitySelection = json.getBoolean("allowFacilitySelection");}catch(JSONException ex){}

        // Facility availability is read only when the JSON explicitly sets allowFacilitySelection
        // to true; a missing or non-boolean value keeps it off.
        if(allowFacilitySelection) {
            try {
                JSONArray facilityAvailability = json.getJSONArray("facilityAvailability");
                for (int i = 0; i < facilityAvailability.length(); i++) {
                    JSONObject facilityObj = facilityAvailability.getJSONObject(i);
                    LegendFacility tempFacility = new LegendFacility(facilityObj);
                    if (tempFacility.isAvailable) {
                        // The "Any" entry is inserted once, just before the first available
                        // facility, so with three facilities of which two are available the list
                        // becomes Any, first, third; with none available it stays empty.
                        if(this.availableFacilities.size() == 0){
                            LegendFacility anyFacility = new LegendFacility();
                            anyFacility.setIdentifier("0");
                            anyFacility.setName("Any");
                            this.availableFacilities.add(anyFacility);
                        }
                        this.availableFacilities.add(tempFacility);
                    }

                }
            } catch (JSONException ex) {
            }
        }

        // Facility-style JSON can carry "remainingUses"; it is tried when Utils.isNullORZero
        // accepts the value read from "remainingAttendeeCapacity".
        if(Utils.isNullORZero(this.classRemainingAttendeeCapacity))
        {
            try{this.classRemainingAttendeeCapacity = json.getInt("remainingUses");}catch(JSONException ex){}
        }

        // Same fallback for the maximum, using "maximumUses" while the attendee maximum is still
        // 0.
        if(maximumAttendeeCapacity == 0){
            try{this.maximumAttendeeCapacity = json.getInt("maximumUses");}catch(JSONException ex){}
        }


        // Must stay last, since it reads title, start time, activity, site and section title that
        // the steps above fill in.
        updateSearchIndex();

    }

    /**
     * Orders items by ascending start time, equal starts comparing as 0; both items need a
     * non-null start time.
     */
    @Override
    public int compareTo(LegendScheduleItem item) {
        if (item.getStartTime().before(this.getStartTime())) {
            return 1;
        } else if (this.getStartTime().before(item.getStartTime())) {
            return -1;
        } else  {
            return 0;
        }
    }

    public boolean allowsBooking(){
        return showBook;
    }

    public boolean allowsCancelling(){
        return showCancel;
    }

    /**
     * Example: title Yoga, time 09:30, activity Stretch and site Main Hall give "Yoga, 09:30
     * ,Stretch ,Main Hall ," followed by the section title, which getSectionTitle returns as an
     * empty string on failure so that part is always appended.
     */
    public void updateSearchIndex(){
        searchIndex = "";
        if(title != null){
            searchIndex += title;
        }
        // getTimeForList reads the site's time zone, so this expects site to be set.
        if(getTimeForList(App.instance()) != null){
            searchIndex += ", "  + this.getTimeForList(App.instance());
        }
        if(getActivity() != null && getActivity().getName() != null){
            searchIndex += " ," + getActivity().getName();
        }
        if(getSite() != null && getSite().getName() != null){
            searchIndex += " ,"+ getSite().getName();
        }
        if(this.getSectionTitle() != null){
            searchIndex += " ," + this.getSectionTitle();
        }
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    /**
     * Returns null for UNKNOWN, UNBOOKED and any status not listed, so callers must handle null.
     */
    public String getBookingStatusDisplayShortName()
    {
        String bookingStatusDisplayShortName = null;

        switch (bookingStatus)
        {
            case BOOKED:
                bookingStatusDisplayShortName = App.instance().getResources().getString(R.string.GS_STATUS_LISTDISPLAYNAME_BOOKED_PAID);
                break;
            case ATTENDED:
                bookingStatusDisplayShortName = App.instance().getResources().getString(R.string.legend_booking_status_attended);
                break;
            case NOT_ATTENDED:
                bookingStatusDisplayShortName = App.instance().getResources().getString(R.string.legend_booking_status_not_attended);
                break;

            case SCHEDULE:
                bookingStatusDisplayShortName = App.instance().getResources().getString(R.string.legend_booking_status_scheduled_title);
                break;
            case RESERVED:
                bookingStatusDisplayShortName = App.instance().getResources().getString(R.string.legend_booking_status_reserverd_title);
                break;
            case ON_WAITING:
                bookingStatusDisplayShortName = App.instance().getResources().getString(R.string.legend_status_on_waiting_for_list);
                break;
            case CANCELLED:
                bookingStatusDisplayShortName = App.instance().getResources().getString(R.string.legend_status_cancelled_for_list);
                break;
            default:
                break;
        }

        return bookingStatusDisplayShortName;
    }

    /**
     * Unlike the short name, UNKNOWN has its own text and every unlisted status, such as UNBOOKED,
     * gets the unbooked text, so this never returns null.
     */
    public String getBookingStatusDisplayName()
    {
        String bookingStatusDisplayName = null;
        switch (bookingStatus) {
            case BOOKED:
                bookingStatusDisplayName = App.instance().getResources().getString(R.string.GS_STATUS_DISPLAYNAME_BOOKED_PAID);
                break;
            case ATTENDED:
                bookingStatusDisplayName = App.instance().getResources().getString(R.string.legend_booking_status_long_attended);
                break;
            case NOT_ATTENDED:
                bookingStatusDisplayName = App.instance().getResources().getString(R.string.legend_booking_status_long_not_attended);
                break;
            case SCHEDULE:
                bookingStatusDisplayName = App.instance().getResources().getString(R.string.legend_booking_status_scheduled_title);
                break;
            case RESERVED:
                bookingStatusDisplayName = App.instance().getResources().getString(R.string.legend_booking_status_reserverd_title);
                break;
            case ON_WAITING:
                bookingStatusDisplayName = App.instance().getResources().getString(R.string.legend_status_on_waiting_for_detail);
                break;
            case CANCELLED:
                bookingStatusDisplayName = App.instance().getResources().getString(R.string.legend_status_on_cancelled_for_detail);
                break;
            case UNKNOWN:
                bookingStatusDisplayName = App.instance().getResources().getString(R.string.GS_STATUS_DISPLAYNAME_UNKNOWN);
                break;
            default:
                bookingStatusDisplayName = App.instance().getResources().getString(R.string.GS_STATUS_DISPLAYNAME_UNBOOKED);
                break;
        }
        return bookingStatusDisplayName;
    }

    /**
     * Reordering the constants of LegendItemStatus changes which status gets which background:
     * ordinal 5 is red, 0, 6 and 7 are green, and every other ordinal is transparent.
     */
    public int getBookingStatusBgResource()
    {
        // selected by the position of the status in LegendItemStatus
        switch (bookingStatus.ordinal())
        {
            case 5:
                return R.drawable.gs_list_slots_red_bg;
            case 0:
            case 7:
            case 6:
                return R.drawable.gs_list_slots_green_bg;
            default:
                return R.drawable.bl_list_transparent;
        }
    }

    /**
     * BOOKED, ATTENDED and NOT_ATTENDED share one colour; every status not listed falls through to
     * the not-booked colour.
     */
    public int getBookingStatusBgColor()
    {
        switch (bookingStatus) {
            case BOOKED:
            case ATTENDED:
            case NOT_ATTENDED:
                return ContextCompat.getColor(App.instance(), R.color.booking_status_bg_booked_paid);
            case RESERVED:
                return ContextCompat.getColor(App.instance(),R.color.legend_status_reserved_bg);
            case ON_WAITING:
                return ContextCompat.getColor(App.instance(),R.color.legend_status_slots_waitlist_bg);
            case CANCELLED:
                return ContextCompat.getColor(App.instance(), R.color.android_red);
        }
        return ContextCompat.getColor(App.instance(), R.color.booking_status_bg_not_booked);
    }

    /**
     * Same mapping as getBookingStatusBgColor, kept as a separate method for the detail screen.
     */
    public int getBookingStatusBgDetailColor()
    {
        switch (bookingStatus)
        {
            case BOOKED:
            case ATTENDED:
            case NOT_ATTENDED:
                return ContextCompat.getColor(App.instance(), R.color.booking_status_bg_booked_paid);
            case RESERVED:
                return ContextCompat.getColor(App.instance(),R.color.legend_status_reserved_bg);
            case ON_WAITING:
                return ContextCompat.getColor(App.instance(),R.color.legend_status_slots_waitlist_bg);
            case CANCELLED:
                return ContextCompat.getColor(App.instance(), R.color.android_red);
        }
        return ContextCompat.getColor(App.instance(), R.color.booking_status_bg_not_booked);
    }


    public Site getSite() {
        return site;
    }

    public void setSite(Site site) {
        this.site = site;
    }



    /**
     * A position of 3 yields the waiting-list text followed by " 3"; 0 and the unknown marker -1
     * give the generic text without a number.
     */
    public String getWaitingListPositionStatus()
    {
        String waitingListStatusMessage = App.instance().getResources().getString(R.string.GS_STATUS_LISTDISPLAYNAME_BOOKED_ON_WAITING_LIST);
        if(waitListPos > 0)
        {
            waitingListStatusMessage = App.instance().getResources().getString(R.string.GS_STATUS_LISTDISPLAYNAME_BOOKED_WAITING_LIST)+ " "+ waitListPos;
        }
        return waitingListStatusMessage;
    }

    /**
     * Returns null when there is no wait list or no known position; remainingWaitingListCapacity
     * must be non-null when withDetail is true, because it is unboxed here.
     */
    public String getWaitingListCountString(Boolean withDetail)
    {
        String waitingListQueTxt = "";
        if(maximumWaitingListCapacity == null || waitListPos == -1){
            waitingListQueTxt = null;
        }
        else if(withDetail) {
            // Example: maximum 10, remaining 7 gives 3 booked places, so the detail text is
            // formatted with waitListPos; with no booked places the generic text is used.
            int waitingListBookedPlaces = maximumWaitingListCapacity.intValue() - remainingWaitingListCapacity.intValue();
            if(waitingListBookedPlaces> 0) {
                waitingListQueTxt = String.format(App.instance().getResources().getString(R.string.legend_availability_waiting_status_in_list), waitListPos);
            }
            else{
                waitingListQueTxt = App.instance().getResources().getString(R.string.legend_availability_waiting_without_wait_detail_status_in_list);
            }
        }
        else{
            waitingListQueTxt = App.instance().getResources().getString(R.string.legend_availability_waiting_without_wait_detail_status_in_list);
        }

        return waitingListQueTxt;
    }

    public TimeZone getTimeZone() {
        return timeZone;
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

    public LegendActivityType getType() {
        return type;
    }

    public void setType(LegendActivityType type) {
        this.type = type;
    }

    public LegendItemStatus getBookingStatus() {
        return bookingStatus;
    }

    public void setBookingStatus(LegendItemStatus bookingStatus) {
        this.bookingStatus = bookingStatus;
    }

    public int getWaitListPos() {
        return waitListPos;
    }

    public int getMyBookingId() {
        return myBookingId;
    }

    public void setMyBookingId(int myBookingId) {
        this.myBookingId = myBookingId;
    }

    public int getBookingRef() {
        return bookingRef;
    }

    public void setBookingRef(int bookingRef) {
        this.bookingRef = bookingRef;
    }



    /**
     * The id is the start date in the site's time zone as two-digit year, month without padding
     * and two-digit day, so months 1–9 give five digits and 10–12 give six; it is distinct per day
     * within a century and 0 on any failure, such as a null site.
     */
    public long getListSectionId(){

        try{

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyMdd", Locale.getDefault());
            simpleDateFormat.setTimeZone(site.getTimeZone());
            return Long.valueOf(simpleDateFormat.format(getStartTime()));

        }catch (Exception ignored){

        }

        return 0;

    }

    public String getSectionTitle(){
        try {
            // The weekday name uses the default locale; any exception, including a null site or
            // start time, makes the method return an empty string.
            SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE");
            String date = DateTimeUtil.getTimeZoneAdjustedDateString(
                    SimpleDateFormat.getDateInstance(),site.getTimeZone(),getStartTime());
            dayFormat.setTimeZone(site.getTimeZone());
            return dayFormat.format(getStartTime())+", " + date ;
        }
        catch (Exception ignored){

        }
        return "";
    }

    public void setWaitListPos(int waitListPos) {
        this.waitListPos = waitListPos;
    }

    /**
     * The "hh" pattern is 12-hour with no AM/PM marker, so 14:05 shows as "02:05" unless the
     * device uses 24-hour time; getMeridiem supplies the marker separately.
     */
    public String getTimeForBookingsList(Context context){
        String format = "hh:mm";
        if(android.text.format.DateFormat.is24HourFormat(context)){
            format = "HH:mm";
        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format,Locale.getDefault());
        simpleDateFormat.setTimeZone(getSite().getTimeZone());
        return simpleDateFormat.format(getStartTime());

    }

    public String getTimeForList(Context context){
        String format = "hh:mm";
        if(android.text.format.DateFormat.is24HourFormat(context)){
            format = "HH:mm";
        }

        // Same pattern choice as getTimeForBookingsList, but the time-zone adjustment is done by
        // DateTimeUtil instead of setting it on the formatter.
        String time = DateTimeUtil.getTimeZoneAdjustedDateString(
                new SimpleDateFormat(format,Locale.getDefault()),site.getTimeZone(),getStartTime());
        return time;
    }

    public  String  getMeridiem(){
        // The "a" pattern gives only the locale's AM/PM marker for the start time in the site's
        // zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("a",Locale.getDefault());
        simpleDateFormat.setTimeZone(site.getTimeZone());
        return simpleDateFormat.format(getStartTime());
    }

    public String getDateAndTimeToDisplay()
    {

        try {
            // Medium date with short time, wrapped in bold HTML tags for an HTML-rendering view;
            // any exception returns null.
            DateFormat dateFormatter = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
            String date = DateTimeUtil.getTimeZoneAdjustedDateString(
                    dateFormatter,site.getTimeZone(),getStartTime());
            date = "<b>"+ date + "</b>";
            return date;
        }
        catch (Exception ignored){

        }

        return null;
    }

    public String getDay(){
        try {
            SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE");
            dayFormat.setTimeZone(site.getTimeZone());
            // Only NullPointerException is caught here, for example from a missing site, and it
            // yields null.
            return "<small>" + dayFormat.format(getStartTime()) + "</small>";
        }
        catch (NullPointerException ignored){

        }
        return null;
    }

    /**
     * The branches are tried in order and the first match picks a string template; if none match,
     * null is returned and no placeholders are substituted.
     */
    public String  getAvailabilityInfo(Boolean withDetail)
    {
        String availabilityTxt = null;

        {
            // Handle for null value wait message.
            if( Utils.isZero(this.classRemainingAttendeeCapacity) &&
                this.waitListProcessMethod != LegendWaitListProcessMethod.NONE &&
                this.remainingWaitingListCapacity == null &&
                this.maximumWaitingListCapacity == null)
            {
                // This and the next branch cover a wait list that is switched on but reports no
                // capacities; they must come first because the later branches need capacity
                // values.
                availabilityTxt = App.instance().getString(R.string.slots_not_available_and_waiting_list_available_without_wait_detail);
            }
            else if(this.waitListProcessMethod != LegendWaitListProcessMethod.NONE &&
                    this.remainingWaitingListCapacity == null &&
                    this.maximumWaitingListCapacity == null)
            {
                availabilityTxt = App.instance().getString(R.string.slots_available_and_waiting_list_enabled_without_wait_detail);
            }
            else if(Utils.isGreaterThanZero(this.classRemainingAttendeeCapacity) &&
                    Utils.isGreaterThanZero(this.remainingWaitingListCapacity) &&
                    Utils.isGreaterThanZero(this.maximumWaitingListCapacity) &&
                    Objects.equals(this.maximumWaitingListCapacity, this.remainingWaitingListCapacity))
            {
                if (withDetail)
                {
                    availabilityTxt = App.instance().getString(R.string.slots_available_and_waiting_list_enabled);
                } else {
                    availabilityTxt = App.instance().getString(R.string.slots_available_and_waiting_list_enabled_without_wait_detail);
                }

            }
            else if(Utils.isGreaterThanZero(this.classRemainingAttendeeCapacity) &&
                    Utils.isGreaterThanZero(this.remainingWaitingListCapacity))
            {
               if (withDetail)
               {
                   availabilityTxt = App.instance().getString(R.string.slots_available_and_waiting_list_available);
               } else {
                   availabilityTxt = App.instance().getString(R.string.slots_available_and_waiting_list_available_without_wait_detail);
               }

            }
            else if(Utils.isGreaterThanZero(this.classRemainingAttendeeCapacity) &&
                    this.maximumWaitingListCapacity == null)
            {
                if (withDetail)
                {
                    availabilityTxt = App.instance().getString(R.string.slots_available_and_waiting_list_not_enabled);
                } else {
                    availabilityTxt = App.instance().getString(R.string.slots_available_and_waiting_list_not_enabled_without_wait_detail);
                }
            }
            else if(Utils.isZero(this.classRemainingAttendeeCapacity) &&
                    this.maximumWaitingListCapacity == null)
            {
                if (withDetail)
                {
                    availabilityTxt = App.instance().getString(R.string.slots_not_available_and_waiting_list_not_enabled);
                } else {
                    availabilityTxt = App.instance().getString(R.string.slots_not_available_and_waiting_list_not_enabled_without_wait_detail);
                }
            }
            else if( Utils.isZero( this.classRemainingAttendeeCapacity) &&
                      Utils.isGreaterThanZero(remainingWaitingListCapacity))
            {
                if (withDetail)
                {
                    availabilityTxt = App.instance().getString(R.string.slots_not_available_and_waiting_list_available);
                } else {
                    availabilityTxt = App.instance().getString(R.string.slots_not_available_and_waiting_list_available_without_wait_detail);
                }
            }
            else if(Utils.isZero(this.classRemainingAttendeeCapacity) &&
                    Utils.isZero(remainingWaitingListCapacity) )
            {
                if (withDetail)
                {
                    availabilityTxt = App.instance().getString(R.string.slots_not_available_and_waiting_list_not_available);
                } else {
                    availabilityTxt = App.instance().getString(R.string.slots_not_available_and_waiting_list_not_available_without_wait_detail);
                }
            }
            else if(Utils.isGreaterThanZero(this.classRemainingAttendeeCapacity) &&
                    Utils.isZero(this.remainingWaitingListCapacity))
            {

                if (withDetail)
                {
                    availabilityTxt = App.instance().getString(R.string.slots_available_and_waiting_list_full);
                } else {
                    availabilityTxt = App.instance().getString(R.string.slots_available_and_waiting_list_full_without_wait_detail);
                }
            }
        }

        if (availabilityTxt!=null)
        {
            // Example: maximum 20 and 5 remaining give TOTAL 20, AVAILABLE 5 and BOOKED 15; the
            // word becomes "Space" only when exactly 1 remains.
            availabilityTxt = updateAvailabilityString(availabilityTxt,"[SPACES]", classRemainingAttendeeCapacity != null && classRemainingAttendeeCapacity == 1 ? "Space": "Spaces" );
            availabilityTxt = updateAvailabilityString(availabilityTxt,"[TOTAL_SLOTS]", Integer.toString(this.maximumAttendeeCapacity));
            availabilityTxt = updateAvailabilityString(availabilityTxt,"[AVAILABLE_SLOTS]", Integer.toString(getRemainingAttendeeCapacity()));
            availabilityTxt = updateAvailabilityString(availabilityTxt,"[BOOKED_SLOTS]", Integer.toString(this.maximumAttendeeCapacity - getRemainingAttendeeCapacity()));
            // Wait-list placeholders are replaced only when both capacities are known; otherwise
            // they stay in the text unchanged.
            if(maximumWaitingListCapacity != null && remainingWaitingListCapacity != null) {
                availabilityTxt = updateAvailabilityString(availabilityTxt, "[TOTAL_WAITING_LIST]", Integer.toString(maximumWaitingListCapacity));
                availabilityTxt = updateAvailabilityString(availabilityTxt, "[AVAILABLE_WAITING_LIST]", Integer.toString(remainingWaitingListCapacity));
                availabilityTxt = updateAvailabilityString(availabilityTxt, "[BOOKED_WAITING_LIST]", Integer.toString(maximumWaitingListCapacity - remainingWaitingListCapacity));
            }

        }
        return availabilityTxt;
    }

    /**
     * A null capacity counts as 0, which the availability methods then treat as "no spaces".
     */
    public int getRemainingAttendeeCapacity()
    {
        int result = 0;
        if(classRemainingAttendeeCapacity != null){
            result = classRemainingAttendeeCapacity;
        }
        return result;
    }

    /**
     * A null replacement is written as "0", so a placeholder is always removed from the text.
     */
    private String updateAvailabilityString(String inputText,String findStr,String replaceWith)
    {
        String tempTxt = inputText;
        if (replaceWith != null)
        {
            tempTxt = inputText.replace(findStr, replaceWith);
        }
        else {
            tempTxt = inputText.replace(findStr, "0");
        }
        return tempTxt;
    }

    public String getPriceToDisplay(){
        if(offers.size()>0){
            LegendOffer offer = offers.get(0);
            // The number is formatted in the default locale but with the first offer's currency;
            // null when there are no offers.
            final NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(Locale.getDefault());
            currencyFormatter.setCurrency(offer.getCurrency());
            return currencyFormatter.format(offer.getPrice());
        }
        return null;
    }

    /**
     * Returns 0.0 when there are no offers, the same value as a free first offer.
     */
    public double getPrice(){
        if(offers.size()>0){
            LegendOffer offer = offers.get(0);
            return offer.getPrice();
        }
        return 0.0;
    }

    public Integer getDuration(){
        if(getEndTime() != null && getStartTime() != null){
            // The cast applies to the millisecond difference before the divisions, so this holds
            // for spans under about 24.8 days; a 90-minute span is 5,400,000 ms, giving 90.
            return (int)(getEndTime().getTime() - getStartTime().getTime()) / 1000 / 60;
        }
        return null;
    }

    /**
     * Example: 90 minutes gives the hours-and-minutes text with 1 and 30, 120 gives the hours-only
     * text with 2, and 45 gives the minutes text; null when either time is missing.
     */
    public String getDurationToDisplay(){
        Integer mins = getDuration();
        if(mins == null){
            return null;
        } else if(mins >= 60){
            int remainder = mins % 60;
            if(remainder > 0) {
                return String.format(App.instance().getString(R.string.course_duration_hr_min), mins / 60, remainder);
            } else {
                return String.format(App.instance().getString(R.string.course_duration_hr), mins / 60);
            }
        } else{
            return String.format(App.instance().getString(R.string.course_duration_min),mins);
        }
    }

    public String getReservationId() {
        return reservationId;
    }

    public void setReservationId(String reservationId) {
        this.reservationId = reservationId;
    }

    public LegendActivity getActivity() {
        return activity;
    }

    public void setActivity(LegendActivity activity) {
        this.activity = activity;
    }


    /**
     * "Cancelled" maps to UNBOOKED rather than CANCELLED, so it shows the unbooked texts; an
     * unrecognised string leaves the status unchanged and a null string throws.
     */
    public void setBookingStatusFromString(String statusString){
         if(statusString.equals("Booked")) {
            this.bookingStatus = LegendItemStatus.BOOKED;
        } else if(statusString.equals("Reserved")) {
            this.bookingStatus = LegendItemStatus.RESERVED;
        } else if(statusString.equals("WaitingList")) {
            this.bookingStatus = LegendItemStatus.ON_WAITING;
        } else if(statusString.equals("None")) {
            this.bookingStatus = LegendItemStatus.UNBOOKED;
        } else if(statusString.equals("Cancelled")) {
             this.bookingStatus = LegendItemStatus.UNBOOKED;
         } else if(statusString.equals("NotAttended")) {
             this.bookingStatus = LegendItemStatus.NOT_ATTENDED;
         } else if(statusString.equals("Attended")) {
             this.bookingStatus = LegendItemStatus.ATTENDED;
         }
    }

    /**
     * Matching is exact and case-sensitive; any other string leaves the current method unchanged.
     */
    public void setWaitListProcessMethodFromString(String statusString){
        if(statusString.equals("AutoBook")) {
            this.waitListProcessMethod = LegendWaitListProcessMethod.AUTO_BOOK;
        } else if(statusString.equals("StaffOnly")) {
            this.waitListProcessMethod = LegendWaitListProcessMethod.STAFF_ONLY;
        } else if(statusString.equals("StaffOrContact")) {
            this.waitListProcessMethod = LegendWaitListProcessMethod.STAFF_OR_CONTACT;
        } else if(statusString.equals("ContactNotification")) {
            this.waitListProcessMethod = LegendWaitListProcessMethod.CONTACT_NOTIFICATION;
        } else if(statusString.equals("None")) {
            this.waitListProcessMethod = LegendWaitListProcessMethod.NONE;
        }
    }

    public int getMaximumAttendeeCapacity() {
        return maximumAttendeeCapacity;
    }

    public void setFacility(LegendFacility facility) {
        this.facility = facility;
    }

    public LegendFacility getFacility() {return facility; }

    public ArrayList<LegendLeader> getLeaders() {
        return leaders;
    }

    public String getSearchIndex() {
        return searchIndex;
    }

    public LegendActivityScheduleDetails.BookableItemType getBookableItemType() {
        return bookableItemType;
    }

    public void setBookableItemType(LegendActivityScheduleDetails.BookableItemType bookableItemType) {
        this.bookableItemType = bookableItemType;
    }

    public ArrayList<LegendFacility> getAvailableFacilities() {
        return availableFacilities;
    }

    public void setAvailableFacilities(ArrayList<LegendFacility> availableFacilities) {
        this.availableFacilities = availableFacilities;
    }

    public LegendFacility getSelectedFacility() {
        return selectedFacility;
    }

    public void setSelectedFacility(LegendFacility selectedFacility) {
        this.selectedFacility = selectedFacility;
    }

    public String getCancelMessage() {
        return cancelMessage;
    }

    public void setCancelMessage(String cancelMessage) {
        this.cancelMessage = cancelMessage;
    }

    public void setSlot(ActivitySlot slot) {
        this.slot = slot;
    }


    public ActivitySlot getSlot() {
        return slot;
    }

    /**
     * Joins the activity identifier and site id with an underscore, so 42 and 7 give "42_7"; null
     * if either is missing.
     */
    public String getFavouriteId() {
        if (activity != null && site != null) {
            return activity.getIdentifier() + "_" + site.getId();
        }
        return null;
    }

    public String getAvailabilityText(Boolean withDetail)
    {
        // ATTENDED and NOT_ATTENDED are handled like BOOKED here, so they also get no availability
        // text.
        if (bookingStatus == LegendItemStatus.BOOKED ||
                bookingStatus == LegendItemStatus.ATTENDED ||
                bookingStatus == LegendItemStatus.NOT_ATTENDED)
        {
            return null; //  booked bookings do not need to display the status message
        }

        boolean noSpacesNoWaitList = false;

        // Marks "full" when a wait list exists but has no places left, or when there is no
        // wait-list method and no spaces remain.
        if (maximumWaitingListCapacity != null &&
                remainingWaitingListCapacity != null &&
                maximumWaitingListCapacity > 0&&
                remainingWaitingListCapacity == 0 &&
                remainingWaitingListCapacity == 0 )
        {
            noSpacesNoWaitList = true;
        } else if(waitListProcessMethod == LegendWaitListProcessMethod.NONE && getRemainingAttendeeCapacity() == 0)
        {
            noSpacesNoWaitList = true;
        }

        if (bookingStatus == LegendItemStatus.ON_WAITING)
        {
            // Wait-listed items show the remaining spaces only for methods other than STAFF_ONLY
            // and AUTO_BOOK, and only when spaces remain; otherwise null.
            if (waitListProcessMethod != LegendWaitListProcessMethod.STAFF_ONLY && waitListProcessMethod != LegendWaitListProcessMethod.AUTO_BOOK)
            {
                if (getRemainingAttendeeCapacity() == 0)
                    return null;

                if (getRemainingAttendeeCapacity() == 1)
                {
                    return String.format(App.instance().getResources().getString(R.string.legend_availability_status_in_list_singular), getRemainingAttendeeCapacity());
                }
                return String.format(App.instance().getResources().getString(R.string.legend_availability_status_in_list), getRemainingAttendeeCapacity());
            } else {
                return null;
            }
        }
        else if (noSpacesNoWaitList)
        {
            return App.instance().getResources().getString(R.string.legend_availability_no_spaces_no_waitlist_status_in_list);
        }
        else if(maximumWaitingListCapacity != null && remainingWaitingListCapacity != null)
        {
            // Example: 2 spaces with wait-list maximum 10 and remaining 7 give 2 − 3 = −1, so the
            // wait-list text is returned; a positive result falls through to the space count.
            int totalAvailablePlaces = getRemainingAttendeeCapacity() - (maximumWaitingListCapacity - remainingWaitingListCapacity);
            if (totalAvailablePlaces <= 0)
            {
                return getWaitingListCountString(withDetail);
            }
        }
        else if (maximumWaitingListCapacity== null && remainingWaitingListCapacity== null)
        {
            // A wait list with no reported capacities and no spaces left gets the generic
            // wait-list text.
            if (waitListProcessMethod != LegendWaitListProcessMethod.NONE && getRemainingAttendeeCapacity() == 0)
            {
                return App.instance().getResources().getString(R.string.legend_availability_waiting_without_wait_detail_status_in_list);
            }
        }

        // Every case not returned above ends with the space count, using the singular template
        // when exactly 1 space remains.
        if (getRemainingAttendeeCapacity() == 1)
        {
            return String.format(App.instance().getResources().getString(R.string.legend_availability_status_in_list_singular), getRemainingAttendeeCapacity());
        }

        return String.format(App.instance().getResources().getString(R.string.legend_availability_status_in_list), getRemainingAttendeeCapacity());

    }

    /**
     * Availability depends on the resolved text not containing "Full", so it relies on the wording
     * of the string resources; BOOKED and RESERVED always count as available, while ATTENDED and
     * NOT_ATTENDED get null text and count as unavailable.
     */
    public boolean isAvailable(Boolean withDetail) {
        String availabilityStatusText = this.getAvailabilityText(withDetail);
        return (availabilityStatusText != null && !availabilityStatusText.contains("Full")) || bookingStatus == LegendItemStatus.BOOKED || bookingStatus == LegendItemStatus.RESERVED;
    }

    public LegendCategory getCategory() {
        return category;
    }
}
