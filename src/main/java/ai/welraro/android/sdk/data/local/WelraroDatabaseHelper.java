/*
 * Keeps one SQLite database named "WelraroDB" for the SDK: it creates the tables and upgrades the
 * schema step by step to version 35. Callers run init once, then use the static insert, update,
 * delete, query and transaction wrappers, each of which opens the writable database through the
 * shared instance. inbox_table holds one row per active business with its latest non-task chat and
 * an unread count. SQLite triggers on CHAT_TABLE and BusinessesInfo keep that table current as
 * rows change, and rebuildInbox refills it from scratch during an upgrade. previousVersion carries
 * the upgrade's starting point from onUpgrade into the FAQ and form steps it calls.
 */
package ai.welraro.android.sdk.data.local;

import ai.welraro.android.sdk.data.api.model.Chat;
import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.android.sdk.internal.PrefUtils;
import ai.welraro.android.sdk.internal.Validate;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import java.util.List;

/**
 * This is a single shared SQLite helper for the "WelraroDB" database. init must run before any
 * static helper is used, because before that getInstance returns null and each helper would throw
 * a NullPointerException.
 */
public class WelraroDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Set once by init and never cleared, so every static wrapper shares one helper and one
     * database connection.
     */
    private static WelraroDatabaseHelper instance;

    /**
     * Passed to SQLiteOpenHelper. The switch in onUpgrade ends with the step for version 34, so
     * raising this number needs a matching new case at the end of that switch.
     */
    private static final int DB_VERSION = 35;
    /**
     * Null unless onUpgrade sets it. Upgrades starting at 0 to 19 set it to 14, upgrades starting
     * at 20 to 25 set it to 25, and upgrades starting at 26 or later leave it null. The FAQ and
     * form steps read it to skip work an earlier step already did.
     */
    @VisibleForTesting
    Integer previousVersion;

    @VisibleForTesting
    private WelraroDatabaseHelper(Context context) {
        // A null cursor factory means the platform default; SQLiteOpenHelper opens the database
        // lazily on the first getWritableDatabase call.
        super(context, "WelraroDB", null, DB_VERSION);
        // Written on every construction, so the stored value is always the code's schema version,
        // not the version found on disk.
        PrefUtils.setPreviousDbVersion(context, DB_VERSION);
    }

    /**
     * Only the first call creates the helper; later calls, even with another context, keep the
     * existing instance.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new WelraroDatabaseHelper(context);
        }
    }

    public static synchronized WelraroDatabaseHelper getInstance() {
        return instance;
    }

    /**
     * Dropping a table in SQLite also drops the triggers declared on it, so the inbox triggers on
     * CHAT_TABLE and BusinessesInfo go with those tables.
     */
    public void dropAllTables() {
        SQLiteDatabase mSQLiteDatabaseWritable = WelraroDatabaseHelper.getInstance().getWritableDatabase();
        mSQLiteDatabaseWritable.execSQL("DROP TABLE IF EXISTS CHAT_TABLE");
        mSQLiteDatabaseWritable.execSQL("DROP TABLE IF EXISTS BusinessesInfo");
        mSQLiteDatabaseWritable.execSQL("DROP TABLE IF EXISTS FAQ_TABLE");
        mSQLiteDatabaseWritable.execSQL("DROP TABLE IF EXISTS FORMS_TABLE");
        mSQLiteDatabaseWritable.execSQL("DROP TABLE IF EXISTS FORMFIELDS_TABLE");
        mSQLiteDatabaseWritable.execSQL("DROP TABLE IF EXISTS Address");
        mSQLiteDatabaseWritable.execSQL("DROP TABLE IF EXISTS inbox_table");
        mSQLiteDatabaseWritable.execSQL("DROP TABLE IF EXISTS reminders");
        mSQLiteDatabaseWritable.execSQL("DROP TABLE IF EXISTS SupportedInfo");
    }

    /**
     * Removes rows but keeps tables and triggers. Deleting BusinessesInfo first fires
     * business_delete_trigger, which removes the matching inbox rows before inbox_table is cleared
     * directly. SupportedInfo is left as it is.
     */
    public void clearAllTables() {
        SQLiteDatabase mSQLiteDatabaseWritable = WelraroDatabaseHelper.getInstance().getWritableDatabase();
        mSQLiteDatabaseWritable.delete("BusinessesInfo", null, null);
        mSQLiteDatabaseWritable.delete("FAQ_TABLE", null, null);
        mSQLiteDatabaseWritable.delete("FORMS_TABLE", null, null);
        mSQLiteDatabaseWritable.delete("FORMFIELDS_TABLE", null, null);
        mSQLiteDatabaseWritable.delete("Address", null, null);
        mSQLiteDatabaseWritable.delete("inbox_table", null, null);
        mSQLiteDatabaseWritable.delete("CHAT_TABLE", null, null);
        mSQLiteDatabaseWritable.delete("reminders", null, null);
    }

    @SuppressWarnings("SameParameterValue")
    public static long insert(@NonNull String tableName, @NonNull ContentValues contentValues) {
        // insertOrThrow throws an SQLException on failure instead of returning -1, so any value
        // returned is the new rowid.
        SQLiteDatabase mSQLiteDatabaseWritable = WelraroDatabaseHelper.getInstance().getWritableDatabase();
        return mSQLiteDatabaseWritable.insertOrThrow(tableName, null, contentValues);
    }

    @SuppressWarnings("SameParameterValue")
    public static int update(@NonNull String tableName, @NonNull ContentValues contentValues, @NonNull String whereClause, @Nullable String[] whereArgs) {
        SQLiteDatabase mSQLiteDatabaseWritable = WelraroDatabaseHelper.getInstance().getWritableDatabase();
        // Returns the number of rows changed, which is zero when the where clause matches nothing.
        return mSQLiteDatabaseWritable.update(tableName, contentValues, whereClause, whereArgs);
    }

    @SuppressWarnings("SameParameterValue")
    public static int delete(@NonNull String tableName, @NonNull String whereClause, @Nullable String[] whereArgs) {
        SQLiteDatabase mSQLiteDatabaseWritable = WelraroDatabaseHelper.getInstance().getWritableDatabase();
        // Returns the number of rows removed. Deleting chats or businesses also fires the inbox
        // triggers.
        return mSQLiteDatabaseWritable.delete(tableName, whereClause, whereArgs);
    }

    @CheckResult
    @Nullable
    public static Cursor rawQuery(@NonNull String sql, @Nullable String[] selectionArgs) {
        // The writable handle is used even for reads, so queries share the same connection as the
        // write wrappers.
        SQLiteDatabase mSQLiteDatabaseWritable = WelraroDatabaseHelper.getInstance().getWritableDatabase();
        Cursor result;
        try {
            // An SQLiteException from bad SQL or bindings is logged and turned into a null result,
            // so callers must check for null and otherwise close the cursor.
            result = mSQLiteDatabaseWritable.rawQuery(sql, selectionArgs);
        } catch (SQLiteException e) {
            AnalyticUtils.logException(e);
            result = null;
        }
        return result;
    }

    @SuppressWarnings("SameParameterValue")
    public static Cursor query(@NonNull String tableName, @Nullable String[] columns, @Nullable String selection,
                               @Nullable String[] selectionArgs, @Nullable String groupBy, @Nullable String having,
                               @Nullable String orderBy) {
        SQLiteDatabase mSQLiteDatabaseWritable = WelraroDatabaseHelper.getInstance().getWritableDatabase();
        // Unlike rawQuery, errors here are not caught and reach the caller.
        return mSQLiteDatabaseWritable.query(tableName, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    @SuppressWarnings("SameParameterValue")
    public static void beginTransaction() {
        SQLiteDatabase mSQLiteDatabaseWritable = WelraroDatabaseHelper.getInstance().getWritableDatabase();
        // Android transactions belong to the calling thread and can nest; each begin needs one
        // commitTransaction or rollbackTransaction on the same thread.
        mSQLiteDatabaseWritable.beginTransaction();
    }

    public static void commitTransaction() {
        SQLiteDatabase mSQLiteDatabaseWritable = WelraroDatabaseHelper.getInstance().getWritableDatabase();
        // Marking success before ending is what makes endTransaction commit; without it the work
        // is rolled back.
        mSQLiteDatabaseWritable.setTransactionSuccessful();
        mSQLiteDatabaseWritable.endTransaction();
    }

    /**
     * Ends the transaction that beginTransaction started on this thread without saving it, so a
     * failed write does not leave the database held.
     */
    public static void rollbackTransaction() {
        SQLiteDatabase mSQLiteDatabaseWritable = WelraroDatabaseHelper.getInstance().getWritableDatabase();
        // Without setTransactionSuccessful, endTransaction discards the changes, and inside a
        // nested transaction it also makes the outer one fail.
        mSQLiteDatabaseWritable.endTransaction();
    }

    /**
     * SQLiteOpenHelper calls this only for a new database; it builds every table directly at the
     * version-35 layout.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Most columns have no declared type, so SQLite keeps each value with the type it was
        // written with.
        db.execSQL("CREATE TABLE BusinessesInfo(_id, active, created_at, image_name, modified_at, name, via_name, preview_text, archived, sort_order, city_list, task_box_header, image_url)");
        // is_inactive is the same column addChatInactiveColumn adds on upgrade.
        db.execSQL("CREATE TABLE CHAT_TABLE(_id, read, business, message, timestamp, agent_name, agent_id, logged, fromto, sort_id, is_inactive INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE FAQ_TABLE(_id, business_id, business_name, active, created_at, modified_at, question, relevance, resource_uri, message, cities, form_id, is_eligible, short_hand, icon_name, icon_url, location_required,is_taskbox_supported,is_tasklist_supported,task_list_priority)");
        db.execSQL("CREATE TABLE FORMS_TABLE(id, active, title, subtitle, created_at, modified_at, auto_open)");
        db.execSQL("CREATE TABLE FORMFIELDS_TABLE(id, form_id, active, hint, TYPE, SEARCH_SOURCE, created_at, modified_at, auto_fill_source, keyboard_type, OPTIONS, options_shorthands, options_group_mapping, ICON, order_in_form, AUTO_FILL, search_placeholder, KEY)");
        db.execSQL("CREATE TABLE Address(_id, id, active, area, city, country, created_at, flat_no, formatted_address, landmark, lat, lng, modified_at, nickname, pincode, state)");

        // business_id is the primary key, so each business appears at most once and a second
        // insert for the same id fails.
        String inboxTableQuery = "CREATE TABLE inbox_table ( " +
                "business_id PRIMARY KEY  , " +
                "name , " +
                "via_name , " +
                "preview_text , " +
                "image_name , " +
                "image_url , " +
                "archived , " +
                "city_list , " +
                "sort_order , " +
                "last_chat_id , " +
                "message , " +
                "logged , " +
                "timestamp , " +
                "unread_chats_count " +
                ") ";
        db.execSQL(inboxTableQuery);

        // Runs after CHAT_TABLE, BusinessesInfo and inbox_table exist, because each trigger is
        // declared on one of the first two tables and writes to the third.
        createTriggers(db);

        // _id INTEGER PRIMARY KEY is an alias for the rowid, so a row inserted without an _id gets
        // the next number. call_timeout can never be null and falls back to 30.
        db.execSQL("CREATE TABLE reminders (" +
                "_id INTEGER PRIMARY KEY," +
                "type," +
                "active INTEGER DEFAULT 1 , " +
                "cron_pattern," +
                "readable_cron_pattern," +
                "display_title," +
                "display_subtitle," +
                "display_image_url," +
                "via_name," +
                "will_receive_call INTEGER DEFAULT 1 , " +
                "allow_snooze INTEGER DEFAULT 0 , " +
                "allow_cancel INTEGER DEFAULT 0 , " +
                "allow_repeat INTEGER DEFAULT 0 , " +
                "is_hourly_recurring INTEGER DEFAULT 0 , " +
                "is_daily_recurring INTEGER DEFAULT 0 , " +
                "snooze_options," +
                "call_status TEXT DEFAULT NOT_INITIATED ," +
                "next_reminder_time," +
                "end_time," +
                "base_start_time," +
                "audio_message_url," +
                "call_timeout INTEGER NOT NULL DEFAULT 30" +
                ")");
    }


    /**
     * Creates inbox_table and its triggers, then inserts one row per active business in a single
     * transaction. CREATE TABLE has no IF NOT EXISTS, so inbox_table must not exist when this
     * runs.
     */
    private void rebuildInbox(SQLiteDatabase db) {
        String inboxTableQuery = "CREATE TABLE inbox_table ( " +
                "business_id PRIMARY KEY  , " +
                "name , " +
                "via_name , " +
                "preview_text , " +
                "image_name , " +
                "image_url , " +
                "archived , " +
                "city_list , " +
                "sort_order , " +
                "last_chat_id , " +
                "message , " +
                "logged , " +
                "timestamp , " +
                "unread_chats_count " +
                ") ";
        db.execSQL(inboxTableQuery);

        createTriggers(db);

        // The left join keeps businesses that have no chats, and the NOT LIKE excludes chat ids
        // that match the bound marker pattern. With a single MAX aggregate, SQLite takes the bare
        // CHAT_TABLE columns from the row with the highest rowid, so each group reports the latest
        // inserted chat. Grouping by business id gives one row per id, so the inbox primary key is
        // never hit twice.
        String query = " SELECT BusinessesInfo._id , name , via_name , preview_text , image_name , image_url , archived , city_list , sort_order" +
                " , CHAT_TABLE._id , CHAT_TABLE.message , CHAT_TABLE.logged , CHAT_TABLE.timestamp , MAX( CHAT_TABLE.rowid ) " +
                " , CHAT_TABLE.read , CHAT_TABLE.fromto FROM " +
                "BusinessesInfo LEFT OUTER JOIN CHAT_TABLE ON BusinessesInfo._id = CHAT_TABLE.business " +
                "AND CHAT_TABLE._id NOT LIKE ? WHERE active = 1  GROUP BY BusinessesInfo._id ORDER BY CHAT_TABLE.timestamp DESC, sort_order ASC, name ASC";
        String[] whereClause = UnreadChatCounter.taskMarkers;

        Cursor cursor = db.rawQuery(query, whereClause);
        if (cursor != null) {
            // The transaction wraps all the inserts so they commit together.
            db.beginTransaction();
            while (cursor.moveToNext()) {
                int businessId = cursor.getInt(0);
                String businessName = cursor.getString(1);
                String viaName = cursor.getString(2);
                String previewText = cursor.getString(3);
                String imageName = cursor.getString(4);
                String imageUrl = cursor.getString(5);
                int archived = cursor.getInt(6);
                String citiesList = cursor.getString(7);
                int sortOrder = cursor.getInt(8);
                // For a business with no chats the left join yields nulls here, and getString
                // returns null.
                String lastChatId = cursor.getString(9);
                String businessRecentMessage = cursor.getString(10);
                int logged = cursor.getInt(11);
                long timestamp = cursor.getLong(12);
                // Index 13 holds the MAX(rowid) value and is not read; 14 and 15 are the read flag
                // and fromto of the chosen chat.
                int read = cursor.getInt(14);
                int fromto = cursor.getInt(15);

                ContentValues values = new ContentValues();
                values.put("business_id", businessId);
                values.put("name", businessName);
                values.put("via_name", viaName);
                values.put("preview_text", previewText);
                values.put("image_name", imageName);
                values.put("image_url", imageUrl);
                values.put("archived", archived);
                values.put("sort_order", sortOrder);
                values.put("city_list", citiesList);

                // Chat fields are copied only when the business has a latest chat; otherwise the
                // row keeps null chat columns and a zero count.
                if (Validate.notNullNonEmpty(lastChatId)) {
                    values.put("last_chat_id", lastChatId);
                    values.put("message", businessRecentMessage);
                    values.put("timestamp", timestamp);
                    // A fromto of 0 stores logged as 3 in place of the chat's own value; any other
                    // fromto copies logged through.
                    if (fromto == 0) {
                        values.put("logged", 3);
                    } else {
                        values.put("logged", logged);
                    }
                    // The count is computed only when the latest chat is unread. Example: latest
                    // read=0 stores whatever countUnreadChats returns, say 4, while a read latest
                    // chat stores 0 even if older chats are unread.
                    if (read == 0) {
                        values.put("unread_chats_count", ChatStore.countUnreadChats(businessId, db));
                    } else {
                        values.put("unread_chats_count", 0);
                    }
                } else {
                    values.put("unread_chats_count", 0);
                }

                // Inserting into inbox_table fires no trigger, since all of them are declared on
                // CHAT_TABLE or BusinessesInfo.
                db.insertOrThrow("inbox_table", null, values);
            }
            cursor.close();
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    /**
     * Installs ten triggers that keep inbox_table in step with CHAT_TABLE and BusinessesInfo. Only
     * the first uses IF NOT EXISTS, so a call made while the others already exist throws.
     */
    private void createTriggers(SQLiteDatabase db) {
        // Chat ids containing TSK, matched by LIKE without regard to ASCII case, never touch the
        // inbox. A new read chat becomes the business's latest entry and resets its count to 0.
        final String CHAT_TABLE_INSERT_TRIGGER = "CREATE TRIGGER IF NOT EXISTS read_chat_insert_chat_trigger " +
                "AFTER INSERT ON CHAT_TABLE " +
                "FOR EACH ROW " +
                "WHEN " +
                " new._id NOT LIKE '%TSK%' AND " +
                "new.read = 1 " +
                " BEGIN " +
                " UPDATE inbox_table SET " +
                "last_chat_id = new._id , " +
                "message = new.message , " +
                "timestamp = new.timestamp , " +
                "logged = new.logged , " +
                "unread_chats_count = 0 " +
                " WHERE business_id = new.business ; " +
                "END ";

        db.execSQL(CHAT_TABLE_INSERT_TRIGGER);

        // A new unread chat becomes the latest entry and adds one to the count. Example: a count
        // of 2 becomes 3.
        final String CHAT_TABLE_INSERT_UNREAD_CHAT_TRIGGER = "CREATE TRIGGER unread_chat_insert_chat_trigger " +
                "AFTER INSERT ON CHAT_TABLE " +
                "FOR EACH ROW " +
                "WHEN " +
                " new._id NOT LIKE '%TSK%' " +
                " AND new.read = 0 " +
                " BEGIN " +
                " UPDATE inbox_table SET " +
                "last_chat_id = new._id , " +
                "message = new.message , " +
                "timestamp = new.timestamp , " +
                "logged = new.logged , " +
                "unread_chats_count = unread_chats_count + 1 " +
                " WHERE business_id = new.business ; " +
                "END ";

        db.execSQL(CHAT_TABLE_INSERT_UNREAD_CHAT_TRIGGER);

        // Clears the preview and count only when the deleted chat is the one the inbox row shows;
        // deleting an older chat changes nothing.
        final String CHAT_TABLE_DELETE_TRIGGER = "CREATE TRIGGER chat_deleted_trigger " +
                "AFTER DELETE ON CHAT_TABLE " +
                "WHEN old._id NOT LIKE '%TSK%' " +
                "BEGIN " +
                "UPDATE inbox_table SET last_chat_id = NULL " +
                " , message = NULL " +
                " , timestamp = 0 " +
                " , logged = NULL " +
                " , unread_chats_count = 0 " +
                " WHERE business_id = old.business AND last_chat_id = old._id ; " +
                "END ";

        db.execSQL(CHAT_TABLE_DELETE_TRIGGER);

        // Fires on any update that names _id or logged, with no TSK filter, so the inbox follows
        // the shown chat when its id or logged value changes.
        final String CHAT_TABLE_LOGGED_TRIGGER = " CREATE TRIGGER chat_status_updated_trigger AFTER UPDATE OF _id, logged ON CHAT_TABLE " +
                "BEGIN UPDATE inbox_table SET last_chat_id = new._id , logged = new.logged " +
                "WHERE business_id = old.business AND last_chat_id = old._id ; " +
                "END ";

        db.execSQL(CHAT_TABLE_LOGGED_TRIGGER);

        // Only a change of read from 0 to 1 counts. Example: a count of 3 drops to 2, and setting
        // read to 1 again does nothing because old.read is already 1.
        final String CHAT_TABLE_READ_TRIGGER = " CREATE TRIGGER chat_read_trigger AFTER UPDATE OF read ON CHAT_TABLE " +
                "WHEN new.read =  1 AND old.read = 0 AND new._id NOT LIKE '%TSK%' " +
                " BEGIN UPDATE inbox_table SET unread_chats_count = unread_chats_count - 1 " +
                " WHERE business_id = old.business ; " +
                "END ";

        db.execSQL(CHAT_TABLE_READ_TRIGGER);

        // Only businesses inserted as active get an inbox row, with no chat fields and a count of
        // 0.
        final String BUSINESS_TABLE_INSERT_TRIGGER = "CREATE TRIGGER active_business_inserted_trigger_name " +
                "AFTER INSERT ON BusinessesInfo " +
                "WHEN new.active =  1 " +
                "BEGIN " +
                "INSERT INTO inbox_table ( business_id , name , via_name , preview_text , image_name , image_url , archived , city_list , sort_order , unread_chats_count ) " +
                " VALUES ( " +
                " new._id , " + " new.name , " + " new.via_name , " + " new.preview_text , " +
                " new.image_name , " + " new.image_url , " + " new.archived , " + " new.city_list , " + " new.sort_order , 0 )  ; " +
                "END ";

        db.execSQL(BUSINESS_TABLE_INSERT_TRIGGER);

        // Removes the inbox row whatever the business's active value was.
        final String BUSINESS_TABLE_DELETE_TRIGGER = "CREATE TRIGGER business_delete_trigger AFTER DELETE ON BusinessesInfo " +
                "BEGIN DELETE FROM inbox_table WHERE business_id = old._id ; " +
                "END ";

        db.execSQL(BUSINESS_TABLE_DELETE_TRIGGER);

        // Activating a business adds a fresh inbox row with no chat fields and a count of 0, even
        // if it already has chats.
        final String BUSINESS_TABLE_ACTIVE_TRIGGER = "CREATE TRIGGER business_made_active_trigger " +
                "AFTER UPDATE OF active ON BusinessesInfo " +
                "WHEN new.active = 1" +
                " AND old.active = 0" +
                " BEGIN INSERT INTO inbox_table ( business_id , name , via_name , preview_text , image_name , image_url , archived , city_list , sort_order , unread_chats_count ) " +
                " VALUES ( " + " new._id , " + " new.name , " + " new.via_name , " + " new.preview_text , " +
                " new.image_name , " + " new.image_url , " + " new.archived , " + " new.city_list , " + " new.sort_order , 0 )  ; " +
                "END ";

        db.execSQL(BUSINESS_TABLE_ACTIVE_TRIGGER);

        // Deactivating deletes the row, so its preview and count are lost; activating it again
        // starts from zero.
        final String BUSINESS_MADE_INACTIVE_TRIGGER = "CREATE TRIGGER business_made_inactive_trigger " +
                "AFTER UPDATE OF active ON BusinessesInfo " +
                "WHEN new.active = 0" +
                " AND old.active = 1" +
                " " +
                "BEGIN DELETE FROM inbox_table WHERE business_id = old._id ; " +
                "END";

        db.execSQL(BUSINESS_MADE_INACTIVE_TRIGGER);

        // Copies the listed display fields onto the inbox row. A change to active alone is handled
        // by the two triggers above instead.
        final String BUSINESS_TABLE_OTHER_DETAILS_TRIGGER = " CREATE TRIGGER business_other_details_trigger AFTER UPDATE OF name , via_name , preview_text , image_name, image_url , city_list , archived , sort_order ON BusinessesInfo " +
                "BEGIN UPDATE inbox_table SET " +
                "business_id = new._id , " +
                "name = new.name , " +
                "via_name = new.via_name , " +
                "preview_text = new.preview_text , " +
                "image_name = new.image_name , " +
                "image_url = new.image_url , " +
                "city_list = new.city_list , " +
                "archived = new.archived , " +
                "sort_order = new.sort_order " +
                "WHERE business_id = old._id ; " +
                "END ";

        db.execSQL(BUSINESS_TABLE_OTHER_DETAILS_TRIGGER);
    }

    /**
     * SQLiteOpenHelper calls this once with the on-disk version; the switch starts at the case for
     * oldVersion and runs each later step in order.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // every step falls through to the later ones
        switch (oldVersion) {
            // Example: oldVersion 33 runs only recreateReminders and addChatInactiveColumn, while
            // oldVersion 3 runs every step below and resets BusinessesInfo three times.
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                // drops the old business data, including the unused SupportedInfo table
                resetBusinessesInfo(db);

            case 5:
            case 6:
                // Reads the existing chats before the drop, then stores them into the new table.
                recreateChatTable(db);

            case 7:
                // Adds the column only if it is missing.
                addBusinessArchivedColumn(db);

            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                resetBusinessesInfo(db);

            case 14:
                // fallthrough
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
                // remember where the migration started; later FAQ steps check it
                if (previousVersion == null) {
                    // All upgrades from 0 to 19 reach this line with the field still null, so they
                    // record 14.
                    previousVersion = 14;
                }
                // Deletes all FAQ rows. The new table has icon_name and icon_url rather than the
                // favourite_ columns that recreateFaqTable copies from, which is why that step
                // returns early for 14.
                resetFaqTable(db);

            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
                // Deletes all stored addresses.
                recreateAddress(db);

            case 25:
                // Only upgrades from 20 to 25 reach this line with the field still null.
                if (previousVersion == null) {
                    previousVersion = 25;
                }
                resetBusinessesInfo(db);
                // The form tables come back with options_shorthands and options_group_mapping
                // already present, so addFormFieldOptionColumns must not add them again when
                // previousVersion is 14 or 25.
                recreateFormTables(db);

                // adds the location_required and can_favourite columns to FAQ_TABLE
                addFaqLocationColumns(db);

            case 26:
                // Each of the three columns is added only if it is missing.
                addFaqTaskColumns(db);

            case 27:
                // If the index already exists, the error is logged and the upgrade carries on.
                createBusinessIndex(db);

            case 28:
                addBusinessImageUrlColumn(db);

            case 29:
                // changes the business schema and drops the category table
                migrateBusinessesAndDropCategory(db);
            case 30:
                // Runs right after the BusinessesInfo rebuild, whose final DROP also removes that
                // table's triggers; rebuildInbox installs the triggers again and refills the
                // inbox.
                rebuildInbox(db);
            case 31:
                // Returns early when previousVersion is 14.
                recreateFaqTable(db);

            case 32:
                // onUpgrade only ever sets previousVersion to 14 or 25, so the columns are added
                // only when the upgrade began at 26 or later.
                addFormFieldOptionColumns(db);

            case 33:
                // Deletes all reminders.
                recreateReminders(db);
            case 34:
                // Last step; upgrades from every version between 0 and 34 end here.
                addChatInactiveColumn(db);
        }
    }

    private void addChatInactiveColumn(SQLiteDatabase db) {
        String alterChats = "ALTER TABLE CHAT_TABLE Add Column is_inactive INTEGER DEFAULT 0";
        if (!hasColumn(db, "CHAT_TABLE", "is_inactive")) {
            db.execSQL(alterChats);
        }
    }

    /**
     * Reads the column names from the cursor of an unfiltered query, where getColumnIndex returns
     * -1 for an absent name. The finally block closes the cursor even if the check throws.
     */
    private boolean hasColumn(SQLiteDatabase db, String table, String column) {
        Cursor cursor = db.query(table, null, null, null, null, null, null);
        try {
            return cursor.getColumnIndex(column) != -1;
        } finally {
            cursor.close();
        }
    }

    /**
     * Rebuilds the table with the same definition onCreate uses, so all reminder rows are lost.
     */
    private void recreateReminders(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS reminders");
        db.execSQL("CREATE TABLE reminders (" +
                "_id INTEGER PRIMARY KEY," +
                "type," +
                "active INTEGER DEFAULT 1 , " +
                "cron_pattern," +
                "readable_cron_pattern," +
                "display_title," +
                "display_subtitle," +
                "display_image_url," +
                "via_name," +
                "will_receive_call INTEGER DEFAULT 1 , " +
                "allow_snooze INTEGER DEFAULT 0 , " +
                "allow_cancel INTEGER DEFAULT 0 , " +
                "allow_repeat INTEGER DEFAULT 0 , " +
                "is_hourly_recurring INTEGER DEFAULT 0 , " +
                "is_daily_recurring INTEGER DEFAULT 0 , " +
                "snooze_options," +
                "call_status TEXT DEFAULT NOT_INITIATED ," +
                "next_reminder_time," +
                "end_time," +
                "base_start_time," +
                "audio_message_url," +
                "call_timeout INTEGER NOT NULL DEFAULT 30" +
                ")");
    }

    /**
     * The cursor is used only for its column names. Any exception is logged and swallowed so the
     * rest of the upgrade still runs.
     */
    private void addBusinessImageUrlColumn(SQLiteDatabase db) {
        Cursor mCursor = null;
        try {
            mCursor = db.query("BusinessesInfo", null, null, null, null, null, null);
            if (mCursor != null) {
                if (mCursor.getColumnIndex("image_url") == -1) {
                    db.execSQL("ALTER TABLE BusinessesInfo Add Column image_url");
                }
            }
        } catch (Exception e) {
            AnalyticUtils.logException(e);
        } finally {
            if (mCursor != null && !mCursor.isClosed()) {
                mCursor.close();
            }
        }
    }

    private void migrateBusinessesAndDropCategory(SQLiteDatabase db) {
        recreateBusinessesInfo(db);
        db.execSQL("DROP TABLE IF EXISTS CATEGORY_TABLE");
    }

    private void createBusinessIndex(SQLiteDatabase db) {
        try {
            // There is no IF NOT EXISTS, so a repeated run throws and the catch logs it.
            String businessIndexQuery = "CREATE INDEX business_index ON CHAT_TABLE ( business ) ";
            db.execSQL(businessIndexQuery);
        } catch (Exception e) {
            AnalyticUtils.logException(e);
        }
    }

    @VisibleForTesting
    void recreateBusinessesInfo(SQLiteDatabase db) {
        // Rename, create, copy, drop. Renaming moves the table's triggers to temp_BusinessesInfo,
        // and the final DROP removes them.
        db.execSQL("ALTER TABLE BusinessesInfo RENAME TO temp_BusinessesInfo");

        db.execSQL("CREATE TABLE BusinessesInfo(_id, active, created_at, image_name, modified_at, name," +
                " via_name, preview_text, archived, sort_order, city_list, task_box_header, image_url)");

        // Each of the 13 columns is selected by name, so the old table must already have all of
        // them, including archived and image_url from the earlier steps.
        String insertData = "INSERT INTO BusinessesInfo SELECT " +
                "_id, active, created_at, image_name, modified_at, name, via_name, preview_text, " +
                "archived, sort_order, city_list, task_box_header, image_url FROM temp_BusinessesInfo";
        db.execSQL(insertData);

        db.execSQL("DROP TABLE temp_BusinessesInfo");
    }

    @VisibleForTesting
    void recreateFaqTable(SQLiteDatabase db) {
        // After an upgrade from 0 to 19, FAQ_TABLE already has this layout and lacks the
        // favourite_ columns the copy would read.
        if (previousVersion != null && previousVersion == 14) {
            // skipped when the migration started from version 14
            return;
        }
        db.execSQL("ALTER TABLE FAQ_TABLE RENAME TO temp_FAQ_TABLE");

        db.execSQL("CREATE TABLE FAQ_TABLE(_id, business_id, business_name, active, created_at, modified_at," +
                " question, relevance, resource_uri, message, cities, form_id, is_eligible, short_hand, icon_name, icon_url," +
                " location_required,is_taskbox_supported,is_tasklist_supported,task_list_priority)");

        // the old favourite icon columns become icon_name and icon_url
        String insertData = "INSERT INTO FAQ_TABLE SELECT " +
                "_id, business_id, business_name, active, created_at, modified_at, " +
                "question, relevance, resource_uri, message, cities, form_id, " +
                "is_eligible, short_hand, favourite_icon_name, favourite_icon_url, " +
                "location_required, is_taskbox_supported, is_tasklist_supported, task_list_priority" +
                " FROM temp_FAQ_TABLE";
        db.execSQL(insertData);

        // Columns that are not copied, such as can_favourite, are lost with the old table.
        db.execSQL("DROP TABLE temp_FAQ_TABLE");
    }

    void addFormFieldOptionColumns(SQLiteDatabase db) {
        if (previousVersion == null || previousVersion > 25) {
            String addColumnOptionsShorthand = "ALTER TABLE FORMFIELDS_TABLE Add Column options_shorthands";
            db.execSQL(addColumnOptionsShorthand);

            String addColumnOptionsGroupMapping = "ALTER TABLE FORMFIELDS_TABLE Add Column options_group_mapping";
            db.execSQL(addColumnOptionsGroupMapping);

            // Applies to every FORMS_TABLE row, because the null where clause matches all of them.
            ContentValues values = new ContentValues();
            values.put("modified_at", "2010-01-01");
            // set modified date of all forms to an old date
            db.update("FORMS_TABLE", values, null, null);
        }
    }

    private void addFaqTaskColumns(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.query("FAQ_TABLE", null, null, null, null, null, null);
            // All three checks use the one cursor opened before any ALTER; that works because each
            // check looks at a different column.
            if (cursor != null && (cursor.getColumnIndex("is_taskbox_supported") == -1)) {
                String addColumnOptionsShorthand = "ALTER TABLE FAQ_TABLE Add Column is_taskbox_supported INTEGER default 0";
                db.execSQL(addColumnOptionsShorthand);
            }

            if (cursor != null && (cursor.getColumnIndex("is_tasklist_supported") == -1)) {
                String addColumnOptionsShorthand = "ALTER TABLE FAQ_TABLE Add Column is_tasklist_supported INTEGER default 0";
                db.execSQL(addColumnOptionsShorthand);
            }

            if (cursor != null && (cursor.getColumnIndex("task_list_priority") == -1)) {
                // Existing rows get 999 for the priority and 0 for the two flags.
                String addColumnOptionsShorthand = "ALTER TABLE FAQ_TABLE Add Column task_list_priority INTEGER default 999";
                db.execSQL(addColumnOptionsShorthand);
            }
        } catch (SQLiteException e) {
            // Logged and swallowed, so later steps still run; columns not yet added stay missing.
            AnalyticUtils.logException(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    private void addFaqLocationColumns(SQLiteDatabase db) {
        Cursor cursor = null;
        // Skipped for 14, because resetFaqTable has already built FAQ_TABLE with
        // location_required.
        if (previousVersion != null && previousVersion == 14) {
            // skipped when the migration started from version 14
            return;
        }
        try {
            cursor = db.query("FAQ_TABLE", null, null, null, null, null, null);
            if (cursor != null && (cursor.getColumnIndex("location_required") == -1)) {
                String addColumn = "ALTER TABLE FAQ_TABLE Add Column location_required INTEGER default 0";
                db.execSQL(addColumn);
            }
            if (cursor != null && (cursor.getColumnIndex("can_favourite") == -1)) {
                String addCanFavouriteColumn = "ALTER TABLE FAQ_TABLE Add Column can_favourite INTEGER default 1";
                db.execSQL(addCanFavouriteColumn);
            }
        } catch (SQLiteException e) {
            // Ends the step quietly without logging; the finally block still closes the cursor.
            return;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Deletes every stored address.
     */
    private void recreateAddress(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS Address");

        db.execSQL("CREATE TABLE Address(_id, id, active, area, city, country, created_at, flat_no," +
                " formatted_address, landmark, lat, lng, modified_at, nickname, pincode, state)");
    }

    /**
     * The ALTER runs only if archived does not exist yet.
     */
    private void addBusinessArchivedColumn(SQLiteDatabase db) {
        String query = "ALTER TABLE BusinessesInfo ADD COLUMN archived INTEGER DEFAULT 0";

        if (!hasColumn(db, "BusinessesInfo", "archived")) {
            db.execSQL(query);
        }
    }

    private void resetBusinessesInfo(SQLiteDatabase db) {
        // Deletes all business rows and drops SupportedInfo, which no code here creates again.
        db.execSQL("DROP TABLE IF EXISTS BusinessesInfo");
        db.execSQL("DROP TABLE IF EXISTS SupportedInfo");

        db.execSQL("CREATE TABLE BusinessesInfo(_id, active, created_at, image_name, modified_at, name," +
                " via_name, preview_text, archived, sort_order, city_list, task_box_header, image_url)");
    }

    private void resetFaqTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS FAQ_TABLE");

        db.execSQL("CREATE TABLE FAQ_TABLE(_id, business_id, business_name, active, created_at, modified_at," +
                " question, relevance, resource_uri, message, cities, form_id, is_eligible, short_hand, icon_name, icon_url," +
                " location_required,is_taskbox_supported,is_tasklist_supported,task_list_priority)");
    }

    private void recreateChatTable(SQLiteDatabase db) {
        // read the existing chats first, then recreate the table and store them again
        List<Chat> chatList = ChatStore.getAllChatsByTimestamp();

        // The chats read above are held in memory only, so a failure between this drop and the
        // loop loses them.
        db.execSQL("DROP TABLE IF EXISTS CHAT_TABLE");
        db.execSQL("CREATE TABLE CHAT_TABLE(_id, read, business, message, timestamp," +
                " agent_name, agent_id, logged, fromto, sort_id, is_inactive INTEGER DEFAULT 0)");

        // An empty list leaves an empty table; each chat's store() writes it back.
        for (int i = 0; i < chatList.size(); i++) {
            chatList.get(i).store();
        }
    }

    /**
     * Deletes all form and field rows.
     */
    private void recreateFormTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS FORMS_TABLE");
        db.execSQL("DROP TABLE IF EXISTS FORMFIELDS_TABLE");

        db.execSQL("CREATE TABLE FORMS_TABLE(id, active, title, subtitle, created_at, modified_at, auto_open)");

        db.execSQL("CREATE TABLE FORMFIELDS_TABLE(id, form_id, active, hint, TYPE, SEARCH_SOURCE, created_at," +
                " modified_at, auto_fill_source, keyboard_type, OPTIONS, options_shorthands, options_group_mapping," +
                " ICON, order_in_form, AUTO_FILL, search_placeholder, KEY)");
    }

    /**
     * Returns the recorded starting point of the upgrade when there is one, for example 14 after
     * an upgrade from 10, and otherwise DB_VERSION, which is 35.
     */
    public int getVersion() {
        if (previousVersion != null) {
            return previousVersion;
        }
        return DB_VERSION;
    }
}
