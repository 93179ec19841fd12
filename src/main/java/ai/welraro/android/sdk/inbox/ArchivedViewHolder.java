/*
 * Binds the archived-messages row: an up arrow with the hide label when expanded, a down arrow
 * with the show label otherwise, and on tap it flips the element and asks the adapter to update
 * the channel list.
 */
package ai.welraro.android.sdk.inbox;

import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.internal.UIUtils;
import ai.welraro.android.sdk.widget.WelraroTextView;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

class ArchivedViewHolder extends RecyclerView.ViewHolder {

    InboxAdapter adapter;
    private WelraroTextView label;
    private ImageView arrow;

    ArchivedViewHolder(InboxAdapter adapter, View itemView) {
        super(itemView);
        label = (WelraroTextView) itemView.findViewById(R.id.showArchiveButtonText);
        arrow = (ImageView) itemView.findViewById(R.id.upDownButton);
        this.adapter = adapter;
    }

    public void bind(final ArchivedElement element) {
        Context context = arrow.getContext();
        // Both arrows are tinted with the primary color, so only the icon shape and the label
        // differ between the two states.
        if (element.isExpanded()) {
            arrow.setImageBitmap(UIUtils.getColoredDrawable(context, R.drawable.ic_arrow_up_white, ContextCompat.getColor(context, R.color.welraro_color_primary)));
            label.setText(R.string.hide_archived_messages);
        } else {
            arrow.setImageBitmap(UIUtils.getColoredDrawable(context, R.drawable.ic_arrow_down_white, ContextCompat.getColor(context, R.color.welraro_color_primary)));
            label.setText(R.string.show_archived_messages);
        }
        // The listener is replaced on every bind, so a recycled view always toggles the element it
        // currently shows.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling first means the adapter receives the new expanded state, together with
                // this row's current position.
                element.toggle();
                adapter.updateChannels(element.isExpanded(), getAdapterPosition());
            }
        });
    }
}
