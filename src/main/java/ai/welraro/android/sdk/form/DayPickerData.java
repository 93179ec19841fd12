/*
 * Holds seven weekday labels with seven matching day values, plus three keys that each map to a
 * day-list string. The key-to-value lookup is built once in the constructor, and only when the
 * arrays have those exact sizes. appendToToday can later swap the label array for a copy in which
 * today's label carries a suffix. The labels and values are laid out Monday first, at index 0.
 */
package ai.welraro.android.sdk.form;

import ai.welraro.android.sdk.internal.Validate;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

class DayPickerData {
    private String[] weekDays;
    private String[] weekValues;
    private String[] keys;
    private String[] keyValues;
    /**
     * Stays null unless buildLookup's size checks pass.
     */
    private Map<String, String> lookup;

    DayPickerData(String [] weekDays, String[] weekValues, String[] keys, String[] values) {
        this.weekDays = weekDays;
        this.weekValues = weekValues;
        this.keys = keys;
        this.keyValues = values;
        buildLookup();
    }

    private void buildLookup() {
        // The lookup is built only for exactly 7 labels, 7 values and 3 keys with one value per
        // key. Any other sizes leave it null.
        if (weekDays.length == 7 && weekValues.length == 7 && keys.length == 3 && keyValues.length == keys.length) {
            lookup = new HashMap<>();
            for (int i = 0; i < keys.length; i++)
                lookup.put(keys[i], keyValues[i]);
        }
    }

    public void appendToToday(final String value) {
        final Calendar calendar = Calendar.getInstance();
        // Replaces the label array with a suffixed copy. A second call works on the already
        // suffixed labels, so today's entry would get the suffix twice.
        weekDays = withDateSuffix(calendar, weekDays, value);
    }

    String[] withDateSuffix(Calendar calendar, String[] weekDays, final String suffix) {
        String[] modifiedArray = Arrays.copyOf(weekDays, weekDays.length);
        // The copy comes back unchanged when the array is not seven long, the suffix is null or
        // empty, or there is no calendar.
        if (modifiedArray.length == 7 && Validate.notNullNonEmpty(suffix) && calendar != null) {
            int position = 0;
            // Maps Calendar's Sunday-first DAY_OF_WEEK onto this Monday-first index. For example,
            // SUNDAY gives 6 and WEDNESDAY gives 2.
            switch (calendar.get(Calendar.DAY_OF_WEEK)) {
                case Calendar.SUNDAY:
                    position = 6;
                    break;
                case Calendar.MONDAY:
                    position = 0;
                    break;
                case Calendar.TUESDAY:
                    position = 1;
                    break;
                case Calendar.WEDNESDAY:
                    position = 2;
                    break;
                case Calendar.THURSDAY:
                    position = 3;
                    break;
                case Calendar.FRIDAY:
                    position = 4;
                    break;
                case Calendar.SATURDAY:
                    position = 5;
                    break;
            }
            // For example, a label "Wed" with suffix "today" becomes "Wed today".
            modifiedArray[position] = modifiedArray[position] + " " + suffix;
        }
        return modifiedArray;
    }

    String[] getWeekDays() {
        return weekDays;
    }

    String[] getWeekValues() {
        return weekValues;
    }

    Map<String, String> getLookup() {
        return lookup;
    }

    /**
     * This is the label count, which getSelectedFlagsForDay uses to size its flag array.
     */
    int getDayCount() {
        return weekDays.length;
    }
}
