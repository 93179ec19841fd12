/*
 * Starts StandIn and the launch activity, then stores a user id the server does not know and a
 * cached user with only a name, and builds Settings directly. Tapping the reset row and the
 * dialog's neutral button must end in the failure toast. The user must still be logged in,
 * Settings must not be finishing and no activity may have been started.
 */
package ai.welraro.reminders.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.welraro.android.sdk.StandIn;
import ai.welraro.android.sdk.WelraroCache;
import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.data.model.User;
import ai.welraro.android.sdk.internal.PrefUtils;
import ai.welraro.reminders.LaunchActivity;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.preference.PreferenceFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings reset's error path: the server refuses the logout, so the reset keeps the session and says so. */
@RunWith(RobolectricTestRunner.class)
public class SettingsResetErrorTest {

    @Test
    public void resetTheServerRefusesKeepsTheUserSignedIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandIn.start();
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The intent the launch activity starts is read and not used; only the launch activity's
        // setup is needed here.
        shadowOf(launch).getNextStartedActivity();
        // A session the stand-in does not know: it answers the logout with an error.
        PrefUtils.setUserId(app, "unknown-user");
        // The cached user is built through User.Builder with nothing but a name.
        WelraroCache.INSTANCE.setUser(new User.Builder().name("Gus").build());
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        // click is the package-private helper from SettingsResetTest; it taps the row with the key
        // "signout".
        SettingsResetTest.click((PreferenceFragment) settings.getFragmentManager()
                .findFragmentById(android.R.id.content), "signout");
        // The neutral button goes on with the reset, as it does in SettingsResetTest.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        StandIn.idleUntil("the failure toast",
                () -> "Something went wrong please try again later".equals(ShadowToast.getTextOfLatestToast()));

        // Together the three checks show that the refused logout left both the session and the
        // screen as they were.
        assertTrue(WelraroLib.isUserLoggedIn());
        assertFalse(settings.isFinishing());
        assertNull(shadowOf(settings).getNextStartedActivity());
    }
}
