/*
 * Describes one field of a form and holds the user's answer to it. Definitions come from JSON
 * through Gson or from a database row through the Cursor constructor, and getContentValues writes
 * them back under the same column names. The answer lives in two places: value for text and picker
 * answers, and a lazily created calendar for date and time answers, which the year, month, day,
 * hour and minute setters edit. The input type and a picker's default option are worked out on
 * first read and then kept in their fields.
 */
package ai.welraro.android.sdk.data.api.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

@Keep
public class FormFields {

    /**
     * Values of keyboard_type that setInputType maps to Android input types; any value not listed
     * here is treated like normal.
     */
    public static final String KEYBOARD_TYPE_PHONE = "phone";
    public static final String KEYBOARD_TYPE_EMAIL = "email";
    public static final String KEYBOARD_TYPE_MULTILINE = "multiline";
    public static final String KEYBOARD_TYPE_NORMAL = "normal";
    public static final String KEYBOARD_TYPE_NAME = "name";
    public static final String KEYBOARD_TYPE_NUMBER = "number";

    /**
     * Values of type. Only text gets a computed input type from getInputType, and picker is the
     * one type for which getValue can fill in a first-option default.
     */
    public static final String TYPE_TEXTBOX = "text";
    public static final String TYPE_DATE = "date";
    public static final String TYPE_DOB = "dob";
    public static final String TYPE_TIME = "time";
    public static final String TYPE_SEARCH = "search";
    public static final String TYPE_SEARCH_EDITABLE = "searcheditable";
    public static final String TYPE_PICKER = "picker";
    public static final String TYPE_SELECT_PICKER = "multiselectpicker";
    public static final String TYPE_CONTACT_PICKER = "contactpicker";
    public static final String TYPE_START_DATE = "startdate";
    public static final String TYPE_END_DATE = "enddate";
    public static final String TYPE_SAVED_ADDRESS = "savedaddress";
    public static final String TYPE_MULTIDAY_PICKER = "multidaypicker";
    /**
     * The autoFill value that makes getValue default an unanswered picker to its first option.
     */
    public static final String PICKER_FIRST_OPTION = "first_option";

    /**
     * SimpleDateFormat patterns: a full month name, an unpadded day and a four-digit year; then a
     * 1 to 12 hour, two-digit minutes and an AM/PM marker.
     */
    public static final String DATE_FORMAT = "MMMM d, yyyy";
    public static final String TIME_FORMAT = "h:mm a";
    private boolean active;
    @SerializedName("form_id")
    private int formId;
    @SerializedName("keyboard_type")
    private String keyboardType;
    private String key;
    private int order;
    @SerializedName("auto_fill")
    private String autoFill;
    @SerializedName("auto_fill_source")
    private String autoFillSource;
    private String options;
    @SerializedName("options_short_hand")
    private String optionsShorthand;
    /**
     * Read from the group_mapping JSON key, stored in the options_group_mapping column and
     * returned by getAllOptionsSelectedValue.
     */
    @SerializedName("group_mapping")
    private String allOptionsSelectedValue;
    private String icon;
    private String value;
    private String type;
    private String hint;
    @SerializedName("search_source")
    private String searchSource;
    @SerializedName("search_placeholder")
    private String searchPlaceholder;
    private int id;
    @SerializedName("created_at")
    private String createdAt;
    @SerializedName("modified_at")
    private String modifiedAt;
    /**
     * -1 means the input type has not been computed yet; getInputType replaces it for text fields
     * only.
     */
    private int inputType = -1;
    /**
     * Holds date and time answers. It stays null until getDate or setDate is called, and getDate
     * then creates it at the current moment.
     */
    private GregorianCalendar date;

    /**
     * Used by Gson so that field initializers run.
     */
    private FormFields() {
    }


    /**
     * Copies only the field's definition. value, date, id and the timestamps start empty, and
     * inputType goes back to -1, so it is recomputed from the copied keyboard type.
     */
    public FormFields(FormFields fields) {
        this.formId = fields.formId;
        this.active = fields.active;
        this.keyboardType = fields.keyboardType;
        this.key = fields.key;
        this.order = fields.order;
        this.autoFill = fields.autoFill;
        this.autoFillSource = fields.autoFillSource;
        this.options = fields.options;
        this.optionsShorthand = fields.optionsShorthand;
        this.allOptionsSelectedValue = fields.allOptionsSelectedValue;
        this.icon = fields.icon;
        this.hint = fields.hint;
        this.type = fields.type;
        this.searchSource = fields.searchSource;
        this.searchPlaceholder = fields.searchPlaceholder;
    }


