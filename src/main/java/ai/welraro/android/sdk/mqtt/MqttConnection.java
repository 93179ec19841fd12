/*
 * Holds the single process-wide MQTT client and drives its lifecycle. connect creates the Paho
 * Android client if none exists and starts an asynchronous connect with a shared
 * MqttActionListener; that listener and ConnectionCallback then call subscribeUserTopic.
 * disconnect sends a hard disconnect and drops the client so the next connect builds a new one.
 * Password, URL and username are read from PrefUtils on each call.
 */
package ai.welraro.android.sdk.mqtt;

import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.WelraroSingleton;
import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.android.sdk.internal.AndroidUtils;
import ai.welraro.android.sdk.internal.PrefUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.android.service.MqttService;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;

public class MqttConnection {

    /**
     * Only the application context is stored, so the static instance keeps no Activity or Service
     * alive.
     */
    @SuppressLint("StaticFieldLeak")
    private static MqttConnection instance;
    private Context context;
    private MqttAndroidClient client;
    /**
     * Shared with ConnectionCallback, which reads its action type; null until the first connect
     * attempt that passes the network check.
     */
    public MqttActionListener actionListener;

    private MqttConnection(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Created lazily on first call; later calls ignore their context argument.
     */
    public static MqttConnection getInstance(Context context) {
        if (instance == null) {
            instance = new MqttConnection(context);
        }
        return instance;
    }

    public void connect(final String clientId) {
        // Does nothing unless the client id and stored password are non-empty, the user is online
        // and no client is connected.
        if (!clientId.isEmpty() && !PrefUtils.getPassword(context)
                .isEmpty() && WelraroSingleton.INSTANCE.isUserOnline() && (
                client == null || !client.isConnected()
        )) {
            if (client == null) {
                String url = PrefUtils.getMqttUrl(context);
                if (url == null) {
                    AnalyticUtils.logException(
                            new IllegalStateException(
                                    "MQTT url is empty. This should never happen"
                            )
                    );
                    return;
                }
                // The handle id is "user@" plus clientId, e.g. "42" gives "user@42", the same
                // string used as the user name.
                client = new MqttAndroidClient(context, url, "user@" + clientId);
            }
            MqttConnectOptions options = new MqttConnectOptions();
            // With cleanSession false the broker keeps subscriptions and queued QoS 1 messages for
            // this id while offline.
            options.setCleanSession(false);
            options.setUserName("user@" + clientId);
            options.setPassword(PrefUtils.getPassword(context)
                    .toCharArray());
            options.setConnectionTimeout(60);
            options.setKeepAliveInterval(60);
            // Reconnects come from MqttActionListener.onFailure and
            // ConnectionCallback.connectionLost instead.
            options.setAutomaticReconnect(false);

            client.setCallback(new ConnectionCallback(this, clientId));
            client.setTraceCallback(new MqttTraceLogger());

            if (WelraroLib.isDebugEnabled()) {
                client.setTraceEnabled(true);
            } else {
                client.setTraceEnabled(false);
            }
            if (AndroidUtils.isNetworkAvailable(context) && !client.isConnected()) {
                try {
                    // Reused rather than replaced so ConnectionCallback sees the latest action
                    // type.
                    if (actionListener != null) {
                        actionListener.setActionType(MqttActionListener.ActionType.CONNECT);
                    } else {
                        actionListener = new MqttActionListener(MqttActionListener.ActionType.CONNECT, clientId, this);
                    }
                    client.connect(options, null, actionListener);
                } catch (MqttException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    void subscribeUserTopic() {
        try {
            if (client != null && client.isConnected()) {
                // Subscribes to the current user's message topic at QoS 1.
                client.subscribe(
                        "user/messages/" + PrefUtils.getUsername(context), 1, null,
                        new MqttActionListener(MqttActionListener.ActionType.SUBSCRIBE, client.getClientId(), this)
                );
            }
        } catch (MqttException e) {
            if (WelraroLib.isDebugEnabled()) {
                Log.e("MqttSDKConnection", Log.getStackTraceString(e));
            }
        }
    }

    public void disconnect() {
        try {
            if (client != null && client.getClientId() != null && client.isConnected()) {
                // HARD_DISCONNECT keeps onSuccess and connectionLost from reconnecting.
                actionListener.setActionType(MqttActionListener.ActionType.HARD_DISCONNECT);
                client.disconnect(0L, null, actionListener);
                // Paho's service forgets a disconnected client's handle, so the next connect
                // needs a new client.
                client.unregisterResources();
                client = null;
            } else {
                // With no connected client the Paho background service is stopped instead.
                Intent serviceIntent = new Intent(context, MqttService.class);
                context.stopService(serviceIntent);
            }
        } catch (NullPointerException | IllegalArgumentException | MqttException exception) {
            if (WelraroLib.isDebugEnabled()) {
                Log.e("MqttSDKConnection", Log.getStackTraceString(exception));
            }
        }
    }

    public boolean isConnected() {
        return !(client == null || client.getClientId() == null) && client.isConnected();
    }
}
