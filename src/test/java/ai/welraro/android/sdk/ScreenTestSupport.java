package ai.welraro.android.sdk;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import ai.welraro.android.sdk.common.Common;
import ai.welraro.android.sdk.common.ServiceGenerator;
import ai.welraro.android.sdk.data.api.ApiServiceFactory;
import ai.welraro.android.sdk.data.model.User;
import ai.welraro.android.sdk.internal.PrefUtils;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

/**
 * Shared set-up of the screen tests: an initialised SDK with a signed-in user, talking to a
 * server on 127.0.0.1.
 */
public final class ScreenTestSupport {

    private ScreenTestSupport() {
    }

    /**
     * Initialises the SDK once and points its API at baseUrl; the Retrofit builders keep the first
     * base URL they see, so they are dropped here.
     */
    public static void initSdk(Application app, String baseUrl) throws Exception {
        // Init runs only once; later calls just move the base URL.
        if (!WelraroLib.isInitialized()) {
            WelraroLib.init(new InitData.Builder(app).baseUrl(baseUrl).clientId("client").apiKey("key").build());
        }
        Common.getInstance().setBaseUrl(baseUrl);
        // Clearing the static retrofitBuilder fields makes each factory build again with the new
        // base URL. A renamed field throws NoSuchFieldException here.
        for (Class<?> factory : new Class<?>[]{ServiceGenerator.class, ApiServiceFactory.class}) {
            Field builder = factory.getDeclaredField("retrofitBuilder");
            builder.setAccessible(true);
            builder.set(null, null);
        }
    }

    public static void signIn(Application app, String baseUrl) throws Exception {
        initSdk(app, baseUrl);
        // Sets both the stored id and the cached user, with no server call, so screens see a
        // signed-in user.
        PrefUtils.setUserId(app, "user-1");
        WelraroCache.INSTANCE.setUser(new User.Builder().name("Ann").phone("9876543210").build());
    }

    /**
     * A server on 127.0.0.1 answering path with the JSON body.
     */
    public static HttpServer serve(String path, String json) throws IOException {
        // Port 0 picks a free port; a backlog of 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every method, and every path under this prefix, gets 200 and the same body.
        server.createContext(path, exchange -> {
            byte[] body = json.getBytes(UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // The length is in bytes, not chars, so non-ASCII JSON is sent whole.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static String baseUrl(HttpServer server) {
        // Ends in '/', as Retrofit requires of a base URL.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * Runs the main looper until the condition holds or about five seconds pass.
     */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 25 ms come to about five seconds, plus idling time. It returns quietly on
        // timeout, so the caller's next assertion reports the failure.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
