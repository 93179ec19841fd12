package ai.welraro.android.sdk.data.local;

import ai.welraro.android.sdk.data.api.model.Reminder;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Offline call reminders, kept in the reminders table of WelraroDatabaseHelper.
 */
public class ReminderDao {

    /**
     * Created eagerly. The instance holds no state, so sharing it is enough.
     */
    private static final ReminderDao INSTANCE = new ReminderDao();

    private ReminderDao() {
    }

    public static ReminderDao getInstance() {
        return INSTANCE;
    }

    /**
     * The reminder with this id, or null.
     */
    public Reminder getReminder(long id) {
        // With _id unique, the list has at most one reminder.
        List<Reminder> reminders = query("_id = ?", new String[]{String.valueOf(id)});
        return reminders.isEmpty() ? null : reminders.get(0);
    }

    public List<Reminder> getReminders(boolean active) {
        // active is stored as 1 or 0, so the boolean is bound as those strings.
        return query("active = ?", new String[]{active ? "1" : "0"});
    }

    /**
     * Active reminders that ring the user; these are the ones with an alarm.
     */
    public List<Reminder> getCallReminders() {
        // The values are written into the selection, so no arguments are bound.
        return query("active = 1 AND will_receive_call = 1", null);
    }

    public void deactivateReminder(long id) {
        ContentValues values = new ContentValues();
        values.put("active", 0);
        WelraroDatabaseHelper.update("reminders", values, "_id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Id of an active reminder due at this time (yyyy-MM-dd'T'HH:mm:ss), or -1 when the time is
     * free.
     */
    public long getReminderIdForTime(String time) {
        long id = -1;
        Cursor cursor = WelraroDatabaseHelper.query("reminders", new String[]{"_id"},
                "next_reminder_time = ? AND active = 1", new String[]{time}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                id = cursor.getLong(0);
            }
            cursor.close();
        }
        return id;
    }

    /**
     * Writes values to the reminder with this id; a reminder not stored yet is inserted.
     */
    public void saveReminder(ContentValues values, long id) {
        // Returns nothing, so the caller cannot tell an update from an insert.
        int rows = WelraroDatabaseHelper.update("reminders", values, "_id = ?", new String[]{String.valueOf(id)});
        if (rows == 0) {
            // Copied, so adding _id leaves the caller's values untouched.
            ContentValues insertValues = new ContentValues(values);
            insertValues.put("_id", id);
            WelraroDatabaseHelper.insert("reminders", insertValues);
        }
    }

    /**
     * Where the downloaded audio message of the reminder is kept; the file may not exist.
     */
    public String getAudioFilePath(Context context, long id) {
        File directory = new File(context.getFilesDir(), "reminders");
        if (!directory.exists()) {
            // Created on first use, so the caller can write the file straight to the returned
            // path.
            directory.mkdirs();
        }
        // For example, id 42 gives <files dir>/reminders/reminder_audio_42.
        return new File(directory, "reminder_audio_" + id).getPath();
    }

    private List<Reminder> query(String selection, String[] selectionArgs) {
        List<Reminder> reminders = new ArrayList<>();
        // A null column list reads every column for Reminder(cursor). Results come sorted by next
        // due time.
        Cursor cursor = WelraroDatabaseHelper.query("reminders", null, selection, selectionArgs,
                null, null, "next_reminder_time");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                reminders.add(new Reminder(cursor));
            }
            cursor.close();
        }
        return reminders;
    }
}
