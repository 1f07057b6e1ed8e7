// Part of the backend stand-in (see Backend): one request as a backend sees it.
package backend;

import com.sun.net.httpserver.Headers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Call {
    public final String method;
    /** The path below the backend's prefix, starting with "/". */
    public final String path;
    public final Map<String, String> query = new LinkedHashMap<>();
    public final String body;
    private final Headers headers;

    Call(String method, String path, String rawQuery, Headers headers, String body) {
        this.method = method;
        this.path = URLDecoder.decode(path, StandardCharsets.UTF_8);
        this.headers = headers;
        this.body = body;
        if (rawQuery != null) {
            parse(rawQuery, query);
        }
    }

    public String header(String name) {
        return headers.getFirst(name);
    }

    /** The path split at "/", without the leading empty part: "/a/b" gives {"a", "b"}. */
    public String[] segments() {
        return path.substring(1).split("/");
    }

    public boolean is(String method, String pathPattern) {
        return this.method.equalsIgnoreCase(method) && path.matches(pathPattern);
    }

    public JSONObject json() throws JSONException {
        return body.isEmpty() ? new JSONObject() : new JSONObject(body);
    }

    public JSONArray jsonArray() throws JSONException {
        return new JSONArray(body);
    }

    /** Fields of a form-encoded body (application/x-www-form-urlencoded). */
    public Map<String, String> form() {
        Map<String, String> fields = new LinkedHashMap<>();
        parse(body, fields);
        return fields;
    }

    /** True when an id filter the request sent is absent or empty, or names this id. */
    public static boolean inFilter(JSONArray ids, String id) {
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (ids.optString(i).equals(id)) {
                return true;
            }
        }
        return ids == null || ids.length() == 0;
    }

    private static void parse(String text, Map<String, String> into) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.put(key, value);
        }
    }
}
