/*
 * Process-wide holder of messaging listeners and a sender of user messages. getInstance creates
 * the single MessagingClient lazily. Each newly registered listener is sent the current unread
 * count at once. sendMessage builds a Chat for a business found by via name and hands it to
 * ChatService.
 */
package ai.welraro.android.sdk.messaging;

import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.data.api.model.Business;
import ai.welraro.android.sdk.data.api.model.Chat;
import ai.welraro.android.sdk.data.local.DataHelper;
import ai.welraro.android.sdk.data.local.UnreadChatCounter;
import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.android.sdk.sync.AsyncListener;
import ai.welraro.android.sdk.sync.AsyncRunner;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;


@Keep
public class MessagingClient {

    private static MessagingClient messagingClient;

        /**
         * Null until the first listener is added. getMessagingEventListener returns this same
         * list, not a copy.
         */
        List<MessagingEventListener> messagingEventListener;

    public void setMessagingEventListener(final MessagingEventListener messagingEventListener) {
        if (messagingEventListener != null) {
            if (this.messagingEventListener == null) {
                this.messagingEventListener = new ArrayList<MessagingEventListener>();
            }

            // Duplicates, as judged by equals, are ignored and get no count update.
            if (!this.messagingEventListener.contains(messagingEventListener)) {
                this.messagingEventListener.add(messagingEventListener);

                // Only the listener just added is notified. With the library initialized, the
                // unread count is read through AsyncRunner; otherwise 0 is reported at once.
                if (WelraroLib.isInitialized()) {
                    AsyncRunner.executeCallable(new Callable<Integer>() {
                        @Override
                        public Integer call() throws Exception {
                            return UnreadChatCounter.getUnreadCount();
                        }
                    }, new AsyncListener() {
                        @Override
                        public void onResponse(@Nullable Object input) {
                            onCountReceived((Integer) input);
                        }

                        void onCountReceived(@Nullable Integer count) {
                            messagingEventListener.onUnreadMessageCountChanged(count);
                        }
                    });
                } else {
                    messagingEventListener.onUnreadMessageCountChanged(0);
                }
            }
        }
    }

    public void removeMessagingEventListener(final MessagingEventListener messagingEventListener) {
        if (messagingEventListener != null && this.messagingEventListener != null) {
            this.messagingEventListener.remove(messagingEventListener);
        }
    }

    public List<MessagingEventListener> getMessagingEventListener() {
        return messagingEventListener;
    }

    /**
     * Private, so outside this class getInstance is the only way to obtain the client.
     */
    private MessagingClient(){

    }


    public static MessagingClient getInstance(){
        if (null == messagingClient){
            messagingClient = new MessagingClient();
        }
        return messagingClient;
    }


    public void sendMessage(String message, String businessViaName){

        // A NullPointerException from the business lookup, Chat construction or sending is logged
        // instead of propagating, so nothing is sent and the caller is not told.
        try{
            Business business = DataHelper.getBusiness(businessViaName);
            Chat chat = new Chat(message, business, 1);
            ChatService.sendMessage(chat);

        } catch(NullPointerException np){
            AnalyticUtils.logException(np);
        }

    }
}
