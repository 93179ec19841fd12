/*
 * Opens a fresh chat and waits until the panel's empty container shows. It then taps the
 * drink-water starter card and checks that the drawer closes and the card's message reaches the
 * server's store. Next it has the agent set reminder 7 five minutes ahead and checks three things:
 * the list shows the reminder's title and time, the empty container is gone, and the toolbar badge
 * matches whether that time falls today.
 */
package ai.welraro.reminders.messaging.upcoming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ai.welraro.android.sdk.StandIn;
import ai.welraro.reminders.R;
import ai.welraro.reminders.RemindersApp;
import ai.welraro.reminders.messaging.RemindersChatActivity;

import android.app.Application;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The upcoming reminders panel of the Rembo chat offers starter cards while the reminders
 * table is empty, and lists a reminder once the agent has set one.
 */
@RunWith(RobolectricTestRunner.class)
public class UpcomingRemindersPanelTest {

    @Test
    public void panelOffersStartersThenListsTheReminderTheAgentSets() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RemindersChatActivity chat = RemindersApp.signUpAndOpenChat(app, "Cara").get();
        DrawerLayout drawer = chat.findViewById(R.id.drawer_layout);
        View empty = chat.findViewById(R.id.no_reminders_container);
        StandIn.idleUntil("the empty panel", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.no_reminders).getVisibility());

        drawer.openDrawer(GravityCompat.END);
        chat.findViewById(R.id.drink_water_reminder).performClick();
        assertFalse(drawer.isDrawerOpen(GravityCompat.END));
        StandIn.idleUntil("the starter message at the stand-in", () -> RemindersApp.storedMessages(app)
                .contains(app.getString(R.string.drink_water_reminder_message)));

        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, 5);
        // Zeroing the seconds makes the time a whole minute. Its h:mm a form, lower-cased, is what
        // the list is checked for below.
        at.set(Calendar.SECOND, 0);
        // Five minutes ahead can cross midnight: at 23:57 the reminder lands at 00:02 the next day
        // and today is false. Because only the day of year is compared, 31 December to 1 January
        // also counts as a change.
        boolean today = at.get(Calendar.DAY_OF_YEAR) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        RemindersApp.agentSetsReminder(app, 7, "Drink water", at);
        View list = chat.findViewById(R.id.upcoming_reminders_list);
        StandIn.idleUntil("the reminder in the panel", () -> RemindersApp.shows(list, "Drink water"));
        assertTrue(RemindersApp.shows(list, new SimpleDateFormat("h:mm a", Locale.getDefault()).format(at.getTime()).toLowerCase()));
        assertEquals(View.GONE, empty.getVisibility());
        // The toolbar badge counts today's reminders; one due tomorrow shows the drawer icon.
        TextView count = chat.findViewById(R.id.reminder_count);
        // today is fixed before the wait, so the expected badge state is either visible with the
        // text "1" or gone.
        StandIn.idleUntil("the badge", () -> today ? count.getVisibility() == View.VISIBLE
                && "1".equals(count.getText().toString()) : count.getVisibility() == View.GONE);
    }
}
