package ai.welraro.android.sdk;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import ai.welraro.android.sdk.data.model.User;
import ai.welraro.stubserver.StubServer;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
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

    /**
     * Read and written only inside the synchronized start(). The server is never stopped here, so
     * it lives for the whole test JVM.
     */
    private static boolean started;

    private StandIn() {
    }

    public static synchronized void start() throws IOException {
        if (!started) {
            StubServer.start(StubServer.DEFAULT_HTTP_PORT, StubServer.DEFAULT_MQTT_PORT);
            started = true;
        }
    }

    /**
     * The start a host app runs against the stand-in: init with initData, the initial data sync,
     * then sign-up with signUpData (MqttService bound); fails unless the user is signed in.
     */
    public static void signUp(InitData initData, SignUpData signUpData) throws IOException {
        start();
        // The bind target is registered before init and sign-up, so a bind the SDK makes during
        // them already resolves to the service.
        bindMqttService(initData.getApplication());
        WelraroLib.init(initData);
        // One flag per step. Each flag is set on failure too, so a failed sync still lets sign-up
        // run, and only the final isUserLoggedIn check decides the outcome.
        final boolean[] done = {false, false};
        WelraroLib.performInitialDataSync(new Callback<Boolean>() {
            @Override
            public void success(Boolean result) {
                done[0] = true;
            }

            @Override
            public void failure(WelraroException e) {
                done[0] = true;
            }
        });
        idleUntil("initial sync", () -> done[0]);
        WelraroLib.signUp(signUpData, new Callback<User>() {
            @Override
            public void success(User user) {
                done[1] = true;
            }

            @Override
            public void failure(WelraroException e) {
                done[1] = true;
            }
        });
        idleUntil("sign-up", () -> done[1]);
        assertTrue(WelraroLib.isUserLoggedIn());
    }

    /** Lets MqttAndroidClient bind Paho's MqttService, as the Android host would. */
    public static void bindMqttService(Application app) {
        MqttService service = Robolectric.buildService(MqttService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class),
                service.onBind(new Intent(app, MqttService.class)));
    }

    /** Runs the main looper until the condition holds, or fails after thirty seconds. */
    public static void idleUntil(String what, BooleanSupplier condition) {
        // The deadline uses the wall clock, because idleFor advances only Robolectric's clock.
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            // steps the clock 20 ms at a time, as a device's time runs on while it waits
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                // The real sleep gives the network threads time to answer between looper steps.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Like idleUntil, for a screen that runs an endless animation (the typing indicator), under
     * which the main looper never comes to idle: it runs the looper's tasks one by one instead.
     */
    public static void runUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // A 20 ms wall-clock slice. Tasks are run one at a time, since an animation that keeps
            // posting itself would keep a full idle() from ever returning.
            long slice = System.currentTimeMillis() + 20;
            while (!looper.isIdle() && System.currentTimeMillis() < slice) {
                looper.runOneTask();
            }
            try {
                // No sleep while tasks are still queued, so a busy looper is drained without
                // delay.
                Thread.sleep(looper.isIdle() ? 20 : 0);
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
        // Answers of 400 and above are read from the error stream, which can be null.
        // try-with-resources skips closing a null resource, and the loop checks for null.
        try (InputStream in = connection.getResponseCode() < 400
                ? connection.getInputStream() : connection.getErrorStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            // An empty body parses as JSON null, so callers get a JsonNull rather than a parse
            // error.
            return JsonParser.parseString(body.size() == 0 ? "null" : body.toString("UTF-8"));
        }
    }
}
