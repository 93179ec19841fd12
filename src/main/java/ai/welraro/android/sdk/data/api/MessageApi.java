/*
 * Retrofit declarations for business custom messages, unreceived and push messages, and logging a
 * user-sent message, all returned as raw JSON arrays.
 */
package ai.welraro.android.sdk.data.api;

import com.google.gson.JsonArray;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface MessageApi {
    @GET("/v6/get_custom_message_for_business/{business_id}/")
    Call<JsonArray> getCustomMessageForBusiness(@Path("business_id") int businessId, @Query("msg_type") String messageType);

    /**
     * time_since carries a long timestamp and message_id the value of after; a null after is left
     * out of the query.
     */
    @GET("/api/v7/get_unreceived_messages/")
    Call<JsonArray> getUnreceivedMessages(@Query("time_since") long timeStamp,
                                          @Query("message_id") String after);

    @GET("/v6/get_push_message/{push_id}/")
    Call<JsonArray> getPushMessage(@Path("push_id") String pushId);

    /**
     * The configured converter serializes the map into the JSON request body.
     */
    @POST("/v6/log_message_sent_from_user/")
    Call<JsonArray> logMessageSentFromUser(@Body HashMap<String, Object> message);
}
