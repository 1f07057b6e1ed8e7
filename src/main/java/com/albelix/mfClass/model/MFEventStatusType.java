/*
 * Maps event status strings from data to enum constants that carry string-resource ids for a
 * display name and description plus a fixed colour; getFromString and getToString convert both
 * ways through static lookup maps.
 */
package com.albelix.mfClass.model;

import android.graphics.Color;

import com.albelix.factorgym.R;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("all")
public enum MFEventStatusType
{
    CANCELLED(R.string.mf_status_display_cancelled, R.string.mf_status_display_cancelled),
    CHANGED(R.string.mf_booking_item_active, R.string.mf_booking_item_active),
    NONE( R.string.GS_STATUS_LISTDISPLAYNAME_BOOKED_APID_NON_USAGE, R.string.GS_STATUS_DISPLAYNAME_BOOKED_APID_NON_USAGE);

    private int name;
    private int desc;
    private MFEventStatusType( int name, int desc )
    {
        this.name = name;
        this.desc = desc;
    }

    private static Map<String, MFEventStatusType> map_from_str = new HashMap<>(6);
    static
    {
        map_from_str.put( "NONE", MFEventStatusType.NONE );
        map_from_str.put( "CANCELLED", MFEventStatusType.CANCELLED );
        map_from_str.put( "CHANGED", MFEventStatusType.CHANGED );
    }

    /**
     * Built by inverting map_from_str, so it relies on that map's static block running first,
     * which Java guarantees by textual order.
     */
    private static Map<MFEventStatusType, String> map_to_str = new HashMap<>(6);
    static
    {
        for ( Map.Entry<String, MFEventStatusType> entry : map_from_str.entrySet() )
        {
            map_to_str.put( entry.getValue(), entry.getKey() );
        }
    }

    private static Map<MFEventStatusType, Integer> map_to_color = new HashMap<>(5);
    static
    {
        map_to_color.put( CANCELLED, Color.rgb(209, 51, 46) );
        map_to_color.put( CHANGED, Color.rgb(66, 139, 202) );
        map_to_color.put( NONE, Color.rgb(0, 128, 0) );
    }

    /**
     * Unknown text, wrong case or null all fall back to NONE; for example "cancelled" returns
     * NONE, not CANCELLED.
     */
    public static MFEventStatusType getFromString(String status)
    {
        MFEventStatusType status_enum = map_from_str.get( status );
        if ( status_enum == null )
        {
            status_enum = MFEventStatusType.NONE;
        }
        return status_enum;
    }

    public String getToString( )
    {
        return map_to_str.get( this );
    }

    public int getName()
    {
        return name;
    }

    public int getDesc() { return desc; }

    /**
     * Every constant has a colour entry above, yet the lookup still falls back to transparent if
     * one is absent.
     */
    public int getColor()
    {
        Integer value = map_to_color.get( this );
        return (value == null? Color.TRANSPARENT: value);
    }
}
