package com.albelix.gsActivity.entity;

import org.json.JSONObject;

/**
 * The price of a booking as {@code /api/activity/price} answers it.
 */
public class ActivityPrice {
    public String price;
    public String priceDescription;

    public ActivityPrice(JSONObject json) {
        price = json.optString("price", null);
        priceDescription = json.optString("priceDescription", null);
    }
}
