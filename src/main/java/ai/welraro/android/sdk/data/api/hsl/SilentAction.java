/*
 * Holds a silent action's type string and its data as a raw JsonObject; the two constants give
 * known values for type.
 */
package ai.welraro.android.sdk.data.api.hsl;

import android.support.annotation.Keep;

import com.google.gson.JsonObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Keep
public class SilentAction {

    @Retention(RetentionPolicy.SOURCE)
    @Keep
    public @interface SilentActionType {}

    public static final String TYPE_APP_SHORTCUT = "APP_SHORTCUT";

    public static final String TYPE_REMINDERS = "NON_UI_REMINDERS";

    JsonObject data;

    String type;

    public JsonObject getData() {
        return data;
    }

    public String getType() {
        return type;
    }
}
