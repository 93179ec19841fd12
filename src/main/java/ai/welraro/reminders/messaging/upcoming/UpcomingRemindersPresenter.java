/*
 * Contract between the presenter and the fragment. The presenter loads reminders and hands the
 * view either a bucketed model or the empty state, and a reminder selection passes through the
 * presenter back to the view's dialog.
 */
package ai.welraro.reminders.messaging.upcoming;

import ai.welraro.android.sdk.data.api.model.Reminder;
import ai.welraro.android.sdk.common.BasePresenter;
import ai.welraro.android.sdk.common.BaseView;

public interface UpcomingRemindersPresenter extends BasePresenter {
    void loadUpComingReminders(boolean animate);

    void reminderSelected(Reminder reminder, String title, String subTitle);

    interface View extends BaseView {
        void showUpcomingReminders(UpcomingRemindersModel reminders, boolean animateReminderCount);

        void showEmptyState();

        void showReminderSelectedDialog(Reminder reminder, String title, String subTitle);
    }
}
