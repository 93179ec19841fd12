/*
 * Gson model for list responses, holding raw meta JSON and the typed objects list, which Gson
 * fills despite the null initializer.
 */
package ai.welraro.android.sdk.data.api;

import android.support.annotation.Keep;

import com.google.gson.JsonObject;

import java.util.List;

public class ApiResponse<T> {
    @Keep
    JsonObject meta;
    @Keep
    private final List<T> objects = null;

    public List<T> getObjects() {
        return objects;
    }
}
