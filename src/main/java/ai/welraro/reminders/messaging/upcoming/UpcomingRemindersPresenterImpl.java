/*
 * Loads the active reminders, sorts them, drops those no longer ahead, buckets them into a model
 * and reports the result to the view. The work runs as a Callable passed to AsyncRunner, and the
 * AsyncListener then picks the view method from the result: a model, or null for the empty state.
 * The lifecycle methods are empty.
 */
package ai.welraro.reminders.messaging.upcoming;

import ai.welraro.android.sdk.WelraroException;
import ai.welraro.android.sdk.common.Validate;
import ai.welraro.android.sdk.data.api.model.Reminder;
import ai.welraro.android.sdk.reminder.ReminderUtils;
import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.android.sdk.sync.AsyncRunner;
import ai.welraro.android.sdk.sync.AsyncListener;

import android.support.annotation.Nullable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

class UpcomingRemindersPresenterImpl implements UpcomingRemindersPresenter {

    private View view;

    UpcomingRemindersPresenterImpl(View view) {
        this.view = view;
    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void destroy() {

    }

    @Override
    public void loadUpComingReminders(final boolean animate) {
        // Progress is shown before the work starts and hidden in onResponse after the result is
        // displayed.
        view.showProgress();
        AsyncRunner.executeCallable(new Callable<UpcomingRemindersModel>() {
            @Override
            public UpcomingRemindersModel call() throws Exception {
                List<Reminder> activeReminders = ReminderUtils.getAllActiveReminders();
                // Sorting uses Reminder's own ordering and happens before bucketing, so each
                // bucket inherits that order.
                Collections.sort(activeReminders);

                // filtering
                activeReminders = filterReminders(activeReminders);
                UpcomingRemindersModel model = UpcomingRemindersModel.generateUpcomingRemindersModel(activeReminders);

                int totalUpComingReminders = 0;
                totalUpComingReminders += model.getLaterReminders().size();
                totalUpComingReminders += model.getTomorrowsReminders().size();
                totalUpComingReminders += model.getTodaysReminders().size();
                // A null result tells onResponse to show the empty state instead of an empty list.
                if (totalUpComingReminders <= 0)
                    model = null;
                return model;
            }
        }, new AsyncListener<UpcomingRemindersModel>() {
            @Override
            public void onResponse(@Nullable UpcomingRemindersModel value) {
                // The view field is checked before use in both callbacks.
                if (view != null) {
                    if (value != null) {
                        view.showUpcomingReminders(value, animate);
                    } else {
                        view.showEmptyState();
                    }
                    view.hideProgress();
                }
            }

            @Override
            public void onError(WelraroException e) {
                super.onError(e);
                if (view != null) {
                    view.showError(e.getMessage());
                }
            }
        });
    }

    /**
     * Keeps three kinds of reminders: wakeup-call reminders, always; recurring reminders whose
     * next occurrence string is non-null and non-empty; and one-off reminders whose parsed next
     * time is strictly after now.
     */
    private List<Reminder> filterReminders(List<Reminder> reminders) {
        List<Reminder> filteredReminders = new ArrayList<>();
        // The pattern has no zone field, so parsed times are read in the device's default time
        // zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        for (Reminder reminder : reminders) {
            if (reminder.willReceiveCall()) { // wakeup call reminders can be added
                filteredReminders.add(reminder);
                continue;
            }

            if (reminder.isRecurring()) { // for recurring reminder we need to fetch its occurrences to see whether they are in future
                String nextTimeString = ReminderUtils.getNextOccurrenceOfReminder(reminder);
                if (Validate.notNullNonEmpty(nextTimeString))
                    filteredReminders.add(reminder);
                continue;
            }

            // at this point the reminder is neither a recurring nor a wakeup reminder
            try {
                Date nextTime = simpleDateFormat.parse(reminder.getNextReminderTime());
                Date now = new Date();
                // For example, a next time of 10:00:00 with now at 09:59:00 gives 60000 ms and is
                // kept, while an equal or earlier time gives 0 or less and is dropped.
                long diff = (nextTime.getTime() - now.getTime());
                if (diff > 0) {
                    // meaning next reminder time is in future
                    filteredReminders.add(reminder);
                }
            } catch (ParseException e) {
                // A one-off reminder whose time cannot be parsed is logged and left out of the
                // list.
                AnalyticUtils.logException(e);
            }

        }
        return filteredReminders;
    }

    /**
     * Passes the selection straight back to the view, which opens the dialog.
     */
    @Override
    public void reminderSelected(Reminder reminder, String title, String subTitle) {
        view.showReminderSelectedDialog(reminder, title, subTitle);
    }
}
