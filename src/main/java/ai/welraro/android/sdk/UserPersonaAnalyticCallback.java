/*
 * Supplies user persona data on demand as a Gson JsonObject.
 */
package ai.welraro.android.sdk;

import android.support.annotation.Keep;

import com.google.gson.JsonObject;

@Keep
public interface UserPersonaAnalyticCallback {

    JsonObject getUserPersonaData();

}
