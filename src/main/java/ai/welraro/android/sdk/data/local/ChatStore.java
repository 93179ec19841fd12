/*
 * Stores chat rows in CHAT_TABLE, keyed by a string _id, and builds per-business chat lists from
 * them. Every list read repairs rows whose sort_id is Integer.MAX_VALUE: it copies the previous
 * kept row's sort id, or -1 for the first row, and stores the chat back. The task-box path then
 * drops empty HSL text rows, can add or move a synthetic "{taskbox}" chat, and turns a leading
 * subtype-19 chat into quick replies at the front. Writes go through WelraroDatabaseHelper, and
 * most deletes and updates match _id with LIKE.
 */
package ai.welraro.android.sdk.data.local;

import ai.welraro.android.sdk.WelraroCache;
import ai.welraro.android.sdk.data.api.hsl.Actionable;
import ai.welraro.android.sdk.data.api.model.ActionableContentModel;
import ai.welraro.android.sdk.data.api.model.Business;
import ai.welraro.android.sdk.data.api.model.Chat;
import ai.welraro.android.sdk.data.api.model.ChatElement;
import ai.welraro.android.sdk.data.api.model.TextModel;
import ai.welraro.android.sdk.data.api.model.TextSmartActionData;
import ai.welraro.android.sdk.data.api.model.TypedModel;
import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.android.sdk.internal.ChatHelper;
import ai.welraro.android.sdk.internal.StringUtils;
import ai.welraro.android.sdk.messaging.SmartActionsHelper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChatStore {
    public static final String[] chatColumns = new String[]{
            "_id",
            "read",
            "business",
            "message",
            "timestamp",
            "agent_name",
            "agent_id",
            "logged",
            "fromto",
            "sort_id",
            "is_inactive"
    };

    /**
     * Rewrites the primary key of the row stored under chat.id to chatId. This method leaves
     * chat.id unchanged, so the object still carries the old key.
     */
    public static int updateChatId(Chat chat, String chatId) {
        ContentValues values = new ContentValues();
        String where = "_id LIKE ?";
        values.put("_id", chatId);
        return WelraroDatabaseHelper.update("CHAT_TABLE", values, where, new String[]{chat.id});
    }

    /**
     * Writes every column except is_inactive to the row whose _id equals chat.id. The null check
     * covers chat.BUSINESS because its id fills the business column.
     */
    public static int updateChat(Chat chat) throws NullPointerException {
        if (chat == null || chat.BUSINESS == null) {
            throw new NullPointerException("Malformed Chat");
        }
        String[] selectionArgs = {"" + chat.id};

        ContentValues values = new ContentValues();
        values.put("agent_name", chat.AGENT);
        values.put("business", chat.BUSINESS.getId());
        values.put("fromto", chat.fromTo);
        values.put("logged", chat.LOGGED);
        values.put("message", chat.MESSAGE);
        values.put("timestamp", chat.getTimeStamp());
        values.put("read", chat.READ);
        values.put("_id", chat.id);
        values.put("sort_id", chat.getSortId());

        return WelraroDatabaseHelper.update("CHAT_TABLE", values, "_id = ?", selectionArgs);
    }

    public static int updateChatMessage(String chatId, String message) {
        ContentValues values = new ContentValues();
        values.put("message", message);
        return WelraroDatabaseHelper.update("CHAT_TABLE", values, "_id = ?", new String[]{chatId});
    }

    /**
     * Unlike updateChat, there is no null check here, so chat.BUSINESS must already be set.
     * is_inactive is not written.
     */
    public static long insertChat(Chat chat) {
        ContentValues values = new ContentValues();
        values.put("_id", chat.id);
        values.put("agent_name", chat.AGENT);
        values.put("business", chat.BUSINESS.getId());
        values.put("fromto", chat.fromTo);
        values.put("logged", chat.LOGGED);
        values.put("message", chat.MESSAGE);
        values.put("timestamp", chat.getTimeStamp());
        values.put("read", chat.READ);
        values.put("sort_id", chat.getSortId());

        return WelraroDatabaseHelper.insert("CHAT_TABLE", values);
    }

    /**
     * Turns each row into a Chat and fills in the MAX_VALUE sort sentinel from the previous chat,
     * persisting the repair with chat.store(). Example: stored sort ids 5, MAX, MAX become 5, 5,
     * 5, and a leading MAX becomes -1. An exception is printed and the chats built so far are
     * returned.
     */
    private static List<ChatElement> chatsFromCursor(Cursor cursor) {
        List<ChatElement> chats = new ArrayList<>();
        if (cursor != null) {
            try {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    Chat chat = new Chat(cursor);
                    if (chat.getSortId() == Integer.MAX_VALUE) {
                        if (i == 0) {
                            chat.setSortId(-1);
                        } else {
                            chat.setSortId(((Chat) chats.get(i - 1)).getSortId());
                        }
                        chat.store();
                    }
                    chats.add(chat);
                    cursor.moveToNext();
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return chats;
    }

    /**
     * Works like chatsFromCursor but skips subtype 22 rows and drops rows picked by
     * shouldFilterChat. Dropped rows are also deleted from the table when shouldDeleteChat is
     * true. Errors are logged through AnalyticUtils and the partial list is returned.
     */
    @NonNull
    private static List<ChatElement> chatsFromCursorFiltered(Cursor cursor, boolean shouldDeleteChat) {
        List<ChatElement> chats = new ArrayList<>();
        if (cursor != null) {
            try {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    Chat chat = new Chat(cursor);

                    // Chats of sub type 22 are never shown
                    if (chat.getChatSubType() == 22) {
                        cursor.moveToNext();
                        continue;
                    }

                    // i counts cursor rows, not kept chats, so only the first row read is exempt
                    // from filtering. If that first row was subtype 22, the next row can still be
                    // filtered.
                    if (shouldFilterChat(i, chat)) {
                        if (shouldDeleteChat) {
                            deleteChat(chat.id);
                        }
                    } else {
                        if (chat.getSortId() == Integer.MAX_VALUE) {
                            if (chats.isEmpty()) {
                                chat.setSortId(-1);
                            } else {
                                // Skipped rows make chats shorter than i, so the last kept chat
                                // is used as the previous row.
                                chat.setSortId(((Chat) chats.get(chats.size() - 1)).getSortId());
                            }
                            chat.store();
                        }
                        chats.add(chat);
                    }
                    cursor.moveToNext();
                }
                cursor.close();
            } catch (Exception exception) {
                AnalyticUtils.logException(exception);
            }
        }

        return chats;
    }

    /**
     * The first row is never filtered; any later row is filtered when it is an empty HSL text
     * chat.
     */
    private static boolean shouldFilterChat(int i, Chat chat) {
        if (i == 0) {
            return false;
        }

        return chat.isEmptyHslTextType();
    }

    /**
     * Applies the same sentinel repair as chatsFromCursor, but builds each chat with Chat(cursor,
     * true). Its caller selects rowid along with every column.
     */
    private static List<Chat> chatListFromCursor(Cursor cursor) {
        cursor.moveToFirst();
        List<Chat> chats = new ArrayList<>();
        for (int i = 0; i < cursor.getCount(); i++) {
            Chat chat = new Chat(cursor, true);
            if (chat.getSortId() == Integer.MAX_VALUE) {
                if (i == 0) {
                    chat.setSortId(-1);
                } else {
                    chat.setSortId(chats.get(i - 1).getSortId());
                }
                chat.store();
            }
            chats.add(chat);
            cursor.moveToNext();
        }
        return chats;
    }

    /**
     * Returns the _id values of up to numberOfIds rows with fromto = 0, newest insert first by
     * rowid. It returns null, not an empty list, when nothing matches. The finally block closes
     * the cursor on every path, including the early returns.
     */
    public static List<String> getLatestIncomingChatIds(int numberOfIds) {
        Cursor cursor = null;
        String[] columns = {"_id"};
        String selection = String.format(Locale.ENGLISH, "fromto = 0");
        String limit = String.valueOf(numberOfIds);

        SQLiteDatabase database = WelraroDatabaseHelper.getInstance().getWritableDatabase();
        try {
            cursor = database.query("CHAT_TABLE", columns, selection, null, null,
                    null, "rowid DESC", limit);
            if (cursor == null) {
                return null;
            } else if (cursor.getCount() == 0) {
                return null;
            }

            final List<String> chatIds = new ArrayList<>();
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                String id = cursor.getString(0);
                chatIds.add(id);
                cursor.moveToNext();
            }
            return chatIds;
        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Reads every chat of every business, newest timestamp first, with rowid selected ahead of the
     * other columns.
     */
    public static List<Chat> getAllChatsByTimestamp() {
        String query = "select rowid, * from CHAT_TABLE" +
                " ORDER BY timestamp DESC";
        return chatListFromCursor(WelraroDatabaseHelper.rawQuery(query, null));
    }

    /**
     * Includes inactive rows. freshFirst sorts by sort_id and then timestamp, both descending;
     * otherwise both ascending. If the ordered query throws, it retries ordered by timestamp
     * alone.
     */
    public static List<ChatElement> getChatsForBusiness(int bizId, boolean freshFirst) {
        Cursor cursor;
        String where = String.format(Locale.ENGLISH, "%s = %d", "business", bizId);
        String orderBy;
        if (freshFirst) {
            orderBy = String.format(Locale.ENGLISH, "%s DESC, %s DESC", "sort_id", "timestamp");
        } else {
            orderBy = String.format(Locale.ENGLISH, "%s, %s", "sort_id", "timestamp");
        }

        try {
            cursor = WelraroDatabaseHelper.query("CHAT_TABLE", chatColumns, where, null, null, null, orderBy);
        } catch (Exception exception) {
            cursor = WelraroDatabaseHelper.query("CHAT_TABLE", chatColumns, where, null, null, null, "timestamp");
        }

        return chatsFromCursor(cursor);
    }

    /**
     * Reads only rows with is_inactive = 0, newest first, and filters out and deletes empty HSL
     * rows. For an active, unarchived business, the task box may be added (only when newChat is
     * true) and an empty HSL chat at index 1 is removed. Quick replies are then moved to the front
     * for every business.
     */
    public static List<ChatElement> getChatsForBusinessWithTaskBox(@NonNull Business business, boolean newTaskAdded, boolean newChat) {
        Cursor cursor;

        String where = String.format(Locale.ENGLISH,
                "%s = %d AND %s = 0",
                "business", business.getId(), "is_inactive");

        String orderBy = String.format(Locale.ENGLISH, "%s DESC, %s DESC", "sort_id", "timestamp");

        try {
            cursor = WelraroDatabaseHelper.query("CHAT_TABLE", chatColumns, where, null, null, null, orderBy);
        } catch (Exception exception) {
            cursor = WelraroDatabaseHelper.query("CHAT_TABLE", chatColumns, where, null, null, null, "timestamp");
        }
        List<ChatElement> chats = chatsFromCursorFiltered(cursor, true);

        if (business.isActive() && !business.isArchived()) {
            if (newChat) {
                addTaskBoxChat(chats, business, newTaskAdded);
            }
            removeEmptyHslSecondItem(chats);
        }

        addQuickRepliesToFront(chats);

        return chats;
    }

    /**
     * shouldFilterChat never drops the first stored chat. Once addTaskBoxChat puts the task box at
     * index 0, that chat sits at index 1 and is checked here. A match is removed from the list and
     * deleted from the table.
     */
    private static void removeEmptyHslSecondItem(List<ChatElement> chats) {
        if (chats.size() < 2) {
            return;
        }

        final Chat secondChat = (Chat) chats.get(1);
        if (secondChat.isEmptyHslTextType()) {
            chats.remove(1);
            deleteChat(secondChat.getId());
        }
    }

    /**
     * Applies only when the first chat has subtype 19; its message is parsed into a TextModel
     * through WelraroCache. Empty text removes that chat. When quick replies exist, a TypedModel
     * of type 1 and then an ActionableContentModel are inserted at index 0. The list then starts
     * with the actionable model followed by the type-1 model. The shown event is sent only for an
     * unread chat.
     */
    private static void addQuickRepliesToFront(@NonNull List<ChatElement> chats) {
        if (chats.isEmpty()) {
            return;
        }

        final Chat firstChat = (Chat) chats.get(0);
        if (firstChat.getChatSubType() != 19) {
            return;
        }

        final TextModel model = (TextModel) WelraroCache.INSTANCE.storeHslModelForChatAndGetBack(firstChat.id, firstChat.MESSAGE);
        final TextSmartActionData smartActionData = model.getData();
        final List<Actionable> actionables = smartActionData.getQuickRepliesList();
        final String text = model.getText();
        if (TextUtils.isEmpty(text)) {
            chats.remove(0);
        }

        if (actionables != null && !actionables.isEmpty()) {
            final TypedModel dateModel = new TypedModel();
            dateModel.setType(1);
            chats.add(0, dateModel);

            final ActionableContentModel actionableContentModel = new ActionableContentModel();
            actionableContentModel.setActionables(actionables);
            actionableContentModel.setText(text);
            actionableContentModel.setParams(smartActionData.getAnalytics());
            chats.add(0, actionableContentModel);

            if (!firstChat.isRead()) {
                AnalyticUtils.sendQRShownEvent(firstChat.getBusiness(), text, actionables, smartActionData.getAnalytics());
            }
        }
    }

    /**
     * tskId is "TSK" followed by the business id, so every call for a business uses the same id.
     * An empty list gets a new task box inserted and added. With existing chats, something happens
     * only when hasNewTask is true and the newest chat is read and at least an hour old. A missing
     * task box is then inserted at the front with the newest chat's sort id, and one found lower
     * down is moved to the front.
     */
    private static void addTaskBoxChat(List<ChatElement> chats, Business business, boolean hasNewTask) {
        String tskId = StringUtils.format("TSK%d", business.getId());
        int numChats = chats.size();
        if (numChats == 0) {
            Chat taskBoxChat = new Chat(tskId, "{taskbox}", business, 0, 0);
            insertChat(taskBoxChat);
            chats.add(taskBoxChat);
        } else if (numChats > 0 && hasNewTask) {
            long shortDelay = 60L * 60 * 1000;  // one hour
            Chat firstChat = (Chat) chats.get(0);
            // Once the latest chat is read and at least an hour old, the task box goes to the top
            long difference = System.currentTimeMillis() - firstChat.getTimeStamp();
            // Example: a newest chat stamped 65 minutes ago gives a difference of 3,900,000 ms,
            // above the 3,600,000 ms threshold.
            boolean isAfterHour = difference >= shortDelay;
            int idx = ChatHelper.indexOfChatById(chats, tskId);
            if (firstChat.isRead() && isAfterHour) {
                if (idx == -1) {
                    Chat taskBoxChat = new Chat(tskId, "{taskbox}", business, 0, firstChat.getSortId());
                    insertChat(taskBoxChat);
                    chats.add(0, taskBoxChat);
                } else if (idx > 0) {
                    Chat taskBoxChat = (Chat) chats.get(idx);
                    chats.remove(idx);
                    taskBoxChat.setSortId(firstChat.getSortId());
                    // The task box takes the first chat's sort id and a timestamp one millisecond
                    // later, so it stays first when sorted by sort_id and then timestamp
                    // descending. Example: a first chat at sort 4, time T gives the task box sort
                    // 4, time T+1.
                    taskBoxChat.setTimeStamp(firstChat.getTimeStamp() + 1);
                    updateChat(taskBoxChat);
                    chats.add(0, taskBoxChat);
                }
            }
        }
    }


    public static void deleteChat(String id) {
        String whereClause = "_id LIKE ?";
        WelraroDatabaseHelper.delete("CHAT_TABLE", whereClause, new String[]{id});
    }

    /**
     * The row stays in the table, but queries that require is_inactive = 0, such as the task-box
     * and getChatsAfter lists, stop returning it.
     */
    public static void markChatInactive(String id) {
        ContentValues cv = new ContentValues();
        String whereClause = "_id LIKE ?";
        cv.put("is_inactive", 1);
        WelraroDatabaseHelper.update("CHAT_TABLE", cv, whereClause, new String[]{id});
    }

    /**
     * Returns null when no row matches. The cursor is closed in finally, even on the early
     * returns.
     */
    public static Chat getChatById(String id) {
        Cursor cursor = null;
        try {
            String whereClause = "_id LIKE ?";
            cursor = WelraroDatabaseHelper.query("CHAT_TABLE", chatColumns, whereClause, new String[]{id}, null, null, null);
            if (cursor == null) {
                return null;
            } else if (cursor.getCount() == 0) {
                return null;
            }
            cursor.moveToFirst();
            return new Chat(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns -1 when the business has no chats, the same value given to a first chat whose sort
     * id was unset.
     */
    public static int getLastSortId(int businessid) {
        Chat chat = getLastChat(businessid);
        return chat == null ? -1 : chat.getSortId();
    }

    /**
     * Reads in ascending sort_id and timestamp order, so the last element has the highest sort id
     * and the latest timestamp among them.
     */
    public static Chat getLastChat(int bizId) {
        List<ChatElement> chats = getChatsForBusiness(bizId, false);
        return chats.size() == 0 ? null : (Chat) chats.get(chats.size() - 1);
    }

    /**
     * Errors are printed and not rethrown.
     */
    public static void deleteChatsForBusiness(int bid) {
        try {
            String where = String.format(Locale.ENGLISH, "%s = %d", "business", bid);
            WelraroDatabaseHelper.delete("CHAT_TABLE", where, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes this business's chats whose message starts with the FORM action key in braces; the
     * trailing % makes the pattern a prefix match.
     */
    public static void deleteFormChats(int bid) {
        String like = "{" + SmartActionsHelper.Actions.FORM.key + "}" + "%";
        String where = String.format(Locale.ENGLISH, "%s = %s AND %s LIKE '%s'", "business", bid, "message", like);
        WelraroDatabaseHelper.delete("CHAT_TABLE", where, null);
    }

    /**
     * Returns the business's active chats with sort_id at least the given chat's and a strictly
     * later timestamp, newest first. Empty HSL rows are filtered out and deleted.
     */
    public static List<ChatElement> getChatsAfter(Chat chat, int businessId) {
        Cursor cursor;
        String where = String.format(Locale.ENGLISH,
                "%s = %d AND %s >= %d AND %s > %d AND %s = 0",
                "business", businessId,
                "sort_id", chat.getSortId(),
                "timestamp", chat.getTimeStamp(),
                "is_inactive"
        );

        String orderBy = String.format(Locale.ENGLISH, "%s DESC, %s DESC", "sort_id", "timestamp");

        try {
            cursor = WelraroDatabaseHelper.query("CHAT_TABLE", chatColumns, where, null, null, null, orderBy);
        } catch (Exception exception) {
            cursor = WelraroDatabaseHelper.query("CHAT_TABLE", chatColumns, where, null, null, null, "timestamp");
        }
        List<ChatElement> chats = chatsFromCursorFiltered(cursor, true);
        // Newest-first order puts the oldest match last. If that is the given chat's own row,
        // stored with a later timestamp, it is removed from the list and its stored timestamp is
        // copied into chat.
        if (!chats.isEmpty()) {
            final Chat newChat = (Chat) chats.get(chats.size() - 1);
            if (newChat.getId().equals(chat.getId())) {
                chats.remove(newChat);
                chat.setTimeStamp(newChat.getTimeStamp());
            }
        }

        addQuickRepliesToFront(chats);

        return chats;
    }

    /**
     * Counts unread rows as the size of the result cursor, using the database handle the caller
     * supplies.
     */
    public static int countUnreadChats(int bizId, SQLiteDatabase readableDatabase) {
        int unreadCount = 0;
        String where =
                String.format(Locale.ENGLISH, "select read FROM %s WHERE business = " + bizId + " AND read = 0 ", "CHAT_TABLE");
        Cursor cursor = readableDatabase.rawQuery(where, null);

        if (cursor != null) {
            unreadCount = cursor.getCount();
            cursor.close();
        }
        return unreadCount;
    }

    /**
     * The caller owns the returned cursor and must close it. Max(rowid) makes this an aggregate
     * without GROUP BY, so SQLite yields one row whose other columns come from the row with the
     * largest rowid. That row is the most recently inserted chat older than timeStamp, or all
     * nulls when none match.
     */
    public static Cursor getChatsBefore(int businessId, long timeStamp) {
        String where = "business = " + businessId + " and timestamp < " + timeStamp;
        String[] columns = {"message", "timestamp", "logged", "read", "_id", "Max(rowid)"};
        return WelraroDatabaseHelper.query("CHAT_TABLE", columns, where, null, null, null, null);
    }
}
