/*
 * Static facade, kept by @Keep, that sends business lookups to BusinessStore and reads task lists
 * from active FAQ_TABLE rows using FaqDao.faqColumns.
 */
package ai.welraro.android.sdk.data.local;

import ai.welraro.android.sdk.data.api.model.Business;
import ai.welraro.android.sdk.data.api.model.Task;

import android.database.Cursor;
import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public class DataHelper {

    public static Business get(int id) throws NullPointerException {
        return getBusiness(id);
    }

    /**
     * Returns null when no business has this id. The by-name overload throws NullPointerException
     * instead.
     */
    public static Business getBusiness(int id) throws NullPointerException {
        return BusinessStore.loadBusiness(id);
    }

    public static Business getBusiness(String viaName) {
        return BusinessStore.loadBusinessByViaName(viaName);
    }

    /**
     * Ordered by short_hand, ignoring case; task_list_priority plays no part in the order.
     */
    public static List<Task> getAllTasksOrderdByTaskListPriority() {
        Cursor cursor = WelraroDatabaseHelper.query("FAQ_TABLE", FaqDao.faqColumns,
                "active = 1",
                null,
                null,
                null,
                "short_hand COLLATE NOCASE");
        return getTaskFromCursor(cursor);
    }

    /**
     * Builds one Task per row, closes the cursor, and returns an empty list for a null cursor.
     */
    private static List<Task> getTaskFromCursor(Cursor cursor) {
        List<Task> tasks = new ArrayList<>();
        if (cursor != null) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                tasks.add(new Task(cursor));
                cursor.moveToNext();
            }
            cursor.close();
        }
        return tasks;
    }

    /**
     * Keeps only rows with task_list_priority below 9 and is_tasklist_supported = 1, lowest
     * priority value first.
     */
    public static List<Task> getTopTasks() {
        Cursor cursor = WelraroDatabaseHelper.query("FAQ_TABLE", FaqDao.faqColumns,
                "active = 1 AND task_list_priority < 9 AND is_tasklist_supported = 1",
                null,
                null,
                null,
                "task_list_priority ASC");
        return getTaskFromCursor(cursor);
    }
}
