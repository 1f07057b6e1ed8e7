/*
 * Holds one scheduled session and builds it from a JSON object through readIO, which reads most
 * keys in their own try block. A missing or mistyped key there only prints a stack trace and
 * leaves that field at its default, but a missing "location" object makes readIO throw
 * JSONException. After parsing, readIO derives the price, the currency and a search string. The
 * remaining methods turn the parsed status, availability, times and offers into display values:
 * localized strings from App.instance() resources, drawable ids, resolved color ints, and dates
 * formatted in the site's time zone. Many of these methods dereference site, reservation or
 * startTime without checks, so they depend on readIO having filled those fields.
 */
package com.albelix.mfClass.model;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.albelix.factorgym.R;
import com.albelix.locationFinder.Location;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.model.JSONReadable;
import com.albelix.utils.DateUtils;
import com.albelix.utils.Utils;

import de.fenvemex.android.utils.DateTimeUtil;

import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * Parceler builds the parcelable form of this class from its fields, and it needs the public
 * no-argument constructor below to create an instance when unparceling.
 */
@Parcel
public class MFScheduleItem implements JSONReadable {
    public static final String PARCEL_KEY = "MFScheduleItem_PARCEL_KEY";
    public String id;
    public String bookedBadgeInList;
    public String availBadgeInList;
    /**
     * Read from the required "location" object; its time zone drives almost every date and time
     * formatter in this class, so those methods fail or return null while it is null.
     */
    public Location site;
    public String eventId;
    public String title;
    public String description;
    public String imageURL;
    /**
     * Start and end are parsed from the ISO 8601 strings "start" and "end"; they stay null when
     * the key is absent.
     */
    private Date startTime;
    private Date endTime;
    private String resourceName;
    public MFScheduleItemLeader leader;
    public MFLevels levels;
    public String bookedResourceName;
    private String summary;
    private String statusText;
    private String priceDescription;
    public boolean showBook;
    public boolean showCancel;
    public boolean showPay;
    public String statusName;
    private String statusDesc;
    private String priceRange;

    public MFCellTheme cellTheme;
    private MFScheduleItemType type;
    /**
     * Starts as UNKNOWN; readIO may overwrite it first from reservation.status.status and then
     * from the top-level "userStatus", so the top-level value wins when both are present.
     */
    public MFSessionStatusType bookingStatus = MFSessionStatusType.UNKNOWN;
    public boolean waitingListEnabled;
    private String activityId;
    private int bookingRef;
    public Location subSite;
    /**
     * -1 marks "not read"; readIO resets it to 0 before the reservation block, which may then
     * replace it with the reservation's waitlist count.
     */
    public int waitListCount = -1;
    /**
     * readIO never assigns this, so it keeps -1 unless setWaitListPos is called;
     * getWaitingListPositionStatus shows a number only when it is above zero.
     */
    public int waitListPos = -1;
    private String bookingId;
    public MFReservation reservation;
    public String userStatusMsg;
    public String userStatusTitle;
    public Boolean attended;
    public int maximumAttendeeCapacity;
    public int attendeeCount;
    /**
     * -1 marks "not read"; readIO takes the top-level "remainingAttendeeCount" and then lets
     * reservation availability override it.
     */
    public int remainingAttendeeCount = -1;
    public Boolean isShowFavourite = false;
    /**
     * Filled from the "offers" array; only the first offer feeds price and currency.
     */
    ArrayList<MFScheduleItemOffer> offers = new ArrayList<MFScheduleItemOffer>();
    ArrayList<MFScheduleItemCategory> categories = new ArrayList<MFScheduleItemCategory>();
    public Boolean isShowShare=false;
    public Boolean isShowAddToCal=false;
    /**
     * Receives one entry per JSON object found in "allowedActions"; plain string entries there set
     * the show flags instead.
     */
    public ArrayList<MFEventScheduleButtons> scheduleButtons=new ArrayList<>();
    private Currency currency;
    public Double price;
    private String priceToDisplay;
    /**
     * Filled from status.originals and rendered by getSpannableString; setOriginals replaces the
     * list itself.
     */
    ArrayList<MFEventStatusOriginals> originals=new ArrayList<>();
    public Boolean isDetailsAvailable=false;
    private String timeSlotId;
    private String reservationId;
    public Integer providerId;
    /**
     * Defaults to NONE and is set from status.id, so items without a "status" object keep NONE.
     */
    public MFEventStatusType eventStatus=MFEventStatusType.NONE;
    public String providerType;
    public Boolean showWaitDetail = false;
    public boolean reqPay;
    /**
     * Rebuilt from scratch by updateSearchIndex, which readIO calls as its last step.
     */
    public String searchIndex;
    public Integer duration;
    public Boolean isWaitListEnabled = false;
    public VideoContent videoContent;
    public String shortDescription;
    public Boolean detailNavigationAvailable = true;
    /**
     * Caches the result of getDateForSection; once set, both overloads of that method return it
     * unchanged.
     */
    public String sectionKey;

    public MFScheduleItem() {
    }

    /**
     * Parses straight away; calling readIO from the constructor is safe from subclass overrides
     * because readIO is final.
     */
    public MFScheduleItem(JSONObject json) throws IOException, JSONException {
        readIO(json);
    }

    /**
     * True only when "allowedActions" contained the exact string "BOOK"; allowsCancelling likewise
     * reflects "CANCEL".
     */
    public boolean allowsBooking() {
        return showBook;
    }

    public boolean allowsCancelling() {
        return showCancel;
    }

