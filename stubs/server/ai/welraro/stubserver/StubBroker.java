// Stand-in for the chat vendor's backend (test/run helper, not shipped): the MQTT broker that
// delivers agent messages on user/messages/<user_name>, a moquette broker on 127.0.0.1 that lets
// in only the stand-in's users ("user@<user_name>" with the password sign-up gave them).
package ai.welraro.stubserver;

import io.moquette.BrokerConstants;
import io.moquette.broker.RoutingResults;
import io.moquette.broker.Server;
import io.moquette.broker.config.IConfig;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.broker.security.IAuthenticator;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import io.moquette.interception.messages.InterceptUnsubscribeMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttPublishMessage;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class StubBroker {
    private static final String PUBLISHER_ID = "stubserver";

    private final Server server = new Server();
    /** The topic filters clients hold; a session that is not clean keeps its filter while offline. */
    private final Set<String> subscribedTopics = ConcurrentHashMap.newKeySet();
    private int port;

    /**
     * Starts the broker on 127.0.0.1; port 0 takes a free port. Sessions and queued QoS 1 messages
     * live in memory only.
     */
    void start(int requestedPort, final StubStore store) throws IOException {
        port = requestedPort == 0 ? freePort() : requestedPort;
        Properties properties = new Properties();
        properties.setProperty(IConfig.HOST_PROPERTY_NAME, "127.0.0.1");
        properties.setProperty(IConfig.PORT_PROPERTY_NAME, String.valueOf(port));
        properties.setProperty(IConfig.WEB_SOCKET_PORT_PROPERTY_NAME, BrokerConstants.DISABLED_PORT_BIND);
        properties.setProperty(IConfig.PERSISTENCE_ENABLED_PROPERTY_NAME, "false");
        properties.setProperty(IConfig.ALLOW_ANONYMOUS_PROPERTY_NAME, "false");
        properties.setProperty(IConfig.ENABLE_TELEMETRY_NAME, "false");
        properties.setProperty(BrokerConstants.METRICS_ENABLE_PROPERTY_NAME, "false");
        properties.setProperty(BrokerConstants.BUGSNAG_ENABLE_PROPERTY_NAME, "false");
        properties.setProperty(BrokerConstants.NETTY_EPOLL_PROPERTY_NAME, "false");
        IAuthenticator authenticator = new IAuthenticator() {
            @Override
            public boolean checkValid(String clientId, String username, byte[] password) {
                if (username == null || !username.startsWith("user@") || password == null) {
                    return false;
                }
                StubStore.User user = store.userByName(username.substring("user@".length()));
                return user != null && user.password.equals(new String(password, StandardCharsets.UTF_8));
            }
        };
        AbstractInterceptHandler subscriptions = new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "stubserver-subscriptions";
            }

            @Override
            public Class<?>[] getInterceptedMessageTypes() {
                return new Class<?>[]{InterceptSubscribeMessage.class, InterceptUnsubscribeMessage.class};
            }

            @Override
            public void onSubscribe(InterceptSubscribeMessage message) {
                subscribedTopics.add(message.getTopicFilter());
            }

            @Override
            public void onUnsubscribe(InterceptUnsubscribeMessage message) {
                subscribedTopics.remove(message.getTopicFilter());
            }

            @Override
            public void onSessionLoopError(Throwable error) {
            }
        };
        server.startServer(new MemoryConfig(properties), Collections.singletonList(subscriptions), null, authenticator, null);
    }

    int getPort() {
        return port;
    }

    /**
     * Publishes the payload with QoS 1 on the user's topic; false when no subscription took it
     * (moquette counts a publish that matches no subscription as routed).
     */
    boolean publishToUser(String userName, String payload) {
        MqttPublishMessage message = MqttMessageBuilders.publish()
                .topicName("user/messages/" + userName)
                .retained(false)
                .qos(MqttQoS.AT_LEAST_ONCE)
                .payload(Unpooled.copiedBuffer(payload.getBytes(StandardCharsets.UTF_8)))
                .build();
        RoutingResults results = server.internalPublish(message, PUBLISHER_ID);
        return subscribedTopics.contains("user/messages/" + userName) && !results.isAllFailed();
    }

    /** Closes the connection of the user's client ("user@<user_name>"); false when it had none. */
    boolean dropUser(String userName) {
        return server.disconnectClient("user@" + userName);
    }

    void stop() {
        server.stopServer();
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
