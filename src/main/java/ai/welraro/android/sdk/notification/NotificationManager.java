/*
 * Turns incoming push bundles and received chat messages into Android system notifications.
 * handleNotification routes each push. A bundle flagged by "wzrk_pn" that carries a non-blank push
 * id has its messages fetched from MessageApi, and each returned chat is passed to
 * ChatService.messageReceived. A bundle marked by WELRARO_PUSH_IDENTIFIER can trigger an
 * unread-message sync, a reset-and-resync of business, form and task data, or a simple queueing or
 * wallet notification. show builds the per-business chat notification: it adds a line to a
 * newest-first list that WelraroCache holds for the business, picks at most one family of actions,
 * and posts either a picture style or a big-text style. Chat notifications use the business id as
 * their notification id, while simple notifications share NOTIFICATION_ID.
 */
package ai.welraro.android.sdk.notification;

import ai.welraro.android.sdk.AnalyticsManager;
import ai.welraro.android.sdk.WelraroCache;
import ai.welraro.android.sdk.WelraroException;
import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.WelraroSingleton;
import ai.welraro.android.sdk.PaymentApi;
import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.common.Common;
import ai.welraro.android.sdk.common.ServiceGenerator;
import ai.welraro.android.sdk.data.api.MessageApi;
import ai.welraro.android.sdk.data.api.hsl.Actionable;
import ai.welraro.android.sdk.data.api.hsl.BaseSmartActionModel;
import ai.welraro.android.sdk.data.api.hsl.MessageBasedPayload;
import ai.welraro.android.sdk.data.api.model.Business;
import ai.welraro.android.sdk.data.api.model.Chat;
import ai.welraro.android.sdk.data.api.model.carousel.CarouselItem;
import ai.welraro.android.sdk.data.api.model.payment.PaymentSmartAction;
import ai.welraro.android.sdk.emoji.EmojiLoader;
import ai.welraro.android.sdk.image.ImageLoader;
import ai.welraro.android.sdk.image.ImageLoadingOptions;
import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.android.sdk.internal.AndroidUtils;
import ai.welraro.android.sdk.internal.WelraroUtils;
import ai.welraro.android.sdk.internal.HslModelParser;
import ai.welraro.android.sdk.internal.IOUtils;
import ai.welraro.android.sdk.internal.PrefUtils;
import ai.welraro.android.sdk.internal.Validate;
import ai.welraro.android.sdk.messaging.ChatService;
import ai.welraro.android.sdk.messaging.SmartActionsHelper;
import ai.welraro.android.sdk.mqtt.MqttConnection;
import ai.welraro.android.sdk.sync.AsyncListener;
import ai.welraro.android.sdk.sync.AsyncRunner;
import ai.welraro.android.sdk.sync.SyncManager;
import ai.welraro.android.sdk.widget.CustomTypefaceSpan;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.RemoteInput;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;

import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * All members are static and the constructor is private, so the class is used only through
 * handleNotification, show and isWelraroNotification.
 */
@Keep
public class NotificationManager {

    /**
     * Holds the same string that show gives the RemoteInput of the wearable reply action, so it is
     * the key under which the reply text comes back.
     */
    public static final String EXTRA_VOICE_REPLY = "VOICE_REPLY";
    /**
     * Set to true on the intent that a queueing notification opens. showSimpleNotification adds it
     * only for WELRARO_OUT_OF_QUEUE.
     */
    public static final String INTENT_EXTRA_KEY_QUEUEING_ON = "intent_extra_key_queuing_on";

    private static final String TAG = "NotificationManager";
    /**
     * Shared notification id for the queueing and wallet notifications, so a newer one of either
     * kind replaces the older one. Chat notifications use the business id instead.
     */
    private static final int NOTIFICATION_ID = 427845;

    /**
     * Result codes that handleIfWelraroPush returns and handleNotification switches on. UNKNOWN
     * and WELRARO_MESSAGE need no further work in the caller.
     */
    private static final int UNKNOWN = 0;
    private static final int WELRARO_MESSAGE = 1;
    private static final int WELRARO_OUT_OF_QUEUE = 2;
    private static final int WELRARO_SYNC_DATA = 3;
    private static final int WELRARO_SILENT_MESSAGE = 4;
    private static final int WELRARO_WALLET_CREATED = 5;
    /**
     * Bundle key whose value must equal "true", ignoring case, for handleIfWelraroPush to treat
     * the push as an SDK push. isWelraroNotification checks only that the key is present.
     */
    private static final String WELRARO_PUSH_IDENTIFIER = "fromWelraro";
    /**
     * Key read as the push id once "wzrk_pn" parses as true. That id is then used to fetch
     * messages and to detect duplicates.
     */
    private static final String CLEVERTAP_PUSH_IDENTIFIER = "push_id";
    /**
     * Key read from the push extras as the image URL for the alternate notification built by
     * showNotificationWithCleverTapDetails.
     */
    private static final String CLEVERTAP_IMAGE_LINK = "wzrk_bp";
    /**
     * Title and message keys, read from the push extras by showNotificationWithCleverTapDetails
     * for the content title and text.
     */
    private static final String CLEVERTAP_TITLE = "nt";
    private static final String CLEVERTAP_MESSAGE = "nm";

    /**
     * Never called from outside, so the class cannot be instantiated.
     */
    private NotificationManager() {
        //Empty constructor
    }

