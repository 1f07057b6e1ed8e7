// Part of the backend stand-in (see Backend): the app's host API, home-screen part: the tile screens (home screen of
// a club, screen modules), single modules, deep links, the club search, push topics and the web pages of the core
// web modules. Seed: seed/home.json. Every area adds the modules of its own tiles with addTiles (those that open from
// a link only to linkModules), and the settings of its module type that the home screen carries (modTypeSettings)
// with setModTypeSettings.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class HomeApi implements Backend.Api {

    private final Backend backend;
    private final JSONObject seed;
    /** The modules shown as home tiles, in order: module JSON as Module.getModule reads it. */
    public final List<JSONObject> modules = new ArrayList<>();
    /** The modules that open from a link only, not from a tile; the module lookup finds them too. */
    public final List<JSONObject> linkModules = new ArrayList<>();

    public HomeApi(Backend backend) throws JSONException {
        this.backend = backend;
        seed = backend.seed("home");
        addTiles(seed.getJSONArray("modules"));
    }

    /** The settings of a module type, sent with every home screen under modTypeSettings["<type>"]. */
    public void setModTypeSettings(int type, JSONObject settings) throws JSONException {
        seed.getJSONObject("modTypeSettings").put(String.valueOf(type), settings);
    }

    /** Adds one home tile for each module JSON (id, name, type and the module's own settings). */
    public void addTiles(JSONArray moduleArray) throws JSONException {
        for (int i = 0; i < moduleArray.length(); i++) {
            modules.add(moduleArray.getJSONObject(i));
        }
    }

    @Override
    public Reply handle(Call call) throws Exception {
        String[] path = call.segments();
        if (call.is("GET", "/mob/homeScreen/\\d+")) {
            JSONObject club = backend.api(HostApi.class).club(Integer.parseInt(path[2]));
            if (club == null) {
                return Reply.ok(new JSONObject().put("responseStatus", "ERROR").put("errorId", 3));
            }
            JSONObject screen = tileScreen(modules, call)
                    .put("account", new JSONObject().put("id", club.getInt("accountId")).put("licenses", seed.getJSONArray("licenses")))
                    .put("theme", seed.getJSONObject("theme"))
                    .put("modTypeSettings", seed.getJSONObject("modTypeSettings"));
            return Reply.ok(screen);
        }
        if (call.is("GET", "/mob/screen/.+")) {
            JSONObject screen = seed.getJSONObject("screens").optJSONObject(path[2]);
            if (screen == null) {
                return Reply.ok(new JSONObject().put("responseStatus", "ERROR").put("errorId", 5));
            }
            List<JSONObject> screenModules = new ArrayList<>();
            JSONArray ids = screen.getJSONArray("moduleIds");
            for (int i = 0; i < ids.length(); i++) {
                JSONObject module = module(ids.getLong(i));
                if (module != null) {
                    screenModules.add(module);
                }
            }
            return Reply.ok(tileScreen(screenModules, call));
        }
        if (call.is("GET", "/mob/module/\\d+")) {
            JSONObject module = module(Long.parseLong(path[2]));
            return module == null ? Reply.json(404, HostApi.error("Module not found")) : Reply.ok(new JSONObject().put("data", module));
        }
        if (call.is("GET", "/Gladstone/getDeepLinkInfo/?")) {
            String url = call.query.get("url");
            JSONObject link = url == null ? null : url.startsWith(seed.getString("appScheme") + ":") ? new JSONObject().put("appUrl", url)
                    : seed.getJSONObject("deepLinks").optJSONObject(url.substring(url.lastIndexOf('/') + 1));
            return link == null ? Reply.json(404, HostApi.error("Unknown link")) : Reply.ok(new JSONObject().put("data", new JSONObject(link.toString()).put("url", url)));
        }
        if (call.is("GET", "/json/klubSearch/.*")) {
            String term = path.length > 2 ? path[2].toLowerCase(Locale.ROOT) : "";
            JSONArray found = new JSONArray();
            JSONArray clubs = backend.api(HostApi.class).clubs();
            for (int i = 0; i < clubs.length() && !term.isEmpty(); i++) {
                JSONObject club = clubs.getJSONObject(i);
                if ((club.optString("name") + " " + club.optString("city")).toLowerCase(Locale.ROOT).contains(term)) {
                    found.put(club);
                }
            }
            return Reply.ok(new JSONObject().put("klubJSONDTOList", found));
        }
        if (call.is("GET", "/appInstallation/topicsubscriptions/.+")) {
            JSONObject installation = backend.api(HostApi.class).installation(path[2]);
            return installation == null ? Reply.json(404, HostApi.error("Unknown installation"))
                    : Reply.ok(new JSONObject().put("data", new JSONObject().put("id", path[2]).put("pushScope", installation.opt("pushScope"))));
        }
        if (call.is("GET", "/(web|appPub)/.+")) {
            String page = seed.getJSONObject("pages").optString(path[1], null);
            return page == null ? Reply.status(404, "no page " + path[1]) : Reply.html(page.replace("{base}", backend.base()));
        }
        return null;
    }

    /** A module of the home screen, or one that opens from a link, by id, or null. */
    public JSONObject module(long id) {
        for (List<JSONObject> list : List.of(modules, linkModules)) {
            for (JSONObject module : list) {
                if (module.optLong("id") == id) {
                    return module;
                }
            }
        }
        return null;
    }

    /**
     * Lays the modules out as tiles for the view size the app sends (w, h in pixels): two columns of
     * landscape tiles, each labelled with its module's name and coloured as its module's seed says (bgColor), or
     * else by position from the seed's tileColors.
     */
    private JSONObject tileScreen(List<JSONObject> tileModules, Call call) throws JSONException {
        int width = Math.max(Integer.parseInt(call.query.getOrDefault("w", "0")), 0);
        if (width == 0) {
            width = seed.getInt("defaultWidth");
        }
        int gap = width / 40;
        int tileWidth = (width - 3 * gap) / 2;
        int tileHeight = tileWidth * 2 / 3;
        JSONArray tiles = new JSONArray();
        JSONArray colours = seed.getJSONArray("tileColors");
        for (int i = 0; i < tileModules.size(); i++) {
            JSONObject module = tileModules.get(i);
            JSONObject tile = new JSONObject()
                    .put("id", module.getLong("id"))
                    .put("x", gap + (i % 2) * (tileWidth + gap))
                    .put("y", gap + (i / 2) * (tileHeight + gap))
                    .put("width", tileWidth)
                    .put("height", tileHeight)
                    .put("cornerRadius", gap)
                    .put("bgColor", module.optString("bgColor", colours.getString(i % colours.length())))
                    .put("module", module);
            JSONObject label = seed.getJSONObject("label");
            for (Iterator<String> keys = label.keys(); keys.hasNext(); ) {
                String key = keys.next();
                tile.put(key, label.get(key));
            }
            tile.put("lblText", module.optString("name")).put("lblHeight", tileHeight / 4).put("lblFontSize", tileHeight / 9);
            tiles.put(tile);
        }
        int rows = (tileModules.size() + 1) / 2;
        JSONObject layout = new JSONObject(seed.getJSONObject("layoutAttr").toString())
                .put("visibleContentHeight", gap + rows * (tileHeight + gap));
        return new JSONObject().put("layoutAttr", layout).put("tiles", tiles);
    }
}
