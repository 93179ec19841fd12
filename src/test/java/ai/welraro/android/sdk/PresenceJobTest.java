package ai.welraro.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.welraro.android.sdk.data.local.ChatStore;
import ai.welraro.android.sdk.mqtt.MqttCheckService;
import ai.welraro.android.sdk.mqtt.MqttConnection;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

/**
 * While the app is shown the user is online with the broker connected; hidden, the user goes
 * offline and ten minutes later the broker is let go; shown again, what came meanwhile is fetched.
 */
@RunWith(RobolectricTestRunner.class)
public class PresenceJobTest {

    @Test
    public void theUserIsOnlineWhileTheAppIsShown() throws Exception {
        Application app = LiveSession.signUp("Meera Nair");
        MqttConnection mqtt = MqttConnection.getInstance(app);
        // Sign-up alone does not connect the broker; being shown does.
        assertFalse(mqtt.isConnected());

        ActivityController<Activity> host = LiveSession.foreground(app);
        assertTrue(mqtt.isConnected());

        // Hidden and shown again within ten minutes: the broker check is called off.
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        hide(app, host);
        // Hiding sets exactly one check alarm.
        assertEquals(1, brokerChecks(alarms).size());
        host = Robolectric.buildActivity(Activity.class).setup();
        StandIn.idleUntil("online again", () -> online(app));
        // Being shown again cancels the pending check.
        assertTrue(brokerChecks(alarms).isEmpty());

        // Hidden for ten minutes: the check lets the broker go.
        hide(app, host);
        ShadowAlarmManager.ScheduledAlarm check = brokerChecks(alarms).get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, check.getType());
        // Due in ten minutes, within a minute to allow for the time the test itself takes.
        assertEquals(10 * 60 * 1000, check.getTriggerAtMs() - System.currentTimeMillis(), 60 * 1000);
        alarms.fireAlarm(check);
        Intent started;
        // Firing only queues the service start. The loop skips the other started services, such as
        // Paho's, to find the check.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(MqttCheckService.class.getName()));
        // Robolectric only records started services, so the check is created and started by hand.
        Robolectric.buildService(MqttCheckService.class, started).create().startCommand(0, 1);
        StandIn.idleUntil("the broker connection closed", () -> !mqtt.isConnected());

        // Shown again: what the agent wrote meanwhile is fetched.
        String id = LiveSession.agentSays(app, "rembo", "Welcome back").get("pk").getAsString();
        Robolectric.buildActivity(Activity.class).setup();
        StandIn.idleUntil("online again with the message fetched",
                () -> online(app) && mqtt.isConnected() && ChatStore.getChatById(id) != null);
    }

    /** The alarms set for MqttCheckService (Paho's service sets its own for keep-alive pings). */
    private static List<ShadowAlarmManager.ScheduledAlarm> brokerChecks(ShadowAlarmManager alarms) {
        // Alarms whose intent names no component are skipped.
        List<ShadowAlarmManager.ScheduledAlarm> checks = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            ComponentName target = shadowOf(alarm.operation).getSavedIntent().getComponent();
            if (target != null && target.getClassName().equals(MqttCheckService.class.getName())) {
                checks.add(alarm);
            }
        }
        return checks;
    }

    private static void hide(Application app, ActivityController<Activity> host) {
        host.pause().stop();
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        StandIn.idleUntil("offline at the stand-in", () -> !online(app));
    }

    private static boolean online(Application app) {
        return LiveSession.user(app).getAsJsonObject("profile").get("online").getAsBoolean();
    }
}
