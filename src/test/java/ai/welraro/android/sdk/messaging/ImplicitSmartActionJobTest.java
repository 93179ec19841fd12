package ai.welraro.android.sdk.messaging;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.data.api.model.Business;
import ai.welraro.android.sdk.data.api.model.Chat;
import ai.welraro.android.sdk.data.local.BusinessStore;
import ai.welraro.android.sdk.internal.ChatHelper;
import ai.welraro.reminders.utils.WelraroUtils;

import android.app.Application;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An implicit smart action reaches the host's receiver with its action and chat. */
@RunWith(RobolectricTestRunner.class)
public class ImplicitSmartActionJobTest {

    /**
     * Saving the business before the chat is parsed lets the last assertion read "rembo" back from
     * the chat's business.
     */
    @Test
    public void hostReceiverGetsTheActionAndTheChat() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WelraroLib.init(WelraroUtils.getInitData(app));
        BusinessStore.saveBusiness(new Gson().fromJson(
                "{\"id\":1,\"name\":\"Rembo\",\"via_name\":\"rembo\",\"active\":true}", Business.class));
        // The host's subclass of the receiver.
        ImplicitSmartActionReceiver host = new ImplicitSmartActionReceiver() {
        };
        // The host's receiver only hears local broadcasts carrying the receiver's own action
        // string.
        LocalBroadcastManager.getInstance(app).registerReceiver(host, new IntentFilter(ImplicitSmartActionReceiver.action));
        // A chat as the SDK makes it from an MQTT message.
        Chat chat = ChatHelper.parseChat(new JSONObject("{\"type\":\"chat\",\"id\":\"901\",\"from\":\"rembo\","
                + "\"to\":\"user@u1\",\"dt\":\"2024-03-01 09:00:00\",\"data\":{\"body\":\"Book a cab home\","
                + "\"business_via_name\":\"rembo\",\"sort_id\":4,\"agent_name\":\"Rembo\"}}"));

        ImplicitSmartActionReceiver.broadcast(app, "BOOK_CAB", chat);
        // Local broadcasts are delivered through the main looper, so the receiver's fields stay
        // unset until the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("BOOK_CAB", host.receivedAction);
        assertEquals("901", host.receivedChat.getId());
        assertEquals("Book a cab home", host.receivedChat.getMessage());
        assertEquals("rembo", host.receivedChat.getBusiness().getViaName());
    }
}
