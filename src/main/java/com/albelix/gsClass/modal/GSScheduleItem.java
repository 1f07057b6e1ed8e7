/*
 * Holds one bookable class or activity session for the booking screens. It is filled from one of
 * three JSON shapes: a schedule listing through the JSON constructor and readIO, an activity
 * description through readFromActivity, or a booking response through readFromBookingResponse. The
 * first two of those entry points that take bookDetails hand its first entry to
 * readPaymentHistory. Start time, end time, price and currency live in a GSSlot, so the slot must
 * exist before setPriceFromString can store a parsed price. The display helpers format times in
 * the site's time zone and map the booking status to strings and colours. resetPrice turns the
 * slot price and the chosen loyalty and cashless amounts into an amount to pay, and
 * getPriceInfoList reads those results to build a price breakdown.
 */
package com.albelix.gsClass.modal;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.albelix.factorgym.R;
import com.albelix.gsActivity.entity.ActivitySite;
import com.albelix.gsActivity.entity.ActivityType;
import com.albelix.gsActivity.entity.BookableItem;
import com.albelix.gsActivity.entity.GSSlot;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.model.JSONReadable;
import com.albelix.myfitapplib.model.gs.GSSessionStatusType;

import de.fenvemex.android.utils.DateTimeUtil;

import java.io.IOException;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * Parceler serialises the fields directly rather than going through the getters and setters.
 */
@Parcel(Parcel.Serialization.FIELD)
public class GSScheduleItem implements JSONReadable, Comparable<GSScheduleItem> {

    /**
     * Values for categoryType. readFromBookingResponse switches to TYPE_ACTIVITY when the category
     * is "activity", and that choice also decides which key reservationId is read from.
     */
    public static final int TYPE_CLASS = 1;
    public static final int TYPE_ACTIVITY = 2;

    public static final String PARCEL_KEY = "GSScheduleItem.PARCEL_KEY";
    public String id;
    public String title;
    public String activityGroupID;
    public String description;
    public String imageURL;
    /**
     * From the listing JSON, or the name of the booked item in a booking response. It is appended
     * to the search index.
     */
    public String resourceName;
    /**
     * Name, id and time zone of the venue. Every time formatter reads the zone from here, and
     * several of them dereference it without a null check.
     */
    private ActivitySite site;
    private String reservationId;
    public String activityId;
    /**
     * Rebuilt by updateSearchIndex, which readIO calls as its last step. The other readers leave
     * it as it was.
     */
    public String searchIndex;
    /**
     * Length in minutes, or null when the JSON has none. getDurationToDisplay then falls back to
     * the slot's start and end times.
     */
    public Integer duration;
    // size > 1 array includes all bookable items, with dummy item for ALL at first
    private List<BookableItem> bookableItems;
    /**
     * Holds start and end as epoch seconds (the formatters multiply by 1000), plus price, currency
     * and booked item. readIO always creates a new slot, and readFromBookingResponse does so when
     * a start time is present. readFromActivity never creates one.
     */
    private GSSlot slot;
    private boolean allowMultiDayView;
    public int slotsTotal;
    /**
     * A value of -1 marks the count as unknown. getAvailabilityInfo omits a line whose count is
     * -1. readIO reads waitListPos with a default of 0 instead.
     */
    public int slotsAvailable = -1;
    public int waitListCount = -1;
    public int waitListPos = -1;
    private String statusText;
    /**
     * Stays UNKNOWN until a reader maps a status string through GSSessionStatusType.getFromString.
     */
    public GSSessionStatusType bookingStatus = GSSessionStatusType.UNKNOWN;
    private String statusDesc;
    private ActivityType type;
    private int myBookingId;
    private int bookingRef;
    public boolean reqPay;
    public boolean siteAllowsSelfRegistration;

    /**
     * Stays TYPE_CLASS unless a booking response reports the "activity" category.
     */
    public int categoryType = TYPE_CLASS; //1-class,2-activity

    /**
     * Set by readIO when the pay option has spendable points. resetPrice and getPriceInfoList do
     * not read it; they use enableLoyaltyInInterface instead.
     */
    private boolean enableLoyalty = false;

    /**
     * Copied straight from the JSON. getPriceInfoList uses showBook and showPay to choose the
     * label of the final total row.
     */
    public boolean showCancel, showBook, showPay;

    private String priceStr;
    private String priceDescription;
    private GSPayOption payOption;
    /**
     * Loyalty points chosen by the user. resetPrice converts them into the money value
     * selectedLoyaltyValue.
     */
    private int selectedLoyalty = 0;
    private float selectedCashLess = 0;
    private float selectedLoyaltyValue = 0;
    /**
     * Result of resetPrice: the slot price minus the loyalty value and the cashless amount.
     */
    private float priceToPay = 0.0f;
    /**
     * Amount already paid, taken from totalPrice in the payment history.
     */
    private float priceTotalPaid = 0.0f;
    private boolean enableLoyaltyInInterface = false;
    private boolean enableCashlessInInterface = false;
    private ArrayList<AddOnOption> addonOptions;
    public boolean isIncludedMe;

    /**
     * Defaults to pounds and is replaced by each setPriceFromString call. Only
     * getCurrencyToDisplay formats with this field; the other price formatters use the slot's
     * currency.
     */
    private Currency currency;




    protected TimeZone timeZone;


    /**
     * Lists start empty, the user counts as included and the currency is pounds. Slot and site
     * stay null until a reader or setter fills them.
     */
    public GSScheduleItem() {

        bookableItems = new ArrayList<>();
        addonOptions = new ArrayList<>();
        isIncludedMe = true;
        currency = Currency.getInstance(Locale.UK);

    }

    /**
     * The defaults are set before readIO because readIO appends to addonOptions. A missing
     * required key makes this constructor throw JSONException.
     */
    public GSScheduleItem(JSONObject json) throws IOException, JSONException {

        bookableItems = new ArrayList<>();
        addonOptions = new ArrayList<>();
        isIncludedMe = true;
        currency = Currency.getInstance(Locale.UK);

        this.readIO(json);
    }

