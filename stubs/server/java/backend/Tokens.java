// Part of the backend stand-in (see Backend): the tokens the stand-in issues (JWT-shaped, HMAC-signed) and checks.
package backend;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class Tokens {

    private static final byte[] KEY = "backend stand-in".getBytes(StandardCharsets.UTF_8);

    private Tokens() {
    }

    /** A signed token with the given claims and an "exp" that many seconds from now. */
    public static String issue(JSONObject claims, long seconds) {
        try {
            claims.put("exp", System.currentTimeMillis() / 1000 + seconds);
            String body = encode("{\"alg\":\"HS256\",\"typ\":\"JWT\"}") + "." + encode(claims.toString());
            return body + "." + Base64.getUrlEncoder().withoutPadding().encodeToString(sign(body));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The claims of a token this stand-in issued and that hasn't expired, else null. */
    public static JSONObject check(String token) {
        try {
            String[] parts = token.split("\\.");
            String expected = Base64.getUrlEncoder().withoutPadding().encodeToString(sign(parts[0] + "." + parts[1]));
            if (!expected.equals(parts[2])) {
                return null;
            }
            JSONObject claims = new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
            return claims.optLong("exp") > System.currentTimeMillis() / 1000 ? claims : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** RFC 2104 HMAC-SHA256, Base64, as the app signs its developer-token request. */
    public static String hmac(String data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] sign(String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(KEY, "HmacSHA256"));
        return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String encode(String text) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
