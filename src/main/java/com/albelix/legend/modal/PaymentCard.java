/*
 * Holds one stored card read from JSON: identifier, name and account number. The CVV never comes
 * from that JSON and is set only through setCvvCode. isSelected starts false and is set from
 * outside this class.
 */
package com.albelix.legend.modal;

import org.json.JSONException;
import org.json.JSONObject;

// A stored payment card of the contact; the id "-1" marks the "add new card" row.
public class PaymentCard {
    private String id;
    private String name;
    private String accountNumber;
    private String cvvCode;
    public boolean isSelected = false;

    /**
     * Builds an empty card for rows made in code, with every field null; setId then gives it its
     * id.
     */
    public PaymentCard() {
    }

    public PaymentCard(JSONObject json) {
        try{this.id = json.getString("identifier");}catch(JSONException ex){}
        try{this.name = json.getString("name");}catch(JSONException ex){}
        try{this.accountNumber = json.getString("accountNumber");}catch(JSONException ex){}
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getCvvCode() {
        return cvvCode;
    }

    public void setCvvCode(String cvvCode) {
        this.cvvCode = cvvCode;
    }
}
