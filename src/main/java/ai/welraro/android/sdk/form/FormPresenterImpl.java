/*
 * Binds one Form's field list to a FormView. renderForm sets the header and adds one row per field
 * at position index + 2, and every position-based method maps back to the list with position - 2.
 * Setters store trimmed values, or null for blank ones, and keep hasValue in step so the send
 * button is enabled while any field holds a value. Multi-select and day picker choices are encoded
 * as ", "-joined strings, with all-selected or lookup-key substitutions, and decoded back into
 * checked flags when a dialog reopens. attachView must be called before renderForm or the show
 * methods, since those dereference the view.
 */
package ai.welraro.android.sdk.form;

import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.data.api.model.Business;
import ai.welraro.android.sdk.data.api.model.Chat;
import ai.welraro.android.sdk.data.api.model.Form;
import ai.welraro.android.sdk.data.api.model.FormFields;
import ai.welraro.android.sdk.internal.WelraroUtils;
import ai.welraro.android.sdk.internal.Validate;
import ai.welraro.android.sdk.messaging.ChatService;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Internal controller that interacts with forms
 */
class FormPresenterImpl implements FormContract.FormPresenter {
    /**
     * True while at least one field holds a non-null value. updateHasValue sets it, and
     * setFieldValue also updates it directly.
     */
    protected boolean hasValue;
    /**
     * Set by renderForm when it adds a savedaddress row, and not set back to false anywhere here.
     */
    protected boolean savedAddressSet = false;
    @Nullable
    private FormContract.FormView view;
    private Form form;

    public FormPresenterImpl(@NonNull Form form) {
        this.form = form;
    }

    public void renderForm() {
        // A previously rendered layout has its rows cleared instead of being inflated again.
        if (view != null && view.getChildCount() > 3)
            view.clearPreviousFields();
        else if (view != null)
            view.inflateView(R.layout.form);
        view.setTitle(form.getTitle());
        view.setSubtitle(form.getSubtitle());
        view.setSubtitleVisibility(true);
        updateHasValue();
        view.setSendActive(hasValue);
        // Stays -1 until a startdate field is seen, so an enddate listed before any startdate
        // receives -1.
        int startDatePosition = -1;
        for (int i = 0; i < form.getFields().size(); i++) {
            FormFields field = form.getFields().get(i);
            switch (field.getType()) {
                case "text":
                    // Rows start at position 2, so field 0 goes to position 2. getField undoes
                    // this offset.
                    view.addTextField(i + 2, field);
                    break;
                case "search":
                case "searcheditable":
                    // Both types become search rows, and only searcheditable allows typed text.
                    view.addSearchField(i + 2, field, field.getType().equals("searcheditable"));
                    break;
                case "picker":
                    view.addPickerField(i + 2, field);
                    break;
                case "multidaypicker":
                    view.addMultiSelectDayPickerField(i + 2, field);
                    break;
                case "multiselectpicker":
                    view.addMultiSelectPickerField(i + 2, field);
                    break;
                case "startdate":
                    startDatePosition = i + 2;
                    view.addDateField(i + 2, field);
                    break;
                case "enddate":
                    view.addEndDateField(i + 2, field, startDatePosition);
                    break;
                case "date":
                case "dob":
                    view.addDateField(i + 2, field);
                    break;
                case "time":
                    view.addTimeField(i + 2, field);
                    break;
                case "savedaddress":
                    savedAddressSet = true;
                    view.addSavedAddress(i + 2, field);
                    break;
                case "contactpicker":
                    view.addContactPicker(i + 2, field);
                    break;
                // Unknown types fall back to a plain text row.
                default:
                    view.addTextField(i + 2, field);
                    break;
            }
        }
    }

    public Form getForm() {
        return form;
    }

    public void setFieldValue(@IntRange(from = 2) int position, @Nullable String value) {
        FormFields field = getField(position);
        // Blank or whitespace-only input clears the field to null. All fields are then rescanned,
        // because another field may still hold a value.
        if (value == null || value.trim().equals("")) {
            field.setValue(null);
            updateHasValue();
            if (!hasValue && view != null)
                view.setSendActive(false);
        } else {
            field.setValue(value.trim());
            // A non-blank value can only switch hasValue on, so no rescan is needed.
            if (!hasValue) {
                hasValue = true;
                if (view != null)
                    view.setSendActive(true);
            }
        }
    }

    /**
     * Encodes the checked flags with buildValue and stores the result through setFieldValue. An
     * empty result therefore clears the field.
     */
    public String setMultiSelectValue(@IntRange(from = 2) int position, boolean[] checked) {
        FormFields field = getField(position);
        String value = buildValue(field, checked);
        setFieldValue(position, value);
        return value;
    }