    /**
     * Reads a stored row by column name, so the mixed-case names must match those getContentValues
     * writes. id, created_at and modified_at are not read, which leaves id at 0 and the timestamps
     * null. active is true for any positive stored integer.
     */
    public FormFields(Cursor c) {
        this.formId = c.getInt(c.getColumnIndex("form_id"));
        this.active = c.getInt(c.getColumnIndex("active")) > 0;
        this.keyboardType = c.getString(c.getColumnIndex("keyboard_type"));
        this.key = c.getString(c.getColumnIndex("KEY"));
        this.order = c.getInt(c.getColumnIndex("order_in_form"));
        this.autoFill = c.getString(c.getColumnIndex("AUTO_FILL"));
        this.autoFillSource = c.getString(c.getColumnIndex("auto_fill_source"));
        this.options = c.getString(c.getColumnIndex("OPTIONS"));
        this.optionsShorthand = c.getString(c.getColumnIndex("options_shorthands"));
        this.allOptionsSelectedValue = c.getString(c.getColumnIndex("options_group_mapping"));
        this.icon = c.getString(c.getColumnIndex("ICON"));
        this.hint = c.getString(c.getColumnIndex("hint"));
        this.type = c.getString(c.getColumnIndex("TYPE"));
        this.searchSource = c.getString(c.getColumnIndex("SEARCH_SOURCE"));
        this.searchPlaceholder = c.getString(c.getColumnIndex("search_placeholder"));
    }

    public String getAutoFill() {
        return autoFill;
    }

    /**
     * Clearing autoFill also turns off getValue's first-option default for pickers.
     */
    public void setAutoFillEmpty() {
        autoFill = null;
    }

    public int getId() {
        return id;
    }

    public String getHint() {
        return hint;
    }

    /**
     * Returns the answer, or null when it is missing or only whitespace. For a picker with
     * autoFill first_option and no answer yet, the first option is saved into value and returned;
     * with options "Red, Blue" that is Red. matches is a regular-expression test, which acts as
     * plain equality for these constants.
     */
    public String getValue() {
        if(value == null) {
            if(type.matches(FormFields.TYPE_PICKER) &&
               autoFill != null &&
              autoFill.matches(FormFields.PICKER_FIRST_OPTION)) {
                String[] pickerOptions = getOptions();
                if(!TextUtils.isEmpty(pickerOptions[0])) {
                    value = pickerOptions[0];
                } else {
                    return null;
                }
            } else {
                return null;
            }
        }
        return (value.trim().equals("")) ? null : value;
    }

    /**
     * Whitespace-only input is stored as null, so the field counts as unanswered and a
     * first_option picker defaults again on the next getValue.
     */
    public void setValue(String value) {
        if(value != null && value.trim().equals(""))
            this.value = null;
        else
            this.value = value;
    }

    public String getType() {
        return type;
    }

    public String getIcon() {
        return icon;
    }

    public int getOrder() {
        return order;
    }

    public String getKey() {
        return key;
    }

    /**
     * Non-text fields keep returning -1. For text fields the keyboard type is mapped once and the
     * result is kept in inputType.
     */
    public int getInputType() {

        if(inputType == -1 && type.equals(TYPE_TEXTBOX)) {
            setInputType();
        }

        return inputType;
    }

    private void setInputType() {
        switch (keyboardType) {
            case KEYBOARD_TYPE_PHONE: inputType = InputType.TYPE_CLASS_PHONE;
                break;
            case KEYBOARD_TYPE_EMAIL: inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                break;
            case KEYBOARD_TYPE_NAME: inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME;
                break;
            case KEYBOARD_TYPE_NUMBER: inputType = InputType.TYPE_CLASS_NUMBER;
                break;
            case KEYBOARD_TYPE_MULTILINE:
                inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
                break;
            // Unknown keyboard types reach default and get the same capitalized-sentence text
            // input as normal.
            case KEYBOARD_TYPE_NORMAL:
            default:
                inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
                break;
        }
    }

    /**
     * Uses the device's default locale, so hour 14 and minute 5 give 2:05 followed by that
     * locale's PM marker. Because getDate creates a calendar when none is set, an untouched field
     * formats the current time.
     */
    public String getTimeText() {
        return getDate() == null ? null : new SimpleDateFormat(TIME_FORMAT).format(getDate().getTime());
    }

