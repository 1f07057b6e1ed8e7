/*
 * Holds a price and currency code parsed from JSON, and supplies the static currency lookup and
 * formatting used by the cart and debt models.
 */
package com.albelix.legend.modal;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

@Parcel
public class LegendOffer {
    double price;
    String priceCurrency;

    public LegendOffer() {
    }

    public LegendOffer(JSONObject json) {
        try{this.price = json.getDouble("price");}catch(JSONException ex){}
        try{this.priceCurrency = json.getString("priceCurrency");}catch(JSONException ex){}
    }

    public double getPrice() {
        return price;
    }

    public Currency getCurrency() {
        return getCurrency(priceCurrency);
    }

    static Currency getCurrency(String currencyCode) {
        if (currencyCode == null) {
            // A missing code falls back to the currency of the default locale.
            return Currency.getInstance(Locale.getDefault());
        }
        // An unknown code makes Currency.getInstance throw IllegalArgumentException, which is not
        // caught here.
        return Currency.getInstance(currencyCode);
    }

    static String format(double amount, String currencyCode) {
        // Number style follows the device locale while the symbol follows the currency, e.g. 12.5
        // with EUR in a US locale gives €12.50.
        NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(Locale.getDefault());
        currencyFormatter.setCurrency(getCurrency(currencyCode));
        return currencyFormatter.format(amount);
    }
}
