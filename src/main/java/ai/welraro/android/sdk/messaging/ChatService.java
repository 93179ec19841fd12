package ai.welraro.android.sdk.messaging;

import ai.welraro.android.sdk.WelraroCache;
import ai.welraro.android.sdk.WelraroSingleton;
import ai.welraro.android.sdk.common.Common;
import ai.welraro.android.sdk.common.ServiceGenerator;
import ai.welraro.android.sdk.data.api.AppApi;
import ai.welraro.android.sdk.data.api.MessageApi;
import ai.welraro.android.sdk.data.api.hsl.BaseSmartActionModel;
import ai.welraro.android.sdk.data.api.hsl.SilentAction;
import ai.welraro.android.sdk.data.api.model.Business;
import ai.welraro.android.sdk.data.api.model.Chat;
import ai.welraro.android.sdk.data.api.model.Form;
import ai.welraro.android.sdk.data.api.model.Reminder;
import ai.welraro.android.sdk.data.api.model.silent.SilentData;
import ai.welraro.android.sdk.data.local.ChatStore;
import ai.welraro.android.sdk.data.local.FormStorage;
import ai.welraro.android.sdk.data.local.ReminderDao;
import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.android.sdk.internal.ChatHelper;
import ai.welraro.android.sdk.internal.Constants;
import ai.welraro.android.sdk.internal.HslModelParser;
import ai.welraro.android.sdk.internal.IOUtils;
import ai.welraro.android.sdk.internal.PrefUtils;
import ai.welraro.android.sdk.internal.Validate;
import ai.welraro.android.sdk.notification.NotificationManager;
import ai.welraro.android.sdk.reminder.AlarmSchedulerApi;
import ai.welraro.android.sdk.reminder.ReminderAlarmScheduler;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.JsonArray;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Carries chats between the chat table, the server and whoever listens. Sends go through
 * ChatMessageSender; chats received from MQTT, push, automated replies and the unread sync are
 * stored once and handed to the registered ChatListeners, or shown as a notification when their
 * channel is not on screen. Everything is static; the service itself holds no state.
 */
public class ChatService extends Service {

    /**
     * Listeners are added and removed from the main thread while sends report from background
     * threads, so the set is copy-on-write.
     */
    static final Collection<ChatListener> CHAT_LISTENERS = new CopyOnWriteArraySet<>();

