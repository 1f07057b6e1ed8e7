package com.albelix.gsClass.modal;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * What a member can pay with ({@code payOption}): loyalty points ({@code spendablePoints}, {@code pointValue} points
 * to one currency unit, {@code totalValue} the worth of all points) and cashless credit ({@code cashlessValue}, of
 * which {@code spendableCashlessValue} may be spent), in {@code currency} (ISO code, pounds when absent).
 */
@Parcel
public class GSPayOption {
    int spendablePoints;
    double pointValue = 1;
    double totalValue;
    double cashlessValue;
    double spendableCashlessValue;
    String currency = "GBP";

    public GSPayOption() {
    }

    public GSPayOption(JSONObject json) throws JSONException {
        spendablePoints = json.optInt("spendablePoints", 0);
        pointValue = json.optDouble("pointValue", 1);
        totalValue = json.optDouble("totalValue", 0);
        cashlessValue = json.optDouble("cashlessValue", 0);
        spendableCashlessValue = json.optDouble("spendableCashlessValue", 0);
        currency = json.optString("currency", Currency.getInstance(Locale.UK).getCurrencyCode());
    }

    public int getSpendablePoints() {
        return spendablePoints;
    }

    public double getPointValue() {
        return pointValue;
    }

    public double getTotalValue() {
        return totalValue;
    }

    public double getCashlessValue() {
        return cashlessValue;
    }

    public double getSpendableCashlessValue() {
        return spendableCashlessValue;
    }

    public String getTotalCashLessToDisplay() {
        NumberFormat format = NumberFormat.getCurrencyInstance();
        format.setCurrency(Currency.getInstance(currency));
        return format.format(cashlessValue);
    }
}
