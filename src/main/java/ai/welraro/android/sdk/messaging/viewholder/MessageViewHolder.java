/*
 * Base RecyclerView holder for a chat message bubble. The constructor looks up the message, title,
 * timestamp, card, bubble, error and tick views and hides the title and error views. bind then
 * shows the readable text, sets the status line and attaches a long-press copy action. parseTitle
 * splits a first line off the raw message as a title and rewrites the chat's readable text, so it
 * runs before that text is shown. updateTimestamp maps the chat's send state to a time or status
 * string plus tick or error icon, and subclasses override bind or updateTimestamp to reuse these
 * pieces.
 */
package ai.welraro.android.sdk.messaging.viewholder;

import ai.welraro.android.sdk.LogUtils;
import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.data.api.model.Chat;
import ai.welraro.android.sdk.internal.AndroidUtils;
import ai.welraro.android.sdk.internal.DateFormatter;
import ai.welraro.android.sdk.widget.EmojiTextView;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class MessageViewHolder extends RecyclerView.ViewHolder {

    protected TextView timestampText;
    protected EmojiTextView messageText;
    protected TextView titleText;
    protected ImageView errorIcon;
    protected ImageView tickIcon;
    protected LinearLayout bubbleLayout;
    protected View cardView;
    /**
     * Holds the view passed to the constructor; getContext and the long-click listener read their
     * context from it.
     */
    protected View itemView;

    public MessageViewHolder(View view) {
        super(view);
        itemView = view;

        messageText = (EmojiTextView) view.findViewById(R.id.textViewMessage);
        titleText = (TextView) view.findViewById(R.id.textViewTitle);
        timestampText = (TextView) view.findViewById(R.id.textViewTimestamp);
        cardView = view.findViewById(R.id.card);
        bubbleLayout = (LinearLayout) view.findViewById(R.id.linearLayoutBubble);
        errorIcon = (ImageView) view.findViewById(R.id.error_icon);
        tickIcon = (ImageView) view.findViewById(R.id.userMessageTick);
        // titleText, errorIcon and tickIcon may be absent from a layout, so each is null-checked
        // here and wherever it is used.
        if (titleText != null) {
            titleText.setVisibility(View.GONE);
        }
        if (errorIcon != null) {
            errorIcon.setVisibility(View.GONE);
        }
    }

    /**
     * One listener is shared by every bind. The chat is read back from the tag of the long-pressed
     * view, which bind sets on cardView before attaching this listener. Its readable text is
     * copied to the clipboard, its sort id is logged and a toast confirms the copy.
     */
    protected View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            Chat chat = (Chat) view.getTag();
            AndroidUtils.copyToClipboard(itemView.getContext(), chat.READABLE_TEXT);
            LogUtils.logD("MessageHolder", "Sort id:" + chat.getSortId());
            Toast.makeText(itemView.getContext(), getContext().getString(R.string.copied_to_clipboard), Toast.LENGTH_SHORT).show();
            return true;
        }
    };

    public void bind(Chat chat) {
        // An empty readable text hides the message view and skips parseTitle, so titleText keeps
        // whatever visibility and text it had before.
        if (chat.READABLE_TEXT.equalsIgnoreCase("")) {
            messageText.setVisibility(View.GONE);
        } else {
            parseTitle(chat);
            messageText.setVisibility(View.VISIBLE);
            messageText.setText(chat.READABLE_TEXT);
        }
        updateTimestamp(chat);
        cardView.setTag(chat);
        cardView.setOnLongClickListener(longClickListener);
    }

    protected void parseTitle(Chat chat) {
        // Example: MESSAGE "Hello\r\nWorld" gives index 5, title "Hello" and READABLE_TEXT
        // "World", since the +2 skips the two-character break. Without a break the title is
        // hidden; without a title view nothing is changed.
        int index = chat.MESSAGE.indexOf("\r\n");
        if (index != -1 && titleText != null) {
            String title = chat.MESSAGE.substring(0, index);
            chat.READABLE_TEXT = chat.MESSAGE.substring(index + 2, chat.MESSAGE.length());
            titleText.setText(title);
            titleText.setVisibility(View.VISIBLE);
        } else if (titleText != null) {
            titleText.setVisibility(View.GONE);
        }
    }

    public void updateTimestamp(Chat chat) {
        if (chat.isShowTimestamp()) {
            timestampText.setVisibility(View.VISIBLE);
            // fromTo 0 or LOGGED 1 shows the formatted time with the tick. LOGGED 2 shows the
            // sending string with both icons hidden. Any other value shows the not-sent string
            // with the error icon.
            if (chat.fromTo == 0 || chat.LOGGED == 1) {
                timestampText.setText(DateFormatter.formatTime(chat.getTimeStamp()));
                if (errorIcon != null) {
                    errorIcon.setVisibility(View.GONE);
                }
                if (tickIcon != null) {
                    tickIcon.setVisibility(View.VISIBLE);
                }
            } else if (chat.LOGGED == 2) {
                if (errorIcon != null) {
                    errorIcon.setVisibility(View.GONE);
                }
                if (tickIcon != null) {
                    tickIcon.setVisibility(View.GONE);
                }
                timestampText.setText(R.string.sending);
            } else {
                timestampText.setText(R.string.message_not_sent);
                if (errorIcon != null) {
                    errorIcon.setVisibility(View.VISIBLE);
                }
                if (tickIcon != null) {
                    tickIcon.setVisibility(View.GONE);
                }
            }
        } else {
            timestampText.setVisibility(View.GONE);
            if (errorIcon != null) {
                errorIcon.setVisibility(View.GONE);
            }
            if (tickIcon != null) {
                tickIcon.setVisibility(View.GONE);
            }
        }
    }

    public Context getContext() {
        return itemView.getContext();
    }
}
