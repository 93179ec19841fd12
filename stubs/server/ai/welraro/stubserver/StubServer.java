// Stand-in for the chat vendor's backend (test/run helper, not shipped): starts the HTTP API on
// 127.0.0.1 (default port 8181, the app's BaseUrl setting) and the MQTT broker (default 5000, the
// port the SDK appends to the mqtt_url host).
//
//   java -cp <test classpath> ai.welraro.stubserver.StubServer [--http PORT] [--mqtt PORT]
//
// Ports also come from -Dstubserver.http.port / -Dstubserver.mqtt.port; 0 takes a free port.
// Once both listen it prints "HTTP_PORT=<n>" and "MQTT_PORT=<n>" and runs until killed.
package ai.welraro.stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {
    public static final int DEFAULT_HTTP_PORT = 8181;
    public static final int DEFAULT_MQTT_PORT = 5000;

    private static HttpServer httpServer;
    private static ExecutorService executor;
    private static StubBroker broker;

    private StubServer() {
    }

    /**
     * Starts both servers in this JVM; returns {httpPort, mqttPort} as bound.
     */
    public static synchronized int[] start(int httpPort, int mqttPort) throws IOException {
        if (httpServer != null) {
            throw new IllegalStateException("stand-in already running");
        }
        StubData data = StubData.load();
        StubStore store = new StubStore();
        broker = new StubBroker();
        broker.start(mqttPort, store);
        try {
            httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        } catch (IOException e) {
            broker.stop();
            broker = null;
            throw e;
        }
        executor = Executors.newFixedThreadPool(4);
        httpServer.setExecutor(executor);
        httpServer.createContext("/", new StubHttpApi(data, store, broker));
        httpServer.start();
        return new int[]{httpServer.getAddress().getPort(), broker.getPort()};
    }

    public static synchronized void stop() {
        if (httpServer != null) {
            httpServer.stop(0);
            executor.shutdownNow();
            httpServer = null;
        }
        if (broker != null) {
            broker.stop();
            broker = null;
        }
    }

    public static void main(String[] args) throws IOException {
        int httpPort = Integer.getInteger("stubserver.http.port", DEFAULT_HTTP_PORT);
        int mqttPort = Integer.getInteger("stubserver.mqtt.port", DEFAULT_MQTT_PORT);
        for (int i = 0; i + 1 < args.length; i += 2) {
            if ("--http".equals(args[i])) {
                httpPort = Integer.parseInt(args[i + 1]);
            } else if ("--mqtt".equals(args[i])) {
                mqttPort = Integer.parseInt(args[i + 1]);
            } else {
                throw new IllegalArgumentException("usage: StubServer [--http PORT] [--mqtt PORT]");
            }
        }
        int[] ports = start(httpPort, mqttPort);
        Runtime.getRuntime().addShutdownHook(new Thread(StubServer::stop));
        System.out.println("HTTP_PORT=" + ports[0]);
        System.out.println("MQTT_PORT=" + ports[1]);
        System.out.flush();
    }
}
