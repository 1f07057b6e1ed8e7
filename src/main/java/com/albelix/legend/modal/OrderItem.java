/*
 * Parses one line of an order from JSON. Its own identifier, type, price and currency are read at
 * the top level, and the booked thing's identifier, reservation, name and start come from the
 * nested orderedItem object. Vouchers and payments are lists built from their arrays. Price
 * getters format through LegendOffer.format, and the start is shown in the default locale. Because
 * the original price falls back to the price, isPricesDifferent is true only when the JSON gives a
 * distinct originalPrice.
 */
package com.albelix.legend.modal;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderItem {
    private String id;
    private String itemType;
    private String itemId;
    private String reservationId;
    private String name;
    private Date startDate;
    private double price;
    private double originalPrice;
    private String priceCurrency;
    /**
     * Kept in JSON order; getSelectedVoucher returns the first one whose selected flag is set.
     */
    private ArrayList<LegendVoucher> vouchers = new ArrayList<>();
    private ArrayList<LegendPayment> payments = new ArrayList<>();

    public OrderItem(JSONObject json) {
        try{this.id = json.getString("identifier");}catch(JSONException ex){}
        try{this.itemType = json.getString("type");}catch(JSONException ex){}
        try{this.price = json.getDouble("price");}catch(JSONException ex){}
        // Must run after price is read so that a missing originalPrice defaults to it; e.g. price
        // 8.0 with no originalPrice gives 8.0 for both, and isPricesDifferent returns false.
        this.originalPrice = json.optDouble("originalPrice", price);
        try{this.priceCurrency = json.getString("priceCurrency");}catch(JSONException ex){}
        try {
            // If orderedItem is absent or not an object, the catch skips all four of its fields
            // together and leaves them null.
            JSONObject orderedItem = json.getJSONObject("orderedItem");
            try{this.itemId = orderedItem.getString("identifier");}catch(JSONException ex){}
            try{this.reservationId = orderedItem.getString("reservationIdentifier");}catch(JSONException ex){}
            try{this.name = orderedItem.getString("name");}catch(JSONException ex){}
            this.startDate = LegendActiveStrikes.parseDate(orderedItem, "startDate");
        } catch (JSONException ex) {}
        try {
            JSONArray array = json.getJSONArray("vouchers");
            // An entry that is not an object ends the loop at the catch, and the vouchers parsed
            // before it stay in the list; payments below behave the same way.
            for (int i = 0; i < array.length(); i++) {
                vouchers.add(new LegendVoucher(array.getJSONObject(i)));
            }
        } catch (JSONException ex) {}
        try {
            JSONArray array = json.getJSONArray("payments");
            for (int i = 0; i < array.length(); i++) {
                payments.add(new LegendPayment(array.getJSONObject(i)));
            }
        } catch (JSONException ex) {}
    }

    public String getId() {
        return id;
    }

    // "Session", "FacilityUse" or "BillingDebt"
    public String getItemType() {
        return itemType;
    }

    public String getItemId() {
        return itemId;
    }

    public String getReservationId() {
        return reservationId;
    }

    public String getName() {
        return name;
    }

    public String getDateAndTimeToDisplay() {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(startDate);
    }

    public String getPriceToDisplay() {
        return LegendOffer.format(price, priceCurrency);
    }

    public String getOriginalPriceToDisplay() {
        return LegendOffer.format(originalPrice, priceCurrency);
    }

    public boolean isPricesDifferent() {
        return price != originalPrice;
    }

    public ArrayList<LegendVoucher> getVouchers() {
        return vouchers;
    }

    public ArrayList<LegendPayment> getPayments() {
        return payments;
    }

    /**
     * Returns null when no voucher is selected or the list is empty.
     */
    public LegendVoucher getSelectedVoucher() {
        for (LegendVoucher voucher : vouchers) {
            if (voucher.selected) {
                return voucher;
            }
        }
        return null;
    }
}