    @Override
    public int compareTo(GSScheduleItem other) {
        // Orders items by start time, earliest first. Both items need a slot with a start time,
        // because the Long values are unboxed here.
        if (this.slot.getStartTime() > other.slot.getStartTime()) {
            return 1;
        } else if (this.slot.getStartTime() < other.slot.getStartTime()) {
            return -1;
        } else {
            return 0;
        }
    }

    public boolean allowsBooking() {
        return showBook;
    }

    public boolean allowsCancelling() {
        return showCancel;
    }

    @Override
    public final void readIO(JSONObject json) throws IOException, JSONException {

        // id and title are required; if either is missing, readIO stops with JSONException.
        // optString below returns an empty string for an absent key.
        this.id = json.getString("id");
        this.title = json.getString("title");
        this.activityGroupID = json.optString("activityGroupID");

        this.description = json.optString("description");

        resourceName = json.optString("resourceName");

        siteAllowsSelfRegistration = json.optBoolean("siteAllowsSelfRegistration");



        try {
            // The listing gives only a type name, so the ActivityType is built from that name with
            // the id fixed to "0". Without a type key, type stays as it was.
            String typeName = json.getString("type");
            this.type = new ActivityType();
            type.setName(typeName);
            type.setId("0");
        }catch (JSONException e){

        }

        try {
            // Optional. When the key is absent, reservationId keeps its earlier value, which is
            // null on a new object.
            this.reservationId = json.getString("reservationId");
        }catch (JSONException e){

        }

        try {
              // A site is built only when both siteName and siteId are present.
              String siteName = json.getString("siteName");
              String siteId = json.getString("siteId");
                site = new ActivitySite();
                site.setName(siteName);
                site.setId(siteId);
                if (site.getTimeZone() == null) {
                  // siteTimezone is an offset in minutes, turned into a fixed-offset zone with no
                  // daylight-saving rules; for example, 60 becomes a raw offset of 3,600,000 ms.
                  // If this key is missing, the site keeps its name and id but has no time zone.
                  int timeZoneOffset = json.getInt("siteTimezone");
                    SimpleTimeZone tz = new SimpleTimeZone(0, "GMT");
                    tz.setRawOffset((timeZoneOffset * 1000 * 60));
                    site.setTimeZone(tz);
                }
        } catch (JSONException | NullPointerException ignored) {

        }


        // Replaces any earlier slot, so a price stored there before this point is discarded.
        slot = new GSSlot();

        try {
            // getLong raises JSONException, not NullPointerException, for a missing key, so a
            // missing startTimeUTC or endTimeUTC makes readIO throw. The values are epoch seconds.
            Long val = json.getLong("startTimeUTC");
            slot.setStartTime(val);
        } catch (NullPointerException ignored) {

        }

        try {
            Long val = json.getLong("endTimeUTC");
            slot.setEndTime(val);
        } catch (NullPointerException ignored) {

        }

        // A JSON null is stored as Java null rather than passed through getString.
        if (json.has("imageURL") && !json.isNull("imageURL")) {
            this.imageURL = json.getString("imageURL");
        } else {
            this.imageURL = null;
        }
        // slotsTotal and slotsAvailable are required integers.
        this.slotsTotal = json.getInt("slotsTotal");

        this.slotsAvailable = json.getInt("slotsAvailable");

        // An absent waitListCount becomes -1, which marks it as unknown. An absent waitListPos
        // becomes 0, which getWaitingListPositionStatus shows as a generic waiting-list text
        // without a number.
        this.waitListCount = json.optInt("waitListCount", -1);
        this.waitListPos = json.optInt("waitListPos", 0);

        // statusText is required. The block below copies the same key into statusDesc.
        this.statusText = json.getString("statusText");

        // The JSON calls this myBookingStatus; it is required and mapped to the enum.
        this.bookingStatus = GSSessionStatusType.getFromString(json.getString("myBookingStatus"));

        try {
            this.setStatusDesc(json.getString("statusText"));
        } catch (JSONException ignored) {

        }


        try {
            // Optional; bookingRef stays 0 when the key is absent.
            this.bookingRef = json.getInt("myBookingRef");
        } catch (JSONException ignored) {

        }

        // All four flags are required booleans.
        this.reqPay = json.getBoolean("reqPay");
        this.showCancel = json.getBoolean("showCancel");
        this.showBook = json.getBoolean("showBook");
        this.showPay = json.getBoolean("showPay");

        try {
            // Optional. When the key is absent, payOption keeps its earlier value, which is null
            // on a new object. Loyalty is flagged as available only when some points are
            // spendable.
            this.setPayOption(new GSPayOption(json.getJSONObject("payOption")));
            if(payOption.getSpendablePoints() > 0){
                enableLoyalty = true;
            }

        } catch (JSONException ignored) {

        }

        try {
            // The slot was created above, so the parsed cost lands in the slot price.
            this.setPriceFromString(json.getString("cost"));
        } catch (JSONException ignored) {

        }

        try {
            // Each option is appended, so calling readIO again on the same object adds the options
            // a second time.
            JSONArray array = json.getJSONArray("addonOptions");
            if (array != null) {
                for (int j = 0; j < array.length(); j++) {

                    JSONObject addOnOptionJSONObject = array.getJSONObject(j);
                    AddOnOption bi = new AddOnOption(addOnOptionJSONObject);
                    addonOptions.add(bi);
                }
            }
        } catch (JSONException ignored) {

        }

        try {
            // Only the first bookDetails entry is read, and an empty array is skipped through the
            // caught JSONException. readPaymentHistory can then overwrite the price and append
            // more add-ons.
            JSONArray array = json.getJSONArray("bookDetails");
            if (array != null) {
                JSONObject object = array.getJSONObject(0);
                readPaymentHistory(object);
            }

        } catch (JSONException ignored) {

        }

        // The price description is reset to the default resource string on every read.
        this.setPriceDescription(App.instance().getString(R.string.default_price_description));

        // Runs last so that title, slot, site and type are already filled. It needs a site,
        // because getTimeForList dereferences it.
        updateSearchIndex();
    }

