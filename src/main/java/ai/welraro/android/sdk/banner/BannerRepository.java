/*
 * Fetches banners from ContentApi and saves them into the injected BannerStore, which getBanners
 * reads back. fetch calls execute, so the request runs synchronously on the calling thread.
 */
package ai.welraro.android.sdk.banner;

import ai.welraro.android.sdk.common.Common;
import ai.welraro.android.sdk.common.OkHttpClientFactory;
import ai.welraro.android.sdk.common.ServiceGenerator;
import ai.welraro.android.sdk.data.api.ContentApi;
import ai.welraro.android.sdk.data.api.model.banner.BannerData;
import ai.welraro.android.sdk.data.api.model.banner.BannerItem;
import ai.welraro.android.sdk.data.api.model.banner.BannerModel;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;

import retrofit2.Response;

public class BannerRepository implements BannerFetcher {

    private BannerStore store;

    public BannerRepository(BannerStore store) {
        this.store = store;
    }

    @Override
    public void fetch(JsonObject requestData) throws IOException {
        // A new service is built for each fetch, using a client created with a retry count of 3.
        ContentApi api = ServiceGenerator.createService(ContentApi.class, OkHttpClientFactory.getClientWithRetry(3));
        Response<JsonObject> response = api.createUserBanner(requestData).execute();

        // A missing response or any status other than 200 leaves the stored banners unchanged.
        if (response == null || response.code() != HttpURLConnection.HTTP_OK) {
            return;
        }

        JsonObject body = response.body();

        // The store changes only when the body's "update" flag is true. A null or JSON-null "data"
        // then clears the banners by storing null.
        if (body == null || !body.get("update").getAsBoolean()) {
            return;
        }
        Gson gson = Common.getInstance().getGson();
        JsonElement dataElement = body.get("data");
        if (dataElement != null && !dataElement.isJsonNull()) {
            BannerModel bannerModel = gson.fromJson(dataElement, BannerModel.class);
            store.setBanners(((BannerData) bannerModel.getData()).getItems());
        } else {
            store.setBanners(null);
        }

    }

    public List<BannerItem> getBanners() {
        return store.getBanners();
    }
}
