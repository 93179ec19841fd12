/*
 * Holds a form definition with its list of FormFields, loaded from a cursor plus FormFieldsStore,
 * built empty and filled with addEntry, or deep-copied from another form. getContentValues turns
 * it back into a row for storage, and sortFormEntries orders the fields by their order value.
 * Blank titles and subtitles are reported as null.
 */
package ai.welraro.android.sdk.data.api.model;

import ai.welraro.android.sdk.data.local.FormFieldsStore;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@Keep
public class Form {
    private String modified_at;
    private String created_at;
    private boolean active;
    private String resource_uri;
    private int id;
    private String title;
    private String subtitle;
    private String short_hand;
    private List<FormFields> fields;
    private boolean auto_open;

    /**
     * autoOpen arrives as an int; any nonzero value means true.
     */
    public Form(int id, String title, String subTitle, int autoOpen) {
        this.id = id;
        this.title = title;
        this.subtitle = subTitle;
        fields = new ArrayList<>();
        this.auto_open = autoOpen != 0;
    }

    /**
     * Columns are looked up by name; the fields are loaded after the delegated constructor has set
     * id.
     */
    public Form(Cursor formCursor) {
        this(
                formCursor.getInt(formCursor.getColumnIndex("id")),
                formCursor.getString(formCursor.getColumnIndex("title")),
                formCursor.getString(formCursor.getColumnIndex("subtitle")),
                formCursor.getInt(formCursor.getColumnIndex("auto_open"))
        );
        this.setFields(FormFieldsStore.getFormFields(id));
    }

    /**
     * Deep copy: each field goes through the FormFields copy constructor, so the source must have
     * a non-null field list.
     */
    public Form(Form form) {
        this.active = form.active;
        this.created_at = form.created_at;
        this.modified_at = form.modified_at;
        this.resource_uri = form.resource_uri;
        this.short_hand = form.short_hand;
        this.id = form.id;
        this.title = form.title;
        this.subtitle = form.subtitle;
        this.fields = new ArrayList<>();
        for (FormFields formFields : form.fields) {
            this.fields.add(new FormFields(formFields));
        }
        this.auto_open = form.auto_open;
    }

    public boolean isAutoOpen() {
        return this.auto_open;
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        // A null, empty or whitespace-only title is returned as null.
        return this.title == null || this.title.trim().equals("") ? null : this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return this.subtitle == null || this.subtitle.trim().equals("") ? null : this.subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public List<FormFields> getFields() {
        return this.fields;
    }

    /**
     * Appends to the existing list rather than replacing it, so entries already present stay.
     */
    public void setFields(List<FormFields> fields) {
        for (FormFields field : fields) {
            this.fields.add(field);
        }
    }

    public Form addEntry(FormFields entry) {
        this.fields.add(entry);
        return this;
    }

    /**
     * Sorts in place by ascending field order.
     */
    public void sortFormEntries() {
        Collections.sort(fields, new FieldOrderComparator());
    }

    /**
     * resource_uri and short_hand are not written; auto_open is stored as 1 or 0.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("active", this.active);
        values.put("id", this.id);
        values.put("title", this.title);
        values.put("subtitle", this.subtitle);
        values.put("modified_at", this.modified_at);
        values.put("created_at", this.created_at);
        values.put("auto_open", this.auto_open ? 1 : 0);
        return values;
    }

    class FieldOrderComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareEntries((FormFields) o1, (FormFields) o2);
        }

        public int compareEntries(FormFields o1, FormFields o2) {
            // Returns 1 when the first order is larger and -1 otherwise, including ties; it never
            // returns 0.
            return o1.getOrder() > o2.getOrder() ? 1 : -1;
        }
    }
}
