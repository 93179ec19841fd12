package ai.welraro.android.sdk.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.StandIn;
import ai.welraro.android.sdk.data.api.model.Business;
import ai.welraro.android.sdk.data.local.DataHelper;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** J27: the profile of the agent who serves a channel, fetched and kept for the next look; offline, a message says so. */
@RunWith(RobolectricTestRunner.class)
public class AgentProfileJobTest {

    @Test
    public void theOnlineAgentIsFetchedAndShownFirstNextTime() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ChatJobs.signUp(app);
        Business rembo = DataHelper.getBusiness("rembo");
        List<Expert> started = new ArrayList<>();
        List<Expert> retrieved = new ArrayList<>();
        List<String> failures = new ArrayList<>();
        ExpertRetrievalCallback callback = new ExpertRetrievalCallback() {
            @Override
            public void OnExpertRetrievalStarted(Expert expert) {
                started.add(expert);
            }

            @Override
            public void OnExpertRetrievalFailed(String errorMessage) {
                failures.add(errorMessage);
            }

            @Override
            public void OnExpertRetrieved(Expert expert) {
                retrieved.add(expert);
            }
        };

        Expert.get(app, rembo, callback);
        StandIn.idleUntil("the agent", () -> retrieved.size() == 1);
        assertNull(started.get(0));
        assertEquals("Rembo", retrieved.get(0).getName());
        assertTrue(retrieved.get(0).isOnline());

        Expert.get(app, rembo, callback);
        assertEquals("Rembo", started.get(1).getName());
        assertEquals(11, started.get(1).getId());

        // Offline, the lookup fails with the no-network message.
        StandIn.call("POST", "/stub/outage", "{\"down\":true}");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Expert.get(app, rembo, callback);
        StandIn.idleUntil("the failure", () -> !failures.isEmpty());
        StandIn.call("POST", "/stub/outage", "{\"down\":false}");
        assertEquals(Collections.singletonList(app.getString(R.string.no_network_error)), failures);
    }
}
