/*
 * Reads a partner member from JSON and keeps it on the device. The public constructor saves the
 * raw JSON in private preferences whenever it holds authToken, and instance() rebuilds a member
 * from that saved text without saving again. memberId is required, so JSON without it throws
 * JSONException; the name, token and birth date stay null when absent.
 */
package com.albelix.checkin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;

import com.albelix.myfitapplib.App;
import com.albelix.utils.DateUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A member of the partner (InterFit) check-in service. The member that the login answer returns,
 * with its auth token, is kept on the device as the logged-in member; without one, instance()
 * gives a member with no token.
 */
public class InterFitUser {
    private static final String PREFERENCES = "com.albelix.checkin";
    private static final String KEY_USER = "InterFitUser";

    private String authToken;
    private int memberId;
    private String firstName;
    private String lastName;
    private Date birthDay;

    private InterFitUser() {
    }

    public InterFitUser(JSONObject json) throws JSONException {
        // A member read without a token therefore never replaces the saved logged-in member.
        this(json, json.has("authToken"));
    }

    private InterFitUser(JSONObject json, boolean keep) throws JSONException {
        memberId = json.getInt("memberId");
        authToken = json.optString("authToken", null);
        firstName = json.optString("firstName", null);
        lastName = json.optString("lastName", null);
        if (json.has("birthDate")) {
            birthDay = DateUtils.getDateFromISO8601String(json.getString("birthDate"));
        }
        if (keep) {
            // apply writes to disk later but updates the in-memory preferences at once, so a
            // following instance() already reads the new member.
            preferences().edit().putString(KEY_USER, json.toString()).apply();
        }
    }

    private static SharedPreferences preferences() {
        return App.instance().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static InterFitUser instance() {
        // Any failure to rebuild, from no saved entry to unparsable text, gives an empty member
        // with memberId 0 and no token.
        try {
            return new InterFitUser(new JSONObject(preferences().getString(KEY_USER, null)), false);
        } catch (JSONException | NullPointerException e) {
            return new InterFitUser();
        }
    }

    public String getAuthToken() {
        return authToken;
    }

    public int getMemberId() {
        return memberId;
    }

    public String getFullName() {
        // Missing parts become empty and trim drops the spare space. Only a last name gives just
        // that name, and no names give an empty string.
        return String.format("%s %s", firstName == null ? "" : firstName, lastName == null ? "" : lastName).trim();
    }

    public String getBirthDayToDisplay() {
        return birthDay == null ? null : DateFormat.getLongDateFormat(App.instance()).format(birthDay);
    }
}
