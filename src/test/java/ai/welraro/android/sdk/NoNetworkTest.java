/*
 * Checks that with no active network and nothing listening at the base URL, signUp fails and
 * stores no user id. Logout then fails with the message Network Unavailable, and the SDK stays
 * initialised. Both callbacks put their outcome in an AtomicReference that idleUntil polls.
 */
package ai.welraro.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.welraro.android.sdk.data.model.User;
import ai.welraro.android.sdk.internal.PrefUtils;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;

/** Sign-up and logout with the device offline and nothing answering at the server's address. */
@RunWith(RobolectricTestRunner.class)
public class NoNetworkTest {

    @Test
    public void signUpAndLogoutFailOffline() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int closedPort;
        // Binding port 0 lets the system pick a free port; closing the socket at once leaves a
        // port with nothing listening, so connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // A null active network makes the device look offline to any code that asks
        // ConnectivityManager.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        WelraroLib.init(new InitData.Builder(app).baseUrl("http://127.0.0.1:" + closedPort).build());

        AtomicReference<Object> signUp = new AtomicReference<>();
        WelraroLib.signUp(new SignUpData.Builder(SignUpData.AUTH_TYPE_BASIC).userFullName("Ann Lee").build(),
                new Callback<User>() {
                    @Override
                    public void success(User user) {
                        signUp.set(user);
                    }

                    @Override
                    public void failure(WelraroException e) {
                        // The exception itself is stored, so the next assertion tells failure from
                        // success by type.
                        signUp.set(e);
                    }
                });
        StandIn.idleUntil("sign-up answer", () -> signUp.get() != null);
        assertTrue(String.valueOf(signUp.get()), signUp.get() instanceof WelraroException);
        assertFalse(WelraroLib.isUserLoggedIn());
        // An empty id shows the failed sign-up wrote no user id to the preferences.
        assertTrue(PrefUtils.getUserId(app).isEmpty());

        AtomicReference<Object> logout = new AtomicReference<>();
        WelraroLib.logout(new Callback<Boolean>() {
            @Override
            public void success(Boolean done) {
                logout.set(done);
            }

            @Override
            public void failure(WelraroException e) {
                // Only the message is kept so it can be compared as a string; a success would
                // store a Boolean and fail that comparison.
                logout.set(e.getMessage());
            }
        });
        StandIn.idleUntil("logout answer", () -> logout.get() != null);
        assertEquals("Network Unavailable", logout.get());
        assertTrue(WelraroLib.isInitialized());
    }
}
