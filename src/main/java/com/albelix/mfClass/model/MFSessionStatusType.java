/*
 * Translates session status strings from data into enum constants that carry string-resource ids
 * for a name and description, plus a display colour. Several strings can map to one constant, so
 * the reverse conversion in getToString returns one of those aliases rather than the constant's
 * own name.
 */
package com.albelix.mfClass.model;

import android.graphics.Color;

import com.albelix.factorgym.R;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("all")
public enum MFSessionStatusType
{
    UNKNOWN(R.string.mf_status_displayname_unknown, R.string.mf_status_displayname_unknown),
    AVAILABLE( R.string.mf_status_displayname_unbooked, R.string.mf_status_displayname_unbooked),
    BOOKED_WAITLIST(R.string.mf_status_display_booked_waiting, R.string.mf_status_display_booked_waiting),
    BOOKED(R.string.mf_booking_success_title, R.string.mf_booking_success_title),
    OVERLAP(R.string.mf_status_display_booked_paid,R.string.mf_status_display_booked_paid),
    UNBOOKED(R.string.mf_status_displayname_unbooked,R.string.mf_status_displayname_unbooked),
    CANCELLED(R.string.mf_status_display_cancelled, R.string.mf_status_display_cancelled),
    ACTIVE( R.string.mf_booking_item_active, R.string.mf_booking_item_active),
    CHANGED(R.string.mf_booking_item_active, R.string.mf_booking_item_active),
    NONE( R.string.GS_STATUS_LISTDISPLAYNAME_BOOKED_APID_NON_USAGE, R.string.GS_STATUS_DISPLAYNAME_BOOKED_APID_NON_USAGE);

    private int name;
    private int desc;
    private MFSessionStatusType( int name, int desc )
    {
        this.name = name;
        this.desc = desc;
    }

    /**
     * Keys are case-sensitive. Both "" and "AVAILABLE" give AVAILABLE, both "unBooked" and
     * "UNBOOKED" give UNBOOKED, and "WAITLISTED" gives BOOKED_WAITLIST. The capacity argument is
     * only a sizing hint; the map grows past six entries.
     */
    private static Map<String, MFSessionStatusType> map_from_str = new HashMap<>(6);
    static
    {
        map_from_str.put( "", MFSessionStatusType.AVAILABLE );
        map_from_str.put( "AVAILABLE", MFSessionStatusType.AVAILABLE );
        map_from_str.put( "BOOKED", MFSessionStatusType.BOOKED );
        map_from_str.put( "WAITLISTED", MFSessionStatusType.BOOKED_WAITLIST );
        map_from_str.put( "OVERLAP", MFSessionStatusType.OVERLAP );
        map_from_str.put( "UNKNOWN", MFSessionStatusType.UNKNOWN );
        map_from_str.put( "NONE", MFSessionStatusType.NONE );
        map_from_str.put( "CANCELLED", MFSessionStatusType.CANCELLED );
        map_from_str.put( "ACTIVE", MFSessionStatusType.ACTIVE );
        map_from_str.put( "CHANGED", MFSessionStatusType.CHANGED );
        map_from_str.put("unBooked",MFSessionStatusType.UNBOOKED);
        map_from_str.put("UNBOOKED",MFSessionStatusType.UNBOOKED);

    }

    /**
     * When two keys share a constant, the key iterated last overwrites the other, and HashMap
     * iteration order is unspecified, so AVAILABLE may reverse to "" or "AVAILABLE". This block
     * must stay after map_from_str's block, because static initializers run in textual order.
     */
    private static Map<MFSessionStatusType, String> map_to_str = new HashMap<>(6);
    static
    {
        for ( Map.Entry<String, MFSessionStatusType> entry : map_from_str.entrySet() )
        {
            map_to_str.put( entry.getValue(), entry.getKey() );
        }
    }

    /**
     * UNBOOKED and ACTIVE have no entry, so getColor returns transparent for them, the same as
     * UNKNOWN and AVAILABLE.
     */
    private static Map<MFSessionStatusType, Integer> map_to_color = new HashMap<>(5);
    static
    {
        map_to_color.put( UNKNOWN, Color.TRANSPARENT );
        map_to_color.put( BOOKED, Color.rgb(0, 128, 0) );
        map_to_color.put( AVAILABLE, Color.TRANSPARENT );
        map_to_color.put( BOOKED_WAITLIST, Color.rgb(255, 143, 1) );
        map_to_color.put(OVERLAP, Color.rgb(0, 128, 0) );
        map_to_color.put( CANCELLED, Color.rgb(209, 51, 46) );
        map_to_color.put( CHANGED, Color.rgb(66, 139, 202) );
        map_to_color.put( NONE, Color.rgb(0, 128, 0) );
    }

    /**
     * Unmatched input, including null and wrong-case text such as "booked", becomes UNKNOWN;
     * MFEventStatusType falls back to NONE instead.
     */
    public static MFSessionStatusType getFromString(String status)
    {
        MFSessionStatusType status_enum = map_from_str.get( status );
        if ( status_enum == null )
        {
            status_enum = UNKNOWN;
        }
        return status_enum;
    }

    /**
     * BOOKED_WAITLIST yields "WAITLISTED", not its constant name.
     */
    public String getToString( )
    {
        return map_to_str.get( this );
    }

    public int getName()
    {
        return name;
    }

    public int getDesc() { return desc; }

    public int getColor()
    {
        Integer value = map_to_color.get( this );
        return (value == null? Color.TRANSPARENT: value);
    }
}
