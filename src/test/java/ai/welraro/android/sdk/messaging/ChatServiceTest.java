package ai.welraro.android.sdk.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import ai.welraro.android.sdk.ScreenTestSupport;
import ai.welraro.android.sdk.common.Common;
import ai.welraro.android.sdk.data.api.model.Business;
import ai.welraro.android.sdk.data.api.model.Chat;
import ai.welraro.android.sdk.data.api.model.ChatElement;
import ai.welraro.android.sdk.data.api.model.Form;
import ai.welraro.android.sdk.data.local.BusinessStore;
import ai.welraro.android.sdk.data.local.ChatStore;
import ai.welraro.android.sdk.data.local.DataHelper;
import ai.welraro.android.sdk.data.local.UnreadChatCounter;
import ai.welraro.android.sdk.data.local.WelraroDatabaseHelper;
import ai.welraro.android.sdk.internal.ChatHelper;

import android.app.Application;
import android.os.Looper;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatServiceTest {

    /**
     * Holds one "id:message" entry per onMessageReceived, in delivery order.
     */
    private final List<String> heard = new ArrayList<>();

    /**
     * Only received messages are recorded; the other events are ignored.
     */
    private final ChatListener listener = new ChatListener() {
        @Override
        public void onMessageReceived(Chat chat) {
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

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ScreenTestSupport.initSdk(app, "http://127.0.0.1:1/");
        Common.getInstance().setApplicationContext(app);
        // Every test starts with no chats, so the unread count checked below counts only that
        // test's own.
        WelraroDatabaseHelper.getInstance().clearAllTables();
        // Business 5 has the via name rembo, which mqttChat uses, so the chats are stored under id
        // 5.
        BusinessStore.saveBusiness(new Gson().fromJson(
                "{\"id\":5,\"name\":\"Rembo\",\"via_name\":\"rembo\",\"active\":true}", Business.class));
        // Added per test and removed in tearDown, so a listener never hears another test's chats.
        ChatService.addChatListener(listener);
    }

    @After
    public void tearDown() {
        ChatService.removeChatListener(listener);
    }

    /**
     * A chat as the MQTT callback makes it from a "chat" payload.
     */
    private static Chat mqttChat(String id, String body) throws Exception {
        JSONObject data = new JSONObject()
                .put("body", body)
                .put("business_via_name", "rembo")
                .put("sort_id", 1)
                .put("agent_name", "Asha");
        JSONObject payload = new JSONObject()
                .put("type", "chat")
                .put("id", id)
                .put("from", "agent")
                .put("to", "user")
                .put("dt", "2024-01-01T10:00:00.000+0000")
                .put("data", data);
        Chat chat = ChatHelper.parseChat(payload);
        chat.setLogged(3);
        return chat;
    }

    @Test
    public void receivedChatIsStoredOnceAndHeardOnce() throws Exception {
        // The same id arrives twice, yet it must be stored once and heard once.
        ChatService.messageReceived(mqttChat("901", "Hello there"));
        ChatService.messageReceived(mqttChat("901", "Hello there"));
        ChatService.messageReceived(mqttChat("902", "Anything else?"));
        // Idled before any check, so whatever receiving posts to the main thread has run.
        shadowOf(Looper.getMainLooper()).idle();

        List<ChatElement> stored = ChatStore.getChatsForBusiness(5, false);
        assertEquals(2, stored.size());
        assertEquals("901", ((Chat) stored.get(0)).getId());
        assertEquals("Hello there", ((Chat) stored.get(0)).getMessage());
        assertEquals("902", ((Chat) stored.get(1)).getId());
        assertEquals(Arrays.asList("901:Hello there", "902:Anything else?"), heard);

        // Nobody shows the channel, so both stay unread.
        assertFalse(((Chat) stored.get(0)).isRead());
        // The count is two, the distinct chats; the duplicate adds no unread.
        assertEquals(2, UnreadChatCounter.getUnreadCount());
    }

    @Test
    public void chatsAfterASkippedSilentChatWithoutSortIdAreShown() throws Exception {
        Chat first = mqttChat("911", "Hello there");
        // The two newest have no sort id yet; the newest is a silent chat, which is never shown.
        Chat second = mqttChat("912", "Anything else?");
        // Integer.MAX_VALUE marks a sort id not yet given. The timestamps put 912 one second and
        // 913 two seconds after 911.
        second.setSortId(Integer.MAX_VALUE);
        second.setTimeStamp(first.getTimeStamp() + 1000);
        Chat silent = mqttChat("913", "{\"type\":\"SILENT\",\"text\":\"\",\"data\":{\"items\":[]}}");
        silent.setSortId(Integer.MAX_VALUE);
        silent.setTimeStamp(first.getTimeStamp() + 2000);
        ChatService.messageReceived(first);
        ChatService.messageReceived(second);
        ChatService.messageReceived(silent);
        shadowOf(Looper.getMainLooper()).idle();

        List<ChatElement> shown = ChatStore.getChatsForBusinessWithTaskBox(DataHelper.getBusiness("rembo"), false, false);
        List<String> ids = new ArrayList<>();
        for (ChatElement element : shown) {
            ids.add(((Chat) element).getId());
        }
        // Newest first: the silent 913 is left out, and 912 is still shown after it.
        assertEquals(Arrays.asList("912", "911"), ids);
    }
}
