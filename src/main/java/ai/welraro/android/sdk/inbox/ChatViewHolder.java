/*
 * Binds a chat item to an inbox row: its name, avatar and time, an unread badge, and colours that
 * depend on the archived state. It also wires a tap that logs an analytics event and forwards to
 * the inbox listener. A long press offers to clear the channel's chat history. Subclasses override
 * bind and must call through to it, because the shared row state and both click handlers are set
 * here.
 */
package ai.welraro.android.sdk.inbox;

import ai.welraro.android.sdk.AnalyticsManager;
import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.data.local.ChatStore;
import ai.welraro.android.sdk.image.ImageLoader;
import ai.welraro.android.sdk.image.ImageLoadingOptions;
import ai.welraro.android.sdk.internal.DateFormatter;
import ai.welraro.android.sdk.widget.WelraroTextView;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.CallSuper;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

class ChatViewHolder extends BaseInboxViewHolder {

    private final WelraroTextView nameView;
    private final ImageView avatarView;
    private final WelraroTextView timeView;
    private final WelraroTextView unreadView;

    ChatViewHolder(View itemView, InboxAdapter.InboxListener listener) {
        super(itemView, listener);
        nameView = (WelraroTextView) itemView.findViewById(R.id.tv_businessName);
        avatarView = (ImageView) itemView.findViewById(R.id.view_profileImage);
        timeView = (WelraroTextView) itemView.findViewById(R.id.tv_timeStamp);
        unreadView = (WelraroTextView) itemView.findViewById(R.id.tv_unreadCount);
    }

    /**
     * Each call sets every view it touches in both branches, because a recycled holder still
     * carries the previous row's text, colours and visibility.
     */
    @CallSuper
    public void bind(final ChatItem item) {
        nameView.setText(item.getName());

        loadAvatar(item.getImageUrl());

        long timestamp = item.getTimestamp();
        if (timestamp > 0) {
            timeView.setText(DateFormatter.formatTimestamp(timestamp));
            timeView.setVisibility(View.VISIBLE);
        } else {
            timeView.setVisibility(View.GONE);
        }

        final int unreadCount = item.getUnreadCount();
        boolean isArchived = item.isArchived();
        final Context context = nameView.getContext();

        if (!isArchived) {
            // The badge appears only for active chats with unread messages whose timestamp is less
            // than a day old by DateFormatter.getDaysSince. Older unread chats look the same as
            // read ones.
            if (unreadCount > 0 && DateFormatter.getDaysSince(item.getTimestamp()) < 1) {
                // Counts above nine are capped: 4 shows as 4, and 12 shows as 9+.
                if (unreadCount <= 9) {
                    unreadView.setText(String.valueOf(unreadCount));
                } else {
                    unreadView.setText("9+");
                }
                nameView.setTextColor(ContextCompat.getColor(context, R.color.welraro_color_primary));
                unreadView.setVisibility(View.VISIBLE);
            } else {
                nameView.setTextColor(ContextCompat.getColor(context, R.color.welraro_text_color_primary));
                unreadView.setVisibility(View.GONE);
            }
            timeView.setTextColor(ContextCompat.getColor(context, R.color.welraro_text_color_tertiary));
        } else {
            // Archived rows use one disabled colour for both name and time and never show a badge,
            // whatever the unread count.
            int disabledColor = ContextCompat.getColor(context, R.color.welraro_text_disabled_light);
            nameView.setTextColor(disabledColor);
            timeView.setTextColor(disabledColor);
            unreadView.setVisibility(View.GONE);
        }

        final int channelId = item.getChannelId();
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> eventData = new HashMap<>();
                if (item.getUnreadCount() > 0) {
                    eventData.put("Unread_Message", true);
                } else {
                    eventData.put("Unread_Message", false);
                }
                // getAdapterPosition is read at tap time, so the logged position follows any
                // inserts or removals made after this row was bound.
                eventData.put("Position_In_Inbox", getAdapterPosition());
                eventData.put("Channel_ID", channelId);
                eventData.put("Archived", item.isArchived());
                eventData.put("Channel_Name", item.getName());

                AnalyticsManager.sendEvent("Channel_Tapped", eventData);
                listener.onItemClick(item.getIdentifier(), channelId, item.getUnreadCount());
            }
        });

        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The dialog has only a confirm button; dismissing it leaves the history
                // untouched. Returning true consumes the long press, so the tap handler does not
                // also fire.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(R.string.clear_history);
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Chats are removed from storage first. Then the listener gets the adapter
                        // position as read at confirm time.
                        ChatStore.deleteChatsForBusiness(channelId);
                        listener.onChatsDeletedForPosition(getAdapterPosition());
                    }
                });
                builder.show();
                return true;
            }
        });
    }

    private void loadAvatar(String url) {
        // The layout height is used for both sides, so the avatar is requested as a square sized
        // to the view, with the placeholder drawable set for the load.
        final int dimension =  avatarView.getLayoutParams().height;
        ImageLoadingOptions options = new ImageLoadingOptions.Builder()
                .load(url)
                .override(dimension, dimension)
                .placeholderImage(Integer.valueOf(R.drawable.ic_placeholder_haptiklib))
                .build();
        ImageLoader.downloadInto(avatarView, options);
    }
}
