/*
 * Static helpers that build Retrofit calls for the recharge partner's plan list and
 * operator/circle lookup. Each call creates a RechargeApi2 service on a shared OkHttp client that
 * is created on first use. It passes the full URL, the merchant JSON string and the query values,
 * and the caller enqueues or executes the returned Call. The host is resolved again on every call,
 * so it follows the current run environment.
 */
package ai.welraro.android.sdk.recharge;

import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.common.Common;
import ai.welraro.android.sdk.common.OkHttpClientFactory;
import ai.welraro.android.sdk.common.ServiceGenerator;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import okhttp3.OkHttpClient;

import retrofit2.Call;

class RechargeApi {
    private static OkHttpClient httpClient;

    private static String getPlanListUrl() {
        return getPartnerHost() + "/recharger-api/merchant/getPlanList";
    }

    /**
     * Run environment 1 selects the production host, any other value the staging host. Both are
     * string resources, so a run can point them at another server.
     */
    private static String getPartnerHost() {
        return Common.getInstance().getAppContext().getString(WelraroLib.getRunEnvironment() == 1
                ? R.string.welraro_recharge_partner_host : R.string.welraro_recharge_partner_staging_host);
    }

    static Call<JsonObject> fetchPlans(int circleId, int opertorId) {
        RechargeApi2 service = ServiceGenerator.createService(RechargeApi2.class, getClient());
        // The merchant identity travels with every request as a JSON string argument, separate
        // from the URL.
        String merchantJson = "{\"merchantHash\":\"MERCHANT_HASH_PLACEHOLDER\", \"merchantName\":\"example_merchant\"}";
        String apiUrl = getPlanListUrl();
        int rechargeCode = 0;
        return service.getPlans(apiUrl, merchantJson, circleId, opertorId, rechargeCode);
    }

    static Call<JsonObject> fetchSpAndCircles(String operator) {
        RechargeApi2 service = ServiceGenerator.createService(RechargeApi2.class, getClient());
        String merchantJson = "{\"merchantHash\":\"MERCHANT_HASH_PLACEHOLDER\", \"merchantName\":\"example_merchant\"}";
        // Unlike the plan list, this URL is built inline, but it is resolved through the same
        // getPartnerHost.
        String apiUrl = getPartnerHost() + "/recharger-api/merchant/getSpAndCir";
        return service.getPlansBySeries(apiUrl, merchantJson, operator);
    }

    /**
     * Returns the positions of every element equal to target, in ascending order. For example,
     * [3,5,3] with target 3 gives [0,2], and an empty array gives an empty list. The uniques set
     * only records values seen so far: both target branches add the index, so it does not affect
     * the result.
     */
    static ArrayList<Integer> indicesOf(int[] array, int target) {
        Set<Integer> uniques = new HashSet<>(array.length);
        ArrayList<Integer> indices = new ArrayList<>();
        int i = 0;
        for (int element: array) {
            if (uniques.contains(element) && target == element) {
                indices.add(i);
            } else if (element == target ) {
                indices.add(i);
                uniques.add(element);
            } else {
                uniques.add(element);
            }
            i++;
        }
        indices.trimToSize();
        return indices;
    }

    private static OkHttpClient getClient() {
        // Created on the first call and then reused by every later fetch.
        if(httpClient == null) {
            httpClient = OkHttpClientFactory.getNonWelraroClient();
        }
        return httpClient;
    }

}
