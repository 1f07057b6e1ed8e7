/*
 * Translates the payment outcome texts "success", "failed" and "aborted" to enum constants and
 * back through two static maps, with the reverse map built by inverting the forward one when the
 * class loads.
 */
package com.albelix.myfitapplib.model.gs;

import java.util.HashMap;
import java.util.Map;

public enum GSPaymentSuccessType {
    SUCCESS,
    FAILED,
    ABORTED;

    private static Map<String, GSPaymentSuccessType> map_from_str;
    private static Map<GSPaymentSuccessType, String> map_to_str;

    static {
        map_from_str = new HashMap<String, GSPaymentSuccessType>(3);
        map_from_str.put("success", SUCCESS);
        map_from_str.put("failed", FAILED);
        map_from_str.put("aborted", ABORTED);

        map_to_str = new HashMap<GSPaymentSuccessType, String>(3);
        for (Map.Entry<String, GSPaymentSuccessType> e : map_from_str.entrySet())
            map_to_str.put(e.getValue(), e.getKey());
    }

    /**
     * There is no fallback here: unknown text returns null, so callers must check the result.
     * "Success" with a capital S is not matched.
     */
    public static GSPaymentSuccessType getFromString(String s) { return map_from_str.get(s); }

    public String getToString() { return map_to_str.get(this); }
}
