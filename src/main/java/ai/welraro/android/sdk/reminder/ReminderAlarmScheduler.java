/*
 * Works out when a recurring reminder should fire next and books that time with the platform
 * alarm. scheduleNextOccurrence asks computeNextCalendar for the next cron run that still falls
 * before the end time, then either deactivates the reminder or hands the time to scheduleCalendar.
 * scheduleCalendar moves the time forward to a minute no other stored reminder uses, writes it
 * back through the DAO and registers the alarm. Storing that time as base_start_time means the
 * next computation starts from the run just scheduled.
 */
package ai.welraro.android.sdk.reminder;

import ai.welraro.android.sdk.WelraroCache;
import ai.welraro.android.sdk.LogUtils;
import ai.welraro.android.sdk.data.api.model.Reminder;
import ai.welraro.android.sdk.data.local.ReminderDao;
import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.android.sdk.internal.WelraroUtils;

import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ReminderAlarmScheduler {

    /**
     * Picks an implementation by API level: 21 and up, 19 to 20, and anything older each get their
     * own scheduler class.
     */
    public static AlarmSchedulerApi getAlarmScheduler() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new AlarmClockScheduler();
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return new ExactAlarmScheduler();
        } else {
            return new BaseAlarmScheduler();
        }
    }

    @Nullable
    public static Date parseTime(String baseStartTime) {
        // Returns null instead of throwing when the text does not match the shared format; the
        // failure is only logged.
        Date baseStartDate = null;
        try {
            baseStartDate = WelraroCache.INSTANCE.getyyyyMMddTHHmmssSdf().parse(baseStartTime);
        } catch (ParseException e) {
            AnalyticUtils.logException(e);
        }
        return baseStartDate;
    }

    /**
     * Returns the next run only when it passes two checks against endTime: the full date-time and
     * the time of day alone. Example: with an end of 18:00 several days out, a next run at 20:00
     * passes the first check but fails the second, so a non-daily reminder gets null, while a
     * daily one is re-asked for a run after 23:55 that day and kept only if not after the end
     * date.
     */
    public static Calendar computeNextCalendar(@NonNull String baseStartTime, @NonNull String endTime, @NonNull String cronPattern, boolean isDailyRecurring, boolean debug) {
        SimpleDateFormat sdf = WelraroCache.INSTANCE.getyyyyMMddTHHmmssSdf();
        Date baseStartDate = parseTime(baseStartTime);
        if(baseStartDate != null) {
            Calendar baseStartCal = Calendar.getInstance();
            baseStartCal.setTime(baseStartDate);

            Calendar nextExecutionTime = WelraroUtils.getNextExecutionTime(cronPattern, baseStartCal);
            // Cloning gives a calendar with the same time zone and settings; setTime below
            // replaces its instant with the end date.
            Calendar endCalendar = (Calendar) baseStartCal.clone();
            // A null end time from parseTime would make setTime throw, so a malformed end time
            // returns null instead.
            Date endDate = parseTime(endTime);
            if (endDate == null) {
                return null;
            }
            endCalendar.setTime(endDate);

            if (debug) {
                System.out.println("Base Time");
                System.out.println(sdf.format(baseStartCal.getTime()));
                System.out.println("Next Execution Time");
                System.out.println(sdf.format(nextExecutionTime.getTime()));
                System.out.println("End Time");
                System.out.println(sdf.format(endCalendar.getTime()));
            }
            //If base Date -> next Execution Date is within range
            if (nextExecutionTime.compareTo(endCalendar) <= 0) {

                //Compare only the time of day
                Calendar nextExecutionTimeWOSeconds = (Calendar) nextExecutionTime.clone();
                // The copy keeps nextExecutionTime intact for return; both calendars go onto one
                // fixed date with milliseconds cleared, so only hour, minute and second are
                // weighed.
                nextExecutionTimeWOSeconds.set(2017, 1, 1);
                nextExecutionTimeWOSeconds.set(Calendar.MILLISECOND, 0);

                endCalendar.set(2017, 1, 1);
                endCalendar.set(Calendar.MILLISECOND, 0);
                if (debug) {
                    System.out.println("Next Execution Clone Time");
                    System.out.println(sdf.format(nextExecutionTimeWOSeconds.getTime()));
                    System.out.println(nextExecutionTimeWOSeconds.getTimeInMillis());
                    System.out.println("New  End Time");
                    System.out.println(sdf.format(endCalendar.getTime()));
                    System.out.println(endCalendar.getTimeInMillis());
                }
                //If next execution & end time is within same range
                if (nextExecutionTimeWOSeconds.getTimeInMillis() <= endCalendar.getTimeInMillis()) {
                    return nextExecutionTime;
                } else if (isDailyRecurring) {
                    // Shift the date pattern to next day i.e. next execution time will on next day
                    // For daily reminders
                    baseStartCal.set(Calendar.HOUR, 11);
                    baseStartCal.set(Calendar.MINUTE, 55);
                    baseStartCal.set(Calendar.SECOND, 0);
                    baseStartCal.set(Calendar.AM_PM, Calendar.PM);
                    // Starting the cron search at 23:55 passes over any run earlier that evening
                    // on the base day.
                    nextExecutionTime = WelraroUtils.getNextExecutionTime(cronPattern, baseStartCal);

                    if (debug) {
                        System.out.println("New Base Time");
                        System.out.println(sdf.format(baseStartCal.getTime()));
                        System.out.println("Final Execution Time");
                        System.out.println(sdf.format(nextExecutionTime.getTime()));
                    }
                    // This check uses the unmodified endDate, because endCalendar's date was
                    // overwritten above.
                    if (nextExecutionTime.getTime().after(endDate)) {
                        return null;
                    }
                    return nextExecutionTime;
                }
            }
        }
        return null;
    }

    static void scheduleNextOccurrence(Context context, Reminder reminder, ReminderDao dao) {
        final long id = reminder.getId();
        LogUtils.logD("OfflineReminders", "Trying to set next reminder for id: " + id);

        boolean isRecurring = reminder.isRecurring();

        if (isRecurring) {
            // A base time that fails to parse leaves the reminder as it is: neither rescheduled
            // nor deactivated.
            Date baseStartDate = parseTime(reminder.getBaseStartTime());
            if (baseStartDate != null) {
                Calendar nextExecutionTime = computeNextCalendar(reminder.getBaseStartTime(), reminder.getEndTime(), reminder.getCronPattern(), reminder.isDailyRecurring(), false);

                if (nextExecutionTime != null) {
                    scheduleCalendar(context, nextExecutionTime, dao, id, false);
                } else {
                    LogUtils.logD("OfflineReminders", "No more recurring reminder for id : " + id);
                    // No run remains before the end time, so the series ends here.
                    dao.deactivateReminder(id);
                }
            }
        } else {
            LogUtils.logD("OfflineReminders", "reminder for id : " + id + " is NOT recurring. Making active false");
            dao.deactivateReminder(id);
        }
    }

    /**
     * Mutates and returns the given calendar, stepping it one minute per clash; -1 from the DAO
     * means the slot is free. If 10:00 and 10:01 are taken, it returns 10:02. Each clash adds one
     * level of recursion.
     */
    public static Calendar findFreeCalendar(ReminderDao dao, SimpleDateFormat sdf, Calendar calendar) {
        long id = dao.getReminderIdForTime(sdf.format(calendar.getTime()));
        if (id != -1) {
            LogUtils.logD("OfflineReminders", "Found another reminder on same time. Increasing time by one minute");
            calendar.setTimeInMillis(calendar.getTimeInMillis() + 60*1000);
            return findFreeCalendar(dao, sdf, calendar);
        }
        return calendar;
    }

    static void scheduleCalendar(Context context, Calendar nextExecutionTime, ReminderDao dao, long id, boolean isSnooze) {
        SimpleDateFormat sdf = WelraroCache.INSTANCE.getyyyyMMddTHHmmssSdf();
        Calendar nextFreeCal = findFreeCalendar(dao, sdf, nextExecutionTime);
        String nextDate = sdf.format(nextFreeCal.getTime());

        LogUtils.logD("OfflineReminders", "Reminder is set for id: " + id);
        LogUtils.logD("OfflineReminders", "Reminder is set on time: " + nextDate);

        ContentValues values = new ContentValues();
        // A snooze moves only the next alarm; the recurrence base stays put so later runs follow
        // the original schedule.
        if(!isSnooze) {
            values.put("base_start_time", nextDate);
        }
        values.put("next_reminder_time", nextDate);
        dao.saveReminder(values, id);

        getAlarmScheduler().schedule(context, nextFreeCal.getTimeInMillis(), (int) id);
    }
}
