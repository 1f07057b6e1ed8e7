/*
 * Realm-stored favourite record holding an id, an integer type, a name and four free-form string
 * slots, exposed through plain getters and setters with no checks; a new instance starts with type
 * FAVOURITE_TYPE_BL.
 */
package com.albelix.utils;

import io.realm.RealmObject;

public class MFFavourite extends RealmObject {
    public final static int FAVOURITE_TYPE_BL = 1;
    public final static int FAVOURITE_TYPE_LEGEND = 1;
    public final static int FAVOURITE_TYPE_MF = 2;


    /**
     * Field names and types match the MFFavourite schema that MFRealmMigration creates, so
     * changing one needs a matching migration step.
     */
    private String id;
    private Integer type;
    private String name;
    private String meta1;
    private String meta2;
    private String meta3;
    private String meta4;

    public MFFavourite() {

        // Type is 1 until a caller sets another value.
        this.setType(FAVOURITE_TYPE_BL);

    }


    public void setId(String id) {
        this.id = id;
    }

    public void setMeta1(String meta1) {
        this.meta1 = meta1;
    }

    public void setMeta2(String meta2) {
        this.meta2 = meta2;
    }

    public void setMeta3(String meta3) {
        this.meta3 = meta3;
    }

    public void setMeta4(String meta4) {
        this.meta4 = meta4;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getMeta1() {
        return meta1;
    }

    public String getMeta2() {
        return meta2;
    }

    public String getMeta3() {
        return meta3;
    }

    public Integer getType() {
        return type;
    }

    public String getMeta4() {
        return meta4;
    }
}
