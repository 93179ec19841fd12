/*
 * Parses reminder timestamps written as yyyy-MM-dd'T'HH:mm:ss and uses them in one of three ways:
 * it says whether the timestamp falls today or tomorrow, formats its time of day, or formats a
 * day-and-month label. Every public method first calls getDateFromString. Each returns false or an
 * empty string when the text doesn't parse. The parser and the day-month formatter are both static
 * and shared by all calls.
 */
package ai.welraro.reminders.utils;

import android.support.annotation.Nullable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class AlarmUtils {
    /**
     * Created on the first parse and reused after that; with no zone set, it reads timestamps in
     * the device's default time zone.
     */
    private static SimpleDateFormat yyyyMMddTHHmmssSdf;
    private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM", Locale.getDefault());

    /**
     * Checks if the given input date is same as today or not
     */
    public static boolean isNextOccurrenceToday(String nextReminderTime) {
        Date nextOccurrenceDate = getDateFromString(nextReminderTime);
        if (nextOccurrenceDate == null) return false;

        Calendar nextOccurrence = new GregorianCalendar();
        nextOccurrence.setTime(nextOccurrenceDate);

        Calendar today = new GregorianCalendar();

        // Both YEAR and DAY_OF_YEAR must match, so the same day number in a different year doesn't
        // count as today.
        return (nextOccurrence.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && nextOccurrence.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR));
    }

    /**
     * Checks of the given input date is for tomorrow
     */
    public static boolean isNextOccurrenceTomorrow(String nextReminderTime) {
        Date nextOccurrenceDate = getDateFromString(nextReminderTime);
        if (nextOccurrenceDate == null) return false;

        Calendar nextOccurrence = new GregorianCalendar();
        nextOccurrence.setTime(nextOccurrenceDate);

        Calendar tomorrow = new GregorianCalendar();
        // add carries into the year, so on a year's last day tomorrow becomes day 1 of the next
        // year, and the year comparison below still matches.
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);

        return (nextOccurrence.get(Calendar.YEAR) == tomorrow.get(Calendar.YEAR)
                && nextOccurrence.get(Calendar.DAY_OF_YEAR) == tomorrow.get(Calendar.DAY_OF_YEAR));
    }


    /**
     * Returns the time of the given date in the format "h:mm a", lower-cased
     */
    public static String getTime(String nextOccurrence) {
        Date date = getDateFromString(nextOccurrence);
        if (date == null) return "";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("h:mm a");
        // A time of 14:07:00 gives "2:07 pm" in an English locale.
        return simpleDateFormat.format(date).toLowerCase();
    }

    /**
     * Returns the given date in the format - {@link AlarmUtils#simpleDateFormat}
     */
    public static String getDateFormat(String nextReminderTime) {
        Date nextOccurrenceDate = getDateFromString(nextReminderTime);
        if (nextOccurrenceDate == null) return "";

        Calendar nextOccurrence = new GregorianCalendar();
        nextOccurrence.setTime(nextOccurrenceDate);
        return simpleDateFormat.format(nextOccurrenceDate);
    }

    @Nullable
    private static Date getDateFromString(String datetimeString) {
        Date date = null;
        try {
            if (yyyyMMddTHHmmssSdf == null)
                yyyyMMddTHHmmssSdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            // Text that doesn't match the pattern throws ParseException, which is caught below and
            // leaves date null.
            date = yyyyMMddTHHmmssSdf.parse(datetimeString);
        } catch (ParseException e) {
            // Date could not be parsed.
            // Return null object.
        }
        return date;
    }

}
