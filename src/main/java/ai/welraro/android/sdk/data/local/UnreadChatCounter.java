package ai.welraro.android.sdk.data.local;

import android.database.Cursor;

/**
 * Counts the unread chats over all businesses.
 */
public class UnreadChatCounter {

    /**
     * LIKE pattern of the task box rows (ids "TSK" plus the business id), which are never counted.
     */
    public static final String[] taskMarkers = {"%TSK%"};

    /**
     * Unread rows of CHAT_TABLE, leaving out task box rows; 0 when there are none.
     */
    public static int getUnreadCount() {
        int count = 0;
        // taskMarkers fills the single placeholder. The % wildcards match "TSK" anywhere in the
        // id.
        Cursor cursor = WelraroDatabaseHelper.rawQuery(
                "SELECT COUNT(*) FROM CHAT_TABLE WHERE read = 0 AND _id NOT LIKE ?", taskMarkers);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // COUNT(*) always yields one row, so count is read whenever the query runs.
                count = cursor.getInt(0);
            }
            cursor.close();
        }
        return count;
    }
}