    /**
     * Every setter below edits this one object. A calendar passed to setDate is therefore changed
     * in place by later setHour or setMonth calls, and the caller sees those changes.
     */
    public GregorianCalendar getDate() {
        if (date == null) {
            date = new GregorianCalendar();
        }
        return date;
    }

    public void setDate(GregorianCalendar date) {
        this.date = date;
    }

    /**
     * month is Calendar's zero-based month, so 0 is January. The three fields are set on the
     * existing calendar in year, month, day order, and its time of day is kept. Calendar is
     * lenient by default, so day 31 in a 30-day month rolls into the next month when the date is
     * read.
     */
    public void setDate(int year, int month, int dateOfMonth) {
        setYear(year);
        setMonth(month);
        setDateOfMonth(dateOfMonth);
    }

    /**
     * Uses the 24-hour HOUR_OF_DAY. Seconds and milliseconds keep whatever they held when the
     * calendar was created.
     */
    public void setTime(int hour, int minute) {
        setHour(hour);
        setMinute(minute);
    }

    public int getHour() {
        return getDate().get(Calendar.HOUR_OF_DAY);
    }

    public void setHour(int hour) {
        getDate().set(Calendar.HOUR_OF_DAY, hour);
    }

    public int getMinutes() {
        return getDate().get(Calendar.MINUTE);
    }

    public void setMinute(int minute) {
        getDate().set(Calendar.MINUTE, minute);
    }

    /**
     * Splits on commas and trims each part, building a new array on each call; returns null when
     * no options are set. "Red, Blue" gives Red and Blue, "a,,b" keeps an empty middle entry, and
     * split drops trailing empty entries.
     */
    @Nullable
    public String[] getOptions() {
        String[] optionsSplit = null;
        if (options != null) {
            optionsSplit = this.options.split(",");
            for (int i = 0; i < optionsSplit.length; i++)
                optionsSplit[i] = optionsSplit[i].trim();
        }
        return optionsSplit;
    }

    @Nullable
    public String[] getOptionsShorthand() {
        String[] optionShorthandSplit = null;
        if (optionsShorthand != null) {
            optionShorthandSplit = this.optionsShorthand.split(",");
            for (int i = 0; i < optionShorthandSplit.length; i++)
                optionShorthandSplit[i] = optionShorthandSplit[i].trim();
        }
        return optionShorthandSplit;
    }

    @Nullable
    public String getAllOptionsSelectedValue() {
        return allOptionsSelectedValue;
    }

    /**
     * Always uses English month names, whatever the device locale, unlike getTimeText.
     */
    public String getDateText() {
        return getDate() == null ? null : new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH).format(getDate().getTime());
    }

    public int getYear() {
        return getDate().get(Calendar.YEAR);
    }

    public void setYear(int year) {
        getDate().set(Calendar.YEAR, year);
    }

    public int getMonth() {
        return getDate().get(Calendar.MONTH);
    }

    public void setMonth(int month) {
        getDate().set(Calendar.MONTH, month);
    }

    public int getDateOfMonth() {
        return getDate().get(Calendar.DAY_OF_MONTH);
    }

    public void setDateOfMonth(int dateOfMonth) {
        getDate().set(Calendar.DAY_OF_MONTH, dateOfMonth);
    }

    public String getSearchSource() {
        return searchSource;
    }

    public String getSearchPlaceholder() {
        return searchPlaceholder;
    }

    /**
     * Writes the columns the Cursor constructor reads, plus id, created_at and modified_at. value,
     * date and inputType are not stored, so answers do not reach the table.
     */
    public ContentValues getContentValues() {
        final ContentValues cv = new ContentValues();
        cv.put("id", this.id);
        cv.put("form_id", this.formId);
        cv.put("active", this.active);
        cv.put("KEY", this.key);
        cv.put("AUTO_FILL", this.autoFill);
        cv.put("auto_fill_source", this.autoFillSource);
        cv.put("created_at", this.createdAt);
        cv.put("hint", this.hint);
        cv.put("ICON", this.icon);
        cv.put("keyboard_type", this.keyboardType);
        cv.put("modified_at", this.modifiedAt);
        cv.put("OPTIONS", this.options);
        cv.put("options_shorthands", this.optionsShorthand);
        cv.put("options_group_mapping", this.allOptionsSelectedValue);
        cv.put("order_in_form", this.order);
        cv.put("TYPE", this.type);
        cv.put("SEARCH_SOURCE", this.searchSource);
        cv.put("search_placeholder", this.searchPlaceholder);
        return (cv);
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
