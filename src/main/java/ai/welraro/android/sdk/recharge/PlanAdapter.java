/*
 * Renders each recharge plan as a list row showing its description, talk time, validity and cost,
 * and passes taps to a listener supplied by the owner. The framework callbacks onCreateViewHolder
 * and onBindViewHolder delegate to typed helpers. Each holder looks up its four text views once,
 * and bindPlan refills them for every position it is recycled to. The plan object is stored as the
 * row's tag so that one shared listener can tell which plan was tapped.
 */
package ai.welraro.android.sdk.recharge;

import ai.welraro.android.sdk.R;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

class PlanAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference, not copied; getItemCount and bindPlanViewHolder read it directly, so it
     * must be non-null.
     */
    private List<RechargePlan> plans;
    private View.OnClickListener clickListener;

    PlanAdapter(List<RechargePlan> plans, View.OnClickListener clickListener) {
        this.plans = plans;
        this.clickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPlanViewHolder(parent, viewType);
    }

    public PlanViewHolder createPlanViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View view = inflater.inflate(R.layout.list_item_browse_plan, parent, false);
        return new PlanViewHolder(view, clickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createPlanViewHolder, so the cast to PlanViewHolder always
        // holds.
        bindPlanViewHolder(((PlanViewHolder)holder), position);
    }

    public void bindPlanViewHolder(PlanViewHolder holder, int position) {
        holder.bindPlan(plans.get(position));
    }

    @Override
    public int getItemCount() {
        return plans.size();
    }

    final static class PlanViewHolder extends RecyclerView.ViewHolder {
        TextView longDescView;
        TextView talkTimeView;
        TextView validityView;
        TextView costView;
        View.OnClickListener clickListener;

        PlanViewHolder(View itemView, View.OnClickListener clickListener) {
            super(itemView);
            longDescView = (TextView) itemView.findViewById(R.id.long_desc_tv);
            talkTimeView = (TextView) itemView.findViewById(R.id.talk_time_tv);
            validityView = (TextView) itemView.findViewById(R.id.validity_tv);
            costView = (TextView) itemView.findViewById(R.id.cost_tv);
            this.clickListener = clickListener;
        }

        void bindPlan(RechargePlan plan) {
            String description = plan.getDescription();
            // An empty description hides the long-description line entirely rather than leaving a
            // blank gap.
            if (description.isEmpty()) {
                longDescView.setVisibility(View.GONE);
            } else {
                longDescView.setText(description);
                // Visibility is set back to VISIBLE because holders are recycled, and a row hidden
                // for an earlier plan would otherwise stay hidden.
                longDescView.setVisibility(View.VISIBLE);
            }
            Resources resources = longDescView.getResources();
            float rechargeValue = plan.getRechargeValue();
            // A positive value uses the float format, for example 12.5; zero or a negative value
            // uses the integer format with a fixed 0, so -3 is shown as talk time 0.
            String talkTimeText = rechargeValue > 0 ? resources.getString(R.string.talk_time_tag_float, rechargeValue)
                    : resources.getString(R.string.talk_time_tag_int, 0);
            talkTimeView.setText(talkTimeText);
            validityView.setText(resources.getString(R.string.validity_tag, plan.getValidity()));
            costView.setText(resources.getString(R.string.amount_positive_int, plan.getAmount()));

            // The listener reads the plan back from this tag, so the tag and the listener are
            // refreshed on every bind.
            itemView.setTag(plan);
            itemView.setOnClickListener(clickListener);
        }
    }
}
