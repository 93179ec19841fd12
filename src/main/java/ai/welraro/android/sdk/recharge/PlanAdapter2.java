/*
 * An ArrayAdapter that shows an array of RechargePlan items in a list. A row layout is inflated
 * only when no recycled view is given, and a PlanViewHolder is kept in the row's tag. Each call to
 * getView then binds the plan at that position through the holder.
 */
package ai.welraro.android.sdk.recharge;

import ai.welraro.android.sdk.R;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

class PlanAdapter2 extends ArrayAdapter {

    private int layoutResId;
    private RechargePlan[] plans;

    /**
     * Reads from the adapter's own plans array, like getView does, so any position must be between
     * 0 and plans.length - 1.
     */
    @Override
    public Object getItem(int position) {
        return getPlan(position);
    }

    PlanAdapter2(Context context, int layoutRes, RechargePlan... plans) {
        super(context, layoutRes, plans);
        layoutResId = layoutRes;
        this.plans = plans;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View listItem = convertView;
        if (listItem == null) {
            // With a null root, the parent's layout params are not applied to the row's root view.
            listItem = LayoutInflater.from(parent.getContext()).inflate(layoutResId, null);
            PlanViewHolder holder = new PlanViewHolder(listItem);
            // The holder is stored in the tag so a recycled row reuses its looked-up views instead
            // of calling findViewById again.
            listItem.setTag(holder);
        }
        RechargePlan plan = plans[position];
        PlanViewHolder holder = (PlanViewHolder) listItem.getTag();
        holder.bind(plan);

        return listItem;
    }

    public RechargePlan getPlan(int position) {
        return plans[position];
    }

    static final class PlanViewHolder {
        TextView amountView;
        TextView categoryView;
        TextView validityView;

        PlanViewHolder(View itemView) {
            amountView = (TextView) itemView.findViewById(R.id.plan_amount);
            categoryView = (TextView) itemView.findViewById(R.id.plan_category);
            validityView = (TextView) itemView.findViewById(R.id.plan_validity);
        }

        public void bind(RechargePlan p) {
            // The amount line is the currency string, a space, then the integer amount; for
            // example, an amount of 199 becomes that string followed by " 199".
            String text = amountView.getResources().getString(R.string.rs) + " " + p.getAmount();
            amountView.setText(text);
            categoryView.setText(p.getCategory());
            validityView.setText(p.getValidity());
        }
    }
}
