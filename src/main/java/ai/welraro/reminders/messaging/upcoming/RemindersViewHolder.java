/*
 * Shows one reminder row: its title, marked with an inline recurring icon when the reminder
 * repeats, and its next time, with a date prefix for later reminders. The adapter calls
 * bindReminder with the section type, and each bind puts a new click handler on the row. The
 * handler reads the title and date back from the views and passes them to the adapter's listener.
 */
package ai.welraro.reminders.messaging.upcoming;

import ai.welraro.android.sdk.data.api.model.Reminder;
import ai.welraro.android.sdk.reminder.ReminderUtils;
import ai.welraro.reminders.R;
import ai.welraro.reminders.utils.AlarmUtils;
import ai.welraro.reminders.utils.StringUtils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.View;

class RemindersViewHolder extends UpcomingReminderBaseViewHolder {

    /**
     * The whole row view, kept so that bindReminder can make the entire row clickable.
     */
    View item;

    RemindersViewHolder(View itemView) {
        super(itemView);
        setUpReminderView(itemView);
        this.item  = itemView;
    }

    @Override
    void bindReminder(final Reminder reminder, final UpcomingRemindersAdapter.ReminderSelectedListener listener, @ReminderType int type) {
        //If subtitle is present, then show subtitle otherwise show True Title
        String displayString = StringUtils.isEmpty(reminder.getDisplaySubtitle()) ?  reminder.getDisplayTitle() : reminder.getDisplaySubtitle();
        // Recurring titles get three leading spaces, and the first space is replaced by the
        // recurring drawable through an ImageSpan.
        if(reminder.isRecurring()) {
            Context context = tv_reminderTitle.getContext();
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_recurring);
            int size = context.getResources().getDimensionPixelSize(R.dimen.dp14);
            // ImageSpan draws the drawable using its bounds, so without this square of dp14 pixels
            // the icon would have no size.
            drawable.setBounds(0,0,size,size);
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("   "+displayString);

            // The span covers only index 0 to 1, so the icon takes the place of one space and the
            // other two pad it from the text.
            spannableStringBuilder.setSpan(new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            tv_reminderTitle.setText(spannableStringBuilder);
        } else {
            tv_reminderTitle.setText(displayString);
        }
        final String reminderTime;
        // A recurring reminder that will not receive a call gets its time from ReminderUtils.
        // Every other reminder uses its stored next reminder time.
        if(reminder.isRecurring() && !reminder.willReceiveCall()) {
            reminderTime = ReminderUtils.getNextOccurrenceOfReminder(reminder);
        } else {
            reminderTime = reminder.getNextReminderTime();
        }

        //Set appropriate string depending on when reminder is set
        StringBuilder builder = new StringBuilder();
        // Only the LATER section shows the date, for example "<date>, <time>". TODAY and TOMORROW
        // rows show the time alone, because the section header already gives the day.
        if(type == LATER) {
            builder.append(AlarmUtils.getDateFormat(reminderTime)).append(", ");
        }
        builder.append(AlarmUtils.getTime(reminderTime));

        tv_reminderDate.setText(builder.toString());

        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming drops the leading spaces, including the one under the icon span, so a
                // recurring title reaches the listener as plain text. The row keeps the last bound
                // reminder because each bind replaces the listener.
                listener.reminderSelected(reminder, tv_reminderTitle.getText().toString().trim(), tv_reminderDate.getText().toString());
            }
        });
    }

    @Override
    void bindTitle(String text, @DrawableRes int icon, @ColorRes int tint, int count) {}
}
