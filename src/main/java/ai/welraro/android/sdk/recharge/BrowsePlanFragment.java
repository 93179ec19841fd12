/*
 * Shows one list of recharge plans and, when a row is tapped, returns that plan's details to the
 * hosting activity as its result and finishes the activity. newInstance stores the plans in the
 * fragment arguments, and onCreateView reads them back and either shows the empty-state view or
 * hands them to PlanAdapter with the click listener. The adapter tags each row with its plan,
 * which is how the listener knows which plan was chosen.
 */
package ai.welraro.android.sdk.recharge;

import ai.welraro.android.sdk.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class BrowsePlanFragment extends Fragment {
    private List<RechargePlan> plans;

    public BrowsePlanFragment() {
    }

    static BrowsePlanFragment newInstance(List<RechargePlan> plans) {
        final BrowsePlanFragment fragment = new BrowsePlanFragment();
        // Plans go in the arguments Bundle, so a fragment that the system recreates keeps them.
        final Bundle arguments = new Bundle();
        // A fresh ArrayList is stored because putSerializable needs a Serializable value and a
        // plain List is not guaranteed to be one; it also means later changes to the caller's
        // list, such as re-sorting, do not reach the stored copy.
        arguments.putSerializable("plans", new ArrayList<>(plans));
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.welraro_fragment_browse_plan, container, false);
        final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        plans = (List<RechargePlan>) getArguments().getSerializable("plans");

        // A null or empty list hides the RecyclerView and shows the empty_tv message, so no
        // adapter is ever built over zero plans.
        if (plans == null || plans.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            view.findViewById(R.id.empty_tv).setVisibility(View.VISIBLE);
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.hasFixedSize();
            recyclerView.setAdapter(new PlanAdapter(plans, itemClickListener));
        }
        return view;
    }

    private View.OnClickListener itemClickListener =new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is the RechargePlan that PlanAdapter.PlanViewHolder.bindPlan stored on the
            // row.
            final RechargePlan plan = (RechargePlan)view.getTag();
            final Intent data = new Intent();
            data.putExtra("amount", plan.getAmount());
            data.putExtra("plan_category", plan.getCategory());
            data.putExtra("plan_name", plan.getDescription());
            data.putExtra("validity", plan.getValidNumDays());
            data.putExtra("circle", plan.getCircle());
            data.putExtra("planId", plan.getPlanId());
            data.putExtra("categoryId",plan.getCategoryId());
            data.putExtra("operator", plan.getServiceProvider());
            // The result must be set before finish() so that the caller's onActivityResult
            // receives RESULT_OK together with these extras.
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    };
}