    /**
     * Fills the item field by field from the server JSON, then derives price, currency,
     * priceToDisplay and searchIndex. The order matters: availability counts are read before the
     * reservation block so that the reservation can override them, bookingStatus from "userStatus"
     * is read after the reservation status so that it takes precedence, and the search index is
     * built last because it needs title, times, leader and sites.
     */
    @Override
    public final void readIO(JSONObject json) throws IOException, JSONException {
        try {
            // Each scalar sits in its own try so that one bad key does not stop the parse; the
            // field keeps its initial value, for example null for id or -1 for
            // remainingAttendeeCount.
            this.id = json.getString("id");
        } catch (Exception exe) {
            exe.printStackTrace();
        }
        try {
            this.eventId = json.getString("eventId");
        } catch (Exception exe) {
            exe.printStackTrace();
        }
        try {

            // Stored in minutes; getDurationToDisplay splits it into hours and minutes.
            this.duration = json.getInt("durationMinutes");
        } catch (Exception exe) {
            exe.printStackTrace();
        }
        try {
            String start = json.getString("start");
            // If parsing fails the exception is caught here and startTime keeps its previous
            // value, which after construction is null.
            this.setStartTime(DateUtils.getDateExtractFromISO8601String(start));
        } catch (Exception exe) {
            exe.printStackTrace();
        }
        try {
            String end = json.getString("end");
            this.setEndTime(DateUtils.getDateExtractFromISO8601String(end));
        } catch (Exception exe) {
            exe.printStackTrace();
        }
        //availability
        try {
            // These top-level counts act as a fallback; a reservation with availability replaces
            // all three below.
            this.maximumAttendeeCapacity = json.getInt("maximumAttendeeCapacity");
        } catch (Exception exe) {
            exe.printStackTrace();
        }
        try {
            this.remainingAttendeeCount = json.getInt("remainingAttendeeCount");
        } catch (Exception exe) {
            exe.printStackTrace();
        }
        try {
            this.attendeeCount = json.getInt("attendeeCount");
        } catch (Exception exe) {
            exe.printStackTrace();
        }
        // Resetting from -1 to 0 means an item without reservation availability reports an empty
        // waitlist rather than "unknown" in getAvailabilityBgDrawable.
        this.waitListCount = 0;

        // optJSONObject returns null for a missing key, so video content is optional, and content
        // whose isSupport() is false is discarded.
        JSONObject videoContentObj = json.optJSONObject("videoContent");
        if (videoContentObj != null) {
            videoContent = new VideoContent(videoContentObj);
            if (!videoContent.isSupport()) { // unsupported video content is dropped
                videoContent = null;
            }
        }

        // This read is outside any try, so a JSON object without "location" makes readIO throw
        // JSONException and none of the later fields are read.
        JSONObject site = json.getJSONObject("location");
        if (site != null)
            this.site = new Location(site);

        // Optional: optJSONObject returns null when the key is absent, leaving subSite null.
        JSONObject subSite = json.optJSONObject("subLocation");
        if (subSite != null)
            this.subSite = new Location(subSite);

        try {
            // These three UI flags keep their declared defaults (false, false, true) when the keys
            // are missing.
            this.isShowShare=json.getBoolean("showShare");

        }
        catch (Exception exe){
            exe.printStackTrace();
        }
        try {
            this.isShowAddToCal=json.getBoolean("showAddToCal");

        }
        catch (Exception exe){
            exe.printStackTrace();
        }
        try {
            this.detailNavigationAvailable=json.getBoolean("detailNavigationAvailable");

        }
        catch (Exception exe){
            exe.printStackTrace();
        }

        try {
            // Nested tries let a missing provider id still allow the provider type to be read, and
            // the outer catch covers a missing "provider" object.
            JSONObject provider = json.getJSONObject("provider");
            if (provider != null) {
                try {
                    this.providerId = provider.getInt("id");
                } catch (Exception exe) {
                    exe.printStackTrace();
                }
                try {
                    this.providerType = provider.getString("type");

                } catch (Exception exe) {
                    exe.printStackTrace();
                }
            }
        } catch (Exception exe) {
            exe.printStackTrace();
        }

        try {
            // typeDetail supplies the title, activityId, image, description and favourite flag;
            // any of them can be missing on its own.
            JSONObject typeDetail = json.getJSONObject("typeDetail");
            if (typeDetail != null) {
                try {
                    this.title = typeDetail.getString("name");
                } catch (Exception exe) {
                    exe.printStackTrace();
                }
                try {
                    this.activityId = typeDetail.getString("id");
                } catch (Exception exe) {
                    exe.printStackTrace();
                }
                try {
                    this.imageURL = typeDetail.getString("imageUrl");
                } catch (Exception exe) {
                    exe.printStackTrace();
                }
                try {
                    this.description = typeDetail.getString("description");
                } catch (Exception exe) {
                    exe.printStackTrace();
                }
                try {
                    this.isShowFavourite = typeDetail.getBoolean("isShowFavourite");
                } catch (Exception exe) {
                    exe.printStackTrace();
                }


            }
        } catch (Exception exe) {
            exe.printStackTrace();
        }


        try {
            // The leader and level objects are optional, and their constructors' failures are
            // caught here as well.
            JSONObject leader = json.getJSONObject("leader");
            if (leader != null) {
                this.leader = new MFScheduleItemLeader(leader);
            }
        } catch (Exception exe) {
            exe.printStackTrace();
        }

        try {

            JSONObject level = json.getJSONObject("level");
            if (level != null) {
                this.levels = new MFLevels(level);
            }
        } catch (Exception exe) {
            exe.printStackTrace();
        }
        try{
            // This feeds isWaitListEnabled, which isWaitingListEnabled returns and the
            // availability methods test.
            this.isWaitListEnabled=json.getBoolean("isWaitListEnabled");

        }
        catch (Exception exe){
            exe.printStackTrace();
        }
        try{
            this.showWaitDetail = json.getBoolean("showWaitListDetail");
        }catch (Exception e){
            e.printStackTrace();
        }
        try {

            // The two badge keys are read with the exact casing shown, including the capital B in
            // "BookedBadgeInList".
            this.availBadgeInList = json.getString("availableBadgeInList");
        } catch (Exception exe) {
            exe.printStackTrace();
        }
        try {
            this.bookedBadgeInList = json.getString("BookedBadgeInList");
        } catch (Exception exe) {
            exe.printStackTrace();
        }

        try {
            // The reservation status sets bookingStatus, userStatusMsg and userStatusTitle. Then
            // the reservation is stored, and its availability replaces the four counts read above.
            // If availability is missing, the throw at the first copy is caught by the outer
            // catch, with reservation already assigned and the top-level counts kept.
            JSONObject reservation = json.getJSONObject("reservation");
            if (reservation != null) {
                try {
                    JSONObject reservationStatus = reservation.getJSONObject("status");
                    if (reservationStatus != null) {
                        this.bookingStatus = MFSessionStatusType.getFromString(reservationStatus.getString("status"));
                        this.userStatusMsg = reservationStatus.getString("msg");
                        this.userStatusTitle = reservationStatus.getString("title");
                    }
                } catch (Exception exe) {
                    exe.printStackTrace();
                }
                // Assigned before the counts are copied, so a failure in the copies below still
                // leaves the reservation available to the display methods.
                this.reservation = new MFReservation(reservation);
                // Example: top-level remainingAttendeeCount 5 and reservation availability 2 gives
                // 2 here, and the waitlist count replaces the 0 set earlier.
                this.remainingAttendeeCount=this.reservation.availability.getAvailable();
                this.maximumAttendeeCapacity=this.reservation.availability.getCapacity();
                this.attendeeCount=this.reservation.availability.getAttendees();
                this.waitListCount=this.reservation.availability.getWaitlist();

            }

        } catch (Exception exe) {
            exe.printStackTrace();
        }

        try {

            // status.id sets eventStatus and status.name sets statusName; statusDesc is taken from
            // status.msg only when that key is present.
            JSONObject status=json.getJSONObject("status");
            this.eventStatus = MFEventStatusType.getFromString(status.getString("id"));
            statusName=status.getString("name");
            if(status.optString("msg", null)!=null){
                statusDesc=status.getString("msg");
            }
            // This unguarded read throws into the outer catch when "originals" is missing;
            // eventStatus, statusName and statusDesc have already been set by then.
            status.getJSONArray("originals");
            try {
                // Each element is expected to be an object; a failure partway leaves the originals
                // parsed before it in the list.
                JSONArray originals = status.getJSONArray("originals");
                if (originals != null) {
                    for (int i = 0; i < originals.length(); i++) {
                        JSONObject originalItem = originals.getJSONObject(i);
                        this.originals.add(new MFEventStatusOriginals(originalItem));
                    }
                }
            } catch (Exception exe) {
                exe.printStackTrace();
            }

        } catch (Exception exe) {
            exe.printStackTrace();
        }
        try {
            // Overrides any status taken from reservation.status, so the top-level "userStatus"
            // decides bookingStatus when present.
            this.bookingStatus = MFSessionStatusType.getFromString(json.getString("userStatus"));
        } catch (Exception exe) {
            exe.printStackTrace();
        }

        try {
            // statusDesc falls back to "userStatusTitle" only when status.msg did not set it, and
            // only when "userStatusMsg" exists, since the fallback sits inside this try.
            this.statusText = json.getString("userStatusMsg");
            if(statusDesc==null){
                try {
                    this.statusDesc = json.getString("userStatusTitle");

                } catch (Exception exe) {
                    exe.printStackTrace();
                }
            }

        } catch (Exception exe) {
            exe.printStackTrace();
        }
        try {
            JSONObject cellTheme = json.getJSONObject("cellTheme");
            if (cellTheme != null) {
                this.cellTheme = new MFCellTheme(cellTheme);
            }
        } catch (Exception exe) {
            exe.printStackTrace();
        }


        JSONArray offers = null;
        try {
            // When "offers" is missing, getJSONArray throws and both price and currency stay null,
            // which later leaves priceToDisplay null too.
            offers = json.getJSONArray("offers");
            if (offers != null) {
                for (int i = 0; i < offers.length(); i++) {
                    JSONObject offersItem = offers.getJSONObject(i);
                    MFScheduleItemOffer offer = new MFScheduleItemOffer(offersItem);
                    this.offers.add(offer);
                }
            }
            // Example: offers [{price 12.5, currency "GBP"}] gives price 12.5 and currency GBP; an
            // empty array or a null first price gives 0.0.
            if(this.offers.size()>0) { // take price from first tariff
                if (this.offers.get(0).getPrice() != null) {
                    this.price = this.offers.get(0).getPrice();
                    if (this.offers.get(0).getCurrency() != null)
                        this.currency = Currency.getInstance(this.offers.get(0).getCurrency());
                }  else {
                    this.price = 0.0;
                }
            } else {
                this.price = 0.0;
            }

            // Currency again comes from the first offer, with EUR used when that offer has no
            // currency or the array is empty; Currency.getInstance throws for an unknown code,
            // which the catch below absorbs.
            if(this.offers.size()>0) { // take currency from first tariff
                if (this.offers.get(0).getCurrency() != null) {
                    this.currency = Currency.getInstance(this.offers.get(0).getCurrency());
                }  else {
                    this.currency=Currency.getInstance("EUR");                }
            }else {
                this.currency=Currency.getInstance("EUR");
            }

        }
        catch (Exception exe){
            exe.printStackTrace();
        }
        JSONObject type = null;
        try {
            // Categories are read only from inside the "type" object, and the type is stored
            // before its categories are parsed.
            type = json.getJSONObject("type");

            if (type != null) {
                this.type = new MFScheduleItemType(type);
                JSONArray categories = type.getJSONArray("categories");
                if (categories != null) {
                    for (int i = 0; i < categories.length(); i++) {
                        JSONObject categoriesItem = categories.getJSONObject(i);
                        MFScheduleItemCategory category = new MFScheduleItemCategory(categoriesItem);
                        this.categories.add(category);
                    }
                }
            }
        }
        catch (Exception exe)
        {
            exe.printStackTrace();
        }

        // Always two decimals: 7.5 becomes "7.50" and 0.0 becomes "0.00", with the default
        // locale's decimal separator.
        DecimalFormat precision = new DecimalFormat("0.00");
        precision.setMaximumFractionDigits(2);
        try{
            // Prefixes the currency symbol for the default locale, for example EUR with price 0.0
            // gives the euro symbol followed by "0.00"; a null currency throws here and leaves
            // priceToDisplay null.
            this.priceToDisplay = currency.getSymbol()+precision.format(this.getPrice());
        }
        catch (Exception exe){
            exe.printStackTrace();
        }
        try {
            // The first pass handles plain string entries. Each string is matched exactly against
            // the enum values, and BOOK, CANCEL and PAY switch on their flags. Flags are only ever
            // set to true here, so repeated entries have no further effect.
            JSONArray allowedActions = json.getJSONArray("allowedActions");

            for (int i = 0; i < allowedActions.length(); i++) {
                    /*String- allowedActions
                        MFAllowedActions
                        ##"CANCEL": Booking can be cancelled
                        ##"BOOK": Book button will be displayed
                        ##"PAY": Pay button will be displayed
                        */
                String str = allowedActions.optString(i);
                if(str == null){
                    Log.d("test","asd test");
                }
                String emptyPayStr = allowedActions.optString(i);
                if(emptyPayStr == null){
                    JSONObject actions = allowedActions.getJSONObject(i);

                    this.scheduleButtons.add(new MFEventScheduleButtons(actions));
                }
                // Text that matches no enum value, including an empty string, maps to NONE and
                // falls into the default case without setting anything.
                MFAllowedActionType actionType = MFAllowedActionType.fromString(str);
                switch (actionType) {
                    case BOOK:
                        showBook = true;
                        break;
                    case CANCEL:
                        showCancel = true;
                        break;
                    case PAY:
                        showPay = true;
                        break;
                    default:
                        break;
                }


            }

        } catch (Exception exe) {
            exe.printStackTrace();
        }

        try {

            // The second pass picks out object entries: optJSONObject returns null for string
            // entries, which are skipped, so an array mixing strings and objects feeds both
            // passes.
            JSONArray allowedActionObj = json.getJSONArray("allowedActions");
            if(allowedActionObj!=null && allowedActionObj.length()>0){
                for(int i=0; i<allowedActionObj.length(); i++){
                    JSONObject allowedActionItem = allowedActionObj.optJSONObject(i);
                    if (allowedActionItem != null) this.scheduleButtons.add(new MFEventScheduleButtons(allowedActionItem));
                }
            }

        } catch (Exception exe) {
            exe.printStackTrace();
        }
        // Runs last because the index reads title, start time, leader, site and subsite, which all
        // have to be parsed first.
        this.updateSearchIndex();


    }

