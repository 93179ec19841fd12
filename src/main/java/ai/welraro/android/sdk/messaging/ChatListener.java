package ai.welraro.android.sdk.messaging;

import ai.welraro.android.sdk.data.api.model.Chat;
import ai.welraro.android.sdk.data.api.model.Form;

/**
 * Hears what ChatService does with chats: arrivals, the stages of a send, typing and deletions.
 * Register with ChatService.addChatListener; callbacks come on the main thread.
 */
public interface ChatListener {
    void onMessageReceived(Chat chat);

    void onMessageSendingStarted(Chat chat);

    void onMessageSent(Chat chat);

    /**
     * Called when the server's id replaces the local "local…" id given at send start. Anything
     * keyed by oldMsgId should be re-keyed to chat's id.
     */
    void onMessageIDChanged(String oldMsgId, Chat chat);

    void onMessageSendingFailed(Chat chat);

    void onTypingStatusChanged(boolean isTyping);

    void onRetry(Chat chat);

    void onDelete(Chat chat);

    void onAutoOpenMessageReceived(Chat chat, Form form);
}
