/*
 * Creates Retrofit service proxies from one lazily built builder, converting JSON with a Gson from
 * WelraroUtils.buildGson rather than the one from Common. That Gson must exist before initBuilder
 * runs, so createService builds it first. Each call then sets its client on the shared builder and
 * builds a new Retrofit.
 */
package ai.welraro.android.sdk.data.api;

import ai.welraro.android.sdk.common.Common;
import ai.welraro.android.sdk.common.OkHttpClientFactory;
import ai.welraro.android.sdk.internal.WelraroUtils;

import com.google.gson.Gson;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiServiceFactory {
    private static volatile Retrofit.Builder retrofitBuilder;
    private static Gson gson;

    public static synchronized <S> S createService(Class<S> serviceClass) {
        return createService(serviceClass, OkHttpClientFactory.getClient());
    }

    public static synchronized <S> S createService(Class<S> serviceClass, OkHttpClient okHttpClient) {
        // Must come before initBuilder, which hands this Gson to the converter factory; in the
        // other order the builder would get a null Gson.
        if (gson == null) {
            gson = WelraroUtils.buildGson();
        }
        initBuilder();
        return retrofitBuilder.client(okHttpClient).build().create(serviceClass);
    }

    private static synchronized void initBuilder() {
        if (retrofitBuilder == null) {
            retrofitBuilder = new Retrofit.Builder()
                    .baseUrl(Common.getInstance().getBaseUrl())
                    .addConverterFactory(GsonConverterFactory.create(gson));
        }
    }
}
