/*
 * Describes the booking state of a session. Each constant carries two string resource IDs for
 * display, and static maps link it to the server's status text and to a colour. getFromString
 * parses the text, getToString gives it back, and getColor supplies the colour that marks the
 * state. All maps are filled once in the static block when the enum class loads, after the
 * constants exist.
 */
package com.albelix.myfitapplib.model.gs;

import android.graphics.Color;

import com.albelix.myfitapplib.R;

import java.util.HashMap;
import java.util.Map;

public enum  GSSessionStatusType {
    UNKNOWN(R.string.GS_STATUS_LISTDISPLAYNAME_UNKNOWN, R.string.GS_STATUS_DISPLAYNAME_UNKNOWN),
    UNBOOKED(R.string.GS_STATUS_LISTDISPLAYNAME_UNBOOKED, R.string.GS_STATUS_DISPLAYNAME_UNBOOKED),
    BOOKED_WAITLIST(R.string.GS_STATUS_LISTDISPLAYNAME_BOOKED_WAITING_LIST, R.string.GS_STATUS_DISPLAYNAME_BOOKED_WAITING_LIST),
    BOOKED_UNPAID(R.string.GS_STATUS_LISTDISPLAYNAME_BOOKED_UNPAID, R.string.GS_STATUS_DISPLAYNAME_BOOKED_UNPAID),
    BOOKED_PAID(R.string.GS_STATUS_LISTDISPLAYNAME_BOOKED_PAID, R.string.GS_STATUS_DISPLAYNAME_BOOKED_PAID),
    BOOKED_PAID_USAGE(R.string.GS_STATUS_LISTDISPLAYNAME_BOOKED_PAID_USAGE, R.string.GS_STATUS_DISPLAYNAME_BOOKED_PAID_USAGE),
    BOOKED_PAID_NON_USAGE(R.string.GS_STATUS_LISTDISPLAYNAME_BOOKED_APID_NON_USAGE, R.string.GS_STATUS_DISPLAYNAME_BOOKED_APID_NON_USAGE),
    ;

    /**
     * name and desc hold R.string resource IDs, not text; getName returns the first constructor
     * argument and getDesc the second.
     */
    private int name, desc;
    GSSessionStatusType(int name, int desc) {this.name = name; this.desc = desc;}

    private static Map<String, GSSessionStatusType> map_from_str;
    private static Map<GSSessionStatusType, String> map_to_str;
    private static Map<GSSessionStatusType, Integer> map_to_color;

    static {
        map_from_str = new HashMap<String, GSSessionStatusType>(6);
        // Two keys point to UNBOOKED, so the inverted map keeps only one of them, and getToString
        // for UNBOOKED returns whichever key the HashMap iteration reaches last.
        map_from_str.put("", UNBOOKED);
        map_from_str.put("Unbooked", UNBOOKED);
        map_from_str.put("BookedWaitingList", BOOKED_WAITLIST);
        map_from_str.put("BookedUnpaid", BOOKED_UNPAID);
        map_from_str.put("BookedPaid", BOOKED_PAID);
        map_from_str.put("Unknown", UNKNOWN);
        map_from_str.put("BookedPaidUsage", BOOKED_PAID_USAGE);
        map_from_str.put("BookedPaidNonUsage", BOOKED_PAID_NON_USAGE);

        map_to_str = new HashMap<GSSessionStatusType, String>(6);
        for (Map.Entry<String, GSSessionStatusType> e : map_from_str.entrySet())
            map_to_str.put(e.getValue(), e.getKey());

        // Each of the seven constants gets an entry here. UNKNOWN and UNBOOKED are transparent,
        // and the three paid states share one rgb value.
        map_to_color = new HashMap<GSSessionStatusType, Integer>(5);
        map_to_color.put(GSSessionStatusType.UNKNOWN, Color.TRANSPARENT);
        map_to_color.put(GSSessionStatusType.BOOKED_PAID, Color.rgb(0x00, 0x80, 0x00));
        map_to_color.put(GSSessionStatusType.BOOKED_UNPAID, Color.rgb(0x88, 0x40, 0xa7));
        map_to_color.put(GSSessionStatusType.UNBOOKED, Color.TRANSPARENT);
        map_to_color.put(GSSessionStatusType.BOOKED_WAITLIST, Color.rgb(0x00, 0x80, 0xff));
        map_to_color.put(GSSessionStatusType.BOOKED_PAID_USAGE, Color.rgb(0x00, 0x80, 0x00));
        map_to_color.put(GSSessionStatusType.BOOKED_PAID_NON_USAGE, Color.rgb(0x00, 0x80, 0x00));
    }

    public static GSSessionStatusType getFromString(String s) {
        GSSessionStatusType ret = map_from_str.get(s);
        // Unrecognised or null text maps to UNKNOWN, so this never returns null.
        if (ret == null) return UNKNOWN;
        return ret;
    }

    public String getToString() { return map_to_str.get(this); }
    public int getName() {return name;}
    public int getDesc() {return desc;}
    public int getColor() {
        Integer cdi = map_to_color.get(this);
        // The TRANSPARENT fallback covers any constant lacking an entry in map_to_color, and it
        // also avoids unboxing a null Integer.
        if (cdi != null) return cdi;
        return Color.TRANSPARENT;
    }

}
