/*
 * Sends and receives an in-app broadcast carrying an action id and a chat. broadcast serializes
 * the Chat to JSON and sends it through LocalBroadcastManager. onReceive stores the action and the
 * parsed Chat in protected fields for subclasses to use.
 */
package ai.welraro.android.sdk.messaging;

import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.common.Common;
import ai.welraro.android.sdk.data.api.model.Chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.Keep;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.GsonBuilder;

import org.json.JSONException;

@Keep
public class ImplicitSmartActionReceiver extends BroadcastReceiver {
    public static final String action = "ai.welraro.android.sdk.smartaction.IMPLICIT_ACTION_RECEIVED";
    protected String receivedAction;
    protected Chat receivedChat;
    private static final String KEY_ACTION = "action";
    private static final String KEY_CHAT = "chat";

    public static void broadcast(Context context, String actionId, Chat chat) throws PackageManager.NameNotFoundException, JSONException {
        Intent broadcastIntent = new Intent(action);
        broadcastIntent.putExtra(KEY_ACTION, actionId);
        // Send the chat object as JSON
        broadcastIntent.putExtra(KEY_CHAT, new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(chat));
        broadcastIntent.setPackage(WelraroLib.getAppContext().getPackageName());

        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        receivedAction = intent.getStringExtra(KEY_ACTION);

        String chat = intent.getStringExtra(KEY_CHAT);
        // The chat is parsed with the Gson from Common rather than a new one. receivedAction and
        // receivedChat are replaced on every delivery.
        receivedChat = Common.getInstance().getGson().fromJson(chat, Chat.class);
    }
}
