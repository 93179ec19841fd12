/*
 * On any broadcast it acts only if the network is up, a user is logged in and WelraroSingleton
 * marks the user online. It then opens the MQTT connection with the stored username if it is not
 * already connected, and syncs unread messages either way.
 */
package ai.welraro.android.sdk;

import ai.welraro.android.sdk.internal.AndroidUtils;
import ai.welraro.android.sdk.internal.PrefUtils;
import ai.welraro.android.sdk.messaging.ChatService;
import ai.welraro.android.sdk.mqtt.MqttConnection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Keep;

@Keep
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if(AndroidUtils.isNetworkAvailable(context) && WelraroLib.isUserLoggedIn() && WelraroSingleton.INSTANCE.isUserOnline()){
            if(!MqttConnection.getInstance(context).isConnected()) {
                MqttConnection.getInstance(context).connect(PrefUtils.getUsername(context));
            }
            ChatService.syncUnreadMessages();
        }

    }
}
