/*
 * Completion callback for MqttConnection's asynchronous connect, subscribe and disconnect calls,
 * whose reaction depends on a mutable action type: a successful connect subscribes the user topic,
 * a successful DISCONNECT reconnects, and any failure reconnects.
 */
package ai.welraro.android.sdk.mqtt;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

class MqttActionListener implements IMqttActionListener {

    private MqttConnection connection;
    private String topic;
    /**
     * MqttConnection reuses one instance and changes this before each connect or disconnect, and
     * ConnectionCallback reads it to decide on reconnecting.
     */
    private ActionType actionType;

    MqttActionListener(ActionType actionType, String topic, MqttConnection connection) {
        this.actionType = actionType;
        this.topic = topic;
        this.connection = connection;
    }

    enum ActionType {
        CONNECT, DISCONNECT, SUBSCRIBE, HARD_DISCONNECT
    }

    public ActionType getActionType() {
        return actionType;
    }

    public void setActionType(ActionType actionType) {
        this.actionType = actionType;
    }

    @Override
    public void onSuccess(IMqttToken arg0) {
        switch (actionType) {
            case CONNECT: {
                connection.subscribeUserTopic();
                break;
            }
            case DISCONNECT: {
                connection.connect(topic);
                break;
            }
            case SUBSCRIBE: {
                break;
            }
        }
    }

    @Override
    public void onFailure(IMqttToken arg0, Throwable arg1) {
        // connect returns early if the client is already connected.
        connection.connect(topic);
    }

}
