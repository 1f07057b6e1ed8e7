package com.albelix.legend.modal;

import org.json.JSONException;
import org.json.JSONObject;

// A payment on an order or order item (credit note, voucher), or a credit note the contact can still use.
public class LegendPayment {
    private String id;
    private String name;
    public double amount;
    private double useableValue;

    public LegendPayment(JSONObject json) {
        try{this.id = json.getString("identifier");}catch(JSONException ex){}
        try{this.name = json.getString("name");}catch(JSONException ex){}
        try{this.amount = json.getDouble("amount");}catch(JSONException ex){}
        try{this.useableValue = json.getDouble("useableValue");}catch(JSONException ex){}
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getUseableValue() {
        return useableValue;
    }
}
