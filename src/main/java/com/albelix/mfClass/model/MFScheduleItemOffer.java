package com.albelix.mfClass.model;

import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * A tariff of an event: its price and the ISO code of its currency.
 */
@Parcel
public class MFScheduleItemOffer {
    Double price;
    String currency;

    public MFScheduleItemOffer() {
    }

    public MFScheduleItemOffer(JSONObject json) {
        price = json.isNull("price") ? null : json.optDouble("price");
        currency = json.isNull("currency") ? null : json.optString("currency");
    }

    public Double getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }
}
