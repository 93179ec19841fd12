/*
 * Points the app's base URL at a loopback port with no listener, then drives sign-up through three
 * failures in order. The first is an empty name, the second a submit whose data sync cannot
 * connect. The third comes after the sync is marked done and the network dropped: a submit whose
 * sign-up fails. The name field is disabled while a submit runs and enabled again after the sync
 * error. The last failure must show the init_failed dialog with the network error text, while
 * sign-up neither finishes nor starts another activity.
 */
package ai.welraro.reminders.signup;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.welraro.android.sdk.StandIn;
import ai.welraro.android.sdk.internal.PrefUtils;
import ai.welraro.reminders.LaunchActivity;
import ai.welraro.reminders.R;
import ai.welraro.reminders.RemindersApp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * The sign-up screen's error paths: an empty name, a data sync that fails, and a sign-up that fails while the
 * device is offline. Each keeps the user on the sign-up screen with the reason shown.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpErrorsTest {

    @Test
    public void emptyNameFailedSyncAndFailedSignUpKeepTheUserOnSignUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The BaseUrl setting names a port on 127.0.0.1 where no server listens.
        int port;
        // Binding port 0 lets the system pick a free loopback port. The socket closes when the try
        // block ends, leaving that port with nothing listening, so the app's connection to it
        // fails.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        // commit writes the preference synchronously, so the value is stored before any activity
        // is built.
        app.getSharedPreferences("WELRARO_PREFERENCES", Context.MODE_PRIVATE).edit()
                .putString("prefs_key_base_url", "http://127.0.0.1:" + port).commit();
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class,
                shadowOf(launch).getNextStartedActivity()).setup().get();
        View content = signUp.findViewById(android.R.id.content);
        View submit = signUp.findViewById(R.id.submit);

        submit.performClick();
        assertTrue(RemindersApp.shows(content, app.getString(R.string.empty_name_error)));
        assertTrue(signUp.findViewById(R.id.name).isEnabled());

        ((EditText) signUp.findViewById(R.id.name)).setText("Alice");
        submit.performClick();
        assertFalse(signUp.findViewById(R.id.name).isEnabled());
        // The sync error counts as shown once the port number appears in any visible text.
        StandIn.idleUntil("the sync error", () -> RemindersApp.shows(content, String.valueOf(port)));
        assertTrue(signUp.findViewById(R.id.name).isEnabled());

        // The sync was done on an earlier run; now the device is offline.
        PrefUtils.setInitialDataSyncDone(app);
        // With no active network, the failed sign-up is reported through the init_failed dialog
        // rather than inline text.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        submit.performClick();
        StandIn.idleUntil("the sign-up failure dialog",
                () -> signUp.getSupportFragmentManager().findFragmentByTag("init_failed") != null);
        // The fragment is looked up again because the lambda's lookup was not kept.
        DialogFragment dialog = (DialogFragment) signUp.getSupportFragmentManager().findFragmentByTag("init_failed");
        assertTrue(RemindersApp.shows(dialog.getDialog().getWindow().getDecorView(),
                app.getString(R.string.init_network_error)));
        assertFalse(signUp.isFinishing());
        assertNull(shadowOf(signUp).getNextStartedActivity());
    }
}
