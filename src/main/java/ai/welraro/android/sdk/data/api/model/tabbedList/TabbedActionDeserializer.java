/*
 * Gson deserializer that turns one JSON object into a TabbedListTextOnlyActionable.
 * BaseDeserializer's initActionable fills the inherited Actionable part first. Four optional
 * string keys are then copied onto the subclass through its setters.
 */
package ai.welraro.android.sdk.data.api.model.tabbedList;

import ai.welraro.android.sdk.data.api.hsl.BaseDeserializer;

import android.support.annotation.Keep;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

@Keep
public class TabbedActionDeserializer extends BaseDeserializer<TabbedListTextOnlyActionable> {

    @Override
    public TabbedListTextOnlyActionable deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        final TabbedListTextOnlyActionable actionable = new TabbedListTextOnlyActionable();
        // The base fields are set before anything else; the steps below only add the four
        // tabbed-list strings on top.
        initActionable(json, actionable, context);

        // Precondition: json must be a JSON object, otherwise this cast throws ClassCastException.
        JsonObject object = (JsonObject) json;
        JsonElement emojiElement = object.get("emoji");
        JsonElement expiredTextElement = object.get("expired_text");
        JsonElement optionSelectedTextElement = object.get("option_selected_text");
        JsonElement optionUnselectedTextElement = object.get("option_unselected_text");

        // A key that is absent (get returns null) or set to JSON null is skipped, leaving the
        // field null; for example {"emoji": null} leaves getEmoji() null. getAsString also accepts
        // numbers and booleans, so "emoji": 5 becomes "5".
        if (emojiElement != null && !emojiElement.isJsonNull()) {
            actionable.setEmoji(emojiElement.getAsString());
        }
        if (expiredTextElement != null && !expiredTextElement.isJsonNull()) {
            actionable.setExpiredText(expiredTextElement.getAsString());
        }
        if (optionSelectedTextElement != null && !optionSelectedTextElement.isJsonNull()) {
            actionable.setOptionSelectedText(optionSelectedTextElement.getAsString());
        }
        if (optionUnselectedTextElement != null && !optionUnselectedTextElement.isJsonNull()) {
            actionable.setOptionUnselectedText(optionUnselectedTextElement.getAsString());
        }
        return actionable;
    }
}
