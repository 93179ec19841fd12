/*
 * Turns a list of Actionable items into tappable reply chips and sends taps back to the messaging
 * presenter by adapter position. Each chip is styled once with a solid rounded background and
 * white text. setActionables replaces the whole list and triggers a full rebind; until it is
 * called, the adapter reports zero items. Holders only show text, so the presenter must map a
 * tapped position back to its actionable.
 */
package ai.welraro.android.sdk.messaging.quickreply;

import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.data.api.hsl.Actionable;
import ai.welraro.android.sdk.messaging.MessagingPresenter;
import ai.welraro.android.sdk.widget.EmojiTextView;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

class QuickReplyAdapter extends RecyclerView.Adapter<QuickReplyAdapter.QuickReplyViewHolder> {

    private MessagingPresenter.View presenterView;
    private List<Actionable> actionables;

    QuickReplyAdapter(MessagingPresenter.View presenterView) {
        this.presenterView = presenterView;
    }

    @Override
    public QuickReplyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createQuickReplyViewHolder(parent, viewType);
    }

    public QuickReplyViewHolder createQuickReplyViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
            .from(parent.getContext())
            .inflate(R.layout.quick_reply_single_item,
                parent, false);
        return new QuickReplyViewHolder(view, presenterView);
    }

    @Override
    public void onBindViewHolder(QuickReplyViewHolder holder, int position) {
        bindQuickReplyViewHolder(holder, position);
    }

    public void bindQuickReplyViewHolder(QuickReplyViewHolder holder, int position) {
        // The position comes from RecyclerView and is below getItemCount, so the list is non-null
        // whenever this runs.
        Actionable actionable = actionables.get(position);
        holder.bind(actionable);
    }

    @Override
    public int getItemCount() {
        // Before the first setActionables call the list is null. Reporting 0 here keeps
        // onBindViewHolder from ever reading it.
        if (actionables == null) {
            return 0;
        } else {
            return actionables.size();
        }
    }

    void setActionables(List<Actionable> actionables) {
        // The list is stored by reference, not copied, so the caller's list is what gets
        // displayed.
        this.actionables = actionables;
        notifyDataSetChanged();
    }


    static class QuickReplyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private EmojiTextView replyText;
        private final MessagingPresenter.View presenter;

        QuickReplyViewHolder(View itemView, MessagingPresenter.View presenter) {
            super(itemView);
            replyText = (EmojiTextView) itemView.findViewById(R.id.tv_quick_reply);
            this.presenter = presenter;
            // Set up view style
            itemView.setBackgroundResource(R.drawable.bg_solid_color_primary_rad_4);
            replyText.setTextColor(ContextCompat.getColor(itemView.getContext(), android.R.color.white));
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int adapterPos = getAdapterPosition();
            // getAdapterPosition returns NO_POSITION when a tap arrives after notifyDataSetChanged
            // but before the next layout. Ignoring that case keeps an index that may no longer
            // match the data from reaching the presenter.
            if (adapterPos != RecyclerView.NO_POSITION) {
                // Both the position and the tapped view are handed to the presenter.
                presenter.onQuickReplySelected(adapterPos, v);
            }
        }

        void bind(Actionable actionable) {
            replyText.setText(actionable.getActionableText());
        }
    }

}
