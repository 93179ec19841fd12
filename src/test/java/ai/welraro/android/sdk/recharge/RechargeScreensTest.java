/*
 * Opens each recharge screen from the intent its caller builds and checks what it shows or
 * returns: RechargeActivity from IntentUtils, BrowsePlanActivity from its start method, and
 * RechargeSearchActivity from its launch method. Plan browsing swaps RechargeApi's static
 * httpClient for an interceptor-only client by reflection and restores null afterwards.
 */
package ai.welraro.android.sdk.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.ScreenTestSupport;
import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.data.api.model.Business;
import ai.welraro.android.sdk.data.local.BusinessStore;
import ai.welraro.android.sdk.util.IntentUtils;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The recharge screens, each opened from the intent its caller builds.
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeScreensTest {

    /**
     * One plan with header status 1, yet the pager is expected to have seven tabs, so the tab
     * count does not follow the number of plans.
     */
    private static final String PLANS_JSON = "{\"header\":{\"status\":1},\"body\":{\"planList\":[{"
            + "\"planId\":31,\"serviceProvider\":\"Airtel\",\"circle\":\"Delhi NCR\",\"amount\":199,"
            + "\"rechargeValue\":199,\"validity\":\"28 days\",\"description\":\"Unlimited calls\","
            + "\"categoryId\":3,\"category\":\"Topup\",\"isExpired\":false,\"validNumDays\":28}]}}";

    @Test
    public void rechargeScreenOpensOnTheRequestedPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Nothing listens there, so the transaction history comes back empty.
        ScreenTestSupport.signIn(app, "http://127.0.0.1:1/");
        BusinessStore.saveBusiness(new Gson().fromJson(
                "{\"id\":9,\"name\":\"Recharge\",\"via_name\":\"rechargechannel\",\"active\":true}", Business.class));

        // As Router builds it from a chat with the recharge channel.
        Intent intent = IntentUtils.getIntentForRecharge(app, "Inbox")
                .putExtra(RechargeActivity.INTENT_EXTRA_KEY_RECHARGE_TYPE, WelraroLib.ELECTRICITY);
        // The intent is built from the application context, and Android needs
        // FLAG_ACTIVITY_NEW_TASK to start an activity from a non-activity context.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("Inbox", intent.getStringExtra("intent_extra_source"));

        RechargeActivity screen = Robolectric.buildActivity(RechargeActivity.class, intent).setup().get();

        ViewPager pager = (ViewPager) screen.findViewById(R.id.recharge_view_pager);
        // The pager opens on the page at the ELECTRICITY index, out of three pages.
        assertEquals(WelraroLib.ELECTRICITY, pager.getCurrentItem());
        assertEquals(3, pager.getAdapter().getCount());
    }

    @Test
    public void browsePlansShowsThePlansOfTheGivenOperatorAndCircle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ScreenTestSupport.initSdk(app, "http://127.0.0.1:1/");
        // The partner host answers through this client.
        AtomicReference<HttpUrl> requested = new AtomicReference<>();
        // The interceptor answers every call with PLANS_JSON and records its URL, so no request
        // reaches the network.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            requested.set(chain.request().url());
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(MediaType.get("application/json"), PLANS_JSON)).build();
        }).build();
        // httpClient is a static field, so get and set take null as the target; resetting it in
        // finally keeps this client from leaking into other tests.
        Field httpClient = RechargeApi.class.getDeclaredField("httpClient");
        httpClient.setAccessible(true);
        httpClient.set(null, client);
        try {
            browsePlans(app, requested);
        } finally {
            httpClient.set(null, null);
        }
    }

    private void browsePlans(Application app, AtomicReference<HttpUrl> requested) throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The test expects 2 to be sent as operatorid and 5 as circleid.
        BrowsePlanActivity.start(caller, "Airtel", 2, "Delhi NCR", 5, RechargeSelfServeView.REQUEST_CODE_BROWSE_PLAN);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(RechargeSelfServeView.REQUEST_CODE_BROWSE_PLAN, started.requestCode);

        BrowsePlanActivity screen = Robolectric.buildActivity(BrowsePlanActivity.class, started.intent).setup().get();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.browse_plan_view_pager);
        // The adapter is set only after the plans arrive, so the test waits for it.
        ScreenTestSupport.idleUntil(() -> pager.getAdapter() != null);

        assertEquals("Airtel, Delhi NCR", screen.getTitle().toString());
        // Dropping the query leaves only the partner host plus the plan-list path to compare.
        assertEquals(app.getString(R.string.welraro_recharge_partner_host) + "/recharger-api/merchant/getPlanList",
                requested.get().newBuilder().query(null).build().toString());
        assertEquals("5", requested.get().queryParameter("circleid"));
        assertEquals("2", requested.get().queryParameter("operatorid"));
        assertEquals(7, pager.getAdapter().getCount());
        assertEquals("Top up", pager.getAdapter().getPageTitle(2));
    }

    @Test
    public void searchListsTheOptionsFiltersThemAndReturnsThePickedOne() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        JsonArray options = new Gson().fromJson("[{\"name\":\"Airtel Digital TV\",\"value\":\"airtel_dth\"},"
                + "{\"name\":\"Tata Sky\",\"value\":\"tatasky\"}]", JsonArray.class);
        // The field name "dth_operator" is both shown in the hint and returned with the result.
        RechargeSearchActivity.launch(caller, options, "dth_operator", 4);
        Intent intent = shadowOf(caller).getNextStartedActivity();

        RechargeSearchActivity screen = Robolectric.buildActivity(RechargeSearchActivity.class, intent).setup().get();

        EditText input = (EditText) screen.findViewById(R.id.search_input);
        // The hint shows the field name with its underscore turned into a space.
        assertEquals(caller.getString(R.string.search_with_suffix, "dth operator"), input.getHint().toString());
        RecyclerView results = (RecyclerView) screen.findViewById(R.id.search_results);
        assertEquals(2, results.getAdapter().getItemCount());

        input.setText("tata");
        // Typing "tata" keeps the entry whose name starts "Tata", so the filter ignores case.
        ScreenTestSupport.idleUntil(() -> results.getAdapter().getItemCount() == 1);
        // A holder is bound by hand at position 0 of the filtered list and clicked.
        RecyclerView.ViewHolder row = results.getAdapter().createViewHolder(results, 0);
        results.getAdapter().onBindViewHolder(row, 0);
        row.itemView.performClick();

        // The click must set RESULT_OK, return the field name and the picked value, and finish the
        // screen.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals("dth_operator", result.getStringExtra("intent_extra_key_field_name"));
        assertEquals("tatasky", result.getStringExtra("intent_extra_key_field_value"));
        assertTrue(screen.isFinishing());
    }
}
