/*
 * Maps the server's session status strings to statuses. Each status carries two string resource
 * ids, for the list and detail display names, and a highlight color. getFromString looks up the
 * text and falls back to UNKNOWN, while getToString goes the other way through a reverse map built
 * from the same table in a static block.
 */
package com.albelix.blClass.model;

import android.graphics.Color;

import com.albelix.factorgym.R;

import java.util.HashMap;
import java.util.Map;

public enum BLSessionStatusType {
    /**
     * The first resource id is the list display name and the second the detail display name;
     * AVAILABLE and UPCOMING share the unbooked pair.
     */
    UNKNOWN(R.string.GS_STATUS_LISTDISPLAYNAME_UNKNOWN, R.string.GS_STATUS_DISPLAYNAME_UNKNOWN),
    AVAILABLE(R.string.GS_STATUS_LISTDISPLAYNAME_UNBOOKED, R.string.GS_STATUS_DISPLAYNAME_UNBOOKED),
    UPCOMING(R.string.GS_STATUS_LISTDISPLAYNAME_UNBOOKED, R.string.GS_STATUS_DISPLAYNAME_UNBOOKED),

    BOOKED_WAITLIST(R.string.GS_STATUS_LISTDISPLAYNAME_BOOKED_WAITING_LIST, R.string.GS_STATUS_DISPLAYNAME_BOOKED_WAITING_LIST),
    BOOKED(R.string.GS_STATUS_LISTDISPLAYNAME_BOOKED_PAID, R.string.GS_STATUS_DISPLAYNAME_BOOKED_PAID),
    OVERLAP(R.string.GS_STATUS_LISTDISPLAYNAME_BOOKED_PAID_USAGE, R.string.GS_STATUS_DISPLAYNAME_BOOKED_PAID_USAGE),
    NONE(R.string.GS_STATUS_LISTDISPLAYNAME_BOOKED_APID_NON_USAGE, R.string.GS_STATUS_DISPLAYNAME_BOOKED_APID_NON_USAGE);

    private static Map<BLSessionStatusType, String> map_to_str;
    private static Map<String, BLSessionStatusType> map_from_str = new HashMap<String, BLSessionStatusType>(6);

    static {
        // An empty status string is read as AVAILABLE.
        map_from_str.put("", AVAILABLE);
        map_from_str.put("AVAILABLE", AVAILABLE);
        map_from_str.put("WAITING", BOOKED_WAITLIST);
        map_from_str.put("BOOKED", BOOKED);
        map_from_str.put("OVERLAP", OVERLAP);
        map_from_str.put("UNKNOWN", UNKNOWN);
        map_from_str.put("UPCOMING", UPCOMING);
        map_from_str.put("NONE", NONE);
        map_to_str = new HashMap<BLSessionStatusType, String>( 6 );
        // Both "" and "AVAILABLE" point to AVAILABLE, so the reverse map keeps whichever of the
        // two the HashMap iteration visits last.
        for (Map.Entry<String, BLSessionStatusType> e : map_from_str.entrySet()){
            map_to_str.put( e.getValue(), e.getKey() );
        }
    }

    private int name;
    private int desc;

    BLSessionStatusType(int name, int desc) {
        this.name = name;
        this.desc = desc;
    }

    private static Map<BLSessionStatusType, Integer> map_to_color = new HashMap<BLSessionStatusType, Integer>(5);
    static {
        // 0 is an all-zero ARGB int, fully transparent, and marks statuses with no highlight;
        // booked, overlap and none share one green, and the waiting list gets a blue.
        map_to_color.put(BLSessionStatusType.UNKNOWN, 0);
        map_to_color.put(BLSessionStatusType.UPCOMING, 0);
        map_to_color.put(BLSessionStatusType.BOOKED, Color.rgb(0, 128,0));
        map_to_color.put(BLSessionStatusType.AVAILABLE, 0);
        map_to_color.put(BLSessionStatusType.BOOKED_WAITLIST, Color.rgb(0, 128,255));
        map_to_color.put(BLSessionStatusType.OVERLAP, Color.rgb(0, 128,0));
        map_to_color.put(BLSessionStatusType.NONE, Color.rgb(0, 128,0));
    }

    public static BLSessionStatusType getFromString(String str) {
        BLSessionStatusType t = map_from_str.get(str);
        // Unmapped text and null both give UNKNOWN, because HashMap.get returns null for them.
        return t == null ? UNKNOWN : t;
    }
    public String getToString() {
        // Every constant has at least one key in the table, so this returns a string for each of
        // them.
        return BLSessionStatusType.map_to_str.get(this);
    }

    public int getName() {
        return name;
    }

    public int getDesc() {
        return desc;
    }

    public int getColor() {
        Integer color = BLSessionStatusType.map_to_color.get(this);
        // The 0 fallback covers a status with no color entry, though every constant has one in the
        // table above.
        if(color != null)
            return color.intValue();
        return 0;
    }

}
