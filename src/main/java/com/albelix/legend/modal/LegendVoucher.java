/*
 * Reads one voucher's identifier, name, remaining uses and expiry from JSON, and each key
 * tolerates its own absence. The public selected flag is not read from JSON and starts false;
 * OrderItem.getSelectedVoucher looks for it.
 */
package com.albelix.legend.modal;

import java.text.DateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LegendVoucher {
    private String id;
    private String name;
    private Integer remainingUses;
    private Date validUntil;
    public boolean selected = false;

    public LegendVoucher(JSONObject json) {
        try{this.id = json.getString("identifier");}catch(JSONException ex){}
        try{this.name = json.getString("name");}catch(JSONException ex){}
        try{this.remainingUses = json.getInt("remainingUses");}catch(JSONException ex){}
        this.validUntil = LegendActiveStrikes.parseDate(json, "validUntil");
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Integer getRemainingUses() {
        return remainingUses;
    }

    /**
     * Shows only the date part of validUntil, in the default locale's medium style.
     */
    public String getDateAndTimeToDisplay() {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(validUntil);
    }
}
