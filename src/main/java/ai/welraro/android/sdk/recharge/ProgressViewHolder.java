/*
 * A RecyclerView holder for the progress row that can hide its ProgressBar.
 */
package ai.welraro.android.sdk.recharge;

import ai.welraro.android.sdk.R;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

class ProgressViewHolder extends RecyclerView.ViewHolder {

    private ProgressBar progressBar;

    ProgressViewHolder(View itemView) {
        super(itemView);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
    }

    /**
     * This method only hides the bar: passing false leaves visibility as it is, so it never shows
     * the bar again.
     */
    void hideProgress(boolean hide) {
        if (hide) {
            progressBar.setVisibility(View.GONE);
        }
    }
}
