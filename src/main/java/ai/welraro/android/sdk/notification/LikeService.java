/*
 * Handles a notification's thumbs-up action: for a given business it marks all unread chats read,
 * sends a thumbs-up emoticon chat through ChatService, logs the attempt, and clears that
 * business's notification. Notification details go to analytics whether or not a business id was
 * present, and the service stops itself at the end of each start. The ChatListener callbacks log a
 * failed send and stop the service.
 */
package ai.welraro.android.sdk.notification;

import ai.welraro.android.sdk.AnalyticsManager;
import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.InitData;
import ai.welraro.android.sdk.common.Common;
import ai.welraro.android.sdk.data.api.model.Business;
import ai.welraro.android.sdk.data.api.model.Chat;
import ai.welraro.android.sdk.data.api.model.Form;
import ai.welraro.android.sdk.data.local.DataHelper;
import ai.welraro.android.sdk.data.local.WelraroDatabaseHelper;
import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.android.sdk.internal.WelraroUtils;
import ai.welraro.android.sdk.messaging.ChatService;
import ai.welraro.android.sdk.messaging.ChatListener;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class LikeService extends Service implements ChatListener {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        int businessId = intent.getIntExtra("intent_extra_key_business_id", -1);

        if (businessId != -1) {
            // The notification may start this service before the SDK is set up, so it is
            // initialised with default InitData before any database or ChatService use.
            if (!WelraroLib.isInitialized()) {
                Common.getInstance().setApplicationContext(getApplicationContext());
                WelraroLib.init(new InitData.Builder(getApplication())
                        .build());
            }

            ContentValues values = new ContentValues();
            values.put("read", 1);
            // Marks all unread chats of the business as read
            WelraroDatabaseHelper.update(
                    "CHAT_TABLE", values, "read = 0 AND business = "
                            + businessId, null
            );
            // Sending the like using ChatService.sendMessage
            Business business = DataHelper.getBusiness(businessId);
            // VoiceReplyService builds its outgoing reply Chat with the same third argument.
            Chat chat = new Chat("{emoticon}{thumbsup}", business, 1);
            ChatService.sendMessage(chat);
            // Log analytics event.
            AnalyticUtils.logThumbsUpSendingAttemptedEvent("Notification", chat, true, null);
            // Closing  the notification
            WelraroUtils.clearNotificationForBusiness(this, businessId);
        }
        // Runs even when no business id was given.
        AnalyticsManager.sendNotificationDetails(intent.getExtras());
        stopSelf();
        return super.onStartCommand(intent, flags, startId);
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
        stopSelf();
    }

    @Override
    public void onMessageIDChanged(String oldMsgId, Chat chat) {
        // Unused
    }

    @Override
    public void onMessageSendingFailed(Chat chat) {
        AnalyticUtils.logThumbsUpSendingAttemptedEvent("Notification", chat, false, null);
        stopSelf();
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
