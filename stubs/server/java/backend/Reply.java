// Part of the backend stand-in (see Backend): the answer to one call.
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class Reply {
    private final int status;
    private final String type;
    private final byte[] body;
    private final String location;

    private Reply(int status, String type, String body, String location) {
        this(status, type, body.getBytes(StandardCharsets.UTF_8), location);
    }

    private Reply(int status, String type, byte[] body, String location) {
        this.status = status;
        this.type = type;
        this.body = body;
        this.location = location;
    }

    /** 200 with a JSON object or array (anything whose toString is JSON). */
    public static Reply ok(Object json) {
        return json(200, json);
    }

    public static Reply json(int status, Object json) {
        return new Reply(status, "application/json; charset=utf-8", String.valueOf(json), null);
    }

    public static Reply html(String html) {
        return new Reply(200, "text/html; charset=utf-8", html, null);
    }

    public static Reply file(String type, byte[] body) {
        return new Reply(200, type, body, null);
    }

    public static Reply status(int status, String text) {
        return new Reply(status, "text/plain; charset=utf-8", text, null);
    }

    public static Reply redirect(String location) {
        return new Reply(302, null, "", location);
    }

    void send(HttpExchange exchange) throws IOException {
        if (location != null) {
            exchange.getResponseHeaders().set("Location", location);
        }
        Backend.write(exchange, status, type, body);
    }
}