    /**
     * Builds a text for searching: the title, then ", " and the start time, then resource, type
     * name and section title, each after " ,". resourceName from optString is an empty string
     * rather than null, and getSectionTitle returns "" on failure, so those separators are always
     * added.
     */
    public void updateSearchIndex() {
        searchIndex = "";
        if (title != null) searchIndex += title;
        if (getTimeForList(App.instance()) != null)
            searchIndex += ", " + getTimeForList(App.instance());
        if (getResourceName() != null) searchIndex += " ," + getResourceName();
        if (getType() != null && getType().getName() != null)
            searchIndex += " ," + getType().getName();
        if (getSectionTitle() != null) searchIndex += " ," + getSectionTitle();
    }

    /**
     * Reads the short-key activity JSON ("n" name, "d" minutes, "wc" description, "imgUrl",
     * "price", "priceDesc"). Every key is optional and skipped when absent. This method creates no
     * slot, so a price is only stored if a slot was set earlier, and the search index is not
     * rebuilt.
     */
    public void readFromActivity(JSONObject json) {

        try {
            this.setTitle(json.getString("n"));
        } catch (JSONException ignored) {
        }

        try {
            this.setActivityGroupID(json.getString("activityGroupID"));
        } catch (JSONException ignored) {
        }

        try {
            // activityId mirrors the id in this format.
            this.setId(json.getString("id"));
            this.activityId = this.getId();
        } catch (JSONException ignored) {
        }

        try {
            this.setPriceFromString(json.getString("price"));
        } catch (JSONException ignored) {
        }


        try {
            duration = json.getInt("d");
        } catch (JSONException ignored) {
        }

        try {
            JSONObject object = json.getJSONObject("type");
            ActivityType activityType = new ActivityType(object);
            this.type = activityType;
        } catch (JSONException ignored) {
        }

        try {
            JSONObject object = json.getJSONObject("site");
            this.site = new ActivitySite(object);
        } catch (JSONException ignored) {
        }

        try {
            this.setPriceDescription(json.getString("priceDesc"));
        } catch (JSONException ignored) {
        }

        try {
            this.setImageURL(json.getString("imgUrl"));
        } catch (JSONException ignored) {
        }

        try {
            this.setDescription(json.getString("wc"));
        } catch (JSONException ignored) {
        }


        try {
            allowMultiDayView = json.getBoolean("allowMultiDayView");

        } catch (JSONException ignored) {

        }
        try {
            // Items are appended to any already present. With more than one item, a synthetic "all
            // items" entry goes to index 0, and its label uses the count taken before the insert;
            // for example, three real items give a label with 3 and a list of four.
            JSONArray array = json.getJSONArray("bookableItems");
            for (int j = 0; j < array.length(); j++) {
                JSONObject jsonObject = array.getJSONObject(j);
                BookableItem bi = new BookableItem(jsonObject);
                bookableItems.add(bi);
            }

            if (bookableItems.size() > 1) {
                BookableItem allItemsObject = new BookableItem();
                allItemsObject.setName(String.format(App.instance().getResources()
                        .getString(R.string.gs_all_bookable_items), bookableItems.size()));
                allItemsObject.singleDayFlag = true;
                bookableItems.add(0, allItemsObject);
            }
        } catch (JSONException ignored) {

        }


    }

    /**
     * Reads one bookDetails entry. Each key is optional.
     */
    public void readPaymentHistory(JSONObject json) {

        try {
            this.setIncludedMe(json.getBoolean("keyBookeeIncluded"));
        } catch (JSONException ignored) {

        }

        try {
            // bookeeCost replaces the price set from cost or price earlier.
            this.setPriceFromString(json.getString("bookeeCost"));
        } catch (JSONException ignored) {

        }

        try {
            // totalPrice arrives as a string. A non-numeric value raises NumberFormatException
            // from Float.valueOf, which is not caught here.
            String amount = json.getString("totalPrice");
            if (amount != null)
                this.setTotalPricePaid(Float.valueOf(amount));
        } catch (JSONException ignored) {

        }

        try {
            // These add-ons are appended after any already in addonOptions.
            JSONArray array = json.getJSONArray("addons");
            if (array != null) {
                for (int j = 0; j < array.length(); j++) {

                    JSONObject addOnOptionJSONObject = array.getJSONObject(j);
                    AddOnOption bi = new AddOnOption(addOnOptionJSONObject);
                    addonOptions.add(bi);
                }
            }
        } catch (JSONException ignored) {

        }


    }

