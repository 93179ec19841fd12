/*
 * Flattens the today, tomorrow and later reminder lists into one list, with a header row before
 * each section that has reminders. The constructor computes each section's header and last
 * positions once. getItemViewType, onBindViewHolder and the item count then depend only on those
 * positions, and the reminder list is padded with nulls at header positions so list indexes match
 * adapter positions. The model is read only in the constructor and for today's count, so later
 * changes to its lists are not reflected in the stored positions.
 */
package ai.welraro.reminders.messaging.upcoming;

import ai.welraro.android.sdk.data.api.model.Reminder;
import ai.welraro.reminders.R;

import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

class UpcomingRemindersAdapter extends RecyclerView.Adapter<UpcomingReminderBaseViewHolder> {

    private UpcomingRemindersModel model;
    private List<Reminder> reminders;
    private ReminderSelectedListener listener;
    //Title and last-item positions of each section, -1 when the section is absent
    private int count = 0, tomorrowTitlePosition = -1, todayTitlePosition = -1, laterTitlePosition = -1, tomorrowEndPosition = -1, todayEndPosition = -1;
    private boolean remindersSetForToday, remindersSetForTomorrow;

    /**
     * Header rows get a RemindersTitleViewHolder, and every other row gets a RemindersViewHolder.
     */
    private static int TITLE_VIEW_TYPE = 0;
    private static int REMINDER_VIEW_TYPE = 1;

    interface ReminderSelectedListener{
        void reminderSelected(Reminder reminder, String title, String subTitle);
    }

    UpcomingRemindersAdapter(UpcomingRemindersModel model, ReminderSelectedListener listener) {
        this.model = model;
        this.listener = listener;
        // Sections are laid out in the order today, tomorrow, later, and any section with no
        // reminders is left out with its positions kept at -1.
        remindersSetForToday = model.getTodaysReminders().size() > 0;
        remindersSetForTomorrow = model.getTomorrowsReminders().size() > 0;
        boolean remindersSetForLater = model.getLaterReminders().size() > 0;

        reminders = new ArrayList<>();
        if (remindersSetForToday) {
            todayTitlePosition = setUpSection(model.getTodaysReminders().size());
            // The end position is the index of the section's last reminder. With 2 today
            // reminders, the header is at 0, the end at 2, and the next section starts at 3.
            todayEndPosition = todayTitlePosition + model.getTodaysReminders().size();
            // A null placeholder takes the header's slot so that reminders.get(position) lines up
            // with adapter positions.
            reminders.add(null);
            reminders.addAll(model.getTodaysReminders());
        }

        if (remindersSetForTomorrow) {
            tomorrowTitlePosition = setUpSection(model.getTomorrowsReminders().size());
            tomorrowEndPosition = tomorrowTitlePosition + model.getTomorrowsReminders().size();
            reminders.add(null);
            reminders.addAll(model.getTomorrowsReminders());
        }

        if (remindersSetForLater) {
            laterTitlePosition = setUpSection(model.getLaterReminders().size());
            reminders.add(null);
            reminders.addAll(model.getLaterReminders());
        }
    }

    /**
     * Returns the section's header position, which is the running count, and reserves one header
     * row plus its reminders. With 2 today, 1 tomorrow and 3 later reminders, the calls return 0,
     * 3 and 5, and count ends at 9.
     */
    private int setUpSection(int reminderSize) {
        int tempCount = count;
        count = count + reminderSize + 1;
        return tempCount;
    }

    @Override
    public int getItemViewType(int position) {
        // The later section has no stored end and takes every position past the earlier sections.
        // A row at todayEndPosition falls through to the next branch, which still returns the
        // reminder type because no header sits there.
        if(remindersSetForToday && position < todayEndPosition) {
            if(position == todayTitlePosition) {
                return TITLE_VIEW_TYPE;
            } else {
                return REMINDER_VIEW_TYPE;
            }
        } else if(remindersSetForTomorrow && position < tomorrowEndPosition) {
            if(position == tomorrowTitlePosition) {
                return TITLE_VIEW_TYPE;
            } else {
                return REMINDER_VIEW_TYPE;
            }
        } else {
            if(position == laterTitlePosition) {
                return TITLE_VIEW_TYPE;
            } else {
                return REMINDER_VIEW_TYPE;
            }
        }
    }

    @Override
    public UpcomingReminderBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        UpcomingReminderBaseViewHolder viewHolder;
        if(viewType == TITLE_VIEW_TYPE) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reminder_title, parent, false);
            viewHolder = new RemindersTitleViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reminder, parent, false);
            viewHolder = new RemindersViewHolder(itemView);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(UpcomingReminderBaseViewHolder holder, int position) {
        if (holder instanceof RemindersTitleViewHolder) {
            String text;
            @DrawableRes int icon;
            @ColorRes int tint;
            int count;
            // Only the today header shows a count; the others pass -1 so the badge is hidden.
            if (position == tomorrowTitlePosition) {
                text = "Tomorrow";
                icon = R.drawable.ic_event;
                tint = R.color.welraro_text_color_primary;
                count = -1;
            } else if(position == todayTitlePosition) {
                text = "Today";
                icon = R.drawable.ic_event_today;
                tint = R.color.welraro_color_primary;
                count = model.getTodaysReminders().size();
            } else {
                text = "Later";
                icon = R.drawable.ic_event_later;
                tint = R.color.welraro_text_color_primary;
                count = -1;
            }
            holder.bindTitle(text, icon, tint, count);
        } else {
            @UpcomingReminderBaseViewHolder.ReminderType int type;
            // A missing section keeps both bounds at -1, so no position can match it. In the 2/1/3
            // example, position 4 is TOMORROW, positions 1 and 2 are TODAY, and positions 6 to 8
            // are LATER.
            if(position > tomorrowTitlePosition && position <= tomorrowEndPosition) {
                type = UpcomingReminderBaseViewHolder.TOMORROW;
            } else if(position > todayTitlePosition && position <= todayEndPosition) {
                type = UpcomingReminderBaseViewHolder.TODAY;
            } else {
                type = UpcomingReminderBaseViewHolder.LATER;
            }
            holder.bindReminder(reminders.get(position), listener, type);
        }
    }

    @Override
    public int getItemCount() {
        // The count built by setUpSection covers every header and every reminder, and it matches
        // the size of the padded reminder list.
        return count;
    }
}
