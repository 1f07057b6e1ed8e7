/*
 * Holds one process-wide copy of the booking access state read from a user reply: user id, whether
 * booking is allowed, the club ids the user may book at, strike counts and a ban end date.
 * readFromJson fills it from the User object and records the sync time in seconds in shared
 * preferences. isExpiredConfig compares that time to now, and the booking checks read the stored
 * flags. clearInstance drops both the copy and the stored sync time, while reset drops only the
 * copy.
 */
package com.albelix.blClass.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.albelix.factorgym.R;
import com.albelix.myfitapplib.App;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BLConfig {

    /**
     * Preference key under which readFromJson stores the last sync time in epoch seconds.
     */
    private static final String blConfigLastSyncKey = "BLCONFIG_IS_LAST_SYNC_KEY";

    private static BLConfig instance = null;

    private boolean allowed;
    private String strikes;
    private Date bannedUntil;
    private String blockOnStrikeCount;
    private ArrayList<Integer> accessToClubIds;
    private Integer userId;

    public BLConfig() {
        accessToClubIds  = new ArrayList<Integer>();
    }

    /**
     * Creates the instance on the first call and returns the same one until clearInstance or reset
     * sets it back to null.
     */
    public static BLConfig getInstance() {
        if(instance == null) {
            instance = new BLConfig();
        }
        return instance;
    }
    public static void clearInstance() {
        instance = null;
        Context ctx = App.instance();
        SharedPreferences prefs = ctx.getSharedPreferences("com.myfitapp.config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // With the key removed, isExpiredConfig reads 0 as the last sync, so the config counts as
        // expired.
        editor.remove(blConfigLastSyncKey);
        editor.commit();
    }

    public void readFromJson(JSONObject jsonObject) {
        if(jsonObject != null) {
            try {
                // A missing User throws here and is only logged, which leaves every field as it
                // was.
                JSONObject userObject = jsonObject.getJSONObject("User");
                if(userObject != null) {
                    try {
                        // The sync time is written only after UserId reads as an int, so a reply
                        // without a numeric UserId leaves the expiry clock unchanged.
                        this.setUserId(userObject.getInt("UserId"));
                        Context ctx = App.instance();
                        SharedPreferences prefs = ctx.getSharedPreferences("com.myfitapp.config", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putLong(blConfigLastSyncKey, System.currentTimeMillis()/1000L);
                        editor.commit();
                    } catch (JSONException e) {
                    }
                    // Each field is read in its own try so that a missing one does not stop the
                    // rest; a failed read keeps the previous value.
                    try {
                        JSONObject accessStatus = userObject.getJSONObject("AccessStatus");
                        if(accessStatus != null) {
                            this.setAllowed(accessStatus.getBoolean("Allowed"));
                            // If Allowed reads but AccessToClubIds is missing, the flag is updated
                            // while the old club list stays.
                            JSONArray clubIds = accessStatus.getJSONArray("AccessToClubIds");
                            if(clubIds!=null){
                                // The list is cleared before refilling so ids from an earlier
                                // reply do not linger; for [3, 7] the list becomes exactly 3 and
                                // 7.
                                accessToClubIds.clear();
                                int len = clubIds.length();
                                for (int i=0; i<len; i++){
                                    int id =  clubIds.getInt(i);
                                    accessToClubIds.add(id);
                                }
                            }
                        }
                    } catch (JSONException e) {
                    }
                    try {
                        this.setStrikes(userObject.getString("Strikes"));
                    } catch (JSONException e) {
                    }
                    try {
                        this.setBlockOnStrikeCount(userObject.getString("BlockOnStrikeCount"));
                    } catch (JSONException e) {
                    }
                    try {
                        String bannedUntilString = userObject.getString("BannedUntil");
                        // Parses a day-only date in the default time zone, giving midnight of that
                        // day; an unparseable value is logged and the old date is kept.
                        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
                        try {
                            Date d = fmt.parse(bannedUntilString);
                            this.setBannedUntil(d);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    } catch (JSONException e) {
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void reset() {
        // Drops the shared instance but, unlike clearInstance, keeps the stored sync time.
        instance = null;
    }

    public String getStrikes() {
        return strikes;
    }

    public void setStrikes(String strikes) {
        this.strikes = strikes;
    }

    public Date getBannedUntil() {
        return bannedUntil;
    }

    public void setBannedUntil(Date bannedUntil) {
        this.bannedUntil = bannedUntil;
    }

    public String getBlockOnStrikeCount() {
        return blockOnStrikeCount;
    }

    public void setBlockOnStrikeCount(String blockOnStrikeCount) {
        this.blockOnStrikeCount = blockOnStrikeCount;
    }

    public ArrayList<Integer> getAccessToClubIds() {
        return accessToClubIds;
    }

    public void setAccessToClubIds(ArrayList<Integer> accessToClubIds) {
        this.accessToClubIds = accessToClubIds;
    }

    public boolean isAllowed() {
        return allowed;
    }

    public void setAllowed(boolean allowed) {
        this.allowed = allowed;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public boolean isExpiredConfig() {
        
        // Now in seconds, the same unit that readFromJson stores.
        long tsLong = System.currentTimeMillis()/1000;
        
        Context ctx = App.instance();
        SharedPreferences prefs = ctx.getSharedPreferences("com.myfitapp.config", Context.MODE_PRIVATE);
        Long lastSyncTsLong = prefs.getLong(blConfigLastSyncKey, 0);
        
        // The config expires after more than 600 seconds. For example, a sync at 1000 and now 1700
        // gives 700, so true, while a gap of exactly 600 gives false. With no stored key, the
        // default 0 makes it expired.
        return ((tsLong - lastSyncTsLong) > 10*60);
    }

    public String getStatusText() {
        // Returns null unless strikes, block count and ban date are all set.
        if(getBannedUntil() == null || getStrikes() == null || getBlockOnStrikeCount() == null) {
            return null;
        }
        String text = App.instance().getString(R.string.bl_banned_until_text);

        DateFormat fmt = DateFormat.getDateInstance(DateFormat.MEDIUM);

        // The localized template takes the strikes, the block count and the ban date in the
        // device's medium date style, in that order.
        text = String.format(text, getStrikes(), getBlockOnStrikeCount(), fmt.format(getBannedUntil()));

        return text;
    }
    public boolean isAllowedClub(int clubid){
         // clubid is boxed to Integer, so contains matches it by value against the stored ids.
         if(accessToClubIds.contains(clubid)) return true;
         return false;
    }
    public boolean isAllowedForBookingWithClub(int clubid){
        // Booking needs both the global allowed flag and the club in the access list.
        return (this.allowed &&  isAllowedClub(clubid));
    }
}
