package ai.welraro.android.sdk.data.local;

import ai.welraro.android.sdk.data.api.model.Form;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.Nullable;

public class FormStorage {

    public static int updateForm(int formId, ContentValues values) {
        int affectedRows = 0;
        //check if forms table exists in db
        if (tableExists("FORMS_TABLE")) {
            // The id is concatenated into the where clause; it is an int, so no quoting is needed.
            affectedRows = WelraroDatabaseHelper.update("FORMS_TABLE", values, "id = " + formId, null);
        }
        return affectedRows;
    }

    /**
     * Saves {@link Form} object in local persistence database.
     *
     * @param form : {@link Form} object to be saved.
     * @return always 0
     */
    public static long saveForm(Form form) {
        // try updating the form
        int updatedRows = updateForm(form.getId(), form.getContentValues());

        // if no row was updated, insert the form as a new row in forms table
        if (updatedRows == 0) {
            WelraroDatabaseHelper.insert("FORMS_TABLE", form.getContentValues());
        }
        FormFieldsStore.saveFormFields(form.getFields());
        return 0;
    }

    static boolean tableExists(String tableName) {
        boolean isExist = false;
        try {
            // Any exception from the query, not only a missing table, is treated as the table not
            // existing.
            Cursor cursor = WelraroDatabaseHelper.query(tableName, null, null, null, null, null, null);
            if (cursor != null) cursor.close();
            isExist = true;
        } catch (Exception e) {
            isExist = false;
        }
        return isExist;
    }

    @Nullable
    public static Form getForm(String formId, boolean active) {
        Form form = null;
        Cursor cursor;
        // The id column has no declared type and holds the integer the sync wrote, so the text
        // argument is cast to match it.
        String[] selectionArgs = new String[]{String.valueOf(formId)};
        if (active) {
            // With active set, an inactive form yields null just as a missing one does.
            cursor = WelraroDatabaseHelper.rawQuery("select * from FORMS_TABLE WHERE id = CAST(? AS INTEGER) AND (active = 1)", selectionArgs);
        } else {
            cursor = WelraroDatabaseHelper.rawQuery("select * from FORMS_TABLE WHERE id = CAST(? AS INTEGER)", selectionArgs);
        }
        if (cursor != null) {
            // The cursor is read only when at least one row matched; only the first row is used.
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                form = new Form(cursor);
            }
            cursor.close();
        }
        return form;
    }

    public static String getLastModifiedDate() {
        // Fallback when the table is empty, the newest value is null, or the query throws.
        String modifiedAt = "2010-01-01";
        try {
            // Rows are sorted by modified_at as stored, so the first row holds the largest value.
            Cursor cursor = WelraroDatabaseHelper.rawQuery("select * from FORMS_TABLE ORDER BY modified_at DESC", null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                modifiedAt = cursor.getString(cursor.getColumnIndex("modified_at"));
                if (modifiedAt == null) {
                    modifiedAt = "2010-01-01";
                }
                cursor.close();
            }
        } catch (Exception e) {
            modifiedAt = "2010-01-01";
        }
        return modifiedAt;
    }

}
