/*
 * Feeds the option strings to a RecyclerView, one inflated row per string, and marks the last row
 * as cancel when the constructor flag says so. Taps travel from each holder to the shared
 * OptionListener.
 */
package ai.welraro.android.sdk.reminder;

import ai.welraro.android.sdk.R;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ReminderOptionsAdapter extends RecyclerView.Adapter {
    private List<String> options;
    private boolean lastItemCancelable;
    private OptionListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder returns only holders built by createHolder.
        bindItem((ReminderOptionViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ReminderOptionsAdapter(List<String> options, boolean lastItemCancelable, OptionListener listener) {
        this.options = options;
        this.lastItemCancelable = lastItemCancelable;
        this.listener = listener;
    }

    public ReminderOptionViewHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because the RecyclerView attaches the row itself; the parent still
        // supplies layout params.
        View listItemView = layoutInflater.inflate(R.layout.list_item_reminder_options, parent, false);
        return new ReminderOptionViewHolder(listItemView, listener);
    }

    public void bindItem(ReminderOptionViewHolder holder, int position) {
        // With three options and the flag set, position 2 calls onCancelSelected and positions 0
        // and 1 call onOptionSelected.
        final boolean isLastItem = position == getItemCount() - 1;
        holder.bind(options.get(position), position, isLastItem && lastItemCancelable);
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    interface OptionListener {
        void onOptionSelected(int position);

        void onCancelSelected();
    }
}