    /**
     * Keeps local ids distinct when two chats are prepared in the same millisecond, e.g.
     * "local<millis>-1" and "local<millis>-2".
     */
    private static final AtomicInteger localIdCounter = new AtomicInteger();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means binding to this service gets no interface.
        return null;
    }

    public static void addChatListener(ChatListener listener) {
        CHAT_LISTENERS.add(listener);
    }

    public static void removeChatListener(ChatListener listener) {
        CHAT_LISTENERS.remove(listener);
    }

    /**
     * Stores the chat as sending (LOGGED 2) under a local id, announces it and sends it. The
     * sender reports the server id or the failure later.
     */
    public static void sendMessage(final Chat chat) {
        prepareForSending(chat);
        send(chat, null);
    }

    /**
     * Sends with the given message type; the chat is neither stored nor announced.
     */
    public static void sendMessageWithoutStoring(final Chat chat, final int messageType) {
        runOnLooperThread(new Runnable() {
            @Override
            public void run() {
                new ChatMessageSender(currentUserId(), chat, false, messageType).send();
            }
        });
    }

    /**
     * Sends the task message and then, once the server has it, the filled form. If the task
     * fails the form is marked failed too, so both can be retried.
     */
    public static void sendTaskFormMessage(Chat taskChat, @Nullable final Chat formChat) {
        prepareForSending(taskChat);
        if (formChat == null) {
            send(taskChat, null);
            return;
        }
        // Both chats are stored and announced before anything is sent, so the form shows as
        // sending while the task is in flight. The form is posted only from onSuccess.
        prepareForSending(formChat);
        send(taskChat, new ChatMessageSender.SendListener() {
            @Override
            public void onSuccess(JSONArray messages) {
                send(formChat, null);
            }

            @Override
            public void onError(String reason) {
                // LOGGED 0 is the failed state that retrySending moves back to 2. Storing it keeps
                // the failure after a restart.
                formChat.setLogged(0).store();
                onMessageSendingFailed(formChat);
            }
        });
    }

    public static void retrySending(Chat chat) {
        // Listeners hear the retry first, then the stored row goes back to sending (LOGGED 2)
        // before the send.
        notifyListeners(Event.RETRY, chat);
        chat.setLogged(2).store();
        send(chat, null);
    }

    /**
     * Removes the chat from the chat table and from every listener's view.
     */
    public static void onDelete(Chat chat) {
        // The row is deleted before listeners hear, so a listener reading the table no longer
        // finds it.
        chat.delete();
        notifyListeners(Event.DELETE, chat);
    }

    /**
     * Stores an incoming chat and announces it. A chat already in the table is dropped, so a
     * message delivered twice (MQTT and push, or a sync) shows once.
     */
    public static void messageReceived(Chat chat) {
        // Checked before storing, so a repeat leaves the stored row (and its read flag) alone.
        if (ChatStore.getChatById(chat.id) != null) {
            return;
        }
        boolean onScreen = isShownOnScreen(chat.BUSINESS);
        // Only incoming chats (fromTo 0) get a read flag and a notification. The flag is set
        // before storing so the stored row carries it.
        if (chat.fromTo == 0) {
            chat.markAsRead(onScreen);
        }
        chat.store();
        deliver(chat);
        if (chat.fromTo == 0 && !onScreen) {
            NotificationManager.show(Common.getInstance().getAppContext(), chat);
        }
    }

    /**
     * The local form chat a task box task opens; it is stored and shown like a received chat but
     * never notified.
     */
    public static void chatFromTaskBoxReceived(Chat chat) {
        // Unlike messageReceived, there is no duplicate check here; the chat is stored and
        // delivered each time this is called.
        chat.store();
        deliver(chat);
    }

    /**
     * Handles a SILENT message that is not shown: NON_UI_REMINDERS items are saved as reminders
     * and their call alarms are set.
     */
    public static void silentMessageReceived(@Nullable Business business, Chat chat) {
        BaseSmartActionModel model = HslModelParser.parse(chat.getMessage());
        if (model == null || model.getType() != BaseSmartActionModel.SmartActionType.SILENT) {
            return;
        }
        List<SilentAction> actions = ((SilentData) model.getData()).getSilentActions();
        if (actions == null) {
            return;
        }
        Context context = Common.getInstance().getAppContext();
        boolean remindersChanged = false;
        for (SilentAction action : actions) {
            if (SilentAction.TYPE_REMINDERS.equals(action.getType()) && action.getData() != null) {
                Reminder reminder = Common.getInstance().getGson().fromJson(action.getData(), Reminder.class);
                saveReminder(context, reminder, business);
                remindersChanged = true;
            }
        }
        // One broadcast after the whole batch, and only when at least one reminder item was saved.
        if (remindersChanged) {
            LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(new Intent(Constants.INTENT_FILTER_REMINDERS_TABLE_CHANGED));
        }
    }

    /**
     * Asks the server for the business's automated replies of this type and receives them.
     */
    public static void getAutomatedMessages(Business business, String messageType) {
        MessageApi api = ServiceGenerator.createService(MessageApi.class);
        api.getCustomMessageForBusiness(business.getId(), messageType).enqueue(new MessagesCallback());
    }

    /**
     * Fetches the messages sent while this device was not listening: those after the newest
     * stored incoming message, within the time since the last sync.
     */
    public static void syncUnreadMessages() {
        final Context context = Common.getInstance().getAppContext();
        if (context == null || !Validate.notNullNonEmpty(PrefUtils.getUserId(context))) {
            return;
        }
        List<String> latestIds = ChatStore.getLatestIncomingChatIds(1);
        // With no incoming chat stored, the latest id is null.
        String latestId = latestIds == null ? null : latestIds.get(0);
        // The time is taken before the request. Messages that arrive while it runs fall inside the
        // next sync window instead of being skipped.
        final long syncStartedAt = System.currentTimeMillis();
        MessageApi api = ServiceGenerator.createService(MessageApi.class);
        api.getUnreceivedMessages(PrefUtils.getSinceUnreadSync(context), latestId).enqueue(new MessagesCallback() {
            @Override
            void onMessagesReceived() {
                // The window moves only after every chat of the batch was handled. A failed
                // request or an unparsable body keeps the old value, so the next sync covers the
                // gap.
                PrefUtils.setSinceUnreadSync(context, syncStartedAt);
            }
        });
    }

    public static void onTypingStatusChanged(final boolean isTyping) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (ChatListener listener : CHAT_LISTENERS) {
                    listener.onTypingStatusChanged(isTyping);
                }
            }
        });
    }

    public static void onMessageSendingFailed(Chat chat) {
        notifyListeners(Event.SENDING_FAILED, chat);
    }

    public static void onMessageIDChanged(final String previousId, final Chat chat) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (ChatListener listener : CHAT_LISTENERS) {
                    listener.onMessageIDChanged(previousId, chat);
                }
            }
        });
    }

    public static void onMessageSent(Chat chat) {
        notifyListeners(Event.SENT, chat);
    }

    private static void prepareForSending(Chat chat) {
        chat.setLogged(2);
        // New chats carry the placeholder id "-1"; each gets its own until the server's id
        // replaces it.
        if (chat.id == null || chat.id.equals("-1")) {
            chat.id = "local" + System.currentTimeMillis() + "-" + localIdCounter.incrementAndGet();
        }
        // The row is stored before listeners hear, so a listener reading the table finds it.
        chat.store();
        notifyListeners(Event.SENDING_STARTED, chat);
    }

    /**
     * Image messages are uploaded; everything else is posted. The sender binds to the looper of
     * the thread it is made on, so it is made on one that has a looper.
     */
    private static void send(final Chat chat, @Nullable final ChatMessageSender.SendListener listener) {
        runOnLooperThread(new Runnable() {
            @Override
            public void run() {
                ChatMessageSender sender = new ChatMessageSender(currentUserId(), chat);
                if (chat.fromUser() && SmartActionsHelper.isImageOrCard(chat.MESSAGE)) {
                    try {
                        sender.uploadImageMessage();
                    } catch (JSONException | IndexOutOfBoundsException e) {
                        AnalyticUtils.logException(e);
                        sender.onSendFailed(e.getMessage());
                    }
                } else {
                    sender.send(listener);
                }
            }
        });
    }

    /**
     * RECEIVED is sent before the auto-open callback. Both either run at once on the main thread
     * or are posted to the main looper in that order, so onMessageReceived always comes first.
     */
    private static void deliver(Chat chat) {
        notifyListeners(Event.RECEIVED, chat);
        String formId = SmartActionsHelper.getFormName(chat.MESSAGE);
        if (formId != null) {
            final Form form = FormStorage.getForm(formId, true);
            if (form != null && form.isAutoOpen()) {
                final Chat formChat = chat;
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        for (ChatListener listener : CHAT_LISTENERS) {
                            listener.onAutoOpenMessageReceived(formChat, form);
                        }
                    }
                });
            }
        }
    }

    /**
     * True while a chat screen of this business is resumed; it is the current business in
     * messaging and listens to this service.
     */
    private static boolean isShownOnScreen(@Nullable Business business) {
        Business current = WelraroSingleton.INSTANCE.getCurrentBusinessInMessaging();
        if (business == null || current == null || current.getId() != business.getId()) {
            return false;
        }
        for (ChatListener listener : CHAT_LISTENERS) {
            // Only a MessagingActivity counts. Other registered listeners do not stop the
            // notification.
            if (listener instanceof MessagingActivity) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores a reminder from the server. An inactive one is switched off and its alarm cancelled;
     * an active one starts at its first occurrence (or the next one, for a recurring reminder
     * whose first is past) and rings then if it takes calls.
     */
    private static void saveReminder(Context context, Reminder reminder, @Nullable Business business) {
        ReminderDao dao = ReminderDao.getInstance();
        AlarmSchedulerApi alarmScheduler = ReminderAlarmScheduler.getAlarmScheduler();
        long id = reminder.getId();
        if (!reminder.isActive()) {
            dao.deactivateReminder(id);
            // The alarm id is the reminder id cast to int, the same cast schedule uses, so cancel
            // finds the alarm that schedule set.
            alarmScheduler.cancel(context, (int) id);
            return;
        }

        ContentValues values = new ContentValues();
        values.put("type", reminder.getType());
        // The row is saved as active before the time is worked out. If no next time is found, it
        // is switched off right after.
        values.put("active", 1);
        values.put("cron_pattern", reminder.getCronPattern());
        values.put("readable_cron_pattern", reminder.getReadableCronPattern());
        values.put("display_title", reminder.getDisplayTitle());
        values.put("display_subtitle", reminder.getDisplaySubtitle());
        values.put("display_image_url", reminder.getDisplayImageUrl());
        String viaName = reminder.getBusinessViaName();
        if (viaName == null && business != null) {
            viaName = business.getViaName();
        }
        values.put("via_name", viaName);
        values.put("will_receive_call", reminder.willReceiveCall() ? 1 : 0);
        values.put("allow_snooze", reminder.shouldAllowSnooze() ? 1 : 0);
        values.put("allow_cancel", reminder.shouldAllowCancel() ? 1 : 0);
        values.put("allow_repeat", reminder.shouldAllowRepeat() ? 1 : 0);
        values.put("is_hourly_recurring", reminder.isHourlyRecurring() ? 1 : 0);
        values.put("is_daily_recurring", reminder.isDailyRecurring() ? 1 : 0);
        values.put("snooze_options", reminder.getSnoozeOptions());
        values.put("call_status", Reminder.CALL_STATUS_NOT_INITIATED);
        values.put("end_time", reminder.getEndTime());
        values.put("audio_message_url", reminder.getAudioMessageUrl());
        values.put("call_timeout", reminder.getCallTimeout());
        // Cleared first so that the free-time search below does not find this reminder's old time.
        values.putNull("next_reminder_time");
        dao.saveReminder(values, id);

        SimpleDateFormat sdf = WelraroCache.INSTANCE.getyyyyMMddTHHmmssSdf();
        Calendar next = null;
        Date first = reminder.getFirstOccuranceTime() == null ? null : ReminderAlarmScheduler.parseTime(reminder.getFirstOccuranceTime());
        if (first != null) {
            next = Calendar.getInstance();
            next.setTime(first);
            // A first occurrence in the past leaves a next time only for a recurring reminder with
            // an end time. That time is computed from now up to the end time; otherwise the
            // reminder is switched off.
            if (next.getTimeInMillis() <= System.currentTimeMillis()) {
                next = reminder.isRecurring() && reminder.getEndTime() != null
                        ? ReminderAlarmScheduler.computeNextCalendar(sdf.format(new Date()), reminder.getEndTime(),
                        reminder.getCronPattern(), reminder.isDailyRecurring(), false)
                        : null;
            }
        }
        if (next == null) {
            // Nothing left to ring for.
            dao.deactivateReminder(id);
            alarmScheduler.cancel(context, (int) id);
            return;
        }

        if (reminder.willReceiveCall()) {
            // Only reminders that take calls are moved by the free-time search. The moved time
            // becomes both the base start and the next reminder time.
            next = ReminderAlarmScheduler.findFreeCalendar(dao, sdf, next);
        }
        String nextTime = sdf.format(next.getTime());
        ContentValues times = new ContentValues();
        times.put("base_start_time", nextTime);
        times.put("next_reminder_time", nextTime);
        dao.saveReminder(times, id);
        if (reminder.willReceiveCall()) {
            alarmScheduler.schedule(context, next.getTimeInMillis(), (int) id);
        }

        String audioUrl = reminder.getAudioMessageUrl();
        if (Validate.notNullNonEmpty(audioUrl)) {
            String audioPath = dao.getAudioFilePath(context, id);
            // The audio is fetched when the server asks for an update or when no file exists yet
            // at the reminder's path; otherwise the file on disk is kept.
            if (reminder.shouldUpdateAudioMessage() || !new File(audioPath).exists()) {
                downloadAudio(audioUrl, audioPath);
            }
        }
    }

    private static void downloadAudio(String url, final String path) {
        AppApi api = ServiceGenerator.createService(AppApi.class);
        api.getUrl(url).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful() && response.body() != null) {
                    IOUtils.writeResponseBodyToDisk(path, response.body());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                AnalyticUtils.logException(t);
            }
        });
    }

    /**
     * Receives each message of a server message array: [{pk, fields: {body, agent_name,
     * business_via_name, ...}}].
     */
    private static class MessagesCallback implements Callback<JsonArray> {

        @Override
        public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
            if (!Validate.isResponseSuccessful(response)) {
                return;
            }
            final List<Chat> chats = new ArrayList<>();
            try {
                // The Gson array is read again as org.json. Items with "fields" are in server form
                // and take their id from "pk"; other items are parsed as a flat chat. A chat
                // without a business is skipped. Any parse error drops the whole batch and
                // delivers nothing.
                JSONArray messages = new JSONArray(response.body().toString());
                for (int i = 0; i < messages.length(); i++) {
                    JSONObject message = messages.getJSONObject(i);
                    JSONObject fields = message.optJSONObject("fields");
                    Chat chat = ChatHelper.parseChatSafely(fields != null ? fields : message);
                    if (chat == null || chat.BUSINESS == null) {
                        continue;
                    }
                    if (fields != null) {
                        chat.id = message.getString("pk");
                    }
                    chats.add(chat);
                }
            } catch (JSONException | NullPointerException e) {
                AnalyticUtils.logException(e);
                return;
            }
            // Each chat goes through messageReceived on the main thread in array order, so chats
            // already stored are dropped.
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    for (Chat chat : chats) {
                        messageReceived(chat);
                    }
                    onMessagesReceived();
                }
            });
        }

        @Override
        public void onFailure(Call<JsonArray> call, Throwable t) {
            AnalyticUtils.logException(t);
        }

        /**
         * Called after the whole batch is handled. It does nothing by default; syncUnreadMessages
         * overrides it to move its window.
         */
        void onMessagesReceived() {
        }
    }

    private enum Event { RECEIVED, SENDING_STARTED, SENT, SENDING_FAILED, RETRY, DELETE }

    private static void notifyListeners(final Event event, final Chat chat) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Iteration works on a snapshot of the copy-on-write set, so a listener that
                // removes itself during a callback does not disturb the loop.
                for (ChatListener listener : CHAT_LISTENERS) {
                    switch (event) {
                        case RECEIVED:
                            listener.onMessageReceived(chat);
                            break;
                        case SENDING_STARTED:
                            listener.onMessageSendingStarted(chat);
                            break;
                        case SENT:
                            listener.onMessageSent(chat);
                            break;
                        case SENDING_FAILED:
                            listener.onMessageSendingFailed(chat);
                            break;
                        case RETRY:
                            listener.onRetry(chat);
                            break;
                        case DELETE:
                            listener.onDelete(chat);
                            break;
                    }
                }
            }
        });
    }

    private static String currentUserId() {
        return PrefUtils.getUserId(Common.getInstance().getAppContext());
    }

    /**
     * Listeners drive views, so they are called on the main thread.
     */
    private static void runOnMainThread(Runnable runnable) {
        // On the main thread this runs synchronously, so listeners have been called before the
        // caller returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * Any thread with a looper runs the work in place. A thread without one, such as a network
     * callback thread, hands it to the main thread.
     */
    private static void runOnLooperThread(Runnable runnable) {
        if (Looper.myLooper() != null) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
