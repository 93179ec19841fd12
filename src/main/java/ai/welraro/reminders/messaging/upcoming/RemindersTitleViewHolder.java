/*
 * Shows a section header row in the upcoming reminders list: a label, a tinted icon and, when
 * asked, a reminder count. The adapter calls bindTitle for header rows only, so bindReminder does
 * nothing here.
 */
package ai.welraro.reminders.messaging.upcoming;

import ai.welraro.android.sdk.data.api.model.Reminder;
import ai.welraro.reminders.R;
import ai.welraro.reminders.utils.StringUtils;

import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Never calls setUpReminderView, so the inherited reminder title and date fields stay null in
 * header rows.
 */
class RemindersTitleViewHolder extends UpcomingReminderBaseViewHolder {

    private ImageView iv_icon;
    private TextView tv_title, tv_count;

    RemindersTitleViewHolder(View itemView) {
        super(itemView);
        iv_icon      = (ImageView) itemView.findViewById(R.id.title_icon);
        tv_title     = (TextView) itemView.findViewById(R.id.title_text);
        tv_count     = (TextView) itemView.findViewById(R.id.reminder_count);
    }

    @Override
    void bindReminder(Reminder reminder, UpcomingRemindersAdapter.ReminderSelectedListener listener, @ReminderType int type) {
    }

    @Override
    void bindTitle(String text, @DrawableRes int icon, @ColorRes int tint, int count) {
        tv_title.setText(text);
        // A count of -1 is the adapter's signal to hide the badge, so 0 still shows a badge while
        // -1 collapses it with GONE.
        if (count > -1) {
            tv_count.setText(StringUtils.getSingleDigitCount(count));
            tv_count.setVisibility(View.VISIBLE);
        } else {
            tv_count.setVisibility(View.GONE);
        }
        iv_icon.setImageResource(icon);
        // The tint is a colour resource id, so it is resolved to a colour through the view's
        // context before the filter is applied.
        iv_icon.setColorFilter(ContextCompat.getColor(iv_icon.getContext(), tint));
    }
}
