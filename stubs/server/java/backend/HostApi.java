// Part of the backend stand-in (see Backend): the app's host API, start-up part (app config, clubs, accounts,
// identity-provider settings, event logs, installations). Seed: seed/host.json.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class HostApi implements Backend.Api {

    private final JSONObject seed;
    /** Every event the app logged, in order. */
    public final List<JSONObject> events = new ArrayList<>();
    private final List<JSONObject> installations = new ArrayList<>();

    public HostApi(Backend backend) throws JSONException {
        seed = backend.seed("host");
    }

    @Override
    public Reply handle(Call call) throws Exception {
        String[] path = call.segments();
        if (call.is("GET", "/mob/appConfig/?")) {
            return Reply.ok(appConfig());
        }
        if (call.is("GET", "/club/info/\\d+")) {
            JSONObject club = club(Integer.parseInt(path[2]));
            return club == null ? Reply.json(404, error("Club not found")) : Reply.ok(new JSONObject().put("data", club));
        }
        if (call.is("POST", "/clubPub/details")) {
            JSONArray ids = call.json().optJSONArray("clubIds");
            JSONArray found = new JSONArray();
            for (int i = 0; ids != null && i < ids.length(); i++) {
                JSONObject club = club(ids.optInt(i));
                if (club != null) {
                    found.put(club);
                }
            }
            return Reply.ok(new JSONObject().put("data", found));
        }
        if (call.is("GET", "/AccountPub/account/\\d+")) {
            JSONObject account = seed.getJSONObject("accounts").optJSONObject(path[2]);
            return account == null ? Reply.json(404, error("Account not found")) : Reply.ok(new JSONObject().put("data", account));
        }
        if (call.is("GET", "/IdentityProviderPub/getProviderSettings/.+")) {
            JSONObject provider = seed.getJSONObject("identityProviders").optJSONObject(path[2]);
            return provider == null ? Reply.json(404, error("Provider not found")) : Reply.ok(new JSONObject().put("data", provider));
        }
        if (call.is("POST", "/logEvent/.+")) {
            JSONObject event = call.json();
            JSONArray batch = event.optJSONArray("events");
            for (int i = 0; batch != null && i < batch.length(); i++) {
                events.add(batch.getJSONObject(i));
            }
            if (batch == null) {
                events.add(event);
            }
            return Reply.ok(new JSONObject().put("success", true));
        }
        if (call.is("POST", "/appInstallation/update")) {
            JSONObject installation = call.json();
            JSONObject known = null;
            for (JSONObject each : installations) {
                if (each.optString("uuid").equals(installation.optString("uuid"))) {
                    known = each;
                }
            }
            installation.put("id", known == null ? String.valueOf(installations.size() + 1) : known.getString("id"));
            installations.remove(known);
            installations.add(installation);
            return Reply.ok(new JSONObject().put("id", installation.getString("id")));
        }
        if (call.is("POST", "/appInstallation/consent")) {
            return Reply.ok(new JSONObject().put("success", true));
        }
        return null;
    }

    /** What the installation with this id last told the host, or null. */
    public JSONObject installation(String id) {
        for (JSONObject each : installations) {
            if (each.optString("id").equals(id)) {
                return each;
            }
        }
        return null;
    }

    /** A club of the seed by id, or null. */
    public JSONObject club(int id) throws JSONException {
        JSONArray clubs = seed.getJSONArray("clubs");
        for (int i = 0; i < clubs.length(); i++) {
            if (clubs.getJSONObject(i).getInt("id") == id) {
                return clubs.getJSONObject(i);
            }
        }
        return null;
    }

    public JSONObject appConfig() throws JSONException {
        return seed.getJSONObject("appConfig");
    }

    public JSONArray clubs() throws JSONException {
        return seed.getJSONArray("clubs");
    }

    static JSONObject error(String message) throws JSONException {
        return new JSONObject().put("message", message);
    }
}