    /**
     * Position 2 reads list index 0, the same mapping getField uses.
     */
    public String getFieldValue(@IntRange(from = 2) int position) {
        return form.getFields().get(position - 2).getValue();
    }

    /**
     * Returns the first matching raw list index without the +2 row offset, or -1 when no field has
     * that type.
     */
    public int indexOfFieldType(String type) {
        List<FormFields> fields = form.getFields();
        for (int i = 0; i < fields.size(); i++) {
            if (fields.get(i).getType().equals(type)) {
                return i;
            }
        }
        return -1;
    }

    public String setDateValue(@IntRange(from = 2) int position, int year, int month, int day) throws IllegalStateException {
        FormFields field = getField(position);
        // Only date, startdate, enddate and dob fields accept a date.
        if (!field.getType().equals("date") && !field.getType().equals("startdate") && !field.getType().equals("enddate") && !field.getType().equals("dob")) { // If it isn't a date type throw an exception
            throw new IllegalStateException("Tried to update date to a field of type " + field.getType());
        } else {
            // The stored value is the text FormFields produces after setDate. Storing it through
            // setFieldValue updates the send state.
            field.setDate(year, month, day);
            String dateText = field.getDateText();
            setFieldValue(position, dateText);
            return dateText;
        }
    }

    public String setTimeValue(@IntRange(from = 2) int position, int hour, int minute) throws IllegalStateException {
        FormFields field = getField(position);
        if (!field.getType().equals("time")) { // If it isn't a time type throw an exception
            throw new IllegalStateException("Tried to update time to a field of type " + field.getType());
        } else {
            // Stores the text from getTimeText so that the field value matches what is shown.
            field.setTime(hour, minute);
            String timeText = field.getTimeText();
            setFieldValue(position, timeText);
            return timeText;
        }
    }

    private FormFields getField(@IntRange(from = 2) int position) {
        return form.getFields().get(position - 2);
    }

    public ArrayList<FormFields> getFieldsOfType(String type) {
        ArrayList<FormFields> list = new ArrayList<>();
        for (FormFields field : form.getFields()) {
            if (field.getType().equals(type)) {
                list.add(field);
            }
        }
        // Trims the list's spare capacity to the number of matches.
        list.trimToSize();
        return list;
    }

    /**
     * Skips null fields and null values, and stops at the first field that has a value.
     */
    protected void updateHasValue() {
        hasValue = false;
        for (int i = 0; i < form.getFields().size(); i++) {
            FormFields field = form.getFields().get(i);
            if (field == null || field.getValue() == null)
                continue;
            else {
                hasValue = true;
                break;
            }
        }
    }

    public void showMultiSelectPicker(int position) {
        FormFields fields = getField(position);
        // The same field is passed twice, both as the target and as the source of the options.
        view.showMultiSelectPickerDialog(
                position,
                fields,
                getSelectedFlags(fields),
                fields);
    }

    /**
     * Joins the checked week values, possibly replaced by a lookup key, and stores them through
     * setFieldValue.
     */
    public String setDayValue(int position, boolean[] isChecked, DayPickerData data) {
        String value = buildDayValue(data, isChecked);
        setFieldValue(position, value);
        return value;
    }

    public void showDayPicker(int position, DayPickerData data) {
        FormFields fields = getField(position);
        // Decodes the field's current value into one flag per weekday before the dialog opens.
        boolean[] selected = getSelectedFlagsForDay(fields.getValue(), data);
        view.showMultiSelectDayPickerDialog(
                position,
                fields,
                selected,
                data
        );
    }

    void sendSavedAddresses(Business business) {
        ArrayList<FormFields> addresses = getFieldsOfType("savedaddress");
        for (FormFields field : addresses) {
            if (field.getValue() != null) {
                // A value containing a tab sends its second tab-separated part, so
                // "label\taddress" sends "address". A value without a tab is sent whole.
                String addressValue = field.getValue().split("\t").length > 1 ? field.getValue().split("\t")[1] : field.getValue();
                // Sends one message for each saved address field that has a value, using
                // ChatService's send-without-storing call.
                ChatService.sendMessageWithoutStoring(new Chat("User's Address: " + addressValue + " {note}", business, 1), 21);
            }
        }
    }

    public FormFields findOtherSearchField(@IntRange(from = 2) int excludedPosition, String excludeValue) {
        List<FormFields> fields = form.getFields();
        for (int i = 0; i < fields.size(); i++) {
            FormFields field = fields.get(i);
            // Matches only the "search" type, not "searcheditable", and skips the field at the
            // excluded row position. Returns null if none is found.
            if (field.getType().equals("search") && i + 2 != excludedPosition) {
                return field;
            }
        }
        return null;
    }

    @Override
    public void attachView(FormContract.FormView view) {
        this.view = view;
    }