    /**
     * Joins the non-null parts with the separators exactly as written: ", " before the time and "
     * ," before every later part. Example: title "Yoga", time "18:30", leader "Coach", site "Main
     * Hall" gives "Yoga, 18:30 ,Coach ,Main Hall ," followed by the section date. getTimeForList
     * needs a non-null site, and calling getDateForSection also fills the sectionKey cache.
     */
    public void updateSearchIndex() {
        this.searchIndex = "";
        if (this.title != null)
            this.searchIndex += this.title;

        if (this.getTimeForList(App.instance()) != null) {
            this.searchIndex += ", " + this.getTimeForList(App.instance());
        }

        if ((this.getLeader() != null) && (this.getLeader().getName() != null))
        {
            this.searchIndex += " ," + this.getLeader().getName();
        }
        if ((this.getSite() != null) &&(this.getSite().getName() != null)) {
            this.searchIndex += " ," + this.getSite().getName();
        }
        if ((this.getSubSite() != null)&& (this.getSubSite().getName() != null)) {

            this.searchIndex += " ," + this.getSubSite().getName();
        }
        if (this.getDateForSection() != null)
            this.searchIndex += " ," + this.getDateForSection();
    }


    /**
     * A cancelled event always shows the server's statusName. Otherwise the booking status chooses
     * a localized label, and statuses without a case leave null, which becomes statusName only
     * when the event is CHANGED; every other case returns null.
     */
    public String getBookingStatusDisplayShortName() {
        if (this.eventStatus == MFEventStatusType.CANCELLED) {
            return this.statusName;
        }
        String value = null;

        switch (bookingStatus) {
            case BOOKED:

                    value = App.instance().getResources().getString(R.string.mf_booking_success_title);


                break;
            case BOOKED_WAITLIST:
                value = App.instance().getResources().getString(R.string.mf_status_display_booked_waiting);
                break;
            case CHANGED:
                value = App.instance().getResources().getString(R.string.mf_booking_item_changed);
                break;
            case OVERLAP:
                value = App.instance().getResources().getString(R.string.mf_status_displayname_overlap);
                break;
            case CANCELLED:
                value = App.instance().getResources().getString(R.string.mf_status_display_cancelled);
                break;
        }
        if(value == null) {
            if(this.eventStatus == MFEventStatusType.CHANGED) {
                return this.statusName;
            }
        }
        return value;
    }


