/*
 * Retrofit endpoint declarations for online agents, banner offers, app feedback and fetches from
 * caller-supplied URLs. Paths starting with a slash resolve against the host of the base URL.
 */
package ai.welraro.android.sdk.data.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface AppApi {
    @GET("/v6/get_online_agent/")
    Call<JsonArray> getOnlineAgents(@Query("business_id") int businessId);

    /**
     * offset and limit page the results, and cityCodes is sent as a single string value of
     * city__code__in.
     */
    @GET("/api/v6/banner_offers/")
    Call<JsonObject> getBannerOffers(
            @Query("offset") int offset,
            @Query("limit") int limit,
            @Query("city__code__in") String cityCodes
    );

    @POST("/api/v6/app_feedback/")
    Call<Object> sendAppFeedback(@Body JsonObject body);

    @GET
    Call<ResponseBody> getUrl(@Url String url);

    /**
     * business_id and user_id are appended to the caller's URL as query parameters, and Retrofit
     * leaves out a null userId.
     */
    @GET
    Call<JsonArray> fetchFromUrl(@Url String url,
                                 @Query("business_id") int businessId,
                                 @Query("user_id") String userId);

    @GET
    Call<JsonArray> fetchFromUrlWithResId(@Url String url,
                                          @Query("business_id") int businessId,
                                          @Query("user_id") String userId,
                                          @Query("res_id") int resId);

    /**
     * Parsed into QueryResults.QueryResultsWrapper; searchQueryResults sends the same parameters
     * plus query.
     */
    @GET
    Call<QueryResults.QueryResultsWrapper> fetchQueryResults(
            @Url String url,
            @Query("user_id") String userId,
            @Query("lat") double lat,
            @Query("lng") double lng
    );

    @GET
    Call<QueryResults.QueryResultsWrapper> searchQueryResults(
            @Url String url,
            @Query("query") String query,
            @Query("user_id") String userId,
            @Query("lat") double lat,
            @Query("lng") double lng
    );

}
