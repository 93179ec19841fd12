/*
 * Checks RetryInterceptor's retry count in two setups. One is a local HTTP server that always
 * answers 503, reached through the client OkHttpClientFactory builds after the SDK is initialised
 * with that server's URL. The other is a hand-built client whose inner interceptor throws an
 * IOException on every attempt. Each test counts how often the request reached its end and expects
 * one try plus one retry.
 */
package ai.welraro.android.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import ai.welraro.android.sdk.ScreenTestSupport;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class RetryInterceptorTest {

    @Test
    public void serverErrorIsRetriedThenHandedBack() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        // Port 0 lets the system pick a free port, so the test never clashes with a fixed one.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            // A length of -1 means no body; every request gets 503, so a retry can never succeed.
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        server.start();
        try {
            String baseUrl = ScreenTestSupport.baseUrl(server);
            ScreenTestSupport.initSdk(RuntimeEnvironment.getApplication(), baseUrl);
            OkHttpClient client = OkHttpClientFactory.getClientWithRetry(1);
            // Another caller taking the default client, which does not retry, leaves this one as it is.
            OkHttpClientFactory.getClient();
            // try-with-resources closes the response, which frees its connection.
            try (Response response = client.newCall(new Request.Builder().url(baseUrl + "api/v6.1/tasks/").build()).execute()) {
                assertEquals(503, response.code());
            }
            // One try and one retry.
            assertEquals(2, requests.get());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void networkFailureGivesUpAfterItsAttempts() throws Exception {
        AtomicInteger attempts = new AtomicInteger();
        // Added first, so it wraps the failing interceptor and sees each IOException that
        // interceptor throws.
        RetryInterceptor retryInterceptor = new RetryInterceptor();
        retryInterceptor.setMaxRetryCount(1);
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(retryInterceptor)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        attempts.incrementAndGet();
                        // Throwing here means no request reaches the network, so the URL's port 1
                        // is never dialled.
                        throw new IOException("network down");
                    }
                })
                .build();
        try {
            client.newCall(new Request.Builder().url("http://127.0.0.1:1/").build()).execute();
            fail("the failure should reach the caller");
        } catch (IOException e) {
            // After the retries run out, the caller gets the last attempt's exception with its
            // message intact.
            assertEquals("network down", e.getMessage());
        }
        // A max retry count of 1 gives two attempts in all.
        assertEquals(2, attempts.get());
    }
}
