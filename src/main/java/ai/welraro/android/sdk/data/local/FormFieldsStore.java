/*
 * Persists form fields in FORMFIELDS_TABLE as upserts keyed on the id column, and reads back the
 * active fields of one form ordered by order_in_form.
 */
package ai.welraro.android.sdk.data.local;

import ai.welraro.android.sdk.data.api.model.FormFields;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.List;

public class FormFieldsStore {

    /**
     * Only SQLiteException is caught. It becomes 0 rows, which makes saveFormField insert.
     */
    public static int updateFormField(FormFields field) {
        int numRowsUpdated;
        try {
            numRowsUpdated = WelraroDatabaseHelper.update("FORMFIELDS_TABLE",
                    field.getContentValues(),
                    "id = " + field.getId(),
                    null);

        } catch (SQLiteException e) {
            e.printStackTrace();
            numRowsUpdated = 0;
        }
        return numRowsUpdated;
    }

    /**
     * The insert happens only when the update touched no row; the return value is always 0.
     */
    public static long saveFormField(FormFields formField) {
        int row = updateFormField(formField);
        if (row == 0) {
            WelraroDatabaseHelper.insert("FORMFIELDS_TABLE", formField.getContentValues());
        }
        return 0;
    }

    /**
     * Saves the fields one at a time, each with its own update and possible insert.
     */
    public static void saveFormFields(List<FormFields> formFields) {
        for (FormFields formField : formFields) {
            saveFormField(formField);
        }
    }

    public static List<FormFields> getFormFields(int formIds) {
        List<FormFields> formFieldList = new ArrayList<>();
        String[] selectionArguments = {String.valueOf(formIds)};
        // A null column list returns every column. form_id is matched with LIKE against the id as
        // text.
        Cursor cursor = WelraroDatabaseHelper.query("FORMFIELDS_TABLE", null, "form_id LIKE ?", selectionArguments, null, null, "order_in_form");
        if (cursor != null) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                FormFields field = new FormFields(cursor);
                // Inactive fields are read but left out of the result.
                if (field.isActive()) {
                    formFieldList.add(field);
                }
                cursor.moveToNext();
            }
            cursor.close();
        }

        return formFieldList;
    }
}
