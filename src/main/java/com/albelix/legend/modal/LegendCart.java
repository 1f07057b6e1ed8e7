/*
 * Parses the contact's active order from JSON: id, total, currency, order items and two payment
 * lists, each read on its own so a missing or malformed part keeps its default. Amounts are
 * formatted through LegendOffer with the order's currency, and the credit state is derived from
 * the two payment lists.
 */
package com.albelix.legend.modal;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// The contact's active order.
public class LegendCart {
    private String id;
    private ArrayList<OrderItem> items = new ArrayList<>();
    private double totalPrice;
    private String priceCurrency;
    // credit applied to the order
    public ArrayList<LegendPayment> payments = new ArrayList<>();
    // credit the contact can apply
    public ArrayList<LegendPayment> paymentsAvailable = new ArrayList<>();

    public LegendCart(JSONObject json) {
        try{this.id = json.getString("identifier");}catch(JSONException ex){}
        // A missing total leaves 0.0.
        try{this.totalPrice = json.getDouble("totalPrice");}catch(JSONException ex){}
        try{this.priceCurrency = json.getString("priceCurrency");}catch(JSONException ex){}
        // If one item fails to parse the loop stops there, keeping only the items read before it;
        // the payment lists behave the same way.
        try {
            JSONArray array = json.getJSONArray("orderItems");
            for (int i = 0; i < array.length(); i++) {
                items.add(new OrderItem(array.getJSONObject(i)));
            }
        } catch (JSONException ex) {}
        try {
            JSONArray array = json.getJSONArray("payments");
            for (int i = 0; i < array.length(); i++) {
                payments.add(new LegendPayment(array.getJSONObject(i)));
            }
        } catch (JSONException ex) {}
        try {
            JSONArray array = json.getJSONArray("paymentsAvailable");
            for (int i = 0; i < array.length(); i++) {
                paymentsAvailable.add(new LegendPayment(array.getJSONObject(i)));
            }
        } catch (JSONException ex) {}
    }

    public String getId() {
        return id;
    }

    public ArrayList<OrderItem> getItems() {
        return items;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    public String getTotalPriceToDisplay() {
        return getAmountWithCurrency(totalPrice);
    }

    /**
     * Any amount uses the order's currency, or the default locale's currency when priceCurrency is
     * missing.
     */
    public String getAmountWithCurrency(double amount) {
        return LegendOffer.format(amount, priceCurrency);
    }

    public boolean isCreditApplied() {
        return payments.size() > 0;
    }

    /**
     * True when credit is already applied or some is still available, e.g. one applied payment and
     * no available ones still counts.
     */
    public boolean isCreditAvailable() {
        return isCreditApplied() || paymentsAvailable.size() > 0;
    }
}
