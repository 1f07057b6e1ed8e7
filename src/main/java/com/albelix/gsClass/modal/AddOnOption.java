/*
 * Holds one add-on choice (id, name, cost, a maximum and a selected count) parsed from a JSON
 * object and carried between screens through Parceler's bean serialization, which goes through the
 * getters and setters rather than the fields. The JSON constructor fills the parsed fields.
 * tempSelectedCount is never read from JSON and is only changed through its setter.
 */
package com.albelix.gsClass.modal;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

@Parcel(Parcel.Serialization.BEAN)

public class AddOnOption {
    private String id;


    private String name;
    private Float cost;
    /**
     * max, selectedCount and tempSelectedCount start at 0 rather than null, so they keep a usable
     * number when JSON lacks the key.
     */
    private Integer max = 0;
    private Integer selectedCount = 0;
    private Integer tempSelectedCount = 0;

    public AddOnOption() {
    }

    public AddOnOption(JSONObject jsonObject) {


        // Each key is read in its own try block, so a missing or mistyped key leaves only that
        // field at its default (null for id, name and cost; 0 for the counts) while the rest are
        // still parsed.
        try {
            this.id = jsonObject.getString("id");
        } catch (JSONException e) {

        }

        try {
            this.name = jsonObject.getString("name");
        } catch (JSONException e) {

        }
        try {
            this.cost = (float)jsonObject.getDouble("cost");
        } catch (JSONException e) {

        }



        try {
            // The JSON key is "count", not "selectedCount".
            this.selectedCount = jsonObject.getInt("count");

        } catch (JSONException e) {

        }


        try {
            this.max = jsonObject.getInt("max");

        } catch (JSONException e) {

        }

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

    public void setName(String name) {
        this.name = name;
    }

    public Float getCost() {
        return cost;
    }

    public void setCost(Float cost) {
        this.cost = cost;
    }



    public Integer getMax() {
        return max;
    }

    public void setMax(Integer max) {
        this.max = max;
    }

    public Integer getSelectedCount() {
        return selectedCount;
    }

    public void setSelectedCount(Integer selectedCount) {
        this.selectedCount = selectedCount;
    }

    public Integer getTempSelectedCount() {
        return tempSelectedCount;
    }

    public void setTempSelectedCount(Integer tempSelectedCount) {
        this.tempSelectedCount = tempSelectedCount;
    }
}
