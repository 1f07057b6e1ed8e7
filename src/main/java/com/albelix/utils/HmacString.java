/*
 * Computes an HMAC-SHA256 of a text under a key, both read as UTF-8, and returns it
 * Base64-encoded.
 */
package com.albelix.utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;

/** RFC 2104 HMAC (SHA-256) of a text with a key, Base64-encoded. */
public class HmacString {

    public static String calculateRFC2104HMAC(String data, String key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        // NO_WRAP keeps the Base64 text on one line, without line breaks.
        return Base64.encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
}
