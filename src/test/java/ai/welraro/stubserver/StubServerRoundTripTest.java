package ai.welraro.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The round trip the SDK's sign-up and chat rest on, against the stand-in as SDK tests use it:
 * a user created over HTTP gets the broker URL and credentials, and an agent message posted to
 * the stand-in reaches that user's MQTT topic in the "chat" payload shape.
 */
@RunWith(RobolectricTestRunner.class)
public class StubServerRoundTripTest {
    private int httpPort;
    private int mqttPort;

    @Before
    public void startStandIn() throws IOException {
        int[] ports = StubServer.start(0, 0);
        httpPort = ports[0];
        mqttPort = ports[1];
    }

    @After
    public void stopStandIn() {
        StubServer.stop();
    }

    @Test
    public void agentMessageReachesSignedUpUserOverMqtt() throws Exception {
        JsonObject user = post("/api/v7/user2/", "{\"name\":\"Ann Lee\",\"queueing\":true}").getAsJsonObject("data");
        String userName = user.get("user_name").getAsString();

        final BlockingQueue<String> received = new LinkedBlockingQueue<>();
        MqttClient client = new MqttClient(user.get("mqtt_url").getAsString() + ":" + mqttPort, "user@" + userName, new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setCleanSession(false);
        options.setUserName("user@" + userName);
        options.setPassword(user.get("password").getAsString().toCharArray());
        client.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                received.add(topic + " " + new String(message.getPayload(), StandardCharsets.UTF_8));
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        client.connect(options);
        try {
            client.subscribe("user/messages/" + userName, 1);
            JsonObject stored = post("/stub/agent_message",
                    "{\"user_name\":\"" + userName + "\",\"business_via_name\":\"rembo\",\"body\":\"Call mom at 6\"}");

            String arrival = received.poll(10, TimeUnit.SECONDS);
            assertNotNull("no message on the user's topic", arrival);
            assertTrue(arrival, arrival.startsWith("user/messages/" + userName + " "));
            JsonObject payload = JsonParser.parseString(arrival.substring(arrival.indexOf(' ') + 1)).getAsJsonObject();
            assertEquals("chat", payload.get("type").getAsString());
            assertEquals(stored.get("pk").getAsString(), payload.get("id").getAsString());
            JsonObject data = payload.getAsJsonObject("data");
            assertEquals("Call mom at 6", data.get("body").getAsString());
            assertEquals("rembo", data.get("business_via_name").getAsString());
            assertEquals(stored.get("sort_id").getAsInt(), data.get("sort_id").getAsInt());
            assertEquals("Rembo", data.get("agent_name").getAsString());
        } finally {
            client.disconnect();
            client.close();
        }
    }

    private JsonObject post(String path, String json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + httpPort + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        assertTrue("HTTP " + connection.getResponseCode(), connection.getResponseCode() < 300);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return JsonParser.parseString(bytes.toString(StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