    /**
     * Parses a display price such as "£ 12.50" into the slot. Spaces are stripped, and the
     * currency is chosen from the symbol: € gives euros, $ gives dollars, and anything else gives
     * pounds after removing any £. A null argument throws on the first replace.
     */
    public void setPriceFromString(String price) {

        price = price.replace(" ", "");

        this.priceStr = price;
        String priceFloat;
        if (price.contains("€")) {
            priceFloat = price.replace("€", "");
            currency = Currency.getInstance(Locale.GERMANY);

        } else if (price.contains("$")) {
            priceFloat = price.replace("$", "");
            currency = Currency.getInstance(Locale.US);
        } else {
            priceFloat = price.replace("£", "");
            currency = Currency.getInstance(Locale.UK);
        }
        // The item's own currency field is always set. The slot's currency is set only when a slot
        // exists.
        if (getSlot() != null)
            getSlot().setCurrency(currency);

        // a comma two places before the end is a decimal separator; dots are then thousands separators
        if(priceFloat.length() > 3){
            // Worked cases: "1.234,50" has its last comma 3 from the end, so it becomes "1234.50".
            // "1,234.50" fails that test, and its comma is dropped below, giving "1234.50".
            // Strings of three characters or fewer skip this step, so "5,5" becomes "55".
            int index = priceFloat.lastIndexOf(",");
            if(priceFloat.length() - index ==3) {
                priceFloat = priceFloat.replace(",", ":");
                priceFloat = priceFloat.replace(".", "");
                priceFloat = priceFloat.replace(":", ".");
            }
        }
        priceFloat = priceFloat.replace(",","");
        try {
            // The price is stored only when there is a slot. A string that does not parse, such as
            // a word, is caught and printed, and the previous slot price remains.
            if (priceFloat != null && priceFloat.length() > 0 && priceFloat != null && getSlot() != null) {
                getSlot().setPrice(Float.parseFloat(priceFloat));
                Log.d("PRICE", getPriceToDisplay() + "--" + price);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns a short label for BOOKED_PAID, BOOKED_UNPAID and BOOKED_PAID_USAGE, and null for
     * every other status.
     */
    public String getBookingStatusDisplayShortName() {

        String statusName = null;

        switch (bookingStatus) {

            case BOOKED_PAID:
                statusName = App.instance().getResources().getString(R.string.GS_STATUS_LISTDISPLAYNAME_BOOKED_PAID);
                break;
            case BOOKED_UNPAID:
                statusName = App.instance().getResources().getString(R.string.GS_STATUS_LISTDISPLAYNAME_BOOKED_UNPAID);
                break;
            case BOOKED_PAID_USAGE:
                statusName = App.instance().getResources().getString(R.string.GS_STATUS_LISTDISPLAYNAME_BOOKED_PAID_USAGE);
                break;
            default:
                break;


        }
        return statusName;
    }

    /**
     * Although default is written before UNKNOWN, a switch still matches UNKNOWN to its own case.
     * Only the statuses listed nowhere get the unbooked text.
     */
    public String getBookingStatusDisplayName() {

        String statusName = null;

        switch (bookingStatus) {
            case BOOKED_PAID:
                statusName = App.instance().getResources().getString(R.string.GS_STATUS_DISPLAYNAME_BOOKED_PAID);
                break;
            case BOOKED_UNPAID:
                statusName = App.instance().getResources().getString(R.string.GS_STATUS_DISPLAYNAME_BOOKED_UNPAID);
                break;
            case BOOKED_PAID_USAGE:
                statusName = App.instance().getResources().getString(R.string.GS_STATUS_DISPLAYNAME_BOOKED_PAID_USAGE);
                break;
            case BOOKED_WAITLIST:
                statusName = App.instance().getResources().getString(R.string.GS_STATUS_DISPLAYNAME_BOOKED_WAITING_LIST);
                break;
            case BOOKED_PAID_NON_USAGE:
                statusName = App.instance().getResources().getString(R.string.GS_STATUS_DISPLAYNAME_BOOKED_APID_NON_USAGE);
                break;
            default:
                statusName = App.instance().getResources().getString(R.string.GS_STATUS_DISPLAYNAME_UNBOOKED);
                break;
            case UNKNOWN:
                statusName = App.instance().getResources().getString(R.string.GS_STATUS_DISPLAYNAME_UNKNOWN);
                break;

        }
        return statusName;
    }

    /**
     * The not-booked colour is the starting value, kept for any status not listed. In the list,
     * UNKNOWN and UNBOOKED are transparent.
     */
    public int getBookingStatusBgColor() {
        int color = ContextCompat.getColor(App.instance(), R.color.booking_status_bg_not_booked);
        switch (bookingStatus) {
            case BOOKED_PAID:
                color = ContextCompat.getColor(App.instance(), R.color.booking_status_bg_booked_paid);
                break;
            case BOOKED_UNPAID:
                color = ContextCompat.getColor(App.instance(), R.color.booking_status_bg_booked_unpaid);
                break;
            case BOOKED_PAID_USAGE:
                color = ContextCompat.getColor(App.instance(), R.color.booking_status_bg_paid_usage);
                break;
            case BOOKED_WAITLIST:
                color = ContextCompat.getColor(App.instance(), R.color.booking_status_bg_waiting_list);
                break;
            case BOOKED_PAID_NON_USAGE:
                color = ContextCompat.getColor(App.instance(), R.color.booking_status_bg_paid_non_usage);
                break;
            case UNKNOWN:
                color = ContextCompat.getColor(App.instance(), android.R.color.transparent);
                break;
            case UNBOOKED:
                color = ContextCompat.getColor(App.instance(), android.R.color.transparent);
                break;

        }
        return color;
    }


    /**
     * Same mapping as the list colour, except that UNKNOWN and UNBOOKED get the not-booked colour
     * instead of transparent.
     */
    public int getBookingStatusBgDetailColor() {
        int color = ContextCompat.getColor(App.instance(), R.color.booking_status_bg_not_booked);
        switch (bookingStatus) {
            case BOOKED_PAID:
                color = ContextCompat.getColor(App.instance(), R.color.booking_status_bg_booked_paid);
                break;
            case BOOKED_UNPAID:
                color = ContextCompat.getColor(App.instance(), R.color.booking_status_bg_booked_unpaid);
                break;
            case BOOKED_PAID_USAGE:
                color = ContextCompat.getColor(App.instance(), R.color.booking_status_bg_paid_usage);
                break;
            case BOOKED_WAITLIST:
                color = ContextCompat.getColor(App.instance(), R.color.booking_status_bg_waiting_list);
                break;
            case BOOKED_PAID_NON_USAGE:
                color = ContextCompat.getColor(App.instance(), R.color.booking_status_bg_paid_non_usage);
                break;
            case UNKNOWN:
                color = ContextCompat.getColor(App.instance(), R.color.booking_status_bg_not_booked);
                break;
            case UNBOOKED:
                color = ContextCompat.getColor(App.instance(), R.color.booking_status_bg_not_booked);
                break;

        }
        return color;
    }


    public String getWaitingListPositionStatus() {
        // A position of 0 or -1 gives the generic "on waiting list" text with no number.
        if (waitListPos > 0)
            return App.instance().getResources().getString(R.string.GS_STATUS_LISTDISPLAYNAME_BOOKED_WAITING_LIST) + " " + waitListPos;
        else
            return App.instance().getResources().getString(R.string.GS_STATUS_LISTDISPLAYNAME_BOOKED_ON_WAITING_LIST);
    }

    public String getWaitingListCountString() {

        // With no free places and a known waitlist count, this shows the waitlist label plus the
        // count; for example, 0 available and 2 waiting gives the label then " 2". Otherwise it
        // shows "available / total"; for example, 3 and 12 give "3 / 12", and 0 with count -1
        // gives "0 / 12".
        if (slotsAvailable < 1 && waitListCount >= 0) {
            return App.instance().getResources().getString(R.string.GS_LIST_AVAILBADGE_WAIT) + " " + waitListCount;
        }
        return slotsAvailable + " / " + slotsTotal;
    }


    public TimeZone getTimeZone() {
        return timeZone;
    }


    /**
     * Reads the response to a booking. Most fields sit in one try, so the first missing required
     * key (activity, bookableItems, bookableItem.id, startTimeUTC, bookingId, n, wc, a show flag
     * or payOption) skips every later field and only prints the stack trace. The bookDetails step
     * at the end still runs.
     */
    public void readFromBookingResponse(JSONObject json) {

        try {


            JSONObject slotResponse = json.getJSONObject("activity");
            JSONArray bookableItemArray = slotResponse.getJSONArray("bookableItems");
            // Receives an id and a name only if a listed item matches the booked id. Otherwise
            // resourceName below becomes null.
            BookableItem myBookableItem = new BookableItem();


            String myBookedItemId = json.getJSONObject("bookableItem").getString("id");

            try {
                // A missing startTimeUTC raises JSONException, which the inner catch does not
                // handle, so it aborts the whole outer block. optLong gives 0 for a missing
                // endTimeUTC.
                Long startTimeUtc = json.getLong("startTimeUTC");
                Long endTimeUTC = json.optLong("endTimeUTC");
                if(startTimeUtc != null) {
                    // A new slot drops any earlier slot price. The price is read again from the
                    // activity further down.
                    slot = new GSSlot();
                    slot.setStartTime(startTimeUtc);
                    slot.setEndTime(endTimeUTC);
                }
            } catch (NullPointerException e) {

            }

            // Items are copied in order up to and including the booked one. If none matches, all
            // of them are copied and the slot gets no bookable item. getSlot() needs a slot here,
            // either the new one or an earlier one.
            for (int i = 0, count = bookableItemArray.length(); i < count; i++) {
                JSONObject itemJson = bookableItemArray.getJSONObject(i);
                if (itemJson.getString("id").equals(myBookedItemId)) {
                    myBookableItem.setId(myBookedItemId);
                    myBookableItem.setName(itemJson.getString("n"));
                    getSlot().setBookableItem(myBookableItem);
                    // stop after this item, which is still added below
                    i = count;
                }
                BookableItem bookableItem = new BookableItem(itemJson);
                bookableItems.add(bookableItem);
            }

            // In this format the item id becomes the booking id, not the activity id.
            this.id = Integer.toString(json.getInt("bookingId"));
            this.title = slotResponse.getString("n");

            try {
                // Any other category leaves categoryType as it was, which is TYPE_CLASS on a new
                // object.
                final String category = slotResponse.getString("category");
                if (category.equals("activity")) {
                    this.categoryType = TYPE_ACTIVITY;
                    this.activityId = slotResponse.getString("id");
                }
            } catch (JSONException ignored) {
            }

            try {
                // For a class, the activity's own id serves as the reservation id. For an
                // activity, a separate reservationId key is read.
                if (categoryType == TYPE_CLASS) {
                    this.reservationId = slotResponse.getString("id");
                } else {
                    this.reservationId = slotResponse.getString("reservationId");
                }
            } catch (JSONException ignored) {
            }

            this.description = slotResponse.getString("wc");
            this.resourceName = myBookableItem.getName();


            try {
                JSONObject object = slotResponse.getJSONObject("site");
                this.site = new ActivitySite(object);
            } catch (JSONException ignored) {
            }

            try {
                JSONObject object = slotResponse.getJSONObject("type");
                ActivityType activityType = new ActivityType(object);
                this.type = activityType;
            } catch (JSONException ignored) {
            }
            try {
                duration = slotResponse.getInt("d");
            } catch (JSONException ignored) {
            }

            try {
                // Both "imageURL" and "imgUrl" are tried, and the later one wins. Strings of six
                // characters or fewer are ignored, so the earlier imageURL remains.
                String imgUrl = slotResponse.getString("imageURL");
                if(imgUrl.length() > 6)
                    this.imageURL = imgUrl;
            } catch (JSONException | NullPointerException ignored) {

            }

            try {
                String imgUrl = slotResponse.getString("imgUrl");
                if(imgUrl.length() > 6)
                    this.imageURL = imgUrl;
            } catch (JSONException | NullPointerException ignored) {

            }

            try {
                // Runs after the slot was replaced above, so the price is stored in the new slot.
                this.setPriceFromString(slotResponse.getString("price"));
            } catch (JSONException ignored) {

            }



            this.setPriceDescription(App.instance().getString(R.string.default_price_description));


            try {
                this.slotsTotal = slotResponse.getInt("slotsTotal");
            } catch (JSONException ignored) {
            }
            try {
                this.slotsAvailable = slotResponse.getInt("slotsAvailable");
            } catch (JSONException ignored) {
            }

            // Here a missing waitListCount becomes 0 rather than -1, so getAvailabilityInfo adds
            // the waitlist line.
            this.waitListCount = json.optInt("waitListCount", 0);
            this.waitListPos = json.optInt("waitListPos", 0);

            try {
                this.setStatusDesc(json.getString("statusDesc"));
            } catch (JSONException ignored) {
            }

            try {
                this.bookingStatus = GSSessionStatusType.getFromString(json.getString("status"));
            } catch (JSONException ignored) {
            }

            try {
                this.bookingRef = json.getInt("bookingRef");
            } catch (JSONException ignored) {

            }

            this.showCancel = json.getBoolean("showCancel");
            this.showBook = json.getBoolean("showBook");
            this.showPay = json.getBoolean("showPay");

            // Unlike readIO, payOption is required here, and enableLoyalty is not updated.
            this.payOption = new GSPayOption(json.getJSONObject("payOption"));


        } catch (JSONException e) {
            e.printStackTrace();
        }


        try {
            // Runs even when the block above stopped early, so payment history can be read from a
            // partly filled item.
            JSONArray array = json.getJSONArray("bookDetails");
            if (array != null) {
                JSONObject object = array.getJSONObject(0);
                readPaymentHistory(object);
            }

        } catch (JSONException ignored) {

        }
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

    public GSSessionStatusType getBookingStatus() {
        return bookingStatus;
    }

    public void setBookingStatus(GSSessionStatusType bookingStatus) {
        this.bookingStatus = bookingStatus;
    }

    public void setTotalPricePaid(float totalPricePaid) {
        this.priceTotalPaid = totalPricePaid;
    }

    public float getTotalPricePaid() {
        return this.priceTotalPaid;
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

    public GSPayOption getPayOption() {
        return payOption;
    }

    public void setPayOption(GSPayOption payOption) {
        this.payOption = payOption;
    }

    /**
     * In 12-hour mode the pattern has no AM/PM marker; getMeridiem supplies it separately. The
     * site must be set, and the start time is converted from seconds.
     */
    public String getTimeForBookingsList(Context context) {
        String format = "HH:mm";
        if (!android.text.format.DateFormat.is24HourFormat(context)) {
            format = "hh:mm";
        }
        SimpleDateFormat format1 = new SimpleDateFormat(format, Locale.getDefault());
        format1.setTimeZone(getSite().getTimeZone());
        return format1.format(new Date(this.slot.getStartTime() * 1000));
    }

    /**
     * The site's time zone and the start time in seconds are passed to DateTimeUtil for
     * formatting. Like the method above, this needs a site.
     */
    public String getTimeForList(Context context) {
        String format = "HH:mm";
        if (!android.text.format.DateFormat.is24HourFormat(context)) {
            format = "hh:mm";
        }
        SimpleDateFormat format1 = new SimpleDateFormat(format, Locale.getDefault());
        return DateTimeUtil.getTimeZoneAdjustedDateString(format1,getSite().getTimeZone(),this.slot.getStartTime());
    }


    /**
     * Pattern "a" gives the AM/PM marker in the site's zone, to sit beside the 12-hour time.
     */
    public String getMeridiem() {
        SimpleDateFormat format1 = new SimpleDateFormat("a", Locale.getDefault());
        format1.setTimeZone(getSite().getTimeZone());
        return format1.format(new Date(this.slot.getStartTime() * 1000));
    }


    /**
     * Builds a numeric key from a two-digit year, an unpadded month and a two-digit day in the
     * site's zone. Months 1 to 9 give five digits and months 10 to 12 give six. Any failure, such
     * as a missing site or slot, returns 0.
     */
    public long getListSectionId() {
        try {
            SimpleDateFormat format1 = new SimpleDateFormat("yyMdd", Locale.getDefault());
            format1.setTimeZone(site.getTimeZone());
            return Long.valueOf(format1.format(new Date(this.slot.getStartTime()* 1000)));
        } catch (Exception e) {
            return 0;
        }
    }
    /**
     * Medium date plus short time in the site's zone. Any exception gives null.
     */
    public String getDateAndTimeToDisplay(){
        try {
            final DateFormat dateInstance = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
            return DateTimeUtil.getTimeZoneAdjustedDateString(dateInstance,getSite().getTimeZone(),this.slot.getStartTime());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The weekday name uses the device's default time zone, not the site's. Only a
     * NullPointerException is turned into null.
     */
    public String getDay() {
        try {
            SimpleDateFormat format1 = new SimpleDateFormat("EEEE");
            return format1.format(new Date(this.slot.getStartTime() * 1000));
        } catch (NullPointerException e) {
            return null;
        }
    }

    /**
     * Joins the weekday name in the site's zone with the default-style date, using ", " between
     * them. Any failure, such as a missing site, returns an empty string.
     */
    public String getSectionTitle() {
        try {
            SimpleDateFormat format1 = new SimpleDateFormat("EEEE");
            format1.setTimeZone(site.getTimeZone());
            final DateFormat instance = DateFormat.getDateInstance();
            final String timeZoneAdjustedDateString = DateTimeUtil.getTimeZoneAdjustedDateString(instance,site.getTimeZone(), this.slot.getStartTime());
            return format1.format(new Date(this.slot.getStartTime() * 1000)) + ", " + timeZoneAdjustedDateString;
        } catch (Exception e) {
        }
        return "";
    }

    public void setWaitListPos(int waitListPos) {
        this.waitListPos = waitListPos;
    }


    /**
     * The waitlist line appears only together with the availability line, and both are skipped
     * when slotsAvailable is -1. The lines are joined with newlines, and the method returns null
     * when there are none.
     */
    public String getAvailabilityInfo() {
        List<String> availOptions = new ArrayList<>();
        if (slotsAvailable != -1) {
            availOptions.add(String.format(App.instance().getString(R.string.GS_DETAILVIEW_AVAILABLE_TEXT), slotsAvailable, slotsTotal));

            if (waitListCount != -1) {
                availOptions.add(String.format(App.instance().getString(R.string.GS_DETAILVIEW_WAITLIST_TEXT), waitListCount));
            }
        }


        if (availOptions.size() > 0) {
            String opticonList = TextUtils.join("\n", availOptions);
            return opticonList;
        }
        return null;

    }

    public boolean isEnableLoyaltyInInterface() {
        return enableLoyaltyInInterface;
    }

    public void setEnableLoyaltyInInterface(boolean enableLoyaltyInInterface) {
        this.enableLoyaltyInInterface = enableLoyaltyInInterface;
    }

    public boolean isEnableCashlessInInterface() {
        return enableCashlessInInterface;
    }

    public void setEnableCashlessInInterface(boolean enableCashlessInInterface) {
        this.enableCashlessInInterface = enableCashlessInInterface;
    }


    /**
     * Recomputes the amount to pay from the current selections. For example, a slot price of 10
     * with 200 points at a point value of 100 gives a loyalty value of min(2, 10) = 2. A spendable
     * cashless balance of 5 then gives min(5, 10 - 2) = 5, so priceToPay = 10 - 2 - 5 = 3. Call it
     * after changing selectedLoyalty or the interface switches, because getPriceInfoList reads
     * these results.
     */
    public void resetPrice() {

        // Needs a slot. A missing price counts as 0.
        Float price = this.getSlot().getPrice();
        this.priceToPay = price != null ? price : 0;

        if (this.isLoyaltyEnabled()) {
            selectedLoyaltyValue = (float) Math.min(selectedLoyalty / payOption.getPointValue(), priceToPay);
        } else {
            selectedLoyaltyValue = 0;
        }

        if (this.isCashLessEnabled()) {
            // With no loyalty applied, the cashless amount is the smaller of the spendable and
            // total cashless values and is not capped by the price. Once loyalty applies, it is
            // capped by what remains of the price.
            if(selectedLoyaltyValue == 0) {
                selectedCashLess = (float) Math.min(payOption.getSpendableCashlessValue(), payOption.getCashlessValue());
            }else{
                selectedCashLess = (float) Math.min(payOption.getSpendableCashlessValue(), priceToPay - selectedLoyaltyValue);
            }
        } else {
            selectedCashLess = 0;
        }

        priceToPay = selectedLoyaltyValue >= 0 ? priceToPay - selectedLoyaltyValue : priceToPay;
        priceToPay = selectedCashLess >= 0 ? priceToPay - selectedCashLess : priceToPay;

    }

    public boolean isCashLessEnabled() {
        // True only with a pay option, a positive spendable cashless balance and the interface
        // switch on.
        if(payOption == null) return false;
        return payOption.getSpendableCashlessValue() > 0 && isEnableCashlessInInterface();
    }

    public boolean isLoyaltyEnabled() {
        // True only with a pay option, spendable points and the interface switch on.
        if(payOption == null) return false;
        return payOption.getSpendablePoints() > 0 && isEnableLoyaltyInInterface();
    }


    public String getCashLessToDisplay() {
        // Uses the device's number format with the slot's currency, so a slot must be set.
        NumberFormat n = NumberFormat.getCurrencyInstance();
        n.setCurrency(getSlot().getCurrency());
        return n.format(selectedCashLess);
    }

    public String getLoyaltyToDisplay() {
        NumberFormat n = NumberFormat.getCurrencyInstance();
        n.setCurrency(getSlot().getCurrency());
        return n.format(selectedLoyaltyValue);
    }

    public String getPriceToPayForDisplay() {
        NumberFormat n = NumberFormat.getCurrencyInstance();
        n.setCurrency(getSlot().getCurrency());
        return n.format(priceToPay);
    }

    /**
     * These two formatters also need a pay option.
     */
    public String getTotalWorthOfPointsForDisplay() {
        NumberFormat n = NumberFormat.getCurrencyInstance();
        n.setCurrency(getSlot().getCurrency());
        return n.format(getPayOption().getTotalValue());
    }

    public String getTotalCashLessToDisplay() {
        NumberFormat n = NumberFormat.getCurrencyInstance();
        n.setCurrency(getSlot().getCurrency());
        return n.format(getPayOption().getCashlessValue());
    }

    public int getSelectedLoyalty() {
        return selectedLoyalty;
    }

    public void setSelectedLoyalty(int selectedLoyalty) {
        this.selectedLoyalty = selectedLoyalty;
    }

    public float getSelectedCashLess() {
        return selectedCashLess;
    }

    public void setSelectedCashLess(float selectedCashLess) {
        this.selectedCashLess = selectedCashLess;
    }

    public ActivitySite getSite() {
        return site;
    }

    public void setSite(ActivitySite site) {
        this.site = site;
    }

    public List<BookableItem> getBookableItems() {
        return bookableItems;
    }

    public void setBookableItems(List<BookableItem> bookableItems) {
        this.bookableItems = bookableItems;
    }

    public GSSlot getSlot() {
        return slot;
    }

    public void setSlot(GSSlot slot) {
        this.slot = slot;
    }

    public void setSlotData(GSSlot slot) {
        // A null slotsAvailable on the slot keeps the current value. slotsTotal is always copied.
        if (slot.slotsAvailable != null) {
            this.slotsAvailable = slot.slotsAvailable;
        }
        this.slotsTotal = slot.slotsTotal;
    }


    public boolean isEnableLoyalty() {
        return enableLoyalty;
    }

    public void setEnableLoyalty(boolean enableLoyalty) {
        this.enableLoyalty = enableLoyalty;
    }



    public Integer getDuration() {
        return duration;
    }

    public String getDurationToDisplay() {
        // Derives a length in minutes from the duration field, or else from the slot times. For
        // example, start and end 3540 s apart give 59 + 1 = 60 minutes, which shows as whole
        // hours. When duration is null, a slot must exist.
        int duration = 0;
        if (this.duration != null)
            duration = this.duration;
        else if (getSlot().getStartTime() != null && getSlot().getEndTime() != null) {
            duration = (int) ((getSlot().getEndTime() - getSlot().getStartTime()) / 60) + 1;
        }

        // 0 gives null. A duration of 90 gives 1 hour and 30 minutes. A remainder of 0 or 1, as
        // with 60 or 61 minutes, shows only the hours.
        if (duration == 0) {
            return null;

        } else if (duration >= 60) {
            int mins = duration % 60;
            if (mins > 1) {
                return String.format(App.instance().getString(R.string.course_duration_hr_min), duration / 60, mins);
            } else {
                return String.format(App.instance().getString(R.string.course_duration_hr), duration / 60);
            }
        } else {
            return String.format(App.instance().getString(R.string.course_duration_min), duration);
        }

    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public String getActivityGroupID() {
        return activityGroupID;
    }

    public void setActivityGroupID(String activityGroupID) {
        this.activityGroupID = activityGroupID;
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


    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public boolean isAllowMultiDayView() {
        return allowMultiDayView;
    }

    public void setAllowMultiDayView(boolean allowMultiDayView) {
        this.allowMultiDayView = allowMultiDayView;
    }

    public ArrayList<AddOnOption> getAddonOptions() {
        return addonOptions;
    }

    public void setAddonOptions(ArrayList<AddOnOption> addonOptions) {
        this.addonOptions = addonOptions;
    }

    public boolean isIncludedMe() {
        return isIncludedMe;
    }

    public void setIncludedMe(boolean includedMe) {
        isIncludedMe = includedMe;
    }


    /**
     * Builds price rows in this order: the user's own row (moved to index 0), add-on rows, a
     * subtotal row when discounts apply, negative loyalty and cashless rows, then one final total.
     * For example, add-on 2 x 3 = 6 and a price of 10, with loyalty on at 2 and showBook set,
     * gives me 10, add-ons 6, charge 16, loyalty -2, to pay 14.
     */
    public ArrayList<PriceInfoItem> getPriceInfoList(String myName) {

        ArrayList<PriceInfoItem> list = new ArrayList<>();

        Float totalPrice = 0.0f;

        if (this.getAddonOptions().size() > 0) {

            for (AddOnOption addonItem : this.getAddonOptions()) {
                if (addonItem.getSelectedCount() > 0) {
                    GSScheduleItem.PriceInfoItem p = new GSScheduleItem.PriceInfoItem();
                    p.title = addonItem.getSelectedCount() + " x " + addonItem.getName();
                    p.price = addonItem.getCost() * addonItem.getSelectedCount();
                    list.add(p);
                    totalPrice += p.price;
                }


            }

        }

        if (this.isIncludedMe()) {
            PriceInfoItem me = new PriceInfoItem();
            // The caller's name, or the "me" text, is used only when add-on rows exist. When the
            // user's row would be the only one, it gets the "charge" label.
            if (list.size() > 0 ) {
               if(myName != null && !myName.isEmpty()) me.title = myName;
               else    me.title = App.instance().getString(R.string.me);
            } else {
                me.title = App.instance().getString(R.string.charge);
            }


            // A slot is required here. When the slot has no price, the user's row is left out.
            me.price = this.getSlot().getPrice();
            if (me.price != null) {
                list.add(0, me);
                totalPrice += me.price;
            }

        }

        // The subtotal uses only the add-on and user rows, and is added only when there are at
        // least two rows and a discount switch is on.
        if(list.size() > 1 && (this.isEnableLoyaltyInInterface() || this.isEnableCashlessInInterface())) {
            PriceInfoItem totalPriceInfo = new PriceInfoItem();
            totalPriceInfo.title = App.instance().getString(R.string.charge);
            totalPriceInfo.price = totalPrice;
            totalPriceInfo.showDivider = true;
            totalPriceInfo.fontSize = 16;
            list.add(totalPriceInfo);
        }

        if (this.isEnableLoyaltyInInterface()) {
            PriceInfoItem loyalty = new PriceInfoItem();
            loyalty.title = App.instance().getString(R.string.LOYALTY_DISCOUNT);
            loyalty.price = this.selectedLoyaltyValue * -1;
            list.add(loyalty);
            totalPrice += loyalty.price;
        }


        if (this.isEnableCashlessInInterface()) {
            PriceInfoItem cashless = new PriceInfoItem();
            cashless.title = App.instance().getString(R.string.CASHLESS);
            cashless.price = this.getSelectedCashLess() * -1;
            list.add(cashless);
            totalPrice += cashless.price;

        }


        // This and the next block have opposite conditions on showBook and showPay, so at most one
        // final row is added, and only when more than one row precedes it.
        if (list.size() > 1 && (this.isShowBook() || this.isShowPay())) {
            PriceInfoItem charge = new PriceInfoItem();
            charge.title = App.instance().getString(R.string.to_pay);
            charge.price = totalPrice;
            charge.fontSize = 18;
            charge.showDivider = true;
            list.add(charge);
        }

        if (list.size() > 1 && (!this.isShowBook() && !this.isShowPay())) {
            PriceInfoItem charge = new PriceInfoItem();
            charge.title = App.instance().getString(R.string.total_cost);
            charge.price = totalPrice;
            charge.fontSize = 18;
            charge.showDivider = true;
            list.add(charge);
        }


        return list;
    }

    /**
     * An inner class, so each instance needs an enclosing GSScheduleItem. New rows have price 0,
     * font size 16 and no divider, and getPriceInfoList raises the final total to size 18.
     */
    public class PriceInfoItem {

        public String title;
        public Float price;
        public int fontSize ;
        public boolean showDivider ;

        public PriceInfoItem() {
            price = new Float(0.0);
            fontSize = 16;
            showDivider = false;
        }
    }

    /**
     * Formats with the item's currency field, unlike getPriceToDisplay, which uses the slot's. It
     * returns null without a slot or a price.
     */
    public String getCurrencyToDisplay() {
        NumberFormat n = NumberFormat.getCurrencyInstance();
        n.setCurrency(currency);
        if (getSlot() != null && getSlot().getPrice() != null)
            return n.format(this.getSlot().getPrice());
        return null;
    }

    public String getSearchIndex() {
        return searchIndex;
    }

    public Currency getCurrency() {
        return currency;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    public String getPriceToDisplay() {
        NumberFormat n = NumberFormat.getCurrencyInstance();
        // The slot's currency is read before the check below, so a slot must exist. The check only
        // guards against a missing price.
        n.setCurrency(getSlot().getCurrency());
        if (getSlot() != null && getSlot().getPrice() != null)
            return n.format(this.getSlot().getPrice());
        return null;
    }

    /**
     * The raw price text with spaces removed. It is kept even when parsing failed.
     */
    public String getPriceStr() {
        return priceStr;
    }

    public void setPriceStr(String priceStr) {
        this.priceStr = priceStr;
    }
}
