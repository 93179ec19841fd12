/*
 * Splits a list of reminders into today, tomorrow and later buckets by next reminder time, using
 * AlarmUtils. Each reminder goes into exactly one bucket, and each bucket keeps the input order.
 */
package ai.welraro.reminders.messaging.upcoming;

import ai.welraro.android.sdk.data.api.model.Reminder;
import ai.welraro.reminders.utils.AlarmUtils;

import java.util.ArrayList;
import java.util.List;

class UpcomingRemindersModel {
    private List<Reminder> tomorrowsReminders;
    private List<Reminder> todaysReminders;
    private List<Reminder> laterReminders;

    /**
     * Private, so a model only comes from the factory; the lists start empty rather than null.
     */
    private UpcomingRemindersModel() {
        tomorrowsReminders = new ArrayList<>();
        todaysReminders = new ArrayList<>();
        laterReminders = new ArrayList<>();
    }

    /**
     * The today check runs first, then tomorrow; anything else counts as later. For example,
     * reminders due today, in a week and tomorrow become one in each bucket.
     */
    static UpcomingRemindersModel generateUpcomingRemindersModel(List<Reminder> reminders) {
        UpcomingRemindersModel model = new UpcomingRemindersModel();
        for (Reminder reminder : reminders) {
            if (AlarmUtils.isNextOccurrenceToday(reminder.getNextReminderTime())) {
                model.todaysReminders.add(reminder);
            } else if (AlarmUtils.isNextOccurrenceTomorrow(reminder.getNextReminderTime())) {
                model.tomorrowsReminders.add(reminder);
            } else {
                model.laterReminders.add(reminder);
            }
        }
        return model;
    }

    List<Reminder> getTomorrowsReminders() {
        return tomorrowsReminders;
    }

    List<Reminder> getTodaysReminders() {
        return todaysReminders;
    }

    List<Reminder> getLaterReminders() {
        return laterReminders;
    }
}
