/*
 * Checks that after StandIn drops the broker connection, the SDK stays disconnected while no
 * network is reported. Once a connectivity broadcast reports a network again, it reconnects and
 * fetches a message the agent sent while it was away. The SDK's NetworkChangeReceiver is found
 * among the receivers registered for CONNECTIVITY_ACTION and called directly, once for each
 * network state.
 */
package ai.welraro.android.sdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import ai.welraro.android.sdk.data.local.ChatStore;
import ai.welraro.android.sdk.internal.PrefUtils;
import ai.welraro.android.sdk.mqtt.MqttConnection;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A broker connection lost stays lost until the network comes back; then the SDK's receiver
 * connects again and fetches what came meanwhile.
 */
@RunWith(RobolectricTestRunner.class)
public class ReconnectJobTest {

    @Test
    public void aNetworkChangeBringsTheBrokerConnectionBack() throws Exception {
        Application app = LiveSession.signUp("Arjun Rao");
        LiveSession.foreground(app);
        MqttConnection mqtt = MqttConnection.getInstance(app);

        JsonObject user = new JsonObject();
        user.addProperty("user_name", PrefUtils.getUsername(app));
        LiveSession.post("/stub/drop_connection", user);
        StandIn.idleUntil("the connection lost", () -> !mqtt.isConnected());
        // The message is sent only after the connection is lost, so it can reach ChatStore only
        // through the fetch that follows a reconnect.
        String id = LiveSession.agentSays(app, "rembo", "Are you there?").get("pk").getAsString();

        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        BroadcastReceiver sdkReceiver = null;
        // If several NetworkChangeReceivers are registered, the last one found is kept; if none
        // is, sdkReceiver stays null and the first onReceive call throws.
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(change)) {
            if (receiver instanceof NetworkChangeReceiver) {
                sdkReceiver = receiver;
            }
        }
        // Only the SDK's receiver is called: Paho's service has one of its own for this broadcast.
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // The current network is saved before it is cleared, so the same one can be reported again
        // later.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        sdkReceiver.onReceive(app, change);
        // The full second gives a reconnect time to happen, so the two assertions below show that
        // none did while offline.
        long aSecondLater = System.currentTimeMillis() + 1000;
        StandIn.idleUntil("a second without a network", () -> System.currentTimeMillis() > aSecondLater);
        assertFalse(mqtt.isConnected());
        assertNull(ChatStore.getChatById(id));

        // Restoring the saved network before the second broadcast is what lets the receiver
        // reconnect and fetch the missed message.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        sdkReceiver.onReceive(app, change);
        StandIn.idleUntil("connected with the message fetched",
                () -> mqtt.isConnected() && ChatStore.getChatById(id) != null);
    }
}