    public boolean isSavedAddressSet() {
        return savedAddressSet;
    }

    /**
     * Gets whether the field has shorthand labels for its options
     *
     * @param field The field to be checked
     * @return True if the field has shorthand labels for its options
     */
    private boolean hasShorthandOptions(FormFields field) {
        // Shorthand labels are used only when there is one for every option.
        return field.getOptionsShorthand() != null && field.getOptionsShorthand().length == field.getOptions().length;
    }

    /**
     * Gets an array of whether each option is selected
     *
     * @param field The field to analyze
     * @return An array of whether each option is selected
     */
    private boolean[] getSelectedFlags(FormFields field) {
        String selected = field.getValue();

        boolean[] checked = new boolean[field.getOptions().length];
        if (Validate.notNullNonEmpty(selected)) {
            // The field's all-selected value checks every option.
            if (selected.equals(field.getAllOptionsSelectedValue())) {
                Arrays.fill(checked, true);
            } else {

                // Splits on ", ", the separator buildValue joins with. Entries that match no
                // option are ignored, so "A, C" against options [A, B, C] gives [true, false,
                // true].
                String[] currentValues = selected.split(", ");
                List<String> options;
                if (hasShorthandOptions(field)) {
                    options = Arrays.asList(field.getOptionsShorthand());
                } else {
                    options = Arrays.asList(field.getOptions());
                }

                for (String currentValue : currentValues) {
                    if (options.contains(currentValue))
                        checked[options.indexOf(currentValue)] = true;
                }
            }
        }
        return checked;
    }

    /**
     * Gets a boolean array containing which days of the week are selected
     *
     * @param currentValue The field's current value
     * @param data         The day of week data attributed to the day picker
     * @return A boolean array containing which days of the week are selected
     */
    private boolean[] getSelectedFlagsForDay(String currentValue, DayPickerData data) {
        boolean[] checked = new boolean[data.getDayCount()];
        if (Validate.notNullNonEmpty(currentValue)) {
            List<String> selected;
            // A lookup key is first expanded to its ", "-joined day list. Any other value is split
            // as is.
            if (data.getLookup().containsKey(currentValue))
                selected = Arrays.asList(data.getLookup().get(currentValue).split(", "));
            else
                selected = Arrays.asList(currentValue.split(", "));
            String[] weekValues = data.getWeekValues();
            // Flags follow the week values order, so index 0 is the first week value.
            for (int i = 0; i < weekValues.length; i++) {
                String day = weekValues[i];
                if (selected.contains(day)) {
                    checked[i] = true;
                }
            }
        }
        return checked;
    }

    /**
     * Builds a string from a list of selected options
     *
     * @param field   The field to build it for
     * @param checked A boolean array of whether each option is selected
     * @return The string value
     */
    private String buildValue(FormFields field, boolean[] checked) {
        String newValue = "";

        // The all-selected value is used only when every flag is true and that value is non-empty.
        // Otherwise the checked options are listed.
        if (WelraroUtils.areAllTrue(checked) && Validate.notNullNonEmpty(field.getAllOptionsSelectedValue())) {
            newValue = field.getAllOptionsSelectedValue();
        } else {
            String[] options;
            if (hasShorthandOptions(field))
                options = field.getOptionsShorthand();
            else
                options = field.getOptions();
            // With options [A, B, C] and flags [true, false, true], this builds "A, C, " before
            // the trailing separator is removed.
            for (int i = 0; i < checked.length; i++) {
                if (checked[i]) {
                    newValue = newValue + options[i] + ", ";
                }
            }
            // Removes the trailing ", ". With nothing checked the result stays "", which
            // setFieldValue treats as blank.
            if (newValue.lastIndexOf(", ") != -1)
                newValue = newValue.substring(0, newValue.lastIndexOf(", "));
        }
        return newValue;
    }

    private String buildDayValue(DayPickerData data, boolean[] checked) {
        String newValue = "";
        String[] weekValues = data.getWeekValues();
        for (int i = 0; i < checked.length; i++) {
            if (checked[i]) {
                newValue = newValue + weekValues[i] + ", ";
            }
        }
        if (newValue.lastIndexOf(", ") != -1)
            newValue = newValue.substring(0, newValue.lastIndexOf(", "));
        // When the joined days exactly equal a lookup value, the first key found with that value
        // is returned instead. This is the reverse of the expansion in getSelectedFlagsForDay.
        if (data.getLookup().containsValue(newValue)) {
            for (Map.Entry<String, String> wordKeys : data.getLookup().entrySet()) {
                if (newValue.equals(wordKeys.getValue())) {
                    newValue = wordKeys.getKey();
                    break;
                }
            }
        }
        return newValue;
    }


}
