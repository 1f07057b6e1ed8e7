/*
 * Carries the button labels, subjects and message templates for sharing via Facebook and by email
 * to members and to guests. The values are read from JSON or passed between Android components as
 * a Parcel. readIO, readFromParcel and writeToParcel all handle the groups in the order Facebook,
 * guest, member. The two Parcel methods must stay in step, since values are stored by position.
 * The no-argument constructor leaves every field null.
 */
package com.albelix.myfitapplib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareFriends implements JSONReadable, Parcelable {

    public String facebookButton;
    public String facebookTemplate;

    public String memberEmailButton;
    public String memberEmailSubject;
    public String memberEmailTemplate;

    public String guestEmailButton;
    public String guestEmailSubject;
    public String guestEmailTemplate;

    public ShareFriends(JSONObject o) throws IOException, JSONException {
        readIO(o);
    }

    public ShareFriends(Parcel in) {
        readFromParcel(in);
    }

    public ShareFriends() {

    }

    @Override
    public final void readIO(JSONObject o) throws IOException, JSONException {
        // The JSON may carry the literal text "null" for a button. Only the three button fields
        // turn that into a Java null, while templates and subjects keep the string as read.
        facebookButton = o.getString("facebookButton");
        if (facebookButton.equals("null"))
            facebookButton = null;
        facebookTemplate = o.getString("facebookTemplate");

        guestEmailButton = o.getString("guestEmailButton");
        if (guestEmailButton.equals("null"))
            guestEmailButton = null;
        guestEmailSubject = o.getString("guestEmailSubject");
        guestEmailTemplate = o.getString("guestEmailTemplate");

        memberEmailButton = o.getString("memberEmailButton");
        if (memberEmailButton.equals("null"))
            memberEmailButton = null;
        memberEmailSubject = o.getString("memberEmailSubject");
        memberEmailTemplate = o.getString("memberEmailTemplate");
    }

    public final void readFromParcel(Parcel in) {
        facebookButton = in.readString();
        facebookTemplate = in.readString();

        guestEmailButton = in.readString();
        guestEmailSubject = in.readString();
        guestEmailTemplate = in.readString();

        memberEmailButton = in.readString();
        memberEmailSubject = in.readString();
        memberEmailTemplate = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(facebookButton);
        dest.writeString(facebookTemplate);
        dest.writeString(guestEmailButton);
        dest.writeString(guestEmailSubject);
        dest.writeString(guestEmailTemplate);
        dest.writeString(memberEmailButton);
        dest.writeString(memberEmailSubject);
        dest.writeString(memberEmailTemplate);
    }

    public static final Creator<ShareFriends> CREATOR = new Creator<ShareFriends>() {
        @Override
        public ShareFriends createFromParcel(Parcel in) {
            return new ShareFriends(in);
        }

        @Override
        public ShareFriends[] newArray(int size) {
            return new ShareFriends[size];
        }
    };
}
