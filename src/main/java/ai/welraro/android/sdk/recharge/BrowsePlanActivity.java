/*
 * Shows the recharge plans for the operator and circle named in its starting intent, grouped into
 * category tabs. start packs the names and ids into extras and launches the activity for a result;
 * onCreate uses the names for the title and the ids for a single plan request. The response is
 * parsed into RechargePlan objects handed to PlanPagerAdapter, which drops duplicate roaming plans
 * before the pager and tabs are built from it. A failure, an unsuccessful response or a header
 * status other than 1 shows the error view instead.
 */
package ai.welraro.android.sdk.recharge;

import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.SdkBaseActivity;
import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.android.sdk.internal.Validate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the plans of one operator in one circle, in tabs by category. A tapped plan is returned to
 * the caller by BrowsePlanFragment.
 */
public class BrowsePlanActivity extends SdkBaseActivity {

    /**
     * Keys shared by start and onCreate; both sides must use these constants for the extras to be
     * found.
     */
    private static final String EXTRA_OPERATOR_NAME = "intent_extra_key_operator_name";
    private static final String EXTRA_OPERATOR_ID = "intent_extra_key_operator_id";
    private static final String EXTRA_CIRCLE_NAME = "intent_extra_key_circle_name";
    private static final String EXTRA_CIRCLE_ID = "intent_extra_key_circle_id";

    private View progressView;
    private View errorView;

    /**
     * Launched for a result so the caller's onActivityResult receives it under requestCode.
     */
    static void start(Activity activity, String operatorName, int operatorId, String circleName, int circleId, int requestCode) {
        Intent intent = new Intent(activity, BrowsePlanActivity.class);
        intent.putExtra(EXTRA_OPERATOR_NAME, operatorName);
        intent.putExtra(EXTRA_OPERATOR_ID, operatorId);
        intent.putExtra(EXTRA_CIRCLE_NAME, circleName);
        intent.putExtra(EXTRA_CIRCLE_ID, circleId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welraro_activity_browse_plan);
        Intent intent = getIntent();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title string takes the operator name then the circle name as format arguments.
        setTitle(getString(R.string.welraro_browse_plan_title, intent.getStringExtra(EXTRA_OPERATOR_NAME), intent.getStringExtra(EXTRA_CIRCLE_NAME)));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        progressView = findViewById(R.id.browse_plan_progress);
        errorView = findViewById(R.id.browse_plan_error);
        // An id missing from the intent is sent as -1.
        fetchPlans(intent.getIntExtra(EXTRA_CIRCLE_ID, -1), intent.getIntExtra(EXTRA_OPERATOR_ID, -1));
    }

    private void fetchPlans(int circleId, int operatorId) {
        RechargeApi.fetchPlans(circleId, operatorId).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                progressView.setVisibility(View.GONE);
                JsonObject body = response.body();
                // As for the self-serve plans, only header status 1 carries a plan list.
                if (!Validate.isResponseSuccessful(response) || body.get("header").getAsJsonObject().get("status").getAsInt() != 1) {
                    errorView.setVisibility(View.VISIBLE);
                    return;
                }
                // Each element of body.planList becomes one RechargePlan, in server order.
                JsonArray planList = body.get("body").getAsJsonObject().get("planList").getAsJsonArray();
                PlanPagerAdapter adapter = new PlanPagerAdapter(getSupportFragmentManager());
                for (int i = 0; i < planList.size(); i++) {
                    adapter.addPlan(new RechargePlan(planList.get(i).getAsJsonObject()));
                }
                // Done after every plan is added and before the adapter is attached, so the tabs
                // are built from the pruned set.
                adapter.removeDuplicateRoamingPlans();
                ViewPager viewPager = (ViewPager) findViewById(R.id.browse_plan_view_pager);
                // Passing false to setupWithViewPager keeps the tabs from repopulating on later
                // adapter changes; the adapter is already complete here.
                viewPager.setAdapter(adapter);
                ((TabLayout) findViewById(R.id.browse_plan_tabs)).setupWithViewPager(viewPager, false);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                AnalyticUtils.logException(t);
                // Leaves only the error view shown, matching the unsuccessful-response branch.
                progressView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
            }
        });
    }
}
