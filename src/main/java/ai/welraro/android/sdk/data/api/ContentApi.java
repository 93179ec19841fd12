/*
 * Retrofit declarations for creating a user banner and for fetching businesses, forms and tasks by
 * modification time, each list wrapped in ApiResponse.
 */
package ai.welraro.android.sdk.data.api;

import ai.welraro.android.sdk.data.api.model.Business;
import ai.welraro.android.sdk.data.api.model.Form;
import ai.welraro.android.sdk.data.api.model.Task;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ContentApi {

    @POST("/v6.1/user_banners/")
    Call<JsonObject> createUserBanner(@Body JsonObject body);

    /**
     * The path already carries format=json, and Retrofit appends modified_at__gte after it; forms
     * and tasks filter with modified_at__gt instead.
     */
    @GET("/api/v6.1/business/?format=json")
    Call<ApiResponse<Business>> getBusinesses(
        @Query("modified_at__gte") String modifiedAt
    );

    @GET("/api/v6.1/forms/")
    Call<ApiResponse<Form>> getForms(
        @Query("modified_at__gt") String modifiedAt
    );

    @GET("/api/v6.1/tasks/")
    Call<ApiResponse<Task>> getTasks(
        @Query("modified_at__gt") String modifiedAt
    );
}
