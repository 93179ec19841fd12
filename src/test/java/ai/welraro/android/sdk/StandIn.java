package ai.welraro.android.sdk;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import ai.welraro.stubserver.StubServer;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

/**
 * The jobs' tests run against the server stand-in on the ports the app's settings name
 * (base URL http://127.0.0.1:8181, MQTT port 5000), with Robolectric as the host: this starts the
 * stand-in once per test JVM, binds Paho's MqttService (Robolectric does not bind services by
 * itself) and runs the main looper while a job waits for the network.
 */
public final class StandIn {
    public static final String BASE_URL = "http://127.0.0.1:" + StubServer.DEFAULT_HTTP_PORT;

    private static boolean started;

    private StandIn() {
    }

    public static synchronized void start() throws IOException {
        if (!started) {
            StubServer.start(StubServer.DEFAULT_HTTP_PORT, StubServer.DEFAULT_MQTT_PORT);
            started = true;
        }
    }

    /** Lets MqttAndroidClient bind Paho's MqttService, as the Android host would. */
    public static void bindMqttService(Application app) {
        MqttService service = Robolectric.buildService(MqttService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class),
                service.onBind(new Intent(app, MqttService.class)));
    }

    /** Runs the main looper until the condition holds, or fails after ten seconds. */
    public static void idleUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A request to the stand-in, e.g. its POST /stub/agent_message; returns the JSON answer. */
    public static JsonElement call(String method, String path, String json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(BASE_URL + path).openConnection();
        connection.setRequestMethod(method);
        if (json != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(UTF_8));
            }
        }
        try (InputStream in = connection.getResponseCode() < 400
                ? connection.getInputStream() : connection.getErrorStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            return JsonParser.parseString(body.size() == 0 ? "null" : body.toString("UTF-8"));
        }
    }
}
