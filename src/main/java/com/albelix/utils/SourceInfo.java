/*
 * With @Parcel the object can go into intent extras through Parcels.wrap under PARCEL_KEY, as
 * MFRouter does. The no-argument constructor is there so Parceler can rebuild the object.
 */
package com.albelix.utils;

import org.parceler.Parcel;

/** Where an action came from (an EventSourceType value and the id of the source), for the event logs. */
@Parcel
public class SourceInfo {
    public static final String PARCEL_KEY = "SourceInfo_PARCEL_KEY";

    /**
     * Holds an EventSourceType's integer value. The field is boxed so it can be null when the
     * source is unknown, though the setter takes a plain int.
     */
    Integer sourceType;
    String sourceId;
    String meta1;
    String meta2;
    /**
     * Carried in the parcel, but the SourceInfo overload of LogManager.logEvent reads only the
     * type, id and meta fields.
     */
    Integer clubId;

    public SourceInfo() {
    }

    public SourceInfo(Integer sourceType, String sourceId) {
        this.sourceType = sourceType;
        this.sourceId = sourceId;
    }

    public Integer getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getMeta1() {
        return meta1;
    }

    public void setMeta1(String meta1) {
        this.meta1 = meta1;
    }

    public String getMeta2() {
        return meta2;
    }

    public void setMeta2(String meta2) {
        this.meta2 = meta2;
    }

    public Integer getClubId() {
        return clubId;
    }

    public void setClubId(Integer clubId) {
        this.clubId = clubId;
    }
}
