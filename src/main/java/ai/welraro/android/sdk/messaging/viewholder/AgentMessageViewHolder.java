/*
 * Message row for agent-sent chats. It runs MessageViewHolder's bind first, then keeps the bound
 * Chat in a protected field that subclasses can read.
 */
package ai.welraro.android.sdk.messaging.viewholder;

import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.data.api.model.Chat;

import android.view.View;
import android.widget.TextView;

public class AgentMessageViewHolder extends MessageViewHolder {

    protected Chat chat;
    float offset = 0;

    private TextView agentName;

    public AgentMessageViewHolder(final View itemView) {
        super(itemView);
        agentName = (TextView) itemView.findViewById(R.id.textViewAgent);
    }

    @Override
    public void bind(Chat chatMessage) {
        super.bind(chatMessage);
        setChat(chatMessage);
    }

    /**
     * Subclasses that override this change what bind stores after the superclass binding.
     */
    protected void setChat(Chat chat) {
        this.chat = chat;
    }
}