    /**
     * Fetches the messages for a push id unless that id matches the last one stored. The request
     * is asynchronous and its results are handled in the Retrofit callback.
     */
    private static void getPushMessages(final Context context, String pushID, final Bundle extras) {
        if (!isDuplicatePush(context, pushID)) {
            MessageApi messageApi = ServiceGenerator.createService(MessageApi.class);
            messageApi.getPushMessage(pushID).enqueue(new Callback<JsonArray>() {
                @Override
                public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                    try {
                        // A null body throws NullPointerException here and an invalid body throws
                        // JSONException; both are caught below and only logged.
                        JSONArray jsonArray = new JSONArray(response.body().toString());
                        if (jsonArray.length() > 0) {
                            // The push id is stored only when the array has at least one item. An
                            // empty response leaves the previous id in place, so the same id can
                            // be fetched again.
                            PrefUtils.setLastReceivedPush(context, pushID);
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // Each item's "fields" object becomes the Chat. Its id is "push_" plus
                            // the item's "pk", so for example pk 57 gives "push_57".
                            Chat pushChat = new Chat(jsonObject.getJSONObject("fields"));
                            pushChat.id = "push_" + jsonObject.getString("pk");
                            // Copying the push bundle as it is
                            pushChat.pushExtras = extras;
                            // The whole push bundle travels on each chat, and show later copies it
                            // into its click and action intents.
                            ChatService.messageReceived(pushChat);
                        }
                    } catch (NullPointerException | JSONException exception) {
                        AnalyticUtils.logException(exception, "Exception while parsing response");
                    }
                }

                @Override
                public void onFailure(Call<JsonArray> call, Throwable t) {
                    AnalyticUtils.logException(t, "Exception, probably while receiving API response, probably blank response");
                }
            });
        }
    }

    /**
     * Matches a '<', then any characters other than '>' and whitespace, then '>'. For example
     * "<b>" and "</p>" match, but "< b>" does not.
     */
    private static final String htmlRemovalRegex = "\\<[^>\\s]*>";

    /**
     * Builds and posts the notification for one chat message. Nothing happens unless notifications
     * are enabled and a user id is stored. The notification id is the business id, so each
     * business shows one notification that each new message replaces.
     */
    public static void show(Context context, Chat chat) {
        String message = chat.MESSAGE;
        final String userId = PrefUtils.getUserId(context);
        if (WelraroLib.isNotificationEnabled() && Validate.notNullNonEmpty(userId)) {
            final TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            final Class messagingActivityClass = WelraroLib.getMessagingActivityClass();
            // messagingIntent is the base that the content intent, the payment action and the HSL
            // actions each copy. It carries only the business id and the source "Notification".
            final Intent messagingIntent = new Intent(context, messagingActivityClass).putExtra("intent_extra_key_business_id", chat.BUSINESS.getId());
            messagingIntent.putExtra("intent_extra_source", "Notification");
            // Adds the activity's declared parent activities first, so going back from the opened
            // chat passes through them.
            stackBuilder.addParentStack(new ComponentName(context, messagingActivityClass));

            // The flags and push extras go on a copy, so messagingIntent stays plain for the
            // action intents built from it later.
            final Intent resultIntent = new Intent(messagingIntent);
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (chat.pushExtras != null) {
                resultIntent.putExtras(chat.pushExtras);
            }
            stackBuilder.addNextIntent(resultIntent);
            // Using the business id as request code with FLAG_UPDATE_CURRENT gives each business
            // one content PendingIntent, whose extras are refreshed on every new message.
            final PendingIntent onClickIntent = stackBuilder.getPendingIntent(chat.getBusiness().getId(), PendingIntent.FLAG_UPDATE_CURRENT);

            // Check if notification is sent by clevertap. If so, extract details from push
            // extra bundle and form notification
            if (chat.pushExtras != null) {
                // A push of type "content_from_clevertap" takes the alternate builder and returns
                // here, before any line is added to the business's message list.
                String type = chat.pushExtras.getString("type");
                if (type != null && type.equalsIgnoreCase("content_from_clevertap")) {
                    showNotificationWithCleverTapDetails(context, chat, onClickIntent);
                    return;
                }
            }

            final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
            final List<String> messages;
            // The line list is kept in WelraroCache by business id. When none exists, a new list
            // is created and registered there before anything is added to it.
            if (WelraroCache.getPreviousNotifications().indexOfKey(chat.BUSINESS.getId()) >= 0) {
                messages = WelraroCache.getPreviousNotifications().get(chat.BUSINESS.getId());
            } else {
                messages = new ArrayList<>();
                WelraroCache.putPreviousNotifications(chat.BUSINESS.getId(), messages);
            }

            // The checks run in order: an image or card with empty readable text, then a form,
            // then an HSL message, then plain readable text. Each line is inserted at index 0, so
            // the list reads newest first.
            if (chat.READABLE_TEXT.equalsIgnoreCase("") && SmartActionsHelper.isImageOrCard(message)) {
                messages.add(0, String.format(Locale.ENGLISH, context.getString(R.string.image_attachment_received)));
            } else if (SmartActionsHelper.getFirstParam(message) != null && SmartActionsHelper.getFirstParam(message).equals(SmartActionsHelper.Actions.FORM.key)) {
                messages.add(0, "We need a few details");
            } else if (IOUtils.isJsonHslSupported(chat.id, chat.MESSAGE)) {
                // The parsed model is stored in WelraroCache under the chat id. The carousel check
                // and the HSL actions below read it back by that id.
                BaseSmartActionModel hslModel = WelraroCache.INSTANCE.storeHslModelForChatAndGetBack(chat.id, chat.MESSAGE);
                // A SILENT model ends the method before any line is added, so no notification is
                // posted. A list created just above stays registered but empty.
                if (hslModel.getType() == BaseSmartActionModel.SmartActionType.SILENT) {
                    return;
                }
                messages.add(0, hslModel.getText());
            } else {
                messages.add(0, chat.READABLE_TEXT);
            }
            final String businessName = chat.getBusiness().getName();
            try {
                // The color in the manifest meta-data is read as a color resource id. The default
                // -1 means no color is set.
                Bundle bundle = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
                notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), Common.getInstance().getNotificationIconLarge()));
                Integer smallIcon = WelraroLib.getNotificationSmallIconForBusiness(chat.getBusiness().getViaName());
                if (smallIcon != null) {
                    notificationBuilder.setSmallIcon(smallIcon);
                } else {
                    notificationBuilder.setSmallIcon(Common.getInstance().getNotificationIconSmall());
                }
                int color = bundle != null ? bundle.getInt("welraro_notification_color", -1) : -1;
                if (color != -1) {
                    notificationBuilder.setColor(ContextCompat.getColor(context, color));
                }
            } catch (PackageManager.NameNotFoundException e) {
                // If the package lookup fails, the icon and color steps are skipped, and building
                // and posting go on without them.
                e.printStackTrace();
            }

            // A message carrying the NOALERT flag gets no sound. Otherwise a custom sound resource
            // is used when one is configured (not -1); if not, DEFAULT_SOUND is set. No other
            // default, such as vibration, is ever added here.
            int defaultFlag = 0;
            if (!hasNoAlert(chat)) {
                int notificationSound = Common.getInstance().getNotificationSound();
                if (notificationSound != -1) {
                    notificationBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + notificationSound));
                } else {
                    defaultFlag |= Notification.DEFAULT_SOUND;
                }
            }
            notificationBuilder.setDefaults(defaultFlag);
            notificationBuilder.setContentIntent(onClickIntent);
            notificationBuilder.setAutoCancel(true);

            // At most one action family is attached, in this order of preference: call, SMS,
            // payment, HSL actions, then the thumbs-up action.
            String callNumber = SmartActionsHelper.getCallNumber(message);
            if (callNumber != null) {
                PendingIntent callIntent = createCallAction(context, callNumber, chat.getBusiness().getId());
                notificationBuilder.addAction(new NotificationCompat.Action(R.drawable.ic_call, "Call", callIntent));
            } else if (SmartActionsHelper.buildTextBundle(message) != null) {
                // A random request code gives each SMS action its own PendingIntent, so
                // FLAG_UPDATE_CURRENT does not overwrite another notification's number or text.
                Random random = new Random();
                int requestId = random.nextInt();
                Bundle textBundle = SmartActionsHelper.buildTextBundle(message);

                if (textBundle != null) {
                    Intent intent = new Intent(context, SendTextService.class);
                    intent.putExtra("intent_extra_key_phone_number", textBundle.getString("intent_extra_key_phone_number"));
                    intent.putExtra("intent_extra_key_message", textBundle.getString("intent_extra_key_message"));
                    intent.putExtra("intent_extra_key_business_id", chat.BUSINESS.getId());
                    PendingIntent sendTextIntent = PendingIntent.getService(context, requestId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    notificationBuilder.addAction(new NotificationCompat.Action(R.drawable.ic_message, "Send SMS", sendTextIntent));
                }
            } else if (SmartActionsHelper.isPayment(message)) {
                // The action opens the messaging activity with the payment details in a nested
                // bundle; see getPendingIntentForPaymentSmartAction.
                PendingIntent actionIntent = getPendingIntentForPaymentSmartAction(messagingIntent, context, chat);
                String actionText = context.getString(R.string.notification_cta_payment_smart_action);
                notificationBuilder.addAction(new NotificationCompat.Action(R.drawable.ic_rupee_notification, actionText, actionIntent));
            } else if (IOUtils.isJsonHslSupported(chat.id, chat.MESSAGE)) {
                // Up to two actions come back from the HSL model. The button, single-item carousel
                // and text kinds each have their own branch there.
                List<NotificationCompat.Action> notificationActions = getPendingIntentForHSLChats(context, messagingIntent, chat, stackBuilder);
                if (notificationActions != null && !notificationActions.isEmpty()) {
                    for (NotificationCompat.Action action : notificationActions) {
                        notificationBuilder.addAction(action);
                    }
                }
            } else if (!SmartActionsHelper.isImageOrCard(chat.MESSAGE) && context.getResources().getBoolean(R.bool.welraro_show_thumbsup_in_notification)) {
                notificationBuilder.addAction(createLikeNotificationAction(context, chat));
            }

            notificationBuilder.setCategory("msg");
            notificationBuilder.setContentTitle(businessName);
            notificationBuilder.setPriority(Notification.PRIORITY_HIGH);

            final String agentName = chat.getAgentName();
            // A carousel with exactly one item is shown as a picture notification, just like an
            // image or card message.
            boolean showCarouselActionNotification = isCarouselActionNotification(chat);
            if (SmartActionsHelper.isImageOrCard(message) || showCarouselActionNotification) {
                String readableText;
                ImageLoadingOptions options;
                if (showCarouselActionNotification) {
                    BaseSmartActionModel smartActionModel = WelraroCache.INSTANCE.getHslModelForChat(chat.getId());
                    // Reads the first item's thumbnail. isCarouselActionNotification returned true
                    // only when the list holds exactly one item.
                    String imageUrl = HslModelParser.parseCarouselItems(smartActionModel).get(0).getThumbnail().getImageUrl();
                    options = new ImageLoadingOptions.Builder().load(imageUrl).build();
                    readableText = smartActionModel.getText();
                } else {
                    // The image URL is the second parameter extracted from the raw message, at
                    // index 1.
                    String imageLink = SmartActionsHelper.extractParams(chat.MESSAGE).get(1);
                    options = new ImageLoadingOptions.Builder().load(imageLink).build();
                    if (chat.READABLE_TEXT.equalsIgnoreCase("")) {
                        readableText = String.format(Locale.ENGLISH, context.getString(R.string.image_attachment_received));
                    } else {
                        readableText = chat.READABLE_TEXT;
                    }
                }
                notificationBuilder.setContentText(readableText);
                // On the main thread the image loads asynchronously and the notification is posted
                // from the callback. On any other thread it loads in a blocking call and is posted
                // at once.
                if (Validate.isOnMainThread()) {
                    // A final copy is needed so the anonymous listener can capture the text.
                    final String imageText = readableText;
                    ImageLoader.getDrawable(context, options, new AsyncListener() {
                        @Override
                        public void onResponse(@Nullable Object response) {
                            onDrawableReady((Drawable) response);
                        }

                        public void onDrawableReady(@Nullable Drawable drawable) {
                            showImageOrCardBasedNotification(context, chat.BUSINESS.getId(), businessName, imageText, drawable, notificationBuilder);
                        }
                    });
                } else {
                    Drawable drawable = ImageLoader.getDrawableSync(context, options);
                    showImageOrCardBasedNotification(context, chat.BUSINESS.getId(), businessName, readableText, drawable, notificationBuilder);
                }
            } else { // text type or other
                // This key equals EXTRA_VOICE_REPLY, and VoiceReplyService receives the business
                // id in its intent extras.
                String voiceReplyAction = "VOICE_REPLY";
                RemoteInput voiceReplyInput = new RemoteInput.Builder(voiceReplyAction).build();

                Intent intent = new Intent(context, VoiceReplyService.class);
                intent.putExtra("intent_extra_key_business_id", chat.BUSINESS.getId());

                // The business id is the request code, so each business has its own reply
                // PendingIntent, and FLAG_UPDATE_CURRENT only refreshes that business's one.
                PendingIntent replyPendingIntent = PendingIntent.getService(context, chat.BUSINESS.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationCompat.Action action = new NotificationCompat.Action.Builder(R.drawable.ic_action_reply, "Reply", replyPendingIntent)
                        .addRemoteInput(voiceReplyInput)
                        .build();

                // The reply action is attached only through WearableExtender, so it appears on
                // wearables and not among the notification's standard actions.
                notificationBuilder.extend(new NotificationCompat.WearableExtender().addAction(action));

                // createEmojiMessages is marked @WorkerThread, so from the main thread it runs
                // through AsyncRunner and the notification is posted in onResponse. From other
                // threads both steps run inline.
                if (Validate.isOnMainThread()) {
                    AsyncRunner.executeCallable(new Callable() {
                        @Override
                        public Object call() throws Exception {
                            return buildMessages();
                        }

                        public SpannableStringBuilder buildMessages() throws Exception {
                            return createEmojiMessages(messages, agentName);
                        }
                    }, new AsyncListener() {
                        @Override
                        public void onResponse(@Nullable Object spannableStringBuilder) {
                            onMessagesReady((SpannableStringBuilder) spannableStringBuilder);
                        }

                        public void onMessagesReady(@Nullable SpannableStringBuilder spannableStringBuilder) {
                            createEmojiBasedNotification(context, messages.size(), spannableStringBuilder, chat, notificationBuilder, businessName);
                        }
                    });
                } else {
                    SpannableStringBuilder stringBuilder = createEmojiMessages(messages, agentName);
                    createEmojiBasedNotification(context, messages.size(), stringBuilder, chat, notificationBuilder, businessName);
                }
            }
        }
    }

    /**
     * Posts the big-text chat notification. With one line, the collapsed text is that line. With
     * more, it becomes a count: three lines from agent "Ann" give "Ann: 3 new messages". The
     * summary shows the business name with the same count, and the expanded text shows every line.
     */
    static void createEmojiBasedNotification(Context context, int size, SpannableStringBuilder stringBuilder,
                                             Chat chat,
                                             NotificationCompat.Builder notificationBuilder, String businessName) {
        String fontPath = context.getString(R.string.welraro_font_medium);
        if (size == 1) {
            notificationBuilder.setContentText(stringBuilder);
        } else {
            notificationBuilder.setContentText(getLine(context, chat.getAgentName(), size + " new messages",
                    fontPath));
        }
        // Posting under the business id replaces that business's earlier notification, including a
        // picture one.
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(businessName);
        bigTextStyle.setSummaryText(getLine(context, fontPath, chat.BUSINESS, size + " new messages"));
        bigTextStyle.bigText(stringBuilder);
        notificationBuilder.setStyle(bigTextStyle);
        NotificationManagerCompat.from(context).notify(chat.BUSINESS.getId(), notificationBuilder.build());
    }

    /**
     * Builds one "agent: text" line per message, each ending in "\n", keeping the list order
     * (newest first). For agent "Ann" and ["Hi", "Ok"] the result is "Ann: Hi\nAnn: Ok\n".
     */
    @WorkerThread
    static SpannableStringBuilder createEmojiMessages(List<String> messages, String agentName) {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        for (int index = 0, messagesSize = messages.size(); index < messagesSize; index++) {
            String message = messages.get(index);
            // Each message is converted by EmojiLoader. A null or empty result skips that message,
            // so nothing is added for it, not even the agent prefix.
            CharSequence spannableWithEmojis = EmojiLoader.getInstance().createTextStyleSpannableAndRemoveEmojis(message);
            if (spannableWithEmojis != null && spannableWithEmojis.length() > 0) {
                stringBuilder
                        .append(agentName)
                        .append(": ")
                        .append(spannableWithEmojis)
                        .append("\n");
            }
        }
        return stringBuilder;
    }

    /**
     * Shows a notification built from the CleverTap title, message and image link in the push extras.
     */
    private static void showNotificationWithCleverTapDetails(final Context context, final Chat chat, final PendingIntent onClickIntent) {
        // Icon and color set-up are the same as in show. Unlike show, the sound is always
        // DEFAULT_SOUND unless the message has the NOALERT flag, because no custom sound is looked
        // up here.
        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
        try {
            Bundle bundle = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), Common.getInstance().getNotificationIconLarge()));
            Integer smallIcon = WelraroLib.getNotificationSmallIconForBusiness(chat.getBusiness().getViaName());
            if (smallIcon != null) {
                notificationBuilder.setSmallIcon(smallIcon);
            } else {
                notificationBuilder.setSmallIcon(Common.getInstance().getNotificationIconSmall());
            }
            int color = bundle != null ? bundle.getInt("welraro_notification_color", -1) : -1;
            if (color != -1) {
                notificationBuilder.setColor(ContextCompat.getColor(context, color));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        int defaultFlag = 0;
        if (!hasNoAlert(chat)) {
            defaultFlag |= Notification.DEFAULT_SOUND;
        }
        notificationBuilder.setDefaults(defaultFlag);
        notificationBuilder.setContentIntent(onClickIntent);
        notificationBuilder.setAutoCancel(true);

        notificationBuilder.setCategory("msg");
        notificationBuilder.setPriority(Notification.PRIORITY_HIGH);

        // The title, text and image URL all come from the push extras. show calls this only when
        // pushExtras is non-null.
        final String messageTitle = chat.pushExtras.getString(CLEVERTAP_TITLE);
        final String messageDescription = chat.pushExtras.getString(CLEVERTAP_MESSAGE);
        final String imageLink = chat.pushExtras.getString(CLEVERTAP_IMAGE_LINK);
        notificationBuilder.setContentTitle(messageTitle);
        notificationBuilder.setContentText(messageDescription);
        // A non-empty image link gives a picture notification, loaded on the same main-thread or
        // blocking path as in show. Without a link a big-text style is posted. Either way the id
        // is the business id.
        if (!TextUtils.isEmpty(imageLink)) {
            ImageLoadingOptions options = new ImageLoadingOptions.Builder().load(imageLink).build();
            if (Validate.isOnMainThread()) {
                ImageLoader.getDrawable(context, options, new AsyncListener() {
                    @Override
                    public void onResponse(@Nullable Object response) {
                        onDrawableReady((Drawable) response);
                    }

                    public void onDrawableReady(@Nullable Drawable drawable) {
                        showImageOrCardBasedNotification(context, chat.BUSINESS.getId(), messageTitle, messageDescription, drawable, notificationBuilder);
                    }
                });
            } else {
                Drawable drawable = ImageLoader.getDrawableSync(context, options);
                showImageOrCardBasedNotification(context, chat.BUSINESS.getId(), messageTitle, messageDescription, drawable, notificationBuilder);
            }
        } else {
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.setBigContentTitle(messageTitle);
            bigTextStyle.bigText(messageDescription);
            notificationBuilder.setStyle(bigTextStyle);
            NotificationManagerCompat.from(context).notify(chat.BUSINESS.getId(), notificationBuilder.build());
        }
    }

    /**
     * Posts a big-picture notification under the given id. If the drawable yields no bitmap, the
     * style is posted without a picture and still shows the title and summary text.
     */
    static void showImageOrCardBasedNotification(Context context, int id, String businessName, String readableText, Drawable drawable,
                                                 NotificationCompat.Builder notificationBuilder) {
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        Bitmap bitmap = AndroidUtils.getBitmap(drawable);
        if (bitmap != null) {
            bigPictureStyle.bigPicture(bitmap);
        }
        bigPictureStyle.setBigContentTitle(businessName);
        bigPictureStyle.setSummaryText(readableText);
        notificationBuilder.setStyle(bigPictureStyle);
        NotificationManagerCompat.from(context).notify(id, notificationBuilder.build());
    }

    /**
     * Each call action gets a random request code, so each one is its own PendingIntent. Flags 0
     * mean any matching PendingIntent that already exists is returned as it is.
     */
    private static PendingIntent createCallAction(Context context, String phoneNo, int businessId) {
        Intent intent = new Intent(context, CallService.class);
        Random random = new Random();
        int requestId = random.nextInt();

        intent.putExtra("intent_extra_key_phone_number", phoneNo);
        intent.putExtra("intent_extra_key_business_id", businessId);

        return PendingIntent.getService(context, requestId, intent, 0);
    }

    /**
     * Builds the "Okay" action that starts LikeService with the business id and a copy of the push
     * extras. A random request code keeps one notification's extras from replacing another's.
     */
    private static NotificationCompat.Action createLikeNotificationAction(Context context, Chat chat) {
        Intent intent = new Intent(context, LikeService.class);
        intent.putExtra("intent_extra_key_business_id", chat.BUSINESS.getId());
        if (chat.pushExtras != null) {
            intent.putExtras(chat.pushExtras);
        }
        Random random = new Random();
        PendingIntent likeIntent = PendingIntent.getService(context, random.nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return new NotificationCompat.Action.Builder(R.drawable.ic_thumb_notification, "Okay", likeIntent).build();
    }

    /**
     * Maps the cached HSL model to notification actions, never more than two, in the model's
     * order. For example 5 actionables give 2 actions and 1 gives 1. Only one branch runs: button,
     * then single-item carousel, then text.
     */
    private static List<NotificationCompat.Action> getPendingIntentForHSLChats(Context context, Intent messagingIntent, Chat chat, TaskStackBuilder stackBuilder) {
        List<NotificationCompat.Action> notificationActionList = new ArrayList<>();
        BaseSmartActionModel baseSmartActionModel = WelraroCache.INSTANCE.getHslModelForChat(chat.getId());

        if (baseSmartActionModel.getType().compareTo(BaseSmartActionModel.SmartActionType.BUTTON) == 0) {
            List<Actionable> actionableList = HslModelParser.parseButtonActionables(baseSmartActionModel);
            int length = actionableList.size() > 2 ? 2 : actionableList.size();
            for (int i = 0; i < length; i++) {
                Actionable actionable = actionableList.get(i);
                // A button that is an APP_ACTION with the CALL uri becomes a call action, with the
                // payload message used as the phone number. Every other button opens the messaging
                // activity.
                if (actionable.getType().compareTo(Actionable.ActionType.APP_ACTION) == 0 && actionable.getUri().equals(Actionable.Uri.CALL)) {
                    PendingIntent callIntent = createCallAction(context, ((MessageBasedPayload) actionable.getPayload()).getMessage(), chat.getBusiness().getId());
                    // Icon 0 means these actions carry only their text.
                    NotificationCompat.Action notificationAction = new NotificationCompat.Action.Builder(0, actionable.getActionableText(), callIntent).build();
                    notificationActionList.add(notificationAction);
                } else {
                    PendingIntent notificationIntent = getActionPendingIntentForActionable(context, actionable, chat, stackBuilder, messagingIntent);
                    NotificationCompat.Action notificationAction = new NotificationCompat.Action.Builder(0, actionable.getActionableText(), notificationIntent).build();
                    notificationActionList.add(notificationAction);
                }
            }
        } else if (isCarouselActionNotification(chat)) {
            List<Actionable> actionableList = HslModelParser.parseCarouselItems(baseSmartActionModel).get(0).getActionables();
            if (actionableList != null) {
                int length = actionableList.size() > 2 ? 2 : actionableList.size();
                for (int i = 0; i < length; i++) {
                    Actionable actionable = actionableList.get(i);
                    PendingIntent notificationIntent = getActionPendingIntentForActionable(context, actionable, chat, stackBuilder, messagingIntent);
                    NotificationCompat.Action notificationAction = new NotificationCompat.Action.Builder(0, actionable.getActionableText(), notificationIntent).build();
                    notificationActionList.add(notificationAction);
                }
            }
        } else if (baseSmartActionModel.getType().compareTo(BaseSmartActionModel.SmartActionType.TEXT) == 0) {
            List<Actionable> actionableList = HslModelParser.parseTextActionables(baseSmartActionModel);
            if (actionableList != null) {
                int length = actionableList.size() > 2 ? 2 : actionableList.size();
                for (int i = 0; i < length; i++) {
                    Actionable actionable = actionableList.get(i);
                    PendingIntent notificationIntent = getActionPendingIntentForActionable(context, actionable, chat, stackBuilder, messagingIntent);
                    NotificationCompat.Action notificationAction = new NotificationCompat.Action.Builder(0, actionable.getActionableText(), notificationIntent).build();
                    notificationActionList.add(notificationAction);
                }
            }
        }
        return notificationActionList;
    }

    /**
     * Rebuilds the back stack from the shown notification's stack, which already holds the parent
     * activities and the result intent, and puts a new messaging intent carrying the actionable on
     * top.
     */
    private static PendingIntent getActionPendingIntentForActionable(Context context, Actionable actionable, Chat chat, TaskStackBuilder stackBuilder, Intent messagingIntent) {
        TaskStackBuilder stack = TaskStackBuilder.create(context);
        Intent intent = new Intent(messagingIntent);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("actionable_data", actionable);
        if (chat.pushExtras != null) {
            intent.putExtras(chat.pushExtras);
        }
        for (Intent earlierIntent : stackBuilder.getIntents()) {
            stack.addNextIntent(earlierIntent);
        }
        stack.addNextIntent(intent);

        // A random request code keeps each actionable's extras separate, and FLAG_ONE_SHOT makes
        // the PendingIntent usable only once.
        return stack.getPendingIntent(new Random().nextInt(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);
    }

    /**
     * True only when a model is cached for the chat, its type is CAROUSEL, and it parses to
     * exactly one item. A null model or a null list gives false.
     */
    private static boolean isCarouselActionNotification(Chat chat) {
        BaseSmartActionModel baseSmartActionModel = WelraroCache.INSTANCE.getHslModelForChat(chat.getId());
        if (baseSmartActionModel != null && baseSmartActionModel.getType().compareTo(BaseSmartActionModel.SmartActionType.CAROUSEL) == 0) {
            List<CarouselItem> carouselItems = HslModelParser.parseCarouselItems(baseSmartActionModel);
            return carouselItems != null && carouselItems.size() == 1;
        }
        return false;
    }

    /**
     * Formats "name: message" and applies the typeface and bold only to the name and the colon.
     * For "Acme" the spans cover indexes 0 to 5, which is "Acme:".
     */
    private static SpannableString getLine(Context context, String fontName, Business business, String message) {
        SpannableString spannableString = new SpannableString(String.format(Locale.ENGLISH, "%s: %s", business.getName(), message));
        spannableString.setSpan(new CustomTypefaceSpan(context, fontName), 0, business.getName().length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, business.getName().length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Same layout as the Business overload, but takes a plain name. Note that the font comes last
     * in this overload's parameters.
     */
    private static SpannableString getLine(Context context, String name, String message, String fontName) {
        SpannableString spannableString = new SpannableString(String.format(Locale.ENGLISH, "%s: %s", name, message));
        spannableString.setSpan(new CustomTypefaceSpan(context, fontName), 0, name.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, name.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Opens the messaging activity directly, without the back stack that the content intent has.
     * The payment action and the chat id travel in a nested bundle, with the redirect and
     * wallet-fetch flags set to true.
     */
    private static PendingIntent getPendingIntentForPaymentSmartAction(Intent messagingIntent, Context context, Chat chat) {
        PaymentSmartAction paymentSmartAction = WelraroUtils.getPaymentSmartAction(chat);
        Bundle bundle = new Bundle();
        bundle.putParcelable("intent_extra_payment_smart_action", paymentSmartAction);
        bundle.putString("intent_extra_chat_id", chat.getId());

        Intent actionIntent = new Intent(messagingIntent);
        actionIntent.putExtra("intent_extra_data", bundle);
        actionIntent.putExtra("app_redirect", true);
        actionIntent.putExtra("intent_extra_fetch_wallet", true);

        return PendingIntent.getActivity(context, new Random().nextInt(), actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * True when the raw message contains the NOALERT key wrapped in braces, anywhere in the text.
     */
    private static boolean hasNoAlert(Chat chat) {
        String noalertFlag = String.format(Locale.ENGLISH, "{%s}", SmartActionsHelper.Actions.NOALERT.key);
        return chat.MESSAGE.contains(noalertFlag);
    }

    /**
     * A push counts as a duplicate only when its id equals the last stored id and debug mode is
     * off. In debug mode every push is fetched.
     */
    private static boolean isDuplicatePush(Context context, String pushID) {
        String previousPushID = PrefUtils.getLastReceivedPush(context);
        return previousPushID != null && pushID.equals(previousPushID) && !WelraroLib.isDebugEnabled();
    }

    /**
     * Routes an incoming push. Nothing happens unless a user is logged in and the bundle has
     * content. A non-blank CleverTap push id takes the fetch path. Every other push is classified
     * by handleIfWelraroPush.
     */
    public static void handleNotification(Context context, @NonNull Bundle bundle) {
        if (WelraroLib.isUserLoggedIn() && !bundle.isEmpty()) {
            // In debug mode every key and value of the bundle is written to the log before
            // routing.
            if (WelraroLib.isDebugEnabled()) {
                Set<String> keys = bundle.keySet();
                for (String key : keys) {
                    Log.d(TAG, String.format(Locale.ENGLISH, "Key:%s, Value:%s", key, bundle.get(key)));
                }
            }
            boolean isCleverTapPush = false;
            try {
                // parseBoolean gives true only for "true", ignoring case. A missing key gives
                // null, which parses as false.
                isCleverTapPush = Boolean.parseBoolean(bundle.getString("wzrk_pn"));
            } catch (Exception exception) {
                AnalyticUtils.logException(exception);
            }
            String cleverTapPushId = null;
            if (isCleverTapPush) {
                cleverTapPushId = bundle.getString(CLEVERTAP_PUSH_IDENTIFIER);
            }
            // A CleverTap push with a blank id falls through to the Welraro check below.
            if (cleverTapPushId != null && !cleverTapPushId.trim().equals("")) {
                getPushMessages(context, cleverTapPushId, bundle);
            } else {
                int isWelraroPush = handleIfWelraroPush(context, bundle);
                // Message syncing has already happened inside handleIfWelraroPush, so only
                // queueing, wallet and data-sync results need work here.
                switch (isWelraroPush) {
                    case WELRARO_OUT_OF_QUEUE:
                        showQueuingNotification(context, bundle);
                        break;
                    case WELRARO_WALLET_CREATED:
                        // The wallet flag is stored before the balance refresh and the
                        // notification. The balance refresh is skipped when no PaymentApi is
                        // available.
                        PrefUtils.setWalletCreated(context, true);
                        PaymentApi paymentApi = WelraroSingleton.INSTANCE.getPaymentApi();
                        if (paymentApi != null) {
                            paymentApi.updateWalletBalance();
                        }
                        showWalletCreatedNotification(context, bundle);
                        break;
                    case WELRARO_SYNC_DATA:
                        syncData(context);
                        break;
                    default:
                        // Nothing to do
                }
            }
        }
    }

    /**
     * Classifies an SDK push and starts its message sync. Bundles without "fromWelraro" equal to
     * "true" (ignoring case) return UNKNOWN. A push with no type syncs and returns
     * WELRARO_MESSAGE.
     */
    private static int handleIfWelraroPush(Context context, Bundle bundle) {
        int toReturn = UNKNOWN;
        if (!bundle.isEmpty()) {
            String tempFlag = bundle.getString(WELRARO_PUSH_IDENTIFIER);
            if (tempFlag != null && tempFlag.equalsIgnoreCase("true")) {
                String type = bundle.getString("type");
                // A Welraro push with no type is handled as a plain message.
                if (type == null) {
                    syncUnreadMessages(context);
                    return WELRARO_MESSAGE;
                }
                // The position of default does not matter: it runs only when no other label
                // matches, so any unlisted type syncs messages and returns WELRARO_MESSAGE.
                switch (type) {
                    case "message_payload":
                    case "sync_msg":
                        // These two types log an analytics event and sync, but leave the result as
                        // UNKNOWN, so the caller does nothing more.
                        Map<String, Object> eventData = new HashMap<>();
                        eventData.put("Action_Description", "Received");
                        AnalyticsManager.sendEvent("GCM_Activity", eventData);
                        syncUnreadMessages(context);
                        break;
                    default:
                        syncUnreadMessages(context);
                        toReturn = WELRARO_MESSAGE;
                        break;
                    case "uninstall":
                    case "sync_data":
                        // clear last sync times and call SyncManager.SyncAll
                        toReturn = WELRARO_SYNC_DATA;
                        break;
                    case "queueing":
                        // The queueing preference is turned off before the caller posts the
                        // queueing notification.
                        PrefUtils.setQueueingOn(context, false);
                        toReturn = WELRARO_OUT_OF_QUEUE;
                        break;
                    case "wallet_created":
                        toReturn = WELRARO_WALLET_CREATED;
                        break;
                }
            }
        }
        return toReturn;
    }

    /**
     * The unread-message fetch runs only when the MQTT connection is not connected. If it is
     * connected, nothing is fetched here.
     */
    private static void syncUnreadMessages(Context context) {
        MqttConnection mqttConnection = MqttConnection.getInstance(context);
        if (!mqttConnection.isConnected()) {
            ChatService.syncUnreadMessages();
        }
    }

    /**
     * Sets the stored business, form and task sync times to -1, then syncs those three types. The
     * result is ignored, and only errors are logged, along with whether the network is available.
     */
    private static void syncData(Context context) {
        PrefUtils.setLastBusinessDataSyncTime(context, -1L);
        PrefUtils.setLastFormsDataSyncTime(context, -1L);
        PrefUtils.setLastTasksDataSyncTime(context, -1L);
        SyncManager.syncAll(new AsyncListener() {
            @Override
            public void onResponse(@Nullable Object response) {
                onSyncComplete((Boolean) response);
            }

            public void onSyncComplete(@Nullable Boolean response) {
                // Nothing to do
            }

            @Override
            public void onError(WelraroException exception) {
                // The superclass handling runs first, then the error is logged with the current
                // network state.
                super.onError(exception);
                AnalyticUtils.logException(exception, "Network Available ==> " + AndroidUtils.isNetworkAvailable(context));
            }
        }, SyncManager.SyncType.BUSINESS, SyncManager.SyncType.FORM, SyncManager.SyncType.TASK);
    }

    private static void showQueuingNotification(Context context, Bundle bundle) {
        // The title is always the app name, and the text is the bundle's "message".
        showSimpleNotification(context, bundle.getString("message"), context.getString(R.string.app_name), WELRARO_OUT_OF_QUEUE);
    }

    private static void showWalletCreatedNotification(Context context, Bundle bundle) {
        String message = bundle.getString("message");
        String title = bundle.getString("title");
        // The bundle's title is used for the expanded view; a null or empty title falls back to
        // the app name.
        if (!Validate.notNullNonEmpty(title)) {
            title = context.getString(R.string.app_name);
        }
        showSimpleNotification(context, message, title, WELRARO_WALLET_CREATED);
    }

    /**
     * Posts a big-text notification that opens the client's main activity. The collapsed title is
     * always the app name, while the expanded title is the given title.
     */
    private static void showSimpleNotification(Context context, String message, String title, int pushType) {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), Common.getInstance().getNotificationIconLarge());
        if (largeIcon != null) {
            notificationBuilder.setLargeIcon(largeIcon);
        }
        notificationBuilder.setSmallIcon(Common.getInstance().getNotificationIconSmall());
        notificationBuilder.setColor(ContextCompat.getColor(context, R.color.welraro_notification_color));
        Intent intent = new Intent(context, WelraroLib.getClientMainActivityClass());
        if (pushType == WELRARO_OUT_OF_QUEUE) {
            intent.putExtra(INTENT_EXTRA_KEY_QUEUEING_ON, true);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT means queueing and wallet notifications share
        // one PendingIntent, whose extras are updated by the latest one, and FLAG_ONE_SHOT allows
        // a single use.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentText(message);
        notificationBuilder.setContentTitle(context.getString(R.string.app_name));
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(title);
        bigTextStyle.bigText(message);
        notificationBuilder.setStyle(bigTextStyle);
        // The fixed NOTIFICATION_ID means a newer simple notification replaces the one on screen.
        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, notificationBuilder.build());
    }

    /**
     * checks if a push notification is either from the SDK's own server or from CleverTap.
     *
     * @param extras is a {@link Bundle}
     * @return false if extras is {@code null} or empty.
     * It does a {@link Bundle#containsKey(String)} check with {@link NotificationManager#CLEVERTAP_PUSH_IDENTIFIER}
     * and {@link NotificationManager#WELRARO_PUSH_IDENTIFIER}.
     */
    public static boolean isWelraroNotification(Bundle extras) {
        // This checks only for the keys, not their values, so a push whose "fromWelraro" is "false"
        // still counts.
        return extras != null &&
                !extras.isEmpty() &&
                (extras.containsKey(CLEVERTAP_PUSH_IDENTIFIER) || extras.containsKey(WELRARO_PUSH_IDENTIFIER));

    }
}
