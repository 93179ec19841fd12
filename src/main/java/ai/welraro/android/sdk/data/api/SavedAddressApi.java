/*
 * Retrofit declarations for listing saved addresses as ApiResponse of Address models and for
 * creating or updating one by id with a JSON body.
 */
package ai.welraro.android.sdk.data.api;

import ai.welraro.android.sdk.data.api.model.Address;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface SavedAddressApi {
    @GET("/api/v6/saved_address/")
    Call<ApiResponse<Address>> getSavedAddresses();

    @PUT("/api/v6/saved_address/{id}/")
    Call<JsonObject> updateSavedAddress(@Path("id") int addressId, @Body JsonObject body);

    @POST("/api/v6/saved_address/")
    Call<JsonObject> createSavedAddress(@Body JsonObject body);

    /**
     * Same PUT path and body as updateSavedAddress; only the method name differs.
     */
    @PUT("/api/v6/saved_address/{id}/")
    Call<JsonObject> replaceSavedAddress(@Path("id") int addressId, @Body JsonObject body);
}
