/*
 * Gson deserializer for a plain Actionable: it creates an empty instance and lets the shared
 * initActionable fill every field, including the typed payload.
 */
package ai.welraro.android.sdk.data.api.hsl;

import android.support.annotation.Keep;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

@Keep
public class ActionableDeserializer extends BaseDeserializer<Actionable> {

    @Override
    public Actionable deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Actionable actionable = new Actionable();
        initActionable(json, actionable, context);
        return actionable;
    }
}
