/*
 * Single-method contract for fetching banners from a JSON request body.
 */
package ai.welraro.android.sdk.banner;

import com.google.gson.JsonObject;

import java.io.IOException;

public interface BannerFetcher {
    void fetch(JsonObject requestData) throws IOException;
}
