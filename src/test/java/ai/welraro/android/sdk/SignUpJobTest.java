package ai.welraro.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ai.welraro.android.sdk.data.model.User;
import ai.welraro.android.sdk.internal.PrefUtils;
import ai.welraro.reminders.utils.WelraroUtils;

import android.app.Application;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/** J1 and J3: the app's init data, then sign-up against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignUpJobTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        app = RuntimeEnvironment.getApplication();
        WelraroLib.init(WelraroUtils.getInitData(app));
    }

    @Test
    public void signUpStoresTheUserAndTheBrokerUrl() throws Exception {
        AtomicReference<User> result = new AtomicReference<>();
        final boolean[] called = {false};
        WelraroLib.signUp(new SignUpData.Builder(SignUpData.AUTH_TYPE_BASIC).userFullName("Ann Lee").build(),
                new Callback<User>() {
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

        assertNotNull(result.get());
        assertTrue(WelraroLib.isUserLoggedIn());
        assertEquals("tcp://127.0.0.1:5000", PrefUtils.getMqttUrl(app));
        JsonObject stored = StandIn.call("GET", "/stub/user?user_name=" + PrefUtils.getUsername(app), null)
                .getAsJsonObject();
        assertEquals("Ann Lee", stored.getAsJsonObject("profile").get("name").getAsString());
    }
}
