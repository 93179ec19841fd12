/*
 * Follows an agent's typing status and message from the broker to a registered ChatListener and to
 * the chat table. The listener records each typing change as "typing:<value>" and each message as
 * "<id>:<text>" in one shared list. The test signs up, brings the app to the foreground and
 * registers the listener. It then sends a typing status and a message from the agent's side and
 * waits for each entry to appear. The stored chat is checked for its text, its business and its
 * unread state.
 */
package ai.welraro.android.sdk.mqtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ai.welraro.android.sdk.LiveSession;
import ai.welraro.android.sdk.StandIn;
import ai.welraro.android.sdk.data.api.model.Chat;
import ai.welraro.android.sdk.data.api.model.Form;
import ai.welraro.android.sdk.data.local.ChatStore;
import ai.welraro.android.sdk.messaging.ChatListener;
import ai.welraro.android.sdk.messaging.ChatService;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What an agent sends reaches the SDK over the broker, the chat table and the chat listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class MqttChatJobTest {

    /**
     * A thread-safe list, because the waiting lambdas read it while the listener adds to it.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();

    private final ChatListener listener = new ChatListener() {
        @Override
        public void onMessageReceived(Chat chat) {
            // Entries look like "<id>:<text>", which lets the test find a message by the id the
            // server returned.
            heard.add(chat.getId() + ":" + chat.getMessage());
        }

        @Override
        public void onMessageSendingStarted(Chat chat) {
        }

        @Override
        public void onMessageSent(Chat chat) {
        }

        @Override
        public void onMessageIDChanged(String oldMsgId, Chat chat) {
        }

        @Override
        public void onMessageSendingFailed(Chat chat) {
        }

        @Override
        public void onTypingStatusChanged(boolean isTyping) {
            // Both true and false are recorded, so the order of typing changes around the message
            // can be checked.
            heard.add("typing:" + isTyping);
        }

        @Override
        public void onRetry(Chat chat) {
        }

        @Override
        public void onDelete(Chat chat) {
        }

        @Override
        public void onAutoOpenMessageReceived(Chat chat, Form form) {
        }
    };

    @After
    public void tearDown() {
        // The listener is registered through ChatService's static method, so it is removed after
        // each test to keep it out of later tests.
        ChatService.removeChatListener(listener);
    }

    @Test
    public void theAgentsTypingAndMessageArriveOverTheBroker() throws Exception {
        Application app = LiveSession.signUp("Ravi Kumar");
        LiveSession.foreground(app);
        ChatService.addChatListener(listener);

        // agentTyping's boolean result is asserted true before the test waits for the status to
        // arrive.
        assertTrue(LiveSession.agentTyping(app, "rembo", true));
        StandIn.idleUntil("the typing status", () -> heard.contains("typing:true"));

        // The server's reply carries the message id under "pk".
        String id = LiveSession.agentSays(app, "rembo", "Your bill is due on Friday").get("pk").getAsString();
        StandIn.idleUntil("the agent's message", () -> heard.contains(id + ":Your bill is due on Friday"));
        // The message ends the typing status.
        assertEquals("typing:false", heard.get(heard.indexOf(id + ":Your bill is due on Friday") - 1));

        // Looks the message up in the chat table by the same id the listener heard.
        Chat stored = ChatStore.getChatById(id);
        assertEquals("Your bill is due on Friday", stored.getMessage());
        // The stored chat's business is identified by its via name.
        assertEquals("rembo", stored.getBusiness().getViaName());
        // No chat screen of Rembo is open.
        assertFalse(stored.isRead());
    }
}
