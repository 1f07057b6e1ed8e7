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
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class Backend {

    /** One backend, or one part of a backend: answers the calls below its prefix, or null for a call not its own. */
    public interface Api {
        Reply handle(Call call) throws Exception;
    }

    private static Backend running;

    private final HttpServer server;
    private final Map<String, List<Api>> apis = new LinkedHashMap<>();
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
        // each part of a backend: its prefix and its class, which reads its own seed (see seed(name))
        try {
            register("host", new HomeApi(this));
            PortalApi portal = new PortalApi(this);
            register("host", new HostApi(this));
            register("sl", new SlApi(this));
            register("sl", new SlAccountsApi(this));
            register("sl", new SlIapApi());
            register("appsync", new AppSyncApi(this));
            for (String prefix : new String[] {"es", "host", "sl", "cockpit"}) register(prefix, portal);
            register("host", new PlacesHostApi(this));
            register("sl", new SlRewardsApi(this));
            register("sl", new SlShopApi(this));
            register("checkin", new CheckInServletApi(this));
            register("sl", new SlBookingApi(this));
            register("bl", new BlApi(this));
            register("host", new HostCoursesApi(this));
            GsApi gs = new GsApi(this);
            for (String prefix : new String[] {"gs", "host"}) register(prefix, gs);
            LegendApi legend = new LegendApi(this);
            for (String prefix : new String[] {"legend", "host"}) register(prefix, legend);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void register(String prefix, Api api) {
        apis.computeIfAbsent(prefix, key -> new ArrayList<>()).add(api);
    }

    /** While down, every call fails as an unreachable server would (the connection is closed unanswered). */
    public void setDown(boolean down) {
        this.down = down;
    }

    /** The registered part of the given class, for the parts that share state. */
    public synchronized <T extends Api> T api(Class<T> type) {
        for (List<Api> list : apis.values()) {
            for (Api api : list) {
                if (type.isInstance(api)) {
                    return type.cast(api);
                }
            }
        }
        return null;
    }

    /** The seed file seed/<name>.json, with {base} replaced by this server's address. */
    public JSONObject seed(String name) {
        try (InputStream in = Backend.class.getResourceAsStream("/seed/" + name + ".json")) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return new JSONObject(text.replace("{base}", base()));
        } catch (Exception e) {
            throw new IllegalStateException("seed " + name, e);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        if (down) {
            exchange.close();
            return;
        }
        String path = exchange.getRequestURI().getRawPath();
        String[] parts = path.split("/", 3);
        List<Api> handlers;
        synchronized (this) {
            handlers = parts.length > 1 ? apis.get(parts[1]) : null;
        }
        Reply reply = null;
        try {
            Call call = new Call(exchange.getRequestMethod(), parts.length > 2 ? "/" + parts[2] : "/",
                    exchange.getRequestURI().getRawQuery(), exchange.getRequestHeaders(), read(exchange.getRequestBody()));
            for (int i = 0; handlers != null && reply == null && i < handlers.size(); i++) {
                Api api = handlers.get(i);
                synchronized (api) {
                    reply = api.handle(call);
                }
            }
            if (reply == null) {
                reply = Reply.status(404, "nothing at " + path);
            }
        } catch (Exception e) {
            e.printStackTrace();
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
