package ai.welraro.android.sdk.data.local;

import ai.welraro.android.sdk.data.api.model.Task;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Tasks (FAQs) of the businesses, kept in FAQ_TABLE. The ids are stored as integers in untyped
 * columns, so bound ids are cast to INTEGER to match them.
 */
public class FaqDao {

    /**
     * In the order Task(Cursor) reads the columns by position.
     */
    public static final String[] faqColumns = new String[]{
            "_id",
            "business_id",
            "business_name",
            "active",
            "created_at",
            "modified_at",
            "question",
            "relevance",
            "resource_uri",
            "message",
            "cities",
            "form_id",
            "is_eligible",
            "short_hand",
            "icon_name",
            "icon_url",
            "location_required",
            "is_taskbox_supported",
            "is_tasklist_supported",
            "task_list_priority"
    };

    /**
     * Newest modified_at of the stored tasks, or "2010-01-01" when there is none or the query
     * fails.
     */
    public static String getLastModifiedDate() {
        // This value is returned when the table is empty, the cursor is null or the query throws.
        String lastModifiedDate = "2010-01-01";
        try {
            // The rows are sorted as text. The first row is the newest only while every
            // modified_at uses one sortable format.
            Cursor cursor = WelraroDatabaseHelper.query("FAQ_TABLE", faqColumns, null, null, null, null, "modified_at DESC");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String modifiedAt = cursor.getString(cursor.getColumnIndex("modified_at"));
                    if (modifiedAt != null) {
                        lastModifiedDate = modifiedAt;
                    }
                }
                cursor.close();
            }
        } catch (Exception ignore) {
        }
        return lastModifiedDate;
    }

    /**
     * Updates the row with this _id, or inserts it when there is none. Returns the rows updated,
     * or the new row id.
     */
    public static long upsertFaq(int id, ContentValues values) {
        // Bound arguments are strings. The cast makes the comparison numeric against ids stored as
        // integers.
        int rows = WelraroDatabaseHelper.update("FAQ_TABLE", values, "_id = CAST(? AS INTEGER)", new String[]{String.valueOf(id)});
        if (rows == 0) {
            // The inserted row gets an _id only if values holds one; nothing here adds it.
            return WelraroDatabaseHelper.insert("FAQ_TABLE", values);
        }
        return rows;
    }

    /**
     * Active tasks of the business that the task box shows, most relevant first.
     */
    public static List<Task> getTaskboxFaqs(int businessId) {
        // Takes only active rows that the task box supports for this business, sorted by
        // relevance.
        Cursor cursor = WelraroDatabaseHelper.query("FAQ_TABLE", faqColumns,
                "business_id = CAST(? AS INTEGER) AND active = 1 AND is_taskbox_supported = 1",
                new String[]{String.valueOf(businessId)},
                null, null, "relevance DESC");
        List<Task> tasks = new ArrayList<>();
        if (cursor != null) {
            // moveToNext starts before the first row, so every row is read. Task(cursor) relies on
            // the column order of faqColumns.
            while (cursor.moveToNext()) {
                tasks.add(new Task(cursor));
            }
            cursor.close();
        }
        return tasks;
    }

    /**
     * The task with this id, or null.
     */
    public static Task getFaq(int id) {
        Task task = null;
        // At most the first matching row is read.
        Cursor cursor = WelraroDatabaseHelper.query("FAQ_TABLE", faqColumns, "_id = CAST(? AS INTEGER)",
                new String[]{String.valueOf(id)}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                task = new Task(cursor);
            }
            cursor.close();
        }
        return task;
    }
}
