/*
 * Models one bookable time slot and turns it into the strings and colours a slot picker or booking
 * list shows. The JSONObject constructor passes the object to readIO. readIO fills the slot status
 * code, the start time in epoch seconds, the price (parsed into a Float and a Currency), the price
 * description, the payment flag and the optional slot counts. Booking status comes separately, as
 * server text through setBookingStatusText or as an enum through setBookingStatus. Every date and
 * time method formats startTime in the time zone of the attached activity's site, so setActivity
 * must be called before any of them.
 */
package com.albelix.gsActivity.entity;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import com.albelix.factorgym.R;
import com.albelix.gsClass.modal.GSScheduleItem;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.model.JSONReadable;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * Parceler's BEAN mode copies state through the public getter and setter pairs rather than the
 * fields directly.
 */
@Parcel(Parcel.Serialization.BEAN)
public class GSSlot implements JSONReadable {

    public static final String GS_SLOT_PARCEL_KEY = "GS_SLOT_PARCEL_KEY";
    /*
    statuses:
    0 - unavailable
    1 - available
    2 - booked by me
    3 - unavailable by exception
     */
    private boolean showPay;
    private boolean showBook;
    private boolean showCancel;
    private boolean attended;
    /**
     * Filled from the "rp" key in readIO.
     */
    private boolean paymentRequired;
    public boolean isPaymentRequired() {
        return paymentRequired;
    }

    public boolean isAttended() {
        return attended;
    }

