// Stand-in for the chat vendor's backend (test/run helper, not shipped): what the backend keeps
// between requests, in memory: users, saved addresses, messages, feedback and the banners last
// served to each user.
package ai.welraro.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

final class StubStore {

    static final class User {
        final String id;
        final String userName;
        final String password;
        /** Every signed field the app sent (without the hash), as last sent. */
        final JsonObject profile = new JsonObject();

        User(String id, String userName, String password) {
            this.id = id;
            this.userName = userName;
            this.password = password;
        }
    }

    static final class Message {
        long pk;
        int sortId;
        String userId;
        int businessId;
        String businessViaName;
        String body;
        String agentName;
        /** 1: sent by the user; 0: sent to the user by an agent. */
        int fromTo;
        long timestamp;
        Integer messageType;
        boolean automated;
        String pushId;

        /** The "fields" object of the [{pk, fields}] message arrays, as Chat(JSONObject) reads it. */
        JsonObject fields() {
            JsonObject fields = new JsonObject();
            fields.addProperty("id", pk);
            fields.addProperty("body", body);
            fields.addProperty("agent_name", agentName);
            fields.addProperty("business_via_name", businessViaName);
            fields.addProperty("date", formatUtc(timestamp));
            fields.addProperty("fromto", fromTo);
            fields.addProperty("sort_id", sortId);
            if (messageType != null) {
                fields.addProperty("message_type", messageType);
            }
            return fields;
        }

