/*
 * Builds Retrofit service proxies from one lazily created builder set up with the base URL and
 * Gson from Common. Each call puts its OkHttpClient on that shared builder and builds a new
 * Retrofit instance. The methods are synchronized because client() changes the shared builder just
 * before build().
 */
package ai.welraro.android.sdk.common;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceGenerator {
    private static volatile Retrofit.Builder retrofitBuilder;

    /**
     * @param serviceClass class of the api
     * @param <S>          the type of the api
     * @return the instance of the api
     */
    public static synchronized <S> S createService(Class<S> serviceClass) {
        return createService(serviceClass, OkHttpClientFactory.getClient());
    }

    public static synchronized <S> S createService(Class<S> serviceClass, OkHttpClient okHttpClient) {
        initBuilder();
        return retrofitBuilder.client(okHttpClient).build().create(serviceClass);
    }

    private static synchronized void initBuilder() {
        if (retrofitBuilder == null) {
            retrofitBuilder = new Retrofit.Builder()
                    .baseUrl(Common.getInstance().getBaseUrl())
                    .addConverterFactory(GsonConverterFactory.create(Common.getInstance().getGson()));
        }
    }
}
