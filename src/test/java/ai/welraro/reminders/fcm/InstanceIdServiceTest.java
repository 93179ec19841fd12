/*
 * Signs a user up through RemindersApp and fires the Firebase token event at whichever service the
 * app's manifest registers for it. It then polls the StandIn server until that user's profile
 * holds the token Firebase reports. The service class is looked up through PackageManager instead
 * of being named, so the test follows whatever the manifest declares. Finally it expects the same
 * token to be stored locally through PrefUtils.
 */
package ai.welraro.reminders.fcm;

import static org.junit.Assert.assertEquals;

import ai.welraro.android.sdk.StandIn;
import ai.welraro.android.sdk.internal.PrefUtils;
import ai.welraro.reminders.RemindersApp;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.UncheckedIOException;

/** A new push token, announced by Firebase's token event, reaches the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InstanceIdServiceTest {

    @Test
    public void tokenEventRegistersTheNewTokenForTheSignedUpUser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RemindersApp.submit(RemindersApp.openSignUp(app).get(), "Fay");

        // Firebase starts the app's service that filters its token event.
        Intent event = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(app.getPackageName());
        ResolveInfo handler = app.getPackageManager().resolveService(event, 0);
        // Creating the service and delivering one start command with the event intent runs its
        // token handling as a started service would.
        Robolectric.buildService(Class.forName(handler.serviceInfo.name).asSubclass(Service.class), event)
                .create().startCommand(0, 1);

        String token = FirebaseInstanceId.getInstance().getToken();
        String userName = PrefUtils.getUsername(app);
        StandIn.idleUntil("the token at the stand-in", () -> token.equals(deviceToken(userName)));
        assertEquals(token, PrefUtils.getDeviceToken(app));
    }

    private static String deviceToken(String userName) {
        try {
            JsonElement token = StandIn.call("GET", "/stub/user?user_name=" + userName, null).getAsJsonObject()
                    .getAsJsonObject("profile").get("device_token");
            // Until registration lands, the profile has no device_token, so null comes back and
            // the poll keeps waiting instead of failing.
            return token == null ? null : token.getAsString();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
