// Part of the backend stand-in (see Backend): the app's host API for news, info, the gym finder, beacons and the
// partner entry passes; the home tiles of these modules. Seed: seed/places.json.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class PlacesHostApi implements Backend.Api {

    private final JSONObject seed;
    /** The entry passes saved through /IntratechEntryPass/create/, in order. */
    public final List<JSONObject> passes = new ArrayList<>();

    public PlacesHostApi(Backend backend) throws JSONException {
        seed = backend.seed("places");
        JSONObject modules = seed.getJSONObject("modules");
        JSONArray tiles = new JSONArray();
        for (Iterator<String> names = modules.keys(); names.hasNext(); ) {
            tiles.put(modules.getJSONObject(names.next()));
        }
        backend.api(HomeApi.class).addTiles(tiles);
    }

    @Override
    public Reply handle(Call call) throws Exception {
        String[] path = call.segments();
        if (call.is("GET", "/(news|info)/list/\\d+")) {
            JSONArray list = seed.getJSONObject(path[0]).optJSONArray(path[2]);
            return Reply.ok(new JSONObject().put("config", seed.getJSONObject("contentConfig"))
                    .put("data", list == null ? new JSONArray() : list));
        }
        if (call.is("GET", "/(news|info)/item/\\d+")) {
            JSONObject article = article(path[0], Long.parseLong(path[2]));
            return article == null ? Reply.json(404, HostApi.error("Article not found"))
                    : Reply.ok(new JSONObject().put("data", article).put("config", seed.getJSONObject("contentConfig")));
        }
        if (call.is("GET", "/locationFinder/nearest/?")) {
            return Reply.ok(new JSONObject().put("data", nearest(Double.parseDouble(call.query.get("latitude")),
                    Double.parseDouble(call.query.get("longitude")), Double.parseDouble(call.query.get("radius")))));
        }
        if (call.is("GET", "/locationFinder/location/\\d+")) {
            JSONObject gym = gym(Integer.parseInt(path[2]));
            return gym == null ? Reply.json(404, HostApi.error("Location not found")) : Reply.ok(new JSONObject().put("data", gym));
        }
        if (call.is("POST", "/beacon/configs/?")) {
            JSONArray seen = call.json().optJSONArray("beacons");
            JSONArray configs = new JSONArray();
            for (int i = 0; seen != null && i < seen.length(); i++) {
                JSONObject config = beacon(seen.getJSONObject(i).optString("uuid"), seen.getJSONObject(i).optInt("major"), seen.getJSONObject(i).optInt("minor"));
                if (config != null) {
                    configs.put(config);
                }
            }
            return Reply.ok(new JSONObject().put("data", configs));
        }
        if (call.is("GET", "/beacon/config/?")) {
            JSONObject config = beacon(call.query.get("uuid"), Integer.parseInt(call.query.get("major")), Integer.parseInt(call.query.get("minor")));
            return config == null ? Reply.json(404, HostApi.error("Beacon not found")) : Reply.ok(config);
        }
        if (call.is("POST", "/IntratechEntryPass/create/?")) {
            JSONObject pass = call.json();
            if (!pass.has("externalId") || !pass.has("entryPassCode") || gym(pass.optInt("locationId")) == null) {
                return Reply.json(400, HostApi.error("Incomplete pass"));
            }
            passes.add(pass.put("timeIssued", Instant.now().toString().replaceAll("\\.\\d+Z", "Z")));
            return Reply.ok(new JSONObject().put("data", new JSONObject().put("status", true)));
        }
        if (call.is("GET", "/IntratechEntryPass/list/?")) {
            JSONArray list = new JSONArray();
            for (JSONObject pass : passes) {
                if (pass.optString("externalId").equals(call.query.get("externalId"))
                        && pass.optString("providerId").equals(call.query.get("providerId"))) {
                    list.put(new JSONObject(pass.toString()).put("location", gym(pass.getInt("locationId"))));
                }
            }
            return Reply.ok(new JSONObject().put("data", list));
        }
        return null;
    }

    private JSONObject article(String kind, long id) throws JSONException {
        JSONObject lists = seed.getJSONObject(kind);
        for (Iterator<String> keys = lists.keys(); keys.hasNext(); ) {
            JSONArray list = lists.getJSONArray(keys.next());
            for (int i = 0; i < list.length(); i++) {
                JSONArray items = list.getJSONObject(i).optJSONArray("items");
                for (int j = 0; items != null && j < items.length(); j++) {
                    if (items.getJSONObject(j).getLong("id") == id) {
                        return items.getJSONObject(j);
                    }
                }
                if (items == null && list.getJSONObject(i).getLong("id") == id) {
                    return list.getJSONObject(i);
                }
            }
        }
        return null;
    }

    /** A gym of the seed by id, or null. */
    public JSONObject gym(int id) throws JSONException {
        JSONArray gyms = seed.getJSONArray("gyms");
        for (int i = 0; i < gyms.length(); i++) {
            if (gyms.getJSONObject(i).getInt("id") == id) {
                return gyms.getJSONObject(i);
            }
        }
        return null;
    }

    /** The gyms within radius metres of the point, nearest first, each with its distance in metres. */
    private JSONArray nearest(double latitude, double longitude, double radius) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        JSONArray gyms = seed.getJSONArray("gyms");
        for (int i = 0; i < gyms.length(); i++) {
            JSONObject gym = new JSONObject(gyms.getJSONObject(i).toString());
            double distance = distance(latitude, longitude, gym.getDouble("latitude"), gym.getDouble("longitude"));
            if (distance <= radius) {
                found.add(gym.put("distance", Math.round(distance)));
            }
        }
        found.sort(Comparator.comparingDouble(gym -> gym.optDouble("distance")));
        return new JSONArray(found);
    }

    /** Great-circle distance in metres (haversine). */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private JSONObject beacon(String uuid, int major, int minor) throws JSONException {
        JSONArray beacons = seed.getJSONArray("beacons");
        for (int i = 0; i < beacons.length(); i++) {
            JSONObject beacon = beacons.getJSONObject(i);
            if (beacon.getString("uuid").equalsIgnoreCase(uuid) && beacon.getInt("major") == major && beacon.getInt("minor") == minor) {
                return beacon;
            }
        }
        return null;
    }
}
