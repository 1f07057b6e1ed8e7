/*
 * Maps the login keyboard type text to an enum constant and back, using two static maps in which
 * the reverse one is built by inverting the forward one.
 */
package com.albelix.myfitapplib.model.gs;

import java.util.HashMap;
import java.util.Map;

public enum GSLoginKBType {
    TEXT,
    NUMBER,
    EMAIL,
    ;

    private static Map<String, GSLoginKBType> map_from_str;
    private static Map<GSLoginKBType, String> map_to_str;

    static {
        map_from_str = new HashMap<String, GSLoginKBType>(6);
        map_from_str.put("num", NUMBER);
        map_from_str.put("alpha", TEXT);
        map_from_str.put("email", EMAIL);

        map_to_str = new HashMap<GSLoginKBType, String>(6);
        for (Map.Entry<String, GSLoginKBType> e : map_from_str.entrySet())
            map_to_str.put(e.getValue(), e.getKey());
    }

    /**
     * Any unrecognised string, and null, falls back to TEXT instead of returning null. For
     * example, "num" gives NUMBER but "numeric" gives TEXT.
     */
    public static GSLoginKBType getFromString(String s) {
        GSLoginKBType ret = map_from_str.get(s);
        if (ret == null) return TEXT;
        return ret;
    }

    /**
     * Each constant appears once in the forward map, so the inversion is one-to-one: TEXT gives
     * "alpha".
     */
    public String getToString() { return map_to_str.get(this); }
}
