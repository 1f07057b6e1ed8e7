// Stand-in for the app's backends: one small HTTP server on 127.0.0.1 that answers each backend under its own path
// prefix (/host, /sl, /legend, ...) from state kept in memory, seeded from the JSON files in stubs/server/seed.
// Tests and the start command start it and point the app at it through the app's own settings.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class Backend {

    /** One backend: answers the calls below its prefix. */
    public interface Api {
        Reply handle(Call call) throws Exception;
    }

    private static Backend running;

    private final HttpServer server;
    private final Map<String, Api> apis = new LinkedHashMap<>();
    private volatile boolean down;

    private Backend() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::serve);
        server.start();
        reset();
    }

    /** The running server, started on first use. */
    public static synchronized Backend get() {
        if (running == null) {
            try {
                running = new Backend();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return running;
    }

    /** http://127.0.0.1:port */
    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The address of one backend, e.g. url("host"). */
    public String url(String prefix) {
        return base() + "/" + prefix;
    }

    /** Drops all state and reloads every backend from its seed. */
    public synchronized void reset() {
        down = false;
        apis.clear();
        // each backend: its prefix and its class; its seed is seed/<prefix>.json
    }

    /** While down, every call fails as an unreachable server would (the connection is closed unanswered). */
    public void setDown(boolean down) {
        this.down = down;
    }

    public synchronized Api api(String prefix) {
        return apis.get(prefix);
    }

    /** The seed of one backend, with {base} replaced by this server's address. */
    public JSONObject seed(String prefix) {
        try (InputStream in = Backend.class.getResourceAsStream("/seed/" + prefix + ".json")) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return new JSONObject(text.replace("{base}", base()));
        } catch (Exception e) {
            throw new IllegalStateException("seed " + prefix, e);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        if (down) {
            exchange.close();
            return;
        }
        String path = exchange.getRequestURI().getRawPath();
        String[] parts = path.split("/", 3);
        Api api = parts.length > 1 ? api(parts[1]) : null;
        Reply reply;
        try {
            Call call = new Call(exchange.getRequestMethod(), parts.length > 2 ? "/" + parts[2] : "/",
                    exchange.getRequestURI().getRawQuery(), exchange.getRequestHeaders(), read(exchange.getRequestBody()));
            if (api == null) {
                reply = Reply.status(404, "no backend at " + path);
            } else {
                synchronized (api) {
                    reply = api.handle(call);
                }
            }
        } catch (Exception e) {
            reply = Reply.status(500, String.valueOf(e));
        }
        reply.send(exchange);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    static void write(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
