package ai.welraro.android.sdk.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.StandIn;
import ai.welraro.android.sdk.data.api.model.Business;
import ai.welraro.android.sdk.data.local.DataHelper;
import ai.welraro.android.sdk.internal.PrefUtils;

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

/** The profile of the agent who serves a channel, fetched as it opens and kept for the next look; offline, a message says so. */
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

        // The chat screen looks up its channel's agent as it opens, keeps it and names it.
        assertNull(PrefUtils.getAgentForBusiness(app, rembo.getId()));
        ChatActivity chat = ChatJobs.openChannel("rembo");
        // The agent is kept some time after the screen opens, so the test waits on the stored
        // value before reading names.
        StandIn.idleUntil("the agent kept", () -> PrefUtils.getAgentForBusiness(app, rembo.getId()) != null);
        assertEquals("Rembo", chat.getAgentname());
        assertEquals("Rembo", chat.getActionBar().getSubtitle().toString());

        // The next lookup reports the kept agent at once, then the fetched one.
        Expert.get(app, rembo, callback);
        // started fires during get() itself, from the kept agent, before any fetch.
        assertEquals("Rembo", started.get(0).getName());
        assertEquals(11, started.get(0).getId());
        // The fetched agent arrives later, through OnExpertRetrieved, with its online state.
        StandIn.idleUntil("the agent", () -> retrieved.size() == 1);
        assertEquals("Rembo", retrieved.get(0).getName());
        assertTrue(retrieved.get(0).isOnline());

        // Offline, the lookup fails with the no-network message.
        StandIn.call("POST", "/stub/outage", "{\"down\":true}");
        // With no active network the SDK must see itself offline; the outage covers any request
        // made anyway.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Expert.get(app, rembo, callback);
        StandIn.idleUntil("the failure", () -> !failures.isEmpty());
        StandIn.call("POST", "/stub/outage", "{\"down\":false}");
        // Exactly one failure is reported, carrying the SDK's no-network string.
        assertEquals(Collections.singletonList(app.getString(R.string.no_network_error)), failures);
    }
}