    /**
     * Only CHANGED and CANCELLED events produce text, namely the server-supplied statusName; every
     * other event status returns null.
     */
    public String getEventStatusDisplayShortName() {
        String value = null;
        switch (eventStatus) {

            case CHANGED:
                value = statusName;
                break;
            case CANCELLED:
                value = statusName;
                break;
        }
        return value;
    }


    /**
     * Never returns null: every booking status, including any constant without its own case, ends
     * in a localized label, with unlisted statuses shown as unbooked.
     */
    public String getBookingStatusDisplayName() {
        String value = "";

        switch (bookingStatus) {
            case BOOKED:
                    value = App.instance().getResources().getString(R.string.mf_status_display_booked_paid);
                break;
            case CHANGED:
                value = App.instance().getResources().getString(R.string.mf_booking_item_changed);
                break;
            case OVERLAP:
                value = App.instance().getResources().getString(R.string.mf_status_displayname_overlap);
                break;
            case CANCELLED:
                value = App.instance().getResources().getString(R.string.mf_status_display_cancelled);
                break;
            case BOOKED_WAITLIST:
                value = App.instance().getResources().getString(R.string.GS_STATUS_DISPLAYNAME_BOOKED_WAITING_LIST);
                break;
            case UNKNOWN:
                value = App.instance().getResources().getString(R.string.mf_status_displayname_unknown);
                break;
            case UNBOOKED:
                value = App.instance().getResources().getString(R.string.mf_status_displayname_unbooked);
                break;

            default:
                value = App.instance().getResources().getString(R.string.mf_status_displayname_unbooked);
                break;
        }
        return value;
    }

    /**
     * NONE gives null and CHANGED or CANCELLED give statusName. Any other event status gets the
     * unbooked label.
     */
    public String getEventStatusDisplayName() {
        String value = null;
        switch (eventStatus) {

            case CHANGED:
                value = statusName;
                break;
            case CANCELLED:
                value = statusName;
                break;
            case NONE:
                value = null;
                break;
            default:
                value = App.instance().getResources().getString(R.string.mf_status_displayname_unbooked);

        }
        return value;
    }


    //UI service methods

    public int getBookingStatusBgResource() {
        // A cancelled event overrides the booking status. A changed event only changes the
        // fallback used by the default branch below.
        if (this.eventStatus == MFEventStatusType.CANCELLED) {
            return R.drawable.mf_list_cancelled_bg;
        }
        int defaultResId = R.drawable.bl_list_transparent;
        if (this.eventStatus == MFEventStatusType.CHANGED) {
            defaultResId = R.drawable.mf_schedule_changed_slots_bg;
        }
        int bgResId;
        // cases are ordinals of MFSessionStatusType
        switch (bookingStatus.ordinal()) {
            case 1:
                bgResId = R.drawable.bl_list_transparent;
                break;
            case 2:
                bgResId = R.drawable.mf_list_slot_reserve_wait;
                break;
            case 3:
                bgResId = R.drawable.gs_list_slots_green_bg;
                break;
            case 4:
                bgResId = R.drawable.bl_list_slots_orange_bg;
                break;
            case 6:
                bgResId = R.drawable.mf_list_cancelled_bg;
                break;
            case 8:
                bgResId = R.drawable.mf_schedule_changed_slots_bg;
                break;
            default:
                bgResId = defaultResId;
                break;
        }

        return bgResId;

    }


    /**
     * Only changed and cancelled events get a background; every other status keeps the transparent
     * drawable.
     */
    public int getEventStatusBgResource() {
        int bgResId = R.drawable.bl_list_transparent;
        switch (eventStatus) {

            case CHANGED:
                bgResId = R.drawable.mf_schedule_changed_slots_bg;
                break;
            case CANCELLED:
                bgResId = R.drawable.mf_list_cancelled_bg;
                break;
            default:
                break;
        }

        return bgResId;

    }


    /**
     * Returns a resolved color int, not a resource id: the chosen color resource is looked up
     * through ContextCompat using the application context. Statuses without a case keep the
     * not-booked color.
     */
    public int getBookingStatusBgColor() {
        int bgResId = R.color.booking_status_bg_not_booked;
        switch (bookingStatus) {
            case AVAILABLE:
                bgResId = android.R.color.transparent;
                break;
            case UNBOOKED:

                bgResId = R.color.booking_status_bg_not_booked;
                break;
            case UNKNOWN:

                bgResId = android.R.color.transparent;
                break;
            case BOOKED_WAITLIST:

                bgResId = R.color.booking_status_bg_waiting_list;
                break;
            case BOOKED:
                bgResId = R.color.booking_status_bg_booked_paid;
                break;
            case NONE:
                bgResId = R.color.booking_status_bg_paid_non_usage;
                break;
            case OVERLAP:

                bgResId = R.color.booking_status_bg_not_booked;
                break;
            case CHANGED:
                bgResId = R.color.mf_list_item_changed;
                break;
            case CANCELLED:
                bgResId = R.color.mf_list_item_cancelled;
                break;
            default:

                break;
        }
        return ContextCompat.getColor(App.instance(), bgResId);

    }


    /**
     * NONE, CHANGED and CANCELLED have their own colors; any other event status keeps the
     * not-booked color.
     */
    public int getEventStatusBgColor() {
        int bgResId = R.color.booking_status_bg_not_booked;

        switch (eventStatus) {
            case NONE:
                bgResId = R.color.booking_status_bg_paid_non_usage;
                break;
            case CHANGED:
                bgResId = R.color.mf_list_item_changed;
                break;
            case CANCELLED:
                bgResId = R.color.mf_list_item_cancelled;
                break;
        }

        return ContextCompat.getColor(App.instance(), bgResId);

    }


    /**
     * The detail-page variant differs from the list one: AVAILABLE and UNKNOWN use the not-booked
     * color instead of transparent, and waitlist, overlap and cancelled have detail-specific
     * colors.
     */
    public int getBookingStatusBgDetailColor() {
        int bgResId = R.color.booking_status_bg_not_booked;
        switch (bookingStatus) {
            case AVAILABLE:
                bgResId = R.color.booking_status_bg_not_booked;
                break;
            case UNBOOKED:
                bgResId = R.color.booking_status_bg_not_booked;
                break;
            case UNKNOWN:
                bgResId = R.color.booking_status_bg_not_booked;
                break;
            case BOOKED_WAITLIST:
                bgResId = R.color.mf_booking_status_bg_booked_waiting;
                break;
            case BOOKED:
                bgResId = R.color.booking_status_bg_booked_paid;
                break;
            case NONE:
                bgResId = R.color.booking_status_bg_not_booked;
                break;
            case OVERLAP:
                bgResId = R.color.booking_status_bg_overlap;
                break;
            case CHANGED:
                bgResId = R.color.mf_list_item_changed;
                break;
            case CANCELLED:
                bgResId = R.color.event_schedule_cancelled_event;
                break;
        }
        return ContextCompat.getColor(App.instance(), bgResId);

    }


