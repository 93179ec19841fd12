/*
 * Receives Paho client events for MqttConnection: it resubscribes after each completed connection,
 * may reconnect after a lost one, and dispatches each incoming JSON message by its "type" field.
 * Typing-status messages update FlagCache and notify ChatService; chat messages are checked
 * against ChatStore and the last received id in WelraroCache before reaching ChatService; silent
 * chats go straight to ChatService. Other message types are ignored.
 */
package ai.welraro.android.sdk.mqtt;

import ai.welraro.android.sdk.WelraroCache;
import ai.welraro.android.sdk.FlagCache;
import ai.welraro.android.sdk.common.Common;
import ai.welraro.android.sdk.data.api.model.Chat;
import ai.welraro.android.sdk.data.local.ChatStore;
import ai.welraro.android.sdk.data.local.DataHelper;
import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.android.sdk.internal.ChatHelper;
import ai.welraro.android.sdk.messaging.ChatService;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONObject;

class ConnectionCallback implements MqttCallbackExtended {

    private MqttConnection connection;
    private String clientId;

    ConnectionCallback(MqttConnection connection, String clientId) {
        this.connection = connection;
        this.clientId = clientId;
    }

    @Override
    public void connectionLost(Throwable throwable) {
        // Reconnects only when the shared listener's last action was DISCONNECT; after
        // HARD_DISCONNECT, set by MqttConnection.disconnect, a lost connection stays down.
        if(connection.actionListener.getActionType().equals(
                MqttActionListener.ActionType.DISCONNECT)){
            connection.connect(clientId);
        }
    }

    @Override
    public void connectComplete(boolean reconnect, String serverURI) {
        // Called for initial connects and reconnects alike, so the user topic is subscribed again
        // each time.
        connection.subscribeUserTopic();
    }

    @Override
    public void messageArrived(String topic, MqttMessage mqttMessage) throws Exception {
        try {
            // The payload must be a JSON object with a string "type"; otherwise the JSONException
            // is logged and rethrown below.
            JSONObject jsonObject = new JSONObject(new String(mqttMessage.getPayload()));
            switch (jsonObject.getString("type")) {
                case "chatstatus": {
                    // "data" holds a JSON string, so it is parsed a second time.
                    JSONObject dataObject = new JSONObject(jsonObject.getString("data"));
                    int businessId = DataHelper.getBusiness(
                            dataObject.getString("business_via_name")).getId();
                    FlagCache.setFlag(businessId, dataObject.getBoolean("status"));
                    ChatService.onTypingStatusChanged(dataObject.getBoolean("status"));
                    break;
                }
                case "chat": {
                    Chat chat = ChatHelper.parseChat(jsonObject);
                    if (chat != null) {
                        chat.setLogged(3);
                        Chat storedChat = ChatStore.getChatById(chat.getId());
                        // A chat is delivered only if it is neither stored nor equal to the last
                        // id seen, so a QoS 1 redelivery is not shown twice.
                        boolean isNewId = !WelraroCache.INSTANCE.getLastReceivedId()
                                .equals(chat.getId());
                        boolean isNotStored = storedChat == null;
                        if (isNotStored && isNewId) {
                            JsonArray log = new JsonArray();
                            log.add(new JsonParser().parse(chat.id));

                            // An arriving message ends the typing indicator for its business
                            // before the message is passed on.
                            FlagCache.setFlag(chat.getBusiness().getId(), false);
                            ChatService.onTypingStatusChanged(false);
                            ChatService.messageReceived(chat);
                            WelraroCache.INSTANCE.setLastReceivedId(chat.id);
                        }
                    }
                    break;
                }
                case "silent_chat": {
                    Chat chat = Common.getInstance().getGson().fromJson(jsonObject.toString(), Chat.class);
                    ChatService.silentMessageReceived(chat.getBusiness(), chat);
                    break;
                }
            }
        } catch (Exception e) {
            // Logged, then rethrown to the Paho client.
            AnalyticUtils.logException(e);
            throw e;
        }
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken arg0) {
        // Unused
    }

}
