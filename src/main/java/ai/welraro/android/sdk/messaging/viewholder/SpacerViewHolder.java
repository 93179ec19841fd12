/*
 * Holder for blank spacer rows whose height is chosen from the model's type.
 */
package ai.welraro.android.sdk.messaging.viewholder;

import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.data.api.model.TypedModel;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacerViewHolder extends RecyclerView.ViewHolder {

    public SpacerViewHolder(View itemView) {
        super(itemView);
    }

    public void setSpacing(TypedModel model) {
        int height = 0;
        Context context = itemView.getContext();
        // Types 1, 2 and 3 map to the dp64, dp46 and dp16 dimensions. Any other type leaves the
        // height at 0 and collapses the row.
        switch (model.getType()) {
            case 1:
                height = context.getResources().getDimensionPixelSize(R.dimen.dp64);
                break;
            case 2:
                height = context.getResources().getDimensionPixelSize(R.dimen.dp46);
                break;
            case 3:
                height = context.getResources().getDimensionPixelSize(R.dimen.dp16);
                break;
        }
        // This changes the existing layout params in place, so the item view must already have
        // params from inflation into its parent.
        itemView.getLayoutParams().height = height;
        itemView.invalidate();
    }
}
