/*
 * Checks the basic sign-up path end to end under Robolectric. Before each test, setUp starts the
 * StubServer behind StandIn and initialises WelraroLib from the app's init data. The test then
 * registers an analytics callback, signs up through the private signUp helper, and checks both
 * local prefs and the profile the server stored. The helper turns WelraroLib's asynchronous
 * callback into a blocking call by driving the main looper through StandIn.idleUntil. The callback
 * has to be set before the first sign-up, or the completion event would not be recorded.
 */
package ai.welraro.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ai.welraro.android.sdk.data.model.User;
import ai.welraro.android.sdk.internal.PrefUtils;
import ai.welraro.reminders.messaging.RemindersChatActivity;
import ai.welraro.reminders.utils.WelraroUtils;

import android.app.Application;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The app's init data (with the manifest's BaseUrl setting), then sign-up against
 * the stand-in, with the host's analytics hook watching; a second sign-up restores the user.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpJobTest {
    /**
     * Set in setUp and used as the Context for the PrefUtils lookups.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // StandIn.start only starts the server on its first call in the JVM, so every test can
        // call it; init follows it because the init data points at that server's base URL.
        StandIn.start();
        app = RuntimeEnvironment.getApplication();
        WelraroLib.init(WelraroUtils.getInitData(app));
    }

    @Test
    public void signUpStoresTheUserAndTheBrokerUrl() throws Exception {
        // The manifest's setting and the app's main activity, which notifications open
        assertEquals(StandIn.BASE_URL, WelraroLib.getBaseUrl());
        assertEquals(RemindersChatActivity.class, WelraroLib.getClientMainActivityClass());

        // Each event is stored as its name plus the SDK version it carried, so the later contains
        // check also ties the event to WelraroLib.getVersion(); an event without that key is
        // stored with "null".
        List<String> events = new ArrayList<>();
        WelraroLib.setAnalyticsCallback(new AnalyticsCallback() {
            @Override
            public void logEvent(String eventName, Map<String, Object> eventActions) {
                events.add(eventName + " " + eventActions.get("Sdk_Version_When_Fired"));
            }

            // Exceptions are ignored here; a failed sign-up shows up instead as a null user from
            // the helper.
            @Override
            public void logException(Throwable throwable) {
            }

            @Override
            public void logException(Throwable throwable, String message) {
            }
        });

        User user = signUp(new SignUpData.Builder(SignUpData.AUTH_TYPE_BASIC).userFullName("Ann Lee").build());

        assertNotNull(user);
        assertTrue(WelraroLib.isUserLoggedIn());
        // Sign-up leaves the broker address in prefs; port 5000 matches the MQTT port StandIn
        // starts the server on.
        assertEquals("tcp://127.0.0.1:5000", PrefUtils.getMqttUrl(app));
        // Reads the user back from the server's inspection endpoint, keyed by the username that
        // sign-up saved, so the name is checked on the server and not only locally.
        JsonObject stored = StandIn.call("GET", "/stub/user?user_name=" + PrefUtils.getUsername(app), null)
                .getAsJsonObject();
        assertEquals("Ann Lee", stored.getAsJsonObject("profile").get("name").getAsString());
        // Passing the list as the message shows every recorded event if the expected one is
        // missing.
        assertTrue(events.toString(), events.contains("Sign_Up_Completed " + WelraroLib.getVersion()));

        // a stored user id restores the user instead of signing up again
        assertEquals("Ann Lee", signUp(new SignUpData.Builder(SignUpData.AUTH_TYPE_BASIC).userFullName("Bo").build())
                .getName());
    }

    /**
     * Blocks until WelraroLib answers: success stores the user and failure leaves it null, and
     * both set the flag that ends the wait. idleUntil fails the test after thirty seconds if
     * neither callback fires.
     */
    private static User signUp(SignUpData data) {
        AtomicReference<User> result = new AtomicReference<>();
        // A one-element array, because a local captured by the anonymous class must be effectively
        // final.
        final boolean[] called = {false};
        WelraroLib.signUp(data, new Callback<User>() {
            @Override
            public void success(User user) {
                result.set(user);
                called[0] = true;
            }

            @Override
            public void failure(WelraroException e) {
                called[0] = true;
            }
        });
        StandIn.idleUntil("sign-up", () -> called[0]);
        return result.get();
    }
}