    public int getEventStatusBgDetailColor() {
        int bgResId = R.color.booking_status_bg_not_booked;

        switch (eventStatus) {
            case NONE:
                bgResId = R.color.booking_status_bg_not_booked;
                break;
            case CHANGED:
                bgResId = R.color.mf_list_item_changed;
                break;
            case CANCELLED:
                bgResId = R.color.event_schedule_cancelled_event;
                break;
        }

        return ContextCompat.getColor(App.instance(), bgResId);
    }

    /**
     * Example: waitListPos 3 gives the waiting-list label followed by " 3"; 0 or the initial -1
     * gives the generic "on waiting list" text.
     */
    public String getWaitingListPositionStatus() {
        if (waitListPos > 0) {
            return App.instance().getResources().getString(R.string.GS_STATUS_LISTDISPLAYNAME_BOOKED_WAITING_LIST) + " " + waitListPos;
        } else {
            return App.instance().getResources().getString(R.string.GS_STATUS_LISTDISPLAYNAME_BOOKED_ON_WAITING_LIST);
        }
    }




    /**
     * Picks the border drawable for availability from the reservation, which must be non-null
     * because it is dereferenced outside any try. Rules are checked in order: attended, free
     * spaces with no waitlist, waitlisted with free spaces, waitlist full (count equals a capacity
     * above zero, when not booked), waitlist enabled with a known count, waitlist enabled with no
     * spaces, no spaces, then free spaces when not booked. Example: not booked, 2 available,
     * waitlist 0 gives green at the second rule.
     */
    public int availabilityDisplayDrawable() {
        Integer waitListCnt= null;
        Integer waitingListCapcity=null;
        try {
            // Both reads are wrapped so that missing availability leaves the local values null
            // instead of aborting; the later checks still read availability directly.
            waitListCnt=this.reservation.availability.getWaitlist();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            waitingListCapcity=this.reservation.availability.getWaitingListCapacity();
        }
            catch (Exception e){
            e.printStackTrace();
        }

        if(this.reservation.attended)
        {
            return R.drawable.border_line_green;
        }
        if (this.bookingStatus != MFSessionStatusType.BOOKED && this.reservation.availability != null && this.reservation.availability.getAvailable() > 0 && (this.reservation.availability.getWaitlist()==null|| (this.reservation.availability.getWaitlist()!=null && this.reservation.availability.getWaitlist()==0))) {
            return R.drawable.border_line_green;
        }
        if (this.bookingStatus == MFSessionStatusType.BOOKED_WAITLIST && this.reservation.availability != null && this.reservation.availability.getAvailable() > 0) {
            return R.drawable.border_line_green;
        }
        // Example: not booked with a waitlist of 4 and a waitlist capacity of 4 matches here and
        // gives red, before any of the orange waitlist branches can apply.
        if (this.bookingStatus != MFSessionStatusType.BOOKED && waitListCnt!=null && waitingListCapcity!=null && waitingListCapcity>0 && waitListCnt.intValue()==waitingListCapcity.intValue()
                ) {
            return R.drawable.border_line_red;

        }
        else if (this.isWaitListEnabled && waitListCnt!=null && waitListCnt>=0)
            return R.drawable.border_orange_waitlist;
        else if(this.isWaitListEnabled && this.reservation.availability.getAvailable()<1)
            return R.drawable.border_orange_waitlist;
        else if(this.reservation.availability.getAvailable()<1)
            return R.drawable.border_line_red;
        else if (this.bookingStatus != MFSessionStatusType.BOOKED && this.reservation.availability.getAvailable() > 0) {
            return R.drawable.border_line_green;
        } else {
            return App.instance().getResources().getColor(R.color.android_gray_dark);
        }
    }


    /**
     * Mirrors availabilityDisplayDrawable but returns color ints, with two differences. The green
     * test also accepts any known waitlist count of 0, whatever the booking status or spaces, and
     * the red "no spaces" branch here applies only when the waitlist is disabled. Example: 0
     * available and waitlist 0 gives green here, while the drawable method gives orange or red.
     */
    public int availabilityDisplayColor() {

        Integer waitListCnt= null;
        Integer waitingListCapcity=null;
        try {
             waitListCnt=this.reservation.availability.getWaitlist();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            waitingListCapcity=this.reservation.availability.getWaitingListCapacity();
        }
        catch (Exception e){
            e.printStackTrace();
        }

        if(this.reservation.attended)
        {
            return App.instance().getResources().getColor(R.color.android_green_dark);
        }
        // The second operand has no booking or space checks, so a reported waitlist count of 0
        // alone is enough for green.
        if ((this.bookingStatus != MFSessionStatusType.BOOKED && this.reservation.availability != null && this.reservation.availability.getAvailable() > 0 && waitListCnt==null) || (waitListCnt!=null && (this.reservation.availability.getWaitlist()==0))) {
            return App.instance().getResources().getColor(R.color.android_green_dark);
        }
        if (this.bookingStatus == MFSessionStatusType.BOOKED_WAITLIST && this.reservation.availability != null && this.reservation.availability.getAvailable() > 0) {
            return App.instance().getResources().getColor(R.color.android_green_dark);
        }

        if ((this.bookingStatus != MFSessionStatusType.BOOKED && waitListCnt!=null && waitingListCapcity!=null && waitingListCapcity>0 && waitListCnt.intValue()==waitingListCapcity.intValue())
               )  {

            return App.instance().getResources().getColor(R.color.android_full_badge_red_color);

        }
   else     if(this.isWaitListEnabled && waitListCnt!=null && waitListCnt>=0)
        return App.instance().getResources().getColor(R.color.event_schedule_waitlist_event);
        else if(this.isWaitListEnabled && this.reservation.availability.getAvailable()<1)
            return App.instance().getResources().getColor(R.color.event_schedule_waitlist_event);
        else if(!this.isWaitListEnabled && this.reservation.availability.getAvailable()<1)
            return App.instance().getResources().getColor(R.color.android_full_badge_red_color);
        else if (this.bookingStatus != MFSessionStatusType.BOOKED && this.reservation.availability.getAvailable() > 0) {
            return App.instance().getResources().getColor(R.color.android_green_dark);
        } else {
            return App.instance().getResources().getColor(R.color.android_gray_dark);
        }
    }

