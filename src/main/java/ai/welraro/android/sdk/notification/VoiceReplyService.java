/*
 * Sends the text of a notification's inline reply as a chat to the business named by the intent,
 * registering itself as a ChatListener to react to the result. On a sent message it clears that
 * business's notification and stops; on failure it only stops; onDestroy removes the listener.
 */
package ai.welraro.android.sdk.notification;

import ai.welraro.android.sdk.data.api.model.Business;
import ai.welraro.android.sdk.data.api.model.Chat;
import ai.welraro.android.sdk.data.api.model.Form;
import ai.welraro.android.sdk.data.local.DataHelper;
import ai.welraro.android.sdk.internal.WelraroUtils;
import ai.welraro.android.sdk.messaging.ChatService;
import ai.welraro.android.sdk.messaging.ChatListener;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.RemoteInput;

public class VoiceReplyService extends Service implements ChatListener {

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startID) {
        try {
            // Null when the intent carries no RemoteInput results, so nothing is sent.
            Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
            if (remoteInput != null) {
                // The key must match the result key of the RemoteInput on the notification action.
                CharSequence replyMessage = remoteInput.getCharSequence(
                        "VOICE_REPLY"
                );
                if (replyMessage != null) {
                    // Defaults to 0 here, unlike the -1 used by the other notification services.
                    int chatBusinessId = intent.getIntExtra(
                            "intent_extra_key_business_id", 0);
                    if (chatBusinessId != 0) { // 0 means an invalid business id
                        try {
                            Business business = DataHelper.getBusiness(chatBusinessId);
                            Chat chat = new Chat(replyMessage.toString(), business, 1);

                            // Registered before sending so the sent or failed callback for this
                            // chat is not missed.
                            ChatService.addChatListener(this);
                            ChatService.sendMessage(chat);
                        } catch (NullPointerException e){
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            // We are not sending any message to the server.
            stopSelf();
        }
        // Only the outer NullPointerException path stops the service here; otherwise a send
        // callback calls stopSelf.
        return super.onStartCommand(intent,flags,startID);
    }

    @Override
    public void onMessageReceived(Chat chat) {
        // Don't care
    }

    @Override
    public void onMessageSendingStarted(Chat chat) {
        // Do nothing
    }

    @Override
    public void onMessageSent(Chat chat) {
        // Any sent chat reaches this listener, so the notification is cleared for that chat's
        // business.
        WelraroUtils.clearNotificationForBusiness(this, chat.BUSINESS.getId());
        stopSelf();
    }

    @Override
    public void onMessageIDChanged(String oldMsgId, Chat chat) {
        // Unused
    }

    @Override
    public void onMessageSendingFailed(Chat chat) {
        stopSelf();
    }

    @Override
    public void onDestroy() {
        ChatService.removeChatListener(this);
        super.onDestroy();
    }

    @Override
    public void onTypingStatusChanged(boolean isTyping) {
        // Unused
    }

    @Override
    public void onRetry(Chat chat) {
        // Unused
    }

    @Override
    public void onDelete(Chat chat) {
        // Unused
    }

    @Override
    public void onAutoOpenMessageReceived(Chat chat, Form form) {
        // Unused
    }
}
