/*
 * Holds one bookable item read from JSON and passes it between Android components as a Parcelable.
 * The id, name and single-day flag are written and read back in the same order.
 */
package com.albelix.gsActivity.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A bookable item of an activity ({@code id}, {@code n}): a court, a lane, ... The item without id stands for all.
 */
public class BookableItem implements Parcelable {
    private String id;
    private String name;
    /**
     * Never read from JSON; it is public, so it is set from outside, and it is parceled along with
     * the other fields.
     */
    public boolean singleDayFlag = false;

    /**
     * Leaves id and name null, which is the form the item for all takes.
     */
    public BookableItem() {
    }

    public BookableItem(JSONObject json) throws JSONException {
        id = json.getString("id");
        name = json.optString("n");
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeInt(singleDayFlag ? 1 : 0);
    }

    public static final Creator<BookableItem> CREATOR = new Creator<BookableItem>() {
        @Override
        public BookableItem createFromParcel(Parcel in) {
            BookableItem item = new BookableItem();
            item.id = in.readString();
            item.name = in.readString();
            item.singleDayFlag = in.readInt() == 1;
            return item;
        }

        @Override
        public BookableItem[] newArray(int size) {
            return new BookableItem[size];
        }
    };
}