    /**
     * Builds the short availability text for a list row; returns null when nothing should be
     * shown. The reservation must be non-null unless the item was attended, because its enabled
     * flag is read without a null check.
     */
    public String getAvailableSpaceString() {
        if (this.reservation!=null && this.reservation.attended) {
            return App.instance().getResources().getString(R.string.mf_event_attended);
        }
        if(!this.reservation.getEnabled()){
            return null;
        }
        else if(this.reservation.getEnabled()) {
            if(this.reservation != null && this.reservation.availability != null) {
                if (this.bookingStatus == MFSessionStatusType.BOOKED) {
                    return null;
                } else  {

                Integer waitingListCapacity=null;
                Integer waitingListCount=null;
                    Integer reaminingAttendeeCnt=null;
                    Integer position=null;
                    try {
                        waitingListCount=this.reservation.availability.getWaitlist();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        waitingListCapacity=this.reservation.availability.getWaitingListCapacity();
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                    try {
                        // position is the number of free waitlist places: capacity 10 with 10
                        // waiting gives 0, which marks the session full below.
                        if(waitingListCapacity!=null)
                        position=waitingListCapacity-waitingListCount;
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                    try {
                        reaminingAttendeeCnt=this.reservation.availability.getAvailable();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    boolean isFull=false;
                    if (waitingListCapacity != null && position != null && waitingListCapacity > 0 && position == 0) {
                        isFull=true;
                    }

                        // A session also counts as full when no spaces remain and the waitlist is
                        // disabled, so a full session without a waitlist shows the "no spaces"
                        // text.
                        if(Utils.isZero(reaminingAttendeeCnt) && !this.isWaitListEnabled){

                            isFull=true;
                        }
                        // A user already on the waitlist sees how many places remain: 0 gives
                        // null, 1 the singular text and, for example, 3 the plural text with 3.
                        if(this.bookingStatus == MFSessionStatusType.BOOKED_WAITLIST){
                            if(reaminingAttendeeCnt == 0) {
                                return null;
                            }else if(reaminingAttendeeCnt == 1){
                                String text = String.format(App.instance().getApplicationContext().getString(R.string.mf_availability_status_in_list_single), reaminingAttendeeCnt);
                                return text;
                            }else{
                                String text = String.format(App.instance().getApplicationContext().getString(R.string.mf_availability_status_in_list), reaminingAttendeeCnt);
                                return text;
                            }
                        }else{
                            if(isFull){
                                String text = App.instance().getResources().getString(R.string.mf_availability_no_spaces_no_waiting_status_in_list);
                                return  text;
                            } else if ((this.isWaitListEnabled && waitingListCount!=null && Utils.isGreaterThanZero(waitingListCount)) || reaminingAttendeeCnt == 0) {
                                String text;
                                if (this.showWaitDetail) {
                                    if(waitingListCount != null) {
                                        text = String.format(App.instance().getApplicationContext().getString(R.string.mf_availability_waiting_status_in_list), waitingListCount);
                                    } else{
                                        text = App.instance().getApplicationContext().getString(R.string.mf_status_displayname_waiting_list);
                                    }
                                } else {
                                    text = App.instance().getApplicationContext().getString(R.string.mf_status_displayname_waiting_list);
                                }
                                return text;
                            } else if(this.isWaitListEnabled && (waitingListCapacity==null && position==null) && reaminingAttendeeCnt == 0){
                                String text = App.instance().getApplicationContext().getString(R.string.mf_status_displayname_waiting_list);
                                return text;
                            }else{
                                // Otherwise the remaining count is shown: 1 uses the singular
                                // string, 5 the plural one with 5, and a null count returns null.
                                if(reaminingAttendeeCnt == 1) {
                                    String text = String.format(App.instance().getApplicationContext().getString(R.string.mf_availability_status_in_list_single), reaminingAttendeeCnt);
                                    return text;
                                } else if(reaminingAttendeeCnt != null) {
                                    String text = String.format(App.instance().getApplicationContext().getString(R.string.mf_availability_status_in_list), reaminingAttendeeCnt);
                                    return text;
                                } else
                                    return null;

                            }
                        }
                    }
                }
            }
            return null;
        }



    /**
     * Concatenates one styled line per original that has a message. Each line is the message
     * followed by the previous message, unless the previous message is the literal text "null",
     * and a newline separates lines but is not added after the last. Only the message part is
     * enlarged 1.2x and colored black. Example: msg "Room", previous "Studio A" gives "Room Studio
     * A" with "Room" styled.
     */
    public SpannableStringBuilder getSpannableString() {
        SpannableStringBuilder str = new SpannableStringBuilder("");
        SpannableString str1 = new SpannableString("");



        for (int i=0; i<this.originals.size(); i++) {
            MFEventStatusOriginals account = this.originals.get(i);
            String s1,s2,s3,s4;
            if(account.getMsg()!=null) {
                String msg = account.getMsg();
                // getPreviousMsg must not be null here, because equals is called on it.
                if (!account.getPreviousMsg().equals("null")) {
                    msg = account.getMsg() + " " + account.getPreviousMsg();
                }
                if (i != this.originals.size() - 1) {
                    msg += "\n";
                }
                str1 = new SpannableString(msg);
                str1.setSpan(new RelativeSizeSpan(1.2f), 0, account.getMsg().length(), 0); // set size
                s1=account.getMsg();
                s2=account.getPreviousMsg();
                s3=msg;

                s4= account.getMsg();
                str1.setSpan(new ForegroundColorSpan(Color.BLACK),  0,   account.getMsg().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // set color
                str.append(str1);
            }

        }

        return str;



    }
    /**
     * Uses the top-level counts rather than reservation availability. A waitlisted user with
     * spaces left gets grey. So does any item with no waitlist and a remaining count other than
     * zero, which includes the -1 "not read" value. Everything else, such as 0 remaining, gets
     * green.
     */
    public int getAvailabilityBgDrawable() {

        if(this.bookingStatus == MFSessionStatusType.BOOKED_WAITLIST && this.remainingAttendeeCount > 0) {
            return R.drawable.gs_list_slots_grey_bg;
        } else if (this. waitListCount <= 0 && this.remainingAttendeeCount != 0) {
            return R.drawable.gs_list_slots_grey_bg;
        }else
        {
            return R.drawable.gs_list_slots_green_bg;
        }
    }





    /**
     * Throws NullPointerException when site is null.
     */
    public TimeZone getTimeZone() {
        return this.getSite().getTimeZone();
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

    public MFScheduleItemType getType() {
        return type;
    }

    public void setType(MFScheduleItemType type) {
        this.type = type;
    }

    public MFScheduleItemLeader getLeader() {
        return leader;
    }

    public void setLeader(MFScheduleItemLeader leader) {
        this.leader = leader;
    }

    public MFCellTheme getCellTheme() {
        return cellTheme;
    }

    public void setCellTheme(MFCellTheme cellTheme) {
        this.cellTheme = cellTheme;
    }

    public MFSessionStatusType getBookingStatus() {
        return bookingStatus;
    }

    public void setBookingStatus(MFSessionStatusType bookingStatus) {
        this.bookingStatus = bookingStatus;
    }

    public MFEventStatusType getEventStatus() {
        return eventStatus;
    }

    public void setEventStatus(MFEventStatusType eventStatus) {
        this.eventStatus = eventStatus;
    }

    public int getWaitListPos() {
        return waitListPos;
    }

    /**
     * Returns the same bookingId field as getBookingId.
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

    public String getStatusName() {
        return statusName;
    }


    /**
     * Builds a numeric per-day key from the start time in the site's zone using "yyMdd", where the
     * month is not zero-padded. Month 3 and day 7 give the digits "307" after the two-digit year,
     * while month 10 gives "1007". Any failure, such as a null site or start time, returns 0.
     */
    public long getListSectionId() {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyMdd", Locale.getDefault());
            sdf.setTimeZone(this.site.getTimeZone());

            String date = sdf.format(getStartTime());
            return Long.valueOf(date);
        } catch (Exception e) {
            return 0;
        }
    }


    /**
     * The argument is passed to TimeZone.getTimeZone as a zone ID, and that method returns GMT for
     * IDs it does not recognise. The weekday uses that zone while the date part is adjusted to the
     * site's zone. Any exception gives an empty string.
     */
    public String getSectionTitle(String lang) {

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
            sdf.setTimeZone(TimeZone.getTimeZone(lang));
            DateFormat sdfToDisplay = DateFormat.getDateInstance();
            sdfToDisplay.setTimeZone(TimeZone.getTimeZone(lang));
            String date = DateTimeUtil.getTimeZoneAdjustedDateString(sdfToDisplay, this.site.getTimeZone(), this.getStartTime());
            String day = sdf.format(getStartTime());
            return day + ", " + date;
        } catch (Exception e) {
            return "";
        }
    }
    /**
     * Returns "weekday, date" with the weekday in the site's zone and the date in the default
     * locale's medium format adjusted to that zone. An empty string comes back on any failure.
     */
    public String getSectionTitle() {

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
            sdf.setTimeZone(this.site.getTimeZone());
            DateFormat sdfToDisplay = DateFormat.getDateInstance();

            String date = DateTimeUtil.getTimeZoneAdjustedDateString(sdfToDisplay, this.site.getTimeZone(), this.getStartTime());
            String day = sdf.format(getStartTime());
            return day + ", " + date;
        } catch (Exception e) {
            return "";
        }
    }

    public void setWaitListPos(int waitListPos) {
        this.waitListPos = waitListPos;
    }

    /**
     * In 12-hour mode the "hh:mm" pattern has no AM/PM marker and pads the hour, so 18:30 shows as
     * "06:30".
     */
    public String getTimeForBookingsList(Context context) {
        String dateFormat = "";
        if (android.text.format.DateFormat.is24HourFormat(context)) {
            dateFormat = "HH:mm";
        } else
            dateFormat = "hh:mm";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
        sdf.setTimeZone(getSite().getTimeZone());
        return sdf.format(getStartTime());

    }
    /**
     * The 12-hour form drops the hour padding, lowercases AM/PM and removes every space, so 18:30
     * becomes "6:30pm". Markers other than "AM"/"PM" in other locales are kept as formatted.
     */
    public String getTimeForList(Context context) {
        String dateFormat = "";
        if (android.text.format.DateFormat.is24HourFormat(context)) {
            dateFormat = "HH:mm";
        } else
            dateFormat = "h:mm a";

        SimpleDateFormat sdf=new SimpleDateFormat(dateFormat,Locale.getDefault());
        String date= DateTimeUtil.getTimeZoneAdjustedDateString(sdf,site.getTimeZone(),this.getStartTime()).replace("AM","am").replace("PM","pm").replace(" ","");
        return date;
    }





    /**
     * Same as getTimeForList but for the end time and with a padded hour: 18:30 becomes "06:30pm".
     */
    public String getTimeToForList(Context context) {
        String dateFormat = "";
        if (android.text.format.DateFormat.is24HourFormat(context)) {
            dateFormat = "HH:mm";
        } else
            dateFormat = "hh:mm a";
        SimpleDateFormat sdf=new SimpleDateFormat(dateFormat, Locale.getDefault());
        String date= DateTimeUtil.getTimeZoneAdjustedDateString(sdf,site.getTimeZone(),this.getEndTime()).replace("AM","am").replace("PM","pm").replace(" ","");
        return date;

    }



    /**
     * Returns only the day-period marker of the start time in the site's zone, for example "PM" in
     * an English locale.
     */
    public String getMeridiem() {
        SimpleDateFormat sb = new SimpleDateFormat("a",Locale.getDefault());
        sb.setTimeZone(this.site.getTimeZone());
        String time = sb.format(this.getStartTime());
        return time;
    }







    /**
     * Same formatting as getTimeToForList but for the start time, returning null instead of
     * throwing when site or the time is missing.
     */
    public String getDateAndTimeToDisplayForEvent(Context context) {
        try {
            String dateFormat = "";
            if (android.text.format.DateFormat.is24HourFormat(context)) {
                dateFormat = "HH:mm";
            } else
                dateFormat = "hh:mm a";
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
            String date = DateTimeUtil.getTimeZoneAdjustedDateString(sdf, site.getTimeZone(), this.getStartTime()).replace("AM", "am").replace("PM", "pm").replace(" ", "");
            return date;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Medium date plus short time in the default locale. A space before an AM/PM marker is removed
     * and the marker lowercased, so a result ending in "6:30 PM" ends in "6:30pm". Returns null on
     * any failure.
     */
    public String getDateAndTimeToDisplay() {
        try {
            DateFormat sb = DateFormat.getDateTimeInstance(java.text.DateFormat.MEDIUM, java.text.DateFormat.SHORT);
            String date = DateTimeUtil.getTimeZoneAdjustedDateString(sb, site.getTimeZone(), this.getStartTime());
            if (date.contains("am") || date.contains("AM") || date.contains("pm") || date.contains("PM")) {
                date = date.replace(" am", "am");
                date = date.replace(" pm", "pm");
                date = date.replace(" AM", "am");
                date = date.replace(" PM", "pm");
            }
            return date;
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * These three formatters return null on any exception, for example when site is null.
     */
    public String getDateToDisplay() {
        try {
            DateFormat sb = DateFormat.getDateInstance(java.text.DateFormat.MEDIUM);
            String date = DateTimeUtil.getTimeZoneAdjustedDateString(sb, site.getTimeZone(), this.getStartTime());
            return date;
        } catch (Exception e) {
            return null;
        }
    }
    public String getFromTimeToDisplay() {
        try {
            DateFormat sb = DateFormat.getTimeInstance(java.text.DateFormat.SHORT);
            String date = DateTimeUtil.getTimeZoneAdjustedDateString(sb, site.getTimeZone(), this.getStartTime());
            return date;
        } catch (Exception e) {
            return null;
        }
    }
    public String getToTimeToDisplay() {
        try {
            DateFormat sb = DateFormat.getTimeInstance(java.text.DateFormat.SHORT);
            String date = DateTimeUtil.getTimeZoneAdjustedDateString(sb, site.getTimeZone(), this.getEndTime());
            return date;
        } catch (Exception e) {
            return null;
        }
    }
    /**
     * Only a NullPointerException is caught, so a null site or start time gives null. The weekday
     * name follows the default locale.
     */
    public String getDay() {
        try {
            SimpleDateFormat sb = new SimpleDateFormat("EEEE",Locale.getDefault());
            sb.setTimeZone(this.site.getTimeZone());
            String date = sb.format(this.getStartTime());
            return date;
        } catch (NullPointerException e) {
            return null;
        }
    }
    public String getDay(Date date)
    {
        try {
            SimpleDateFormat sb = new SimpleDateFormat("EEEE",Locale.getDefault());
            sb.setTimeZone(this.site.getTimeZone());
            String s = sb.format(date);
            return  s;
        } catch (NullPointerException e) {
            return null;
        }
    }






    /**
     * Returns the same text as getAvailInfoInDetailPage, whose own checks already cover the
     * reservation being present and enabled.
     */
    public String getAvailabilityInfo() {
        if (this.reservation !=null && this.reservation.getEnabled() && this.getAvailInfoInDetailPage()!=null) {
            return this.getAvailInfoInDetailPage();
        }
        return null;
    }

    /**
     * Formats live from price with the default locale's currency style, using GBP when no currency
     * was parsed; a null price gives null. This differs from getPriceDisplay, which returns the
     * string fixed during readIO.
     */
    public String getPriceToDisplay() {
        NumberFormat gbFormat = NumberFormat.getCurrencyInstance();
        gbFormat.setCurrency(currency != null ? currency : Currency.getInstance(Locale.UK));
        if(getPrice() !=null) {
            return gbFormat.format(getPrice());
        }
        return null;
    }

    // returns the weekday and the date in format dd-MM-yy
    public String getDateForSection() {


        // A missing start time returns null without touching the cache.
        if (startTime == null)
            return null;

        // After the first call the cached key is returned even if startTime later changes;
        // updateSearchIndex already fills it during readIO.
        if (null != sectionKey)
            return sectionKey;

        SimpleDateFormat sdfToDisplay = new SimpleDateFormat("dd-MM-yy");
        sdfToDisplay.setTimeZone(site.getTimeZone());

        String date = sdfToDisplay.format(this.startTime);
        // Produces "weekday - dd-MM-yy", with the weekday from getDay in the default locale and
        // the date in the site's zone.
        sectionKey = String.format("%1$s - %2$s", this.getDay(), date);
        return sectionKey;
    }
    /**
     * Returns the cached sectionKey when present, whatever date is passed, so after readIO this
     * gives the key for the start time; only an empty cache formats the given date.
     */
    public String getDateForSection(Date date) {


        if (date == null)
            return null;

        if (null != sectionKey)
            return sectionKey;

        SimpleDateFormat sdfToDisplay = new SimpleDateFormat("dd-MM-yy");
        sdfToDisplay.setTimeZone(site.getTimeZone());

        String strDate = sdfToDisplay.format(date);
        sectionKey = String.format("%1$s - %2$s", this.getDay(date), strDate);
        return sectionKey;
    }

    public String getPriceDisplay() {
        return priceToDisplay;
    }

    public void setPriceDisplay(String priceToDisplay) {
        this.priceToDisplay = priceToDisplay;
    }

    public Integer getDuration() {
        return duration;
    }

    /**
     * Returns the detail-page availability text only for an enabled reservation whose availability
     * carries a non-empty text, otherwise null.
     */
    public String getAvailInfoInDetailPage(){
        String availableInfo=null;
        if(this.reservation!=null && this.reservation.getEnabled() &&
                this.reservation.availability!=null &&
                this.reservation.availability.availInfoInDetail!=null &&
                !this.reservation.availability.availInfoInDetail.isEmpty()){
            availableInfo = this.reservation.availability.availInfoInDetail;
        } else{
            availableInfo = null;
        }
        return availableInfo;
    }

    /**
     * Same rule as getAvailInfoInDetailPage, applied to the waitlist detail text.
     */
    public String  getWaitlistInDetailPage(){
        String waitListAvailable = null;
        if(this.reservation!=null && this.reservation.getEnabled() &&
                this.reservation.availability!=null &&
                this.reservation.availability.waitListInfoInDetail!=null &&
                !this.reservation.availability.waitListInfoInDetail.isEmpty()){
            waitListAvailable = this.reservation.availability.waitListInfoInDetail;
        } else{
            waitListAvailable = null;
        }

        return waitListAvailable;
    }

    /**
     * Null or zero minutes give null. Under an hour uses the minutes string, for example 45. Whole
     * hours use the hours string, so 120 gives 2, and mixed values split the hours and minutes, so
     * 90 gives 1 and 30.
     */
    public String getDurationToDisplay() {
        int duration = 0;
        if (this.duration != null)
            duration = this.duration;
        if (duration == 0)
            return null;
        String durationToDisplay = null;
        int m = duration % 60;
        if (duration < 60) {
            durationToDisplay = String.format(App.instance().getApplicationContext().getString(R.string.course_duration_min), duration);
        } else {
            if (m > 0)
                durationToDisplay = String.format(App.instance().getApplicationContext().getString(R.string.course_duration_hr_min), duration / 60, m);
            else
                durationToDisplay = String.format(App.instance().getApplicationContext().getString(R.string.course_duration_hr), duration / 60);
        }
        return durationToDisplay;
    }

    public void setUserStatusMsg(String userStatusMsg) {
        this.userStatusMsg = userStatusMsg;
    }

    public String getUserStatusMsg() {
        return userStatusMsg;
    }


    public String getUserStatusTitle() {
        return userStatusTitle;
    }

    public void setUserStatusTitle(String userStatusTitle) {
        this.userStatusTitle = userStatusTitle;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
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

    public int getMaximumAttendeeCapacity() {
        return maximumAttendeeCapacity;
    }

    /**
     * Returns attendeeCount, which the reservation availability may have overridden in readIO.
     */
    public int getSlotsBooked() {
        return attendeeCount;
    }

    public int getWaitListCount() {
        return waitListCount;
    }

    /**
     * Reports isWaitListEnabled from "isWaitListEnabled", not the separate waitingListEnabled
     * field.
     */
    public boolean isWaitingListEnabled() {
        return isWaitListEnabled;
    }


    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Double getPrice() {
        return price;
    }


    public Date getStartTime() {
        return startTime;
    }


    public Location getSite() {
        return site;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Date getEndTime() {
        return endTime;
    }



    public void setShowFavourite(Boolean showFavourite) {
        this.isShowFavourite = showFavourite;
    }

    public Boolean getShowFavourite() {
        return isShowFavourite;
    }

    public Location getSubSite() {
        return subSite;
    }



    /**
     * Returns the internal list itself, so changes made by the caller alter this item.
     */
    public ArrayList<MFScheduleItemCategory> getCategories() {
        return this.categories;
    }


    public MFReservation getReservation() {
        return reservation;
    }
    public void setReservation(MFReservation reservation) {
        this.reservation = reservation;
    }

    public String getSearchIndex() {
        return searchIndex;
    }

    public void setOriginals(ArrayList<MFEventStatusOriginals> originals) {
        this.originals = originals;
    }

    public ArrayList<MFEventStatusOriginals> getOriginals() {
        return originals;
    }



    /**
     * Action names as they appear in "allowedActions"; readIO uses only BOOK, CANCEL and PAY.
     */
    public enum MFAllowedActionType {

        UNKNOWN("UNKNOWN"),
        PAY("PAY"),
        BOOK("BOOK"),
        CANCEL("CANCEL"),
        NONE("NONE");

        private final String value;

        private MFAllowedActionType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Matching is exact and case-sensitive: "book" or a null argument finds no value and
         * returns NONE, and UNKNOWN is returned only for the literal text "UNKNOWN".
         */
        public static MFAllowedActionType fromString(String text) {
            for (MFAllowedActionType b : MFAllowedActionType.values()) {
                if (b.getValue().equals(text)) {
                    return b;
                }
            }
            return NONE;
        }



    }


}
