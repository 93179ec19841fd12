/*
 * Retrofit declarations that POST to create and PUT to update the user2 record from a map body,
 * each parsed into BaseApiResponse.
 */
package ai.welraro.android.sdk.data.api;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.PUT;

public interface User2Api {
    @POST("/api/v7/user2/")
    Call<BaseApiResponse> createUser2(@Body Map<String, Object> body);

    @PUT("/api/v7/user2/")
    Call<BaseApiResponse> updateUser2(@Body Map<String, Object> body);
}
