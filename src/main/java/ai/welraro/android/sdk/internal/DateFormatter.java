package ai.welraro.android.sdk.internal;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Formats chat times given in epoch milliseconds.
 */
public class DateFormatter {

    private static final long DAY_IN_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * Time of day for a chat bubble, e.g. "4:05 PM".
     */
    public static String formatTime(long millis) {
        // SimpleDateFormat keeps state while it formats, so a new one is made on each call rather
        // than shared between threads.
        return new SimpleDateFormat("h:mm a", Locale.getDefault()).format(new Date(millis));
    }

    /**
     * Same as formatTime; used for the time under receipt and list bubbles.
     */
    public static String formatTimeStamp(long millis) {
        return formatTime(millis);
    }

    /**
     * Time relative to today, as lists show it: the time of day for today, "Yesterday", the day
     * and month within this year, and the full date before that. A time of 0 or less gives "".
     */
    public static String formatTimestamp(long millis) {
        if (millis <= 0) {
            return "";
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        Calendar today = Calendar.getInstance();
        if (isSameDay(then, today)) {
            return formatTime(millis);
        }
        Calendar yesterday = Calendar.getInstance();
        // Adding -1 to DAY_OF_YEAR rolls back across the year, so on the first day of a year
        // "yesterday" is the last day of the previous year. Days are compared as calendar days: a
        // time late on the previous day is "Yesterday" even when it was only minutes ago.
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (isSameDay(then, yesterday)) {
            return "Yesterday";
        }
        // The year is added only when it differs from the current year, in the past or the future.
        String pattern = then.get(Calendar.YEAR) == today.get(Calendar.YEAR) ? "d MMM" : "d MMM yyyy";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * Same as formatTimestamp.
     */
    public static String format(long millis) {
        return formatTimestamp(millis);
    }

    /**
     * Whole days from millis to now; a time far in the past, such as -1 for "never", gives a large
     * number.
     */
    public static long getDaysSince(long millis) {
        // Integer division truncates: 47 hours ago gives 1. A time in the future gives 0 or a
        // negative number.
        return (System.currentTimeMillis() - millis) / DAY_IN_MILLIS;
    }

    private static boolean isSameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
