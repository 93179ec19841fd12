/*
 * Has the agent set one reminder with id 9 and title "Stretch", due two hours ahead, and waits for
 * it in the panel's list. It then opens the reminder's dialog twice through open: once to press
 * the neutral (modify) button and once the positive (delete) button. For each press it builds the
 * expected command from a string resource, using the title, the id as text and the word
 * "reminder", and waits for that command in the server's store. After each press the end drawer
 * must be closed. open finds the row by its title view, and shown reads the dialog from the
 * fragment tagged "selected_reminder".
 */
package ai.welraro.reminders.messaging.upcoming;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ai.welraro.android.sdk.StandIn;
import ai.welraro.android.sdk.internal.PrefUtils;
import ai.welraro.reminders.R;
import ai.welraro.reminders.RemindersApp;
import ai.welraro.reminders.messaging.RemindersChatActivity;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/**
 * Tapping a reminder in the panel opens its dialog; Modify and Delete send the reminder's
 * command to its business at the stand-in and close the panel.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectedReminderDialogTest {

    @Test
    public void modifyAndDeleteSendTheReminderCommandsToItsBusiness() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RemindersChatActivity chat = RemindersApp.signUpAndOpenChat(app, "Dan").get();
        Calendar at = Calendar.getInstance();
        at.add(Calendar.HOUR_OF_DAY, 2);
        RemindersApp.agentSetsReminder(app, 9, "Stretch", at);
        ViewGroup list = chat.findViewById(R.id.upcoming_reminders_list);
        StandIn.idleUntil("the reminder in the panel", () -> RemindersApp.shows(list, "Stretch"));
        DrawerLayout drawer = chat.findViewById(R.id.drawer_layout);

        AlertDialog dialog = open(chat, drawer, list);
        assertTrue(RemindersApp.shows(dialog.getWindow().getDecorView(), "Stretch"));
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The change command also carries the signed-in user's id, while the cancel command below
        // does not. Both pass the id as the string "9", matching the int 9 given to
        // agentSetsReminder.
        String modify = app.getString(R.string.change_reminder, "Stretch", "9", PrefUtils.getUserId(app), "reminder");
        StandIn.idleUntil("the change command at the stand-in", () -> RemindersApp.storedMessages(app).contains(modify));
        assertFalse(drawer.isDrawerOpen(GravityCompat.END));

        // The first press left the drawer closed, so open opens it again and taps the row again
        // before the positive button is pressed.
        open(chat, drawer, list).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String cancel = app.getString(R.string.cancel_reminder, "Stretch", "9", "reminder");
        StandIn.idleUntil("the cancel command at the stand-in", () -> RemindersApp.storedMessages(app).contains(cancel));
        assertFalse(drawer.isDrawerOpen(GravityCompat.END));
    }

    /** Opens the panel and taps the reminder's row; returns the dialog it shows. */
    private static AlertDialog open(RemindersChatActivity chat, DrawerLayout drawer, ViewGroup list) {
        drawer.openDrawer(GravityCompat.END);
        // Every row whose reminder_title reads "Stretch" is clicked. Rows with no reminder_title
        // view, such as section title rows, are passed over by the null check.
        for (int i = 0; i < list.getChildCount(); i++) {
            View title = list.getChildAt(i).findViewById(R.id.reminder_title);
            if (title != null && "Stretch".equals(((TextView) title).getText().toString())) {
                list.getChildAt(i).performClick();
            }
        }
        // The dialog is not there at once, so the helper waits until shown finds a showing dialog
        // and then reads it again to return it.
        StandIn.idleUntil("the reminder's dialog", () -> shown(chat) != null);
        return shown(chat);
    }

    private static AlertDialog shown(RemindersChatActivity chat) {
        // Returns null while the fragment is missing, has no dialog yet, or its dialog is not
        // showing, so the wait in open goes on until all three hold.
        DialogFragment fragment = (DialogFragment) chat.getSupportFragmentManager().findFragmentByTag("selected_reminder");
        return fragment != null && fragment.getDialog() != null && fragment.getDialog().isShowing()
                ? (AlertDialog) fragment.getDialog() : null;
    }
}
