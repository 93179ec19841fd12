/*
 * A Retrofit interface for the recharge and bill-payment endpoints. Each method returns a Call,
 * which the caller runs. Operator and due-amount requests post a JSON body. Plan lookups take a
 * full URL and an Authorization header on each call. Form fields are parsed into the bill
 * package's RechargeForm, not the one in this package.
 */
package ai.welraro.android.sdk.recharge;

import ai.welraro.android.sdk.recharge.bill.RechargeForm;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface RechargeApi2 {

    @POST("/integration/get_billpayment_operators/")
    Call<JsonObject> getBillPaymentOperators(@Body JsonObject billData);

    @GET("/api/v6/transaction/")
    Call<JsonObject> getTransactions(@Query("purchase_status__in") String status, @Query("merchant__in") String merchant);

    @GET
    Call<JsonObject> getPlans(@Url String url, @Header("Authorization") String auth, @Query("circleid") int circleId,
                              @Query("operatorid") int operatorId, @Query("categoryid") int categoryId);

    /**
     * Uses the same per-call URL and auth header as getPlans, but looks plans up by a series
     * string.
     */
    @GET
    Call<JsonObject> getPlansBySeries(@Url String url, @Header("Authorization") String auth, @Query("series") String seriesNumber);

    @POST("/integration/get_billpayment_formfields/")
    Call<RechargeForm> getBillPaymentFormFields(@Body JsonObject rechargeDetails);

    @POST("/integration/get_billpayment_dueamount/")
    Call<JsonObject> getBillPaymentDueAmount(@Body JsonObject rechargeDetails);
}
