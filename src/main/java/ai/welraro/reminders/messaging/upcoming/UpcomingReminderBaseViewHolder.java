/*
 * Gives both row types of the upcoming reminders list one holder type, so the adapter can call
 * bindTitle or bindReminder on either. It also defines the section constants that tell a reminder
 * row which day group it is in. Only reminder rows fill the shared title and date views.
 */
package ai.welraro.reminders.messaging.upcoming;

import ai.welraro.android.sdk.data.api.model.Reminder;
import ai.welraro.reminders.R;

import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.IntDef;
import android.support.annotation.Keep;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

abstract class UpcomingReminderBaseViewHolder extends RecyclerView.ViewHolder {

    TextView tv_reminderTitle, tv_reminderDate;

    /**
     * TOMORROW is -1, TODAY is 0 and LATER is 1. Of these, RemindersViewHolder only checks for
     * LATER, which adds the date to the time.
     */
    static final int TOMORROW = -1, TODAY = 0, LATER = 1;

    /**
     * With SOURCE retention, the annotation serves only for compile-time checks of int arguments
     * and is absent at run time.
     */
    @IntDef({TOMORROW, TODAY, LATER})
    @Keep
    @Retention(RetentionPolicy.SOURCE)
    @interface ReminderType{}

    abstract void bindReminder(Reminder reminder, UpcomingRemindersAdapter.ReminderSelectedListener listener, @ReminderType int type);

    abstract void bindTitle(String text, @DrawableRes int icon, @ColorRes int tint, int count);

    UpcomingReminderBaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Subclasses must call this from their constructor before binding, because bindReminder writes
     * straight into these two views.
     */
    void setUpReminderView(View itemView) {
        //Required for reminders only
        tv_reminderTitle = (TextView) itemView.findViewById(R.id.reminder_title);
        tv_reminderDate = (TextView) itemView.findViewById(R.id.reminder_date);
    }
}
