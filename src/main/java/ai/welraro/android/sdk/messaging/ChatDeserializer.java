/*
 * Gson deserializer for Chat that hands the JSON text to org.json. It reads six top-level strings
 * and, for chat and silent_chat messages, four more fields from the nested data object.
 */
package ai.welraro.android.sdk.messaging;

import ai.welraro.android.sdk.data.api.model.Chat;

import android.support.annotation.Keep;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deserializes JSON data and converts it to a {@link Chat} object
 *
 */
@Keep
public class ChatDeserializer implements JsonDeserializer<Chat> {

    @Override
    public Chat deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        // The element is turned back into text so org.json can parse it. Text that is not a JSON
        // object leaves object null and ends in a NullPointerException.
        String response = json.toString();

        JSONObject object = null;

        try {
            object = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (object == null) {
            throw new NullPointerException("Data was not able to parse");
        }

        String id = null, from = null, type = null, to = null, data = null, dt = null;
        JSONObject dataObject = null;

        // Each field has its own try block, so a missing key leaves only that variable null and
        // the rest are still read.
        try {
            id = object.getString("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            from = object.getString("from");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            type = object.getString("type");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            to = object.getString("to");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            data = object.getString("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            dt = object.getString("dt");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // "data" is an object in MQTT messages and JSON text in a Chat serialized back (Chat keeps
        // it as a string, see ImplicitSmartActionReceiver); getString gives the text of either.
        try {
            dataObject = new JSONObject(object.getString("data"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The Chat is built from the top-level fields, with data kept as a string, before any
        // type-specific fields are set.
        Chat chat = new Chat(from, type, to, dt, id, data, 0);

        if (type.equals("chat") || type.equals("silent_chat")) {
            // One try block covers all four setters, so a missing key stops the ones after it.
            // Without business_via_name, the message is set but the business, sort id and agent
            // are not.
            try {
                chat.setMessage(dataObject.getString("body"));
                chat.setBusiness(dataObject.getString("business_via_name"));
                chat.setSortId(dataObject.getInt("sort_id"));
                chat.setAgent(dataObject.getString("agent_name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return chat;
    }
}
