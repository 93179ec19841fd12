/*
 * Builds an UpcomingRemindersModel from hand-made reminders and sets it on a RecyclerView with a
 * LinearLayoutManager through UpcomingRemindersAdapter. The list is then measured and laid out at
 * 480 by 4000 pixels so that all rows are attached at once. The first test checks the rows against
 * the expected order of section titles and reminders. The second checks where a reminder lands
 * when its time string does not match the pattern used here. Title rows are told apart from
 * reminder rows by which view ids they contain.
 */
package ai.welraro.reminders.messaging.upcoming;

import ai.welraro.android.sdk.data.api.model.Reminder;
import ai.welraro.reminders.R;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * The upcoming reminders list, filled by the project's adapter through the support RecyclerView
 * replacement, shows one row per adapter item, each inflated for its view type.
 */
@RunWith(RobolectricTestRunner.class)
public class UpcomingRemindersListTest {

    /**
     * Gson fills only display_title, from JSON text built by concatenation, so a title must
     * contain no quote or backslash. The next reminder time is then set as local time in
     * yyyy-MM-dd'T'HH:mm:ss, daysAhead days from now.
     */
    private static Reminder reminder(String title, int daysAhead) {
        Reminder reminder = new Gson().fromJson("{\"display_title\":\"" + title + "\"}", Reminder.class);
        Calendar when = Calendar.getInstance();
        // A daysAhead of 0 keeps today's date at the current time; 5 gives a date five days later,
        // past both today and tomorrow.
        when.add(Calendar.DAY_OF_YEAR, daysAhead);
        reminder.setNextReminderTime(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).format(when.getTime()));
        return reminder;
    }

    @Test
    public void showsOneRowPerItemWithTitleRowsPerSection() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        UpcomingRemindersModel model = UpcomingRemindersModel.generateUpcomingRemindersModel(
                Arrays.asList(reminder("Drink water", 0), reminder("Gym", 0), reminder("Dentist", 5)));
        // The second argument is null; no row is clicked in these tests.
        list.setAdapter(new UpcomingRemindersAdapter(model, null));
        // Exact specs of 480 by 4000 pixels leave room for all five rows, so getChildCount can be
        // compared with the number of expected texts.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);

        // Today: title + 2 reminders, later: title + 1 reminder.
        String[] texts = {"Today", "Drink water", "Gym", "Later", "Dentist"};
        // Marks the positions that hold a section title: 0 and 3, that is "Today" and "Later".
        boolean[] titleRow = {true, false, false, true, false};
        assertEquals(texts.length, list.getChildCount());
        for (int i = 0; i < texts.length; i++) {
            View row = list.getChildAt(i);
            if (titleRow[i]) {
                // A title row has title_text and no reminder_title. A reminder row has the
                // reverse, plus a reminder_date whose text must not be null.
                assertNull(row.findViewById(R.id.reminder_title));
                assertEquals(texts[i], ((TextView) row.findViewById(R.id.title_text)).getText().toString());
            } else {
                assertNull(row.findViewById(R.id.title_text));
                assertEquals(texts[i], ((TextView) row.findViewById(R.id.reminder_title)).getText().toString());
                assertNotNull(((TextView) row.findViewById(R.id.reminder_date)).getText());
            }
            // Each row's top must equal the previous row's bottom, so the rows are stacked in
            // adapter order with no gap.
            if (i > 0) {
                assertEquals("rows are stacked in adapter order", list.getChildAt(i - 1).getBottom(), row.getTop());
            }
        }
    }

    @Test
    public void reminderWithAnUnreadableTimeIsStillListed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        Reminder odd = reminder("Dentist", 5);
        // The space in place of 'T' and the missing seconds keep this value from matching the
        // pattern that reminder() writes.
        odd.setNextReminderTime("2030-01-08 18:00");
        UpcomingRemindersModel model = UpcomingRemindersModel.generateUpcomingRemindersModel(
                Arrays.asList(reminder("Gym", 0), odd));
        list.setAdapter(new UpcomingRemindersAdapter(model, null));
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);

        // A time that cannot be read is neither today nor tomorrow.
        assertEquals(4, list.getChildCount());
        assertEquals("Later", ((TextView) list.getChildAt(2).findViewById(R.id.title_text)).getText().toString());
        assertEquals("Dentist", ((TextView) list.getChildAt(3).findViewById(R.id.reminder_title)).getText().toString());
    }
}
