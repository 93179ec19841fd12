/*
 * Signs up, opens the chat and follows the menu's Settings intent into a real SettingsActivity. It
 * then acts on the activity's PreferenceFragment through click, which taps list rows by preference
 * key. It switches notifications off, then resets: the neutral dialog button must finish Settings,
 * mark the profile inactive at the server and log the user out. The reset must also start
 * LaunchActivity with reset_data and a cleared new task, and building LaunchActivity from that
 * intent must lead to SignUpActivity. The user name is read before the reset because the server
 * lookup afterwards needs it.
 */
package ai.welraro.reminders.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.welraro.android.sdk.StandIn;
import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.internal.PrefUtils;
import ai.welraro.reminders.LaunchActivity;
import ai.welraro.reminders.R;
import ai.welraro.reminders.RemindersApp;
import ai.welraro.reminders.messaging.RemindersChatActivity;
import ai.welraro.reminders.signup.SignUpActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Settings, opened from the Rembo chat, switches notifications and resets the app: the
 * user is logged out at the stand-in and the app starts over at sign-up.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsResetTest {

    @Test
    public void settingsSwitchNotificationsAndResetStartsOverAtSignUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RemindersChatActivity chat = RemindersApp.signUpAndOpenChat(app, "Eve").get();
        String userName = PrefUtils.getUsername(app);
        shadowOf(chat).clickMenuItem(R.id.reminders_app_settings);
        // Building Settings from the intent the menu item started gives it the same extras a real
        // start would.
        Activity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager()
                .findFragmentById(android.R.id.content);

        // Notifications are enabled after sign-up, so one tap on the row turns them off.
        assertTrue(WelraroLib.isNotificationEnabled());
        click(fragment, "notifications");
        assertFalse(WelraroLib.isNotificationEnabled());

        click(fragment, "signout");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The wait ends once Settings is finishing; the checks below rely on the reset having run
        // to that point.
        StandIn.idleUntil("the reset", settings::isFinishing);

        // The profile's active flag is read back through StandIn.call; false shows the server
        // handled the logout for this user name.
        assertFalse(StandIn.call("GET", "/stub/user?user_name=" + userName, null).getAsJsonObject()
                .getAsJsonObject("profile").get("active").getAsBoolean());
        assertFalse(WelraroLib.isUserLoggedIn());
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.getBooleanExtra("reset_data", false));
        // Only these two flag bits are compared, so other flags on the intent may also be set.
        // With both bits set, the mask returns exactly NEW_TASK | CLEAR_TASK.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                restart.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        Activity launch = Robolectric.buildActivity(LaunchActivity.class, restart).setup().get();
        assertEquals(SignUpActivity.class.getName(),
                shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
    }

    /** Taps the settings row with this key (not its category's header), as the user does. */
    static void click(PreferenceFragment fragment, String key) {
        // Rows come from the fragment's list adapter in the order they are shown, with category
        // headers included.
        ListView list = fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Preference row = (Preference) adapter.getItem(i);
            // Category headers are skipped even when their key matches, and the first plain row
            // with the key is tapped. performItemClick with a null view runs the list's item click
            // handling as a tap would.
            if (key.equals(row.getKey()) && !(row instanceof PreferenceCategory)) {
                list.performItemClick(null, i, adapter.getItemId(i));
                return;
            }
        }
        // Reached only when no row matches the key; the test then fails with that key named.
        throw new AssertionError("no settings row " + key);
    }
}
