/*
 * Lists the operators for one recharge type as tappable rows, each showing an optional logo and
 * the operator's name. A tap passes the row's RechargeOption and the adapter's current
 * rechargeType to the presenter's selectPlan. The list and the type are both set from outside
 * through the two setters.
 */
package ai.welraro.android.sdk.recharge;

import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.recharge.bill.RechargeOption;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

class ServiceProviderAdapter extends RecyclerView.Adapter {
    /**
     * Stays null until setOperators is called, and a null list shows as zero rows.
     */
    private List<RechargeOption> operators;
    private RechargePresenter2 listener;
    private int rechargeType;

    ServiceProviderAdapter(RechargePresenter2 callbacks) {
        listener = callbacks;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //viewType not used here
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindOperator(((ServiceProviderViewHolder) holder), position);
    }

    @Override
    public int getItemCount() {
        return operators != null ? operators.size() : 0;
    }

    /**
     * Only stores the reference and does not call notifyDataSetChanged, so the caller must trigger
     * a refresh.
     */
    void setOperators(List<RechargeOption> operators) {
        this.operators = operators;
    }

    void setRechargeType(int rechargeType) {
        this.rechargeType = rechargeType;
    }

    public ServiceProviderViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        //viewType not used here
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The row is inflated without a parent, so layout_* attributes on the row's root view are
        // not applied.
        View view = inflater.inflate(R.layout.service_provider_row, null);
        return new ServiceProviderViewHolder(view);
    }

    /**
     * The logo is loaded with Glide only for a non-empty image URL. Otherwise it is hidden, so a
     * recycled row shows no logo for an operator without one.
     */
    public void bindOperator(ServiceProviderViewHolder holder, int position) {
        final RechargeOption option = operators.get(position);
        if (option.getImageUrl() != null && !TextUtils.isEmpty(option.getImageUrl())) {
            holder.logo.setVisibility(View.VISIBLE);
            Glide.with(holder.logo.getContext()).load(option.getImageUrl()).into(holder.logo);
        } else {
            holder.logo.setVisibility(View.GONE);
        }
        holder.name.setText(option.getOptionName());
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // rechargeType is read when the row is tapped, not when it was bound.
                listener.selectPlan(option,rechargeType);
            }
        });
    }

    final static class ServiceProviderViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        ImageView logo;
        TextView name;

        ServiceProviderViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.service_provider_container);
            logo = itemView.findViewById(R.id.service_provider_logo);
            name = itemView.findViewById(R.id.service_provider_name);
        }
    }
}
