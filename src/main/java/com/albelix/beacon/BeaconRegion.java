/*
 * A Realm-stored region to monitor, keyed by its lowercased uuid with an optional major.
 * MFBeaconManager.startMonitoring builds one monitoring region from each stored row.
 */
package com.albelix.beacon;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.parceler.Parcel;

@Parcel(Parcel.Serialization.BEAN)
public class BeaconRegion extends RealmObject {
    private String name;
    @PrimaryKey
    private String uuid;
    /**
     * When this is null, the monitoring region is built with no major identifier and so matches
     * any major.
     */
    private Integer major;

    public BeaconRegion() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid.toLowerCase();
    }

    public Integer getMajor() {
        return major;
    }

    public void setMajor(Integer major) {
        this.major = major;
    }
}
