// Part of the backend stand-in (see Backend): the shop front's part of the serverless private API (prefix "sl"):
// shop fronts and their widgets, collections, filter lists, counts and results, tag pages and stream info, all
// computed from the catalogue of seed/shop.json. A member the serverless API doesn't know gets 403 (an expired login).
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class SlShopApi implements Backend.Api {

    private final Backend backend;
    private final JSONObject seed;

    public SlShopApi(Backend backend) throws JSONException {
        this.backend = backend;
        seed = backend.seed("shop");
        backend.api(HomeApi.class).addTiles(new JSONArray().put(module()).put(seed.getJSONObject("trainersModule")));
    }

    @Override
    public Reply handle(Call call) throws Exception {
        String[] path = call.segments();
        String memberId = call.header("userid");
        if (!call.path.matches("/(shopfront|stream)/.+")) {
            return null;
        }
        if (memberId != null && !backend.api(SlApi.class).members.containsKey(memberId)) {
            return Reply.json(403, new JSONObject().put("errorCode", "INVALID_LOGIN"));
        }
        if (call.is("GET", "/shopfront/collection/[^/]+")) {
            JSONObject widget = widget(path[2]);
            return widget == null ? notFound() : Reply.ok(widget);
        }
        if (call.is("GET", "/shopfront/tag/[^/]+")) {
            return seed.getJSONObject("tags").has(path[2]) ? Reply.ok(tagPage(path[2])) : notFound();
        }
        if (call.is("POST", "/shopfront/filter/(count|results)")) {
            JSONArray found = filter(call.json());
            return Reply.ok(path[2].equals("count") ? new JSONObject().put("count", found.length()) : new JSONObject().put("data", found));
        }
        if (call.is("GET", "/shopfront/[^/]+/filter")) {
            JSONObject shopFront = seed.getJSONObject("shopfronts").optJSONObject(path[1]);
            return shopFront == null ? notFound() : Reply.ok(filterList(shopFront));
        }
        if (call.is("GET", "/shopfront/[^/]+")) {
            JSONObject shopFront = seed.getJSONObject("shopfronts").optJSONObject(path[1]);
            if (shopFront == null) {
                return notFound();
            }
            JSONArray widgets = new JSONArray();
            for (int i = 0; i < shopFront.getJSONArray("widgets").length(); i++) {
                widgets.put(expand(shopFront.getJSONArray("widgets").getJSONObject(i), path[1]));
            }
            return Reply.ok(new JSONObject().put("id", path[1]).put("widgets", widgets));
        }
        if (call.is("GET", "/stream/[^/]+")) {
            JSONObject video = video(path[1]);
            return video == null ? notFound() : Reply.ok(stream(video));
        }
        return null;
    }

    /** The module tile of the shop front, as the home screen lists it. */
    public JSONObject module() throws JSONException {
        return seed.getJSONObject("module");
    }

    private JSONObject widget(String id) throws JSONException {
        JSONObject shopFronts = seed.getJSONObject("shopfronts");
        for (Iterator<String> keys = shopFronts.keys(); keys.hasNext(); ) {
            String shopFrontId = keys.next();
            JSONArray widgets = shopFronts.getJSONObject(shopFrontId).getJSONArray("widgets");
            for (int i = 0; i < widgets.length(); i++) {
                if (widgets.getJSONObject(i).getString("id").equals(id)) {
                    return expand(widgets.getJSONObject(i), shopFrontId);
                }
            }
        }
        return null;
    }

    /** A widget of the given shop front with its items: the videos or tags it names. */
    private JSONObject expand(JSONObject widget, String shopFrontId) throws JSONException {
        JSONObject out = new JSONObject(widget.toString());
        JSONArray items = new JSONArray();
        JSONArray videos = widget.optJSONArray("videos");
        for (int i = 0; videos != null && i < videos.length(); i++) {
            items.put(item(video(videos.getString(i))));
        }
        JSONArray tags = widget.optJSONArray("tags");
        String tagQuery = "?shopFrontId=" + shopFrontId + "&filterConfigId="
                + seed.getJSONObject("shopfronts").getJSONObject(shopFrontId).getString("filterConfigId");
        for (int i = 0; tags != null && i < tags.length(); i++) {
            String tagId = tags.getString(i);
            items.put(new JSONObject().put("title", tag(tagId).getString("title"))
                    .put("image", image(tagId))
                    .put("url", seed.getString("link") + "tag/" + tagId + tagQuery));
        }
        out.remove("videos");
        out.remove("tags");
        return out.put("items", items);
    }

    private JSONObject filterList(JSONObject shopFront) throws JSONException {
        JSONArray groups = new JSONArray();
        for (int i = 0; i < shopFront.getJSONArray("tagGroups").length(); i++) {
            JSONObject group = group(shopFront.getJSONArray("tagGroups").getString(i));
            JSONArray items = new JSONArray();
            for (int j = 0; j < group.getJSONArray("tags").length(); j++) {
                String tagId = group.getJSONArray("tags").getString(j);
                items.put(new JSONObject(tag(tagId).toString()).put("id", tagId).put("image", image(tagId)));
            }
            JSONObject out = new JSONObject(group.toString());
            out.remove("tags");
            groups.put(out.put("items", items));
        }
        return new JSONObject().put("filterConfigId", shopFront.getString("filterConfigId")).put("tagGroups", groups);
    }

    /** The videos that carry, for every tag group named in the body, at least one of the tags chosen in it. */
    private JSONArray filter(JSONObject body) throws JSONException {
        JSONArray found = new JSONArray();
        JSONArray videos = seed.getJSONArray("videos");
        for (int i = 0; i < videos.length(); i++) {
            JSONArray tags = videos.getJSONObject(i).getJSONArray("tags");
            boolean matches = true;
            for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
                JSONArray chosen = body.optJSONArray(keys.next());
                if (chosen == null) {
                    continue;
                }
                boolean any = false;
                for (int j = 0; j < chosen.length() && !any; j++) {
                    any = contains(tags, chosen.getString(j));
                }
                matches &= any;
            }
            if (matches) {
                found.put(item(videos.getJSONObject(i)));
            }
        }
        return found;
    }

    private JSONObject tagPage(String tagId) throws JSONException {
        JSONObject page = new JSONObject(tag(tagId).toString()).put("id", tagId).put("image", image(tagId));
        JSONArray groups = seed.getJSONArray("tagGroups");
        for (int i = 0; i < groups.length(); i++) {
            if (contains(groups.getJSONObject(i).getJSONArray("tags"), tagId)) {
                page.put("tagGroupId", groups.getJSONObject(i).getString("id"));
            }
        }
        return page.put("items", filter(new JSONObject().put("tag", new JSONArray().put(tagId))));
    }

    /** The full stream info of a video: titles, state, licence, playlist addresses and its tags. */
    private JSONObject stream(JSONObject video) throws JSONException {
        String id = video.getString("id");
        JSONObject stream = new JSONObject(video.toString()).put("name", video.getString("title"))
                .put("posterImage", image(id))
                .put("hlsUrl", seed.getString("media") + id + ".m3u8");
        JSONObject preview = stream.optJSONObject("previewConfig");
        if (preview != null) {
            preview.put("hlsUrl", seed.getString("media") + id + "-preview.m3u8");
        }
        JSONArray tags = new JSONArray();
        for (int i = 0; i < video.getJSONArray("tags").length(); i++) {
            String tagId = video.getJSONArray("tags").getString(i);
            tags.put(new JSONObject(tag(tagId).toString()).put("id", tagId));
        }
        return stream.put("tags", tags);
    }

    /** A video as a list item: the tap opens its detail page. */
    private JSONObject item(JSONObject video) throws JSONException {
        String id = video.getString("id");
        JSONObject item = new JSONObject().put("streamId", id).put("title", video.getString("title"))
                .put("subTitle", video.optString("subTitle")).put("image", image(id))
                .put("url", seed.getString("link") + "video/" + id);
        return video.has("duration") ? item.put("duration", video.getInt("duration")) : item;
    }

    private JSONObject image(String id) throws JSONException {
        return new JSONObject().put("high", seed.getString("media") + id + ".jpg");
    }

    private JSONObject video(String id) throws JSONException {
        JSONArray videos = seed.getJSONArray("videos");
        for (int i = 0; i < videos.length(); i++) {
            if (videos.getJSONObject(i).getString("id").equals(id)) {
                return videos.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject group(String id) throws JSONException {
        JSONArray groups = seed.getJSONArray("tagGroups");
        for (int i = 0; i < groups.length(); i++) {
            if (groups.getJSONObject(i).getString("id").equals(id)) {
                return groups.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject tag(String id) throws JSONException {
        return seed.getJSONObject("tags").getJSONObject(id);
    }

    private static boolean contains(JSONArray array, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static Reply notFound() throws JSONException {
        return Reply.json(404, new JSONObject().put("message", "Not found"));
    }
}
