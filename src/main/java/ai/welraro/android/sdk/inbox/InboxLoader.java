/*
 * Builds inbox data in a Callable run through AsyncRunner and hands the result to the given
 * listener. It reads every inbox-table row, newest first, and can put a banner list at the top. A
 * silent or quick-reply latest message is replaced by the chat before it. Channels are then split
 * into visible rows and a hidden list behind one archive row, giving the order: banner if any,
 * visible chats in query order, then the archive row.
 */
package ai.welraro.android.sdk.inbox;

import ai.welraro.android.sdk.WelraroCache;
import ai.welraro.android.sdk.banner.BannerPrefsStorage;
import ai.welraro.android.sdk.banner.BannerRepository;
import ai.welraro.android.sdk.data.api.model.banner.BannerItem;
import ai.welraro.android.sdk.data.local.ChatStore;
import ai.welraro.android.sdk.data.local.WelraroDatabaseHelper;
import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.android.sdk.internal.IOUtils;
import ai.welraro.android.sdk.internal.Validate;
import ai.welraro.android.sdk.sync.AsyncListener;
import ai.welraro.android.sdk.sync.AsyncRunner;

import android.content.Context;
import android.database.Cursor;

import java.util.List;
import java.util.concurrent.Callable;

class InboxLoader {

    static void loadInbox(final boolean includeBanners, final Context context, AsyncListener<InboxData> listener) {

        AsyncRunner.executeCallable(new Callable<InboxData>() {
            @Override
            public InboxData call() throws Exception {
                return loadInboxData();
            }

            public InboxData loadInboxData() throws Exception {
                Cursor cursor = WelraroDatabaseHelper.query(
                        "inbox_table",
                        null, null, null, null, null,
                        "timestamp DESC, sort_order ASC, name ASC");

                InboxData inboxData = new InboxData();
                // Index at which the next visible chat goes; it starts after the banner element
                // when there is one.
                int insertIndex = 0;

                if (includeBanners) {
                    BannerPrefsStorage storage = new BannerPrefsStorage(context);
                    BannerRepository repo = new BannerRepository(storage);
                    List<BannerItem> banners = repo.getBanners();
                    inboxData.insertElement(0, new BannerListElement(banners));
                    insertIndex = 1;
                }

                if (cursor != null) {

                    String city = WelraroCache.INSTANCE.getUser().getCityAirportCode();

                    while (cursor.moveToNext()) {
                        // Columns are read by position, so these indexes depend on the inbox_table
                        // column order; column 8 is not read.
                        int channelId = cursor.getInt(0);
                        String name = cursor.getString(1);
                        String identifier = cursor.getString(2);
                        String fallbackText = cursor.getString(3);
                        String previewText = cursor.getString(4);
                        String imageUrl = cursor.getString(5);
                        int archived = cursor.getInt(6);
                        String cityCodes = cursor.getString(7);
                        String messageKey = cursor.getString(9);
                        String message = cursor.getString(10);
                        int messageType = cursor.getInt(11);
                        long timestamp = cursor.getLong(12);
                        int unreadCount = cursor.getInt(13);

                        boolean isSilentOrQuickReply = IOUtils.isMessageSilentOrQuickReply(messageKey, message);
                        if (isSilentOrQuickReply) {
                            // Show the previous chat message instead of a silent or quick-reply one
                            Cursor messageCursor = null;
                            try {
                                // The first row of chats before this timestamp supplies the
                                // message, time, type and key. If that chat is read, the unread
                                // count drops to 0; otherwise it is lowered by one, so 3 becomes
                                // 2.
                                messageCursor = ChatStore.getChatsBefore(channelId, timestamp);

                                if (messageCursor != null) {
                                    if (messageCursor.moveToNext()) {
                                        message = messageCursor.getString(0);
                                        timestamp = messageCursor.getLong(1);
                                        messageType = messageCursor.getInt(2);
                                        boolean isRead = messageCursor.getInt(3) == 1;

                                        if (isRead) {
                                            unreadCount = 0;
                                        } else {
                                            unreadCount--;
                                        }

                                        messageKey = messageCursor.getString(4);

                                        messageCursor.close();
                                    }
                                }
                            } catch (Exception e) {
                                // A failed lookup is logged, and the row keeps its original silent
                                // or quick-reply values.
                                AnalyticUtils.logException(e);
                            } finally {
                                if (messageCursor != null) {
                                    messageCursor.close();
                                }
                            }
                        }

                        // A channel counts for the user's city when its city codes are non-empty
                        // and contain either ALL or the user's city code as a substring. Example:
                        // codes BOM,DEL match city DEL, while null codes never match.
                        boolean isChannelForCity = Validate.notNullNonEmpty(cityCodes) && (cityCodes.contains("ALL")
                                || (Validate.notNullNonEmpty(city) && cityCodes.contains(city)));

                        ChatItem chatItem = new ChatItem()
                                .setChannelId(channelId)
                                .setName(name)
                                .setIdentifier(identifier)
                                .setFallbackText(fallbackText)
                                .setArchived(archived)
                                .setPreviewText(previewText)
                                .setImageUrl(imageUrl)
                                .setChatKey(messageKey)
                                .setMessage(message)
                                .setTimestamp(timestamp)
                                .setMessageType(messageType)
                                .setUnreadCount(unreadCount);

                        // Visible rows go in at insertIndex, which stays in front of the archive
                        // row once that row exists. Later visible chats therefore push the archive
                        // row down, and it stays last.
                        if (isChannelForCity && archived == 0) {
                            inboxData.insertElement(insertIndex, chatItem);
                            insertIndex++;
                        } else {
                            // Hidden candidates without a message key are dropped entirely: they
                            // appear neither as rows nor in the hidden list.
                            if (Validate.notNullNonEmpty(messageKey)) {
                                int count = inboxData.getChannelCount();
                                // The archive row is added only before the first hidden channel.
                                // So there is at most one, and it exists exactly when the hidden
                                // list is non-null.
                                if (count == 0) {
                                    inboxData.insertElement(insertIndex, new ArchivedElement());
                                }
                                if (!isChannelForCity) {
                                    // Channels outside the user's city are marked archived, so
                                    // they render with the disabled colours once spliced in.
                                    chatItem.setArchived(1);
                                }
                                inboxData.addChannel(chatItem);
                            }
                        }
                    }
                    cursor.close();
                }
                return inboxData;
            }
        }, listener);
    }
}
