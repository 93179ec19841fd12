/*
 * Gson model of the common success, error and data envelope; @Keep stops shrinking from removing
 * it, so reflection still finds it.
 */
package ai.welraro.android.sdk.data.api;

import android.support.annotation.Keep;

import com.google.gson.JsonObject;

@Keep
public class BaseApiResponse {
    private final boolean success;
    private final String error;
    private final JsonObject data;

    /**
     * These defaults remain only for keys absent from the JSON, and the constructor is protected
     * so subclasses can call it.
     */
    protected BaseApiResponse() {
        this.success = false;
        this.error = "";
        this.data = null;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }

    public JsonObject getData() {
        return data;
    }
}