        JsonObject asArrayItem() {
            JsonObject item = new JsonObject();
            item.addProperty("pk", pk);
            item.add("fields", fields());
            return item;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> usersById = new LinkedHashMap<>();
    private final Map<String, User> usersByName = new HashMap<>();
    private final Map<Integer, JsonObject> addresses = new LinkedHashMap<>();
    private final Map<Integer, String> addressOwners = new HashMap<>();
    private final List<Message> messages = new ArrayList<>();
    private final Map<String, Integer> lastSortIds = new HashMap<>();
    private final List<JsonObject> feedback = new ArrayList<>();
    private final Map<String, String> servedBanners = new HashMap<>();
    private int nextUserId = 1;
    private int nextAddressId = 1;
    private long nextMessageId = 1;
    private int nextFeedbackId = 1;
    private int nextPushId = 1;

    static String formatUtc(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    // ---- users

    /**
     * A sign-up with the mobile number of a known user signs that user in again; otherwise a new
     * user is made, its user name built from the name sent and the new id.
     */
    synchronized User signUp(JsonObject params) {
        String mobile = params.has("mobile_no") ? params.get("mobile_no").getAsString() : null;
        User user = null;
        if (mobile != null) {
            for (User known : usersById.values()) {
                if (known.profile.has("mobile_no") && mobile.equals(known.profile.get("mobile_no").getAsString())) {
                    user = known;
                    break;
                }
            }
        }
        if (user == null) {
            String id = String.valueOf(nextUserId++);
            String base = params.has("name") && !params.get("name").isJsonNull()
                    ? params.get("name").getAsString().toLowerCase(Locale.US).replaceAll("[^a-z0-9]", "") : "";
            if (base.isEmpty()) {
                base = "user";
            } else if (base.length() > 12) {
                base = base.substring(0, 12);
            }
            byte[] secret = new byte[12];
            random.nextBytes(secret);
            StringBuilder password = new StringBuilder();
            for (byte b : secret) {
                password.append(String.format("%02x", b));
            }
            user = new User(id, base + "_" + id, password.toString());
            usersById.put(user.id, user);
            usersByName.put(user.userName, user);
        }
        update(user, params);
        user.profile.addProperty("online", true);
        user.profile.addProperty("active", true);
        return user;
    }

    synchronized void update(User user, JsonObject params) {
        for (Map.Entry<String, JsonElement> entry : params.entrySet()) {
            if (!"hash".equals(entry.getKey())) {
                user.profile.add(entry.getKey(), entry.getValue());
            }
        }
    }

    synchronized User userById(String id) {
        return id == null ? null : usersById.get(id);
    }

    synchronized User userByName(String userName) {
        return userName == null ? null : usersByName.get(userName);
    }

    // ---- saved addresses

    synchronized JsonObject createAddress(String userId, JsonObject body) {
        int id = nextAddressId++;
        JsonObject address = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : body.entrySet()) {
            if (!"user_id".equals(entry.getKey())) {
                address.add(entry.getKey(), entry.getValue());
            }
        }
        String now = formatUtc(System.currentTimeMillis());
        address.addProperty("id", id);
        address.addProperty("active", true);
        address.addProperty("created_at", now);
        address.addProperty("modified_at", now);
        addresses.put(id, address);
        addressOwners.put(id, userId);
        return address.deepCopy();
    }

    /**
     * Applies the fields sent to the user's address; "active" (0/1 or false/true) marks it
     * inactive or active. Returns null when the user has no address with that id.
     */
    synchronized JsonObject updateAddress(String userId, int id, JsonObject body) {
        JsonObject address = addresses.get(id);
        if (address == null || !addressOwners.get(id).equals(userId)) {
            return null;
        }
        for (Map.Entry<String, JsonElement> entry : body.entrySet()) {
            String key = entry.getKey();
            if ("user_id".equals(key) || "id".equals(key) || "created_at".equals(key)) {
                continue;
            }
            if ("active".equals(key)) {
                JsonElement value = entry.getValue();
                boolean active = value.getAsJsonPrimitive().isBoolean()
                        ? value.getAsBoolean() : value.getAsInt() != 0;
                address.addProperty("active", active);
            } else {
                address.add(key, entry.getValue());
            }
        }
        address.addProperty("modified_at", formatUtc(System.currentTimeMillis()));
        return address.deepCopy();
    }

    synchronized List<JsonObject> addressesOf(String userId) {
        List<JsonObject> list = new ArrayList<>();
        for (Map.Entry<Integer, JsonObject> entry : addresses.entrySet()) {
            if (addressOwners.get(entry.getKey()).equals(userId)) {
                list.add(entry.getValue().deepCopy());
            }
        }
        return list;
    }

    // ---- messages

    /**
     * Stores a message with the next id and the next sort id of the user's conversation with the
     * business.
     */
    synchronized Message addMessage(String userId, JsonObject business, String body, String agentName,
                                    int fromTo, Integer messageType, boolean automated) {
        Message message = new Message();
        message.pk = nextMessageId++;
        message.userId = userId;
        message.businessId = business.get("id").getAsInt();
        message.businessViaName = business.get("via_name").getAsString();
        String conversation = userId + "/" + message.businessId;
        Integer last = lastSortIds.get(conversation);
        message.sortId = last == null ? 1 : last + 1;
        lastSortIds.put(conversation, message.sortId);
        message.body = body;
        message.agentName = agentName;
        message.fromTo = fromTo;
        message.timestamp = System.currentTimeMillis();
        message.messageType = messageType;
        message.automated = automated;
        if (fromTo == 0) {
            message.pushId = String.valueOf(nextPushId++);
        }
        messages.add(message);
        return message;
    }

    synchronized void setBody(Message message, String body) {
        message.body = body;
    }

    /**
     * Agent messages for the user newer than timeSince (epoch milliseconds) and, when given,
     * with an id above afterId.
     */
    synchronized List<Message> unreceived(String userId, long timeSince, Long afterId) {
        List<Message> list = new ArrayList<>();
        for (Message message : messages) {
            if (message.userId.equals(userId) && message.fromTo == 0 && message.timestamp > timeSince
                    && (afterId == null || message.pk > afterId)) {
                list.add(message);
            }
        }
        return list;
    }

    synchronized List<Message> byPushId(String pushId) {
        List<Message> list = new ArrayList<>();
        for (Message message : messages) {
            if (pushId.equals(message.pushId)) {
                list.add(message);
            }
        }
        return list;
    }

    synchronized List<Message> messagesOf(String userId, String businessViaName) {
        List<Message> list = new ArrayList<>();
        for (Message message : messages) {
            if (message.userId.equals(userId)
                    && (businessViaName == null || businessViaName.equals(message.businessViaName))) {
                list.add(message);
            }
        }
        return list;
    }

    // ---- feedback and banners

    synchronized JsonObject addFeedback(JsonObject body) {
        JsonObject stored = body.deepCopy();
        stored.addProperty("id", nextFeedbackId++);
        stored.addProperty("created_at", formatUtc(System.currentTimeMillis()));
        feedback.add(stored);
        return stored.deepCopy();
    }

    /** The feedback the user sent (its user_id), oldest first. */
    synchronized List<JsonObject> feedbackOf(String userId) {
        List<JsonObject> given = new ArrayList<>();
        for (JsonObject stored : feedback) {
            if (stored.has("user_id") && stored.get("user_id").getAsString().equals(userId)) {
                given.add(stored.deepCopy());
            }
        }
        return given;
    }

    /**
     * Records the banner set served to the user; true when it differs from the set served last.
     */
    synchronized boolean bannersChanged(String userId, String signature) {
        String previous = servedBanners.put(userId, signature);
        return !signature.equals(previous);
    }
}
