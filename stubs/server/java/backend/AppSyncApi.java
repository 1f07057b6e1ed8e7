// Stand-in for the app's AppSync GraphQL API (prefix "appsync", POST /graphql): the operations the app and its
// AppSync client stand-in send, recognised by operationName, answered as {"data": {<root field>: ...}} from state
// kept here (user conversations, messages, app installations, user identities, comments, reaction counts), seeded
// from seed/appsync.json. Every change that a subscription listens to is added to an event log; a subscription's
// poll ({..., "after": cursor}) gets {"cursor", "events": [{"data": ...}]} with the events past its cursor whose
// data matches the subscription's variables (none on the first poll, whose "after" is null). The images that
// messages link to are served as GET /images/{name}.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class AppSyncApi implements Backend.Api {

    private final JSONArray conversations;
    private final JSONArray userConversations;
    private final JSONArray messages;
    private final JSONArray comments = new JSONArray();
    public final Map<String, JSONObject> installations = new HashMap<>();
    private final Map<String, JSONObject> identities = new HashMap<>();
    private final Map<String, Integer> reactionCounts = new HashMap<>();
    private final List<JSONObject> events = new ArrayList<>();
    /** The images that messages link to, by name, as the club uploaded them. */
    public final Map<String, byte[]> images = new HashMap<>();

    public AppSyncApi(Backend backend) throws JSONException {
        JSONObject seed = backend.seed("appsync");
        conversations = seed.getJSONArray("conversations");
        userConversations = seed.getJSONArray("userConversations");
        messages = seed.getJSONArray("messages");
        backend.api(HomeApi.class).addTiles(seed.getJSONArray("modules"));
    }

    @Override
    public Reply handle(Call call) throws Exception {
        if (call.is("GET", "/images/[^/]+")) {
            byte[] image = images.get(call.segments()[1]);
            return image == null ? Reply.status(404, "no image") : Reply.file("image/png", image);
        }
        if (!call.is("POST", "/graphql")) {
            return null;
        }
        JSONObject body = call.json();
        // The operation is chosen only by operationName, and a body without it makes getString
        // throw, so the call fails with a server error. A GraphQL server, by contrast, accepts a
        // request with no operationName when its query document holds a single operation, and
        // takes the operation from the document itself.
        String operation = body.getString("operationName");
        JSONObject variables = body.optJSONObject("variables") != null ? body.getJSONObject("variables") : new JSONObject();
        // The reply's root field is made from the operation name by lowering its first letter (for
        // example "CreateMessage" gives "createMessage"), and the query text is never read. A
        // GraphQL server names the root field after the field the query selects, which need not
        // follow that pattern.
        String field = Character.toLowerCase(operation.charAt(0)) + operation.substring(1);
        if (body.has("after")) {
            return Reply.ok(poll(field, variables, body.opt("after")));
        }
        Object data;
        switch (operation) {
            case "GetUserConversations":
                data = new JSONObject().put("__typename", "UserConversationConnection")
                        .put("items", select(userConversations, "userId", variables.getString("userId"))).put("nextToken", JSONObject.NULL);
                break;
            case "ListNewMessagesByTime":
                JSONArray found = new JSONArray();
                for (int i = 0; i < messages.length(); i++) {
                    JSONObject m = messages.getJSONObject(i);
                    if (m.getString("conversationId_userId").equals(variables.getString("convUserId"))
                            && m.getString("createdTime").compareTo(variables.getString("createdTime")) > 0) {
                        found.put(m);
                    }
                }
                data = new JSONObject().put("__typename", "MessageConnection").put("items", found).put("nextToken", JSONObject.NULL);
                break;
            case "CreateMessage":
                data = createMessage(variables.getJSONObject("input"));
                break;
            case "UpdateReceivedAndReadTimeInMessage":
                data = updateReceivedAndRead(variables);
                break;
            case "UpdateConversationNotificationStatus":
                data = userConversation(variables.getString("conversationId"), variables.getString("userId"));
                if (data == null) {
                    return Reply.ok(error("no conversation " + variables.getString("conversationId")));
                }
                ((JSONObject) data).put("notification", variables.getBoolean("status"));
                break;
            case "UpdateAppInstallation":
                data = updateInstallation(variables.getJSONObject("input"));
                break;
            case "GetUserIdentity":
                data = identities.containsKey(variables.getString("id")) ? identities.get(variables.getString("id")) : JSONObject.NULL;
                break;
            case "UpdateUserIdentity":
                data = updateIdentity(variables.getJSONObject("input"));
                break;
            case "AddItemComment":
                data = addComment(variables.getJSONObject("input"));
                break;
            case "ListAllItemComments":
                data = select(comments, "itemId", variables.getString("itemId"));
                break;
            case "UpdateReactionCount":
                data = updateReactionCount(variables.getJSONObject("input"));
                break;
            default:
                return Reply.ok(error("unknown operation " + operation));
        }
        // The whole stored object is returned as the field's value whatever fields the query
        // selects, and it is the same object kept in this class's state. A GraphQL server returns
        // only the selected fields.
        return Reply.ok(new JSONObject().put("data", new JSONObject().put(field, data)));
    }

    /** The member's user conversation for each of the club's conversations that has none yet (SL conversations/user/{id}). */
    public void createMissingConversations(String userId, String accountId) throws JSONException {
        for (int i = 0; i < conversations.length(); i++) {
            JSONObject conversation = conversations.getJSONObject(i);
            String conversationId = conversation.getString("id");
            if (userConversation(conversationId, userId) == null) {
                userConversations.put(new JSONObject().put("__typename", "UserConversation")
                        .put("id", conversationId + "_" + userId).put("conversationId", conversationId)
                        .put("conversation", new JSONObject(conversation.toString()).put("accountId", accountId))
                        .put("userId", userId).put("isAdmin", false)
                        .put("notification", true).put("unread", 0).put("total", 0));
            }
        }
    }

    /** A message to a member, as the club sends it: stored, counted unread and delivered to the member's subscriptions. */
    public JSONObject deliver(String conversationId, String to, JSONArray messageParts) throws JSONException {
        JSONObject message = message(conversationId, to, "club", to, messageParts.toString());
        JSONObject conversation = userConversation(conversationId, to);
        if (conversation != null) {
            conversation.put("unread", conversation.optInt("unread") + 1).put("total", conversation.optInt("total") + 1);
        }
        event("onCreateMessageForUser", message);
        lastMessage(conversationId, to, message);
        return message;
    }

    private JSONObject createMessage(JSONObject input) throws JSONException {
        JSONObject message = message(input.getString("conversationId"), input.optString("conversationId_userId").split("_")[1],
                input.getString("from"), input.has("to") && !input.isNull("to") ? input.getString("to") : null, input.getString("messageParts"));
        message.put("id", input.getString("id")).put("createdTime", input.getString("createdTime"));
        if (!message.isNull("to")) {
            event("onCreateMessageForUser", message);
        }
        lastMessage(message.getString("conversationId"), input.optString("conversationId_userId").split("_")[1], message);
        return message;
    }

    private JSONObject message(String conversationId, String userId, String from, String to, String parts) throws JSONException {
        JSONObject message = new JSONObject().put("__typename", "Message").put("id", UUID.randomUUID().toString())
                .put("conversationId_userId", conversationId + "_" + userId).put("conversationId", conversationId)
                .put("from", from).put("to", to == null ? JSONObject.NULL : to).put("messageParts", parts)
                .put("sendNotification", false).put("createdTime", now());
        messages.put(message);
        return message;
    }

    /** The conversation's last message for the member, told to the member's subscriptions. */
    private void lastMessage(String conversationId, String userId, JSONObject message) throws JSONException {
        JSONObject conversation = userConversation(conversationId, userId);
        if (conversation == null) {
            return;
        }
        conversation.put("lastMessageAt", message.getString("createdTime")).put("lastMessageText", text(message.getString("messageParts")));
        changed(conversation);
    }

    private void changed(JSONObject conversation) throws JSONException {
        event("onUpdateLastMessageInUserConversation", new JSONObject().put("__typename", "UserConversation")
                .put("conversationId", conversation.getString("conversationId")).put("userId", conversation.getString("userId"))
                .put("lastMessageAt", conversation.opt("lastMessageAt")).put("lastMessageText", conversation.opt("lastMessageText"))
                .put("unread", conversation.optInt("unread")).put("total", conversation.optInt("total"))
                .put("notification", conversation.optBoolean("notification", true)));
    }

    private static String text(String messageParts) throws JSONException {
        JSONArray parts = new JSONArray(messageParts);
        for (int i = 0; i < parts.length(); i++) {
            JSONObject part = parts.getJSONObject(i);
            if (part.has("text")) {
                return part.getString("text");
            }
            if ("Image".equals(part.optString("type"))) {
                return "<<Image>>";
            }
        }
        return "";
    }

    private Object updateReceivedAndRead(JSONObject variables) throws JSONException {
        for (int i = 0; i < messages.length(); i++) {
            JSONObject message = messages.getJSONObject(i);
            if (!message.getString("id").equals(variables.optString("id"))) {
                continue;
            }
            if (message.isNull("receivedTime") && !variables.isNull("receivedTime")) {
                message.put("receivedTime", variables.getString("receivedTime"));
            }
            if (message.isNull("readTime") && variables.has("readTime") && !variables.isNull("readTime")) {
                message.put("readTime", variables.getString("readTime"));
                String userId = variables.getString("conversationIdUserId").split("_")[1];
                JSONObject conversation = userConversation(message.getString("conversationId"), userId);
                if (conversation != null && !userId.equals(message.getString("from"))) {
                    conversation.put("unread", Math.max(0, conversation.optInt("unread") - 1));
                    changed(conversation);
                }
            }
            return message;
        }
        return JSONObject.NULL;
    }

    private JSONObject updateInstallation(JSONObject input) throws JSONException {
        JSONObject installation = installations.get(input.getString("id"));
        if (installation == null) {
            installation = new JSONObject().put("__typename", "AppInstallation").put("installed", now());
            installations.put(input.getString("id"), installation);
        }
        merge(input, installation);
        JSONObject version = installation.optJSONObject("appVersion");
        if (version != null) {
            version.put("__typename", "AppVersion");
        }
        typed(installation.optJSONArray("clubs"), "ClubShort");
        if (installation.optJSONObject("currentClub") != null) {
            installation.getJSONObject("currentClub").put("__typename", "ClubShort");
        }
        return installation;
    }

    private JSONObject updateIdentity(JSONObject input) throws JSONException {
        JSONObject identity = identities.get(input.getString("id"));
        if (identity == null) {
            identity = new JSONObject().put("__typename", "UserIdentity").put("appInstallations", new JSONArray());
            identities.put(input.getString("id"), identity);
        }
        merge(input, identity);
        typed(identity.optJSONArray("appInstallations"), "AppInstallationShort");
        return identity;
    }

    private JSONObject addComment(JSONObject input) throws JSONException {
        JSONObject comment = new JSONObject().put("__typename", "ItemComment").put("id", UUID.randomUUID().toString())
                .put("createdTime", now()).put("name", JSONObject.NULL);
        merge(input, comment);
        comments.put(comment);
        event("didAddItemComment", comment);
        return comment;
    }

    private JSONObject updateReactionCount(JSONObject input) throws JSONException {
        String key = input.getString("itemId") + "/" + input.getString("key");
        int count = reactionCounts.getOrDefault(key, 0) + 1;
        reactionCounts.put(key, count);
        JSONObject reaction = new JSONObject().put("__typename", "StreamReaction").put("count", count);
        merge(input, reaction);
        event("didReactionUpdated", reaction);
        return reaction;
    }

    public JSONObject userConversation(String conversationId, String userId) throws JSONException {
        for (int i = 0; i < userConversations.length(); i++) {
            JSONObject c = userConversations.getJSONObject(i);
            if (c.getString("conversationId").equals(conversationId) && c.getString("userId").equals(userId)) {
                return c;
            }
        }
        return null;
    }

    private static JSONArray select(JSONArray items, String key, String value) throws JSONException {
        JSONArray found = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            if (value.equals(items.getJSONObject(i).optString(key))) {
                found.put(items.getJSONObject(i));
            }
        }
        return found;
    }

    private void event(String field, JSONObject data) throws JSONException {
        events.add(new JSONObject().put("field", field).put("data", new JSONObject().put(field, data)));
    }

    private JSONObject poll(String field, JSONObject variables, Object after) throws JSONException {
        JSONArray found = new JSONArray();
        for (int i = after instanceof Number ? ((Number) after).intValue() : events.size(); i < events.size(); i++) {
            JSONObject event = events.get(i);
            if (event.getString("field").equals(field) && matches(event.getJSONObject("data").getJSONObject(field), variables)) {
                found.put(new JSONObject().put("data", event.getJSONObject("data")));
            }
        }
        return new JSONObject().put("cursor", events.size()).put("events", found);
    }

    private static boolean matches(JSONObject data, JSONObject variables) {
        for (Iterator<String> it = variables.keys(); it.hasNext(); ) {
            String name = it.next();
            if (!variables.isNull(name) && !variables.optString(name).equals(data.optString(name))) {
                return false;
            }
        }
        return true;
    }

    private static void merge(JSONObject from, JSONObject into) throws JSONException {
        for (Iterator<String> it = from.keys(); it.hasNext(); ) {
            String name = it.next();
            into.put(name, from.get(name));
        }
    }

    private static void typed(JSONArray items, String typename) throws JSONException {
        for (int i = 0; items != null && i < items.length(); i++) {
            items.getJSONObject(i).put("__typename", typename);
        }
    }

    private static JSONObject error(String message) throws JSONException {
        return new JSONObject().put("data", JSONObject.NULL).put("errors", new JSONArray().put(new JSONObject().put("message", message)));
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