    public void setAttended(boolean attended) {
        this.attended = attended;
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

    private String statusTitle;

    public String getStatusTitle() {
        return statusTitle;
    }

    public void setStatusTitle(String statusTitle) {
        this.statusTitle = statusTitle;
    }

    public void setPaymentRequired(boolean paymentRequired) {
        this.paymentRequired = paymentRequired;
    }

    /**
     * setStatus maps the server codes 0 to 3 onto these values in declaration order; any other
     * code becomes GS_ACTIVITY_SLOT_UNAVAILABLE.
     */
    public enum GsActivitySlotStatus {
        GS_ACTIVITY_SLOT_UNAVAILABLE,
        GS_ACTIVITY_SLOT_AVAILABLE,
        GS_ACTIVITY_SLOT_BOOKED_BY_ME,
        GS_ACTIVITY_SLOT_UNAVAILABLE_BY_EXCEPTION,

    }
    /**
     * GS_ACTIVITY_NOT_BOOKED has no text key in bookingStatusAr, so only setBookingStatus can
     * assign it; the display methods handle it in their default branches.
     */
    public enum GsActivityBookingStatus {
        GS_ACTIVITY_NOT_BOOKED,
        GS_ACTIVITY_BOOKING_UNKNOWN,
        GS_ACTIVITY_BOOKED_UNPAID,
        GS_ACTIVITY_BOOKED_PAID,
        GS_ACTIVITY_WAITING_LIST,
        GS_ACTIVITY_PAID_USAGE,
        GS_ACTIVITY_PAID_NON_USAGE;
    }

    /**
     * Stays null until one of the booking status setters runs; the display-name and background
     * methods switch on it, and a switch on a null enum throws NullPointerException.
     */
    private GsActivityBookingStatus bookingStatus;

    /**
     * Epoch seconds read from "sUTC"; formatting methods multiply by 1000 to build a Date, so a
     * null value fails on unboxing.
     */
    private Long startTime;
    private Long endTime;
    private String statusDesc;
    /**
     * A slot whose JSON lacks "p" keeps this zero price.
     */
    private Float price = new Float(0.00);
    private String priceDesc;
    private String bookableItemId;
    private BookableItem bookableItem;
    private String displayText;
    private GsActivitySlotStatus slotStatus;
    /**
     * Double-brace initialisation builds an anonymous HashMap subclass per slot, keyed by the
     * exact server text, case-sensitive.
     */
    HashMap<String, GsActivityBookingStatus> bookingStatusAr = new HashMap<String, GsActivityBookingStatus>() {
        {
            put("Unknown", GsActivityBookingStatus.GS_ACTIVITY_BOOKING_UNKNOWN);
            put("BookedPaid", GsActivityBookingStatus.GS_ACTIVITY_BOOKED_PAID);
            put("BookedUnpaid", GsActivityBookingStatus.GS_ACTIVITY_BOOKED_UNPAID);
            put("BookedWaitingList",GsActivityBookingStatus.GS_ACTIVITY_WAITING_LIST);
            put("BookedPaidUsage", GsActivityBookingStatus.GS_ACTIVITY_PAID_USAGE);
            put("BookedPaidNonUsage", GsActivityBookingStatus.GS_ACTIVITY_PAID_NON_USAGE);
        }
    };

    private int bookingRef;
    private int bookingId;
    /**
     * -1 marks a total that readIO did not find; slotsAvailable stays null in the same case, and
     * getAvailabilityInfo and getSpaces use that null to decide whether to return any text.
     */
    public int slotsTotal=-1;
    public Integer slotsAvailable=null;
    /**
     * The formatting methods here take the time zone from the activity's site, not from this
     * field.
     */
    private TimeZone siteTimezone;
    private GSScheduleItem activity;
    private String amPm;
    private String priceToDisplay;
    private Currency currency;
    public GSSlot()
    {

    }

    /**
     * Keys "s", "sUTC", "pd" and "rp" are required: a missing one throws JSONException and skips
     * every later step. For example, a missing "pd" leaves "rp" and both slot counts unread.
     */
    @Override
    public void readIO(JSONObject o) throws IOException, JSONException {
        setStatus(o.getInt("s"));
        setStartTime(o.getLong("sUTC"));
        // A missing or non-string "p" leaves price at zero, currency null and priceToDisplay null.
        try{

            setPriceFromString(o.getString("p"));

        }catch (JSONException e)
        {


        }
        // Empty or "null" text is ignored by setPriceDesc, so the field then stays null.
        setPriceDesc(o.getString("pd"));
        setPaymentRequired(o.getBoolean("rp"));
        try{
            setSlotsTotal(o.getInt("slotsTotal"));
        }catch (JSONException e)
        {

        }
        try{
            setSlotsAvailable(o.getInt("slotsAvailable"));
        }catch (JSONException e)
        {

        }
    }

    /**
     * Parse errors are only printed, so the returned slot may be partly filled, for instance with
     * a status but no start time.
     */
    public GSSlot(JSONObject o)
    {
        try {
            readIO(o);
        } catch (IOException e){
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

  //  Setters
    public void setStatus(int status)
    {
        switch (status){
            case 0: slotStatus = GsActivitySlotStatus.GS_ACTIVITY_SLOT_UNAVAILABLE;break;
            case 1: slotStatus = GsActivitySlotStatus.GS_ACTIVITY_SLOT_AVAILABLE;break;
            case 2: slotStatus = GsActivitySlotStatus.GS_ACTIVITY_SLOT_BOOKED_BY_ME;break;
            case 3: slotStatus = GsActivitySlotStatus.GS_ACTIVITY_SLOT_UNAVAILABLE_BY_EXCEPTION;break;
            default: slotStatus = GsActivitySlotStatus.GS_ACTIVITY_SLOT_UNAVAILABLE;break;
        }
    }

    public void setBookingStatusText(String bookingStatusText) {

         // Keys are unique, so at most one entry matches; unmatched text leaves bookingStatus as
         // it was, null if never set, while the raw text is still stored.
         for (Map.Entry< String, GsActivityBookingStatus > entry: bookingStatusAr.entrySet()){
             if (entry.getKey().equals(bookingStatusText)){
                 this.bookingStatus = entry.getValue();
                 }
        }

        this.bookingStatusText = bookingStatusText;
    }
    private String bookingStatusText;

    public String getDisplayText() {
        return displayText;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    /**
     * Resolves the status colour through the application singleton's resources; a null slotStatus
     * throws NullPointerException before any colour is chosen.
     */
    public int getBgColor()
    {
        int c = 0;
        switch (this.slotStatus){
            case GS_ACTIVITY_SLOT_UNAVAILABLE:
                c = App.instance().getResources().getColor(R.color.slot_picker_slot_bg_unavailable);
                break;
            case GS_ACTIVITY_SLOT_AVAILABLE:
                c = App.instance().getResources().getColor(R.color.slot_picker_slot_bg_available);
                break;
            case GS_ACTIVITY_SLOT_BOOKED_BY_ME:
                c = App.instance().getResources().getColor(R.color.slot_picker_slot_bg_booked_by_me);
                break;
            case GS_ACTIVITY_SLOT_UNAVAILABLE_BY_EXCEPTION:
                c = App.instance().getResources().getColor(R.color.slot_picker_slot_bg_unavailable_by_exception);
                break;
            default:
                c = App.instance().getResources().getColor(R.color.slot_picker_slot_bg_default);
                break;
        }


        return c;
    }

    /**
     * White text on available and booked-by-me slots, dark grey on the others.
     */
    public int getForegroundColor()
    {
        int c = 0;
        switch (this.slotStatus){
            case GS_ACTIVITY_SLOT_UNAVAILABLE:
                c = App.instance().getResources().getColor(R.color.dark_grey);
                break;
            case GS_ACTIVITY_SLOT_AVAILABLE:
                c = App.instance().getResources().getColor(R.color.white);
                break;
            case GS_ACTIVITY_SLOT_BOOKED_BY_ME:
                c = App.instance().getResources().getColor(R.color.white);
                break;
            case GS_ACTIVITY_SLOT_UNAVAILABLE_BY_EXCEPTION:
                c = App.instance().getResources().getColor(R.color.dark_grey);
                break;
                default:
                    c = App.instance().getResources().getColor(R.color.dark_grey);
                break;
        }


        return c;
    }

    public GsActivitySlotStatus getSlotStatus() {
        return slotStatus;
    }

    public BookableItem getBookableItem() {
        return bookableItem;
    }

    public void setBookableItem(BookableItem bookableItem) {
        this.bookableItem = bookableItem;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public String getBookableItemId() {
        return bookableItemId;
    }

    public void setBookableItemId(String bookableItemId) {
        this.bookableItemId = bookableItemId;
    }

    public int getBookingRef() {
        return bookingRef;
    }

    public void setBookingRef(int bookingRef) {
        this.bookingRef = bookingRef;
    }
    public String getBookingStatusText() {
        return bookingStatusText;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public void setStatusDesc(String statusDesc) {
        // The literal text "null" is treated like a missing description.
        if(statusDesc == null || statusDesc.equals("null")) {
            this.statusDesc = null;
        } else {
            this.statusDesc = statusDesc;
        }
    }

    public Float getPrice() {
        return price;
    }

    /**
     * Both branches store the argument, so null replaces the zero default.
     */
    public void setPrice(Float price) {
        if(price == null)
        {
            this.price = null;
        }else {
            this.price = price;
        }
    }

    public String getPriceDesc() {
        return priceDesc;
    }

    public void setPriceDesc(String priceDesc) {
        // Empty or "null" input is ignored rather than clearing an existing description.
        if(priceDesc != null && priceDesc.length() > 0 && !priceDesc.equals("null"))
        {
            this.priceDesc = priceDesc;
        }
    }


    public int getBookingId() {
        return bookingId;
    }

    public void setBookingId(int bookingId) {
        this.bookingId = bookingId;
    }

    public GsActivityBookingStatus getBookingStatus() {
        return bookingStatus;
    }

    public void setBookingStatus(GsActivityBookingStatus bookingStatus) {
        this.bookingStatus = bookingStatus;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public Currency getCurrency() {
        return currency;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }


    /**
     * Joins the device's short date format with a 24-hour "HH:mm" or 12-hour "hh:mm a" time, both
     * in the site zone, e.g. a date followed by " 18:30" or " 06:30 PM". Any exception, such as no
     * activity, no site or a null start time, yields an empty string.
     */
    public String getDateAndTimeToDisplay()
    {
        try {
            SimpleDateFormat simpleDateFormat = (SimpleDateFormat) android.text.format.DateFormat.getDateFormat(App.instance());
            simpleDateFormat.toLocalizedPattern();
            simpleDateFormat.setTimeZone(this.getActivity().getSite().getTimeZone());
            String dateStr = simpleDateFormat.format(new Date(startTime * 1000));
            String timeFormat = android.text.format.DateFormat.is24HourFormat(App.instance()) ? "HH:mm" : "hh:mm a";
            SimpleDateFormat timeSdf = new SimpleDateFormat(timeFormat);
            timeSdf.setTimeZone(this.getActivity().getSite().getTimeZone());
            return dateStr + " " + timeSdf.format(new Date(startTime * 1000));
        }catch (Exception ex)
        {
            return "";
        }
    }

    /**
     * Full weekday name in the default locale; nothing is caught, so a missing activity or start
     * time throws.
     */
    public String getDayOfTheWeek()
    {

        SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
        sdf.setTimeZone(this.getActivity().getSite().getTimeZone());
        return sdf.format(new Date(startTime * 1000));
    }

    /**
     * Uses the caller's pattern and zone instead of the site zone; any failure, such as an invalid
     * pattern or a null start time, returns null.
     */
    public String getDateWithFormat(String format, TimeZone timeZone) {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
            simpleDateFormat.setTimeZone(timeZone);
            return simpleDateFormat.format(new Date(startTime * 1000));
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * The 12-hour pattern has no AM/PM marker; getMeridiem supplies it separately.
     */
    public String getTimeForList(Context c)
    {
        String format = DateFormat.is24HourFormat(c) ? "HH:mm" : "hh:mm";
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        sdf.setTimeZone(this.getActivity().getSite().getTimeZone());
        return sdf.format(new Date(startTime * 1000));
    }
    /**
     * Produces the locale's AM/PM marker even when the device uses 24-hour time.
     */
    public String getMeridiem()
    {

        SimpleDateFormat sdf = new SimpleDateFormat("a",Locale.getDefault());
        sdf.setTimeZone(this.getActivity().getSite().getTimeZone());
        return sdf.format(new Date(startTime * 1000));
    }

    public TimeZone getSiteTimezone() {
        return siteTimezone;
    }

    public void setSiteTimezone(TimeZone siteTimezone) {
        this.siteTimezone = siteTimezone;
    }

    /**
     * Long label for the booking status; GS_ACTIVITY_NOT_BOOKED falls to the default "unbooked"
     * string.
     */
    public String getBookingStatusDisplayName() {
        String bookingStatusDisplayName;
        switch (bookingStatus)
        {
            case GS_ACTIVITY_BOOKING_UNKNOWN:bookingStatusDisplayName = App.instance().getResources().getString(R.string.GS_STATUS_DISPLAYNAME_UNKNOWN); break;

            case GS_ACTIVITY_BOOKED_PAID:bookingStatusDisplayName = App.instance().getResources().getString(R.string.GS_STATUS_DISPLAYNAME_BOOKED_PAID); break;
            case GS_ACTIVITY_BOOKED_UNPAID:bookingStatusDisplayName = App.instance().getResources().getString(R.string.GS_STATUS_DISPLAYNAME_BOOKED_UNPAID); break;
            case GS_ACTIVITY_WAITING_LIST:bookingStatusDisplayName = App.instance().getResources().getString(R.string.GS_STATUS_DISPLAYNAME_BOOKED_WAITING_LIST); break;
            case GS_ACTIVITY_PAID_USAGE:bookingStatusDisplayName = App.instance().getResources().getString(R.string.GS_STATUS_DISPLAYNAME_BOOKED_PAID_USAGE); break;
            case GS_ACTIVITY_PAID_NON_USAGE:bookingStatusDisplayName = App.instance().getResources().getString(R.string.GS_STATUS_DISPLAYNAME_BOOKED_APID_NON_USAGE); break;
            default: bookingStatusDisplayName = App.instance().getResources().getString(R.string.GS_STATUS_DISPLAYNAME_UNBOOKED);break;

        }


        return bookingStatusDisplayName;
    }
    /**
     * Short list label; the default branch reuses the unknown label.
     */
    public String getBookingStatusDisplayShortName() {
        String bookingStatusDisplayShortName;
        switch (bookingStatus)
        {
            case GS_ACTIVITY_BOOKING_UNKNOWN:bookingStatusDisplayShortName = App.instance().getResources().getString(R.string.GS_STATUS_LISTDISPLAYNAME_UNKNOWN); break;

            case GS_ACTIVITY_BOOKED_PAID:bookingStatusDisplayShortName = App.instance().getResources().getString(R.string.GS_STATUS_LISTDISPLAYNAME_BOOKED_PAID); break;
            case GS_ACTIVITY_BOOKED_UNPAID:bookingStatusDisplayShortName = App.instance().getResources().getString(R.string.GS_STATUS_LISTDISPLAYNAME_BOOKED_UNPAID); break;
            case GS_ACTIVITY_WAITING_LIST:bookingStatusDisplayShortName = App.instance().getResources().getString(R.string.GS_STATUS_LISTDISPLAYNAME_BOOKED_WAITING_LIST); break;
            case GS_ACTIVITY_PAID_USAGE:bookingStatusDisplayShortName = App.instance().getResources().getString(R.string.GS_STATUS_LISTDISPLAYNAME_BOOKED_PAID_USAGE); break;
            case GS_ACTIVITY_PAID_NON_USAGE:bookingStatusDisplayShortName = App.instance().getResources().getString(R.string.GS_STATUS_LISTDISPLAYNAME_BOOKED_APID_NON_USAGE); break;
            default: bookingStatusDisplayShortName = App.instance().getResources().getString(R.string.GS_STATUS_LISTDISPLAYNAME_UNKNOWN);break;

        }

        return bookingStatusDisplayShortName;
    }

    /**
     * Unknown and unmatched statuses share a white background.
     */
    public int getBookingStatusBg()
    {
        int bookingStatusBg;
        switch (bookingStatus)
        {
            case GS_ACTIVITY_BOOKING_UNKNOWN: bookingStatusBg = App.instance().getResources().getColor(R.color.white); break;

            case GS_ACTIVITY_BOOKED_PAID: bookingStatusBg = App.instance().getResources().getColor(R.color.booking_status_bg_booked_paid); break;
            case GS_ACTIVITY_BOOKED_UNPAID: bookingStatusBg = App.instance().getResources().getColor(R.color.booking_status_bg_booked_unpaid); break;
            case GS_ACTIVITY_WAITING_LIST: bookingStatusBg = App.instance().getResources().getColor(R.color.booking_status_bg_waiting_list); break;
            case GS_ACTIVITY_PAID_USAGE: bookingStatusBg = App.instance().getResources().getColor(R.color.booking_status_bg_paid_usage); break;
            case GS_ACTIVITY_PAID_NON_USAGE: bookingStatusBg = App.instance().getResources().getColor(R.color.booking_status_bg_paid_non_usage); break;
            default: bookingStatusBg = App.instance().getResources().getColor(R.color.white);break;

        }

        return bookingStatusBg;
    }

    public GSScheduleItem getActivity() {
        return activity;
    }

    public void setActivity(GSScheduleItem activity) {
        this.activity = activity;
    }
    /**
     * Holds at most one line, so the join returns that line alone; the format receives available
     * then total, and total is -1 if readIO found none.
     */
    public String getAvailabilityInfo(){
        List<String> infos = new ArrayList<>();

        if (slotsAvailable != null){
            infos.add(String.format(App.instance().getString(R.string.GS_DETAILVIEW_AVAILABLE_TEXT), slotsAvailable, slotsTotal));
        }

        if (infos.size() > 0) {
            return TextUtils.join("\n", infos);
        }
        return null;
    }
    /**
     * Returns null, not an empty string, when the available count is unknown.
     */
    public String getSpaces(){
        String spaces=null;
        if (slotsAvailable != null){
            spaces =String.format(App.instance().getString(R.string.gs_slot_available_spaces),slotsAvailable) ;
        }
        return spaces;
    }

    public String getAmPm() {
        return amPm;
    }

    public void setAmPm(String amPm) {
        this.amPm = amPm;
    }

    public String getPriceToDisplay() {

        return priceToDisplay;
    }

    public void setPriceToDisplay(String priceToDisplay) {
        this.priceToDisplay = priceToDisplay;
    }

    /**
     * Worked example: "€ 1.234,50" is kept as priceToDisplay, stripped to "€1.234,50", gives p
     * "1.234,50" and EUR; the last comma sits at index 5 of 8 characters, so it becomes the
     * decimal point, giving "1234.50" and 1234.5. "£1,234.50" fails that test (8 - 1 = 7) and only
     * loses its comma, giving 1234.5. A null argument throws NullPointerException.
     */
    public void setPriceFromString(String price){

        priceToDisplay = price;
        // Removing spaces first keeps them out of the length and comma-position test below.
        price = price.replace(" ","");
        String p;
        Currency currency;
        if (price.contains("€")){
            p = price.replace("€","");
            currency = Currency.getInstance(Locale.GERMANY);

        }else if  (price.contains("$")){
            p = price.replace("$","");
            currency = Currency.getInstance(Locale.US);

        }else {
            p = price.replace("£","");
            currency = Currency.getInstance(Locale.UK);

        }
        // Currency is stored before parsing, so it changes even when the number later fails to
        // parse.
        setCurrency(currency);

        int i = p.lastIndexOf(",");

        // a comma two digits from the end is the decimal separator; dots are then thousands separators
        if ( p.length()> 3 && p.length() - i == 3 ){
            p = p.replace(",",":").replace(".","").replace(":",".");
        }

        // Any comma still present here is a thousands separator, e.g. "12,500" becomes "12500".
        p = p.replace(",","");


        if(p != null && p.length() > 0)
        {
            // A value that still does not parse is only printed; the previous price is kept.
            try {
                Float priceValue  = Float.parseFloat(p);


                setPrice(priceValue);
                Log.d("PRICE",getPriceToDisplay()+"--"+ price);
            }catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Null means the available count is unknown.
     */
    public void setSlotsAvailable(Integer slotsAvailable) {
        this.slotsAvailable = slotsAvailable;
    }

    public void setSlotsTotal(int slotsTotal) {
        this.slotsTotal = slotsTotal;
    }

    public Integer getSlotsAvailable() {
        return slotsAvailable;
    }

    public int getSlotsTotal() {
        return slotsTotal;
    }
}
