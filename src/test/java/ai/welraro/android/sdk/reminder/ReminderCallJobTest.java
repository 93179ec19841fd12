/*
 * Follows a reminder from the server's message to its next scheduling. setUp initialises the SDK,
 * empties its tables and gives the device a ringtone and two-second media. receiveReminder passes
 * a SILENT chat holding one reminder to ChatService, and ring fires the alarm that follows and
 * builds the ReminderCallActivity it starts. Each test then lets the call time out, answers it,
 * snoozes it, or removes the reminder first. Where the screen pauses, runStartedService runs
 * ReminderService, and the stored reminder with id 42 and the next alarm are checked against times
 * formatted with the shared sdf.
 */
package ai.welraro.android.sdk.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.StandIn;
import ai.welraro.android.sdk.WelraroCache;
import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.common.Common;
import ai.welraro.android.sdk.data.api.model.Business;
import ai.welraro.android.sdk.data.api.model.Chat;
import ai.welraro.android.sdk.data.local.BusinessStore;
import ai.welraro.android.sdk.data.local.ReminderDao;
import ai.welraro.android.sdk.data.local.WelraroDatabaseHelper;
import ai.welraro.android.sdk.messaging.ChatService;
import ai.welraro.reminders.utils.WelraroUtils;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

/**
 * A reminder's alarm opens the call screen, and leaving the call moves the reminder on:
 * the reminder comes as the server sends it, the alarm it set starts the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderCallJobTest {
    private Application app;
    private ShadowAlarmManager alarms;
    /**
     * Times built here are formatted with the SDK's own formatter, so they compare as exact
     * strings with getNextReminderTime.
     */
    private static final SimpleDateFormat sdf = WelraroCache.INSTANCE.getyyyyMMddTHHmmssSdf();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        WelraroLib.init(WelraroUtils.getInitData(app));
        // Each test has a new Application; the SDK keeps the one it was first given.
        Common.getInstance().setApplicationContext(app);
        // Clearing the tables means each test inserts reminder 42 and its business afresh, with
        // nothing left from earlier tests.
        WelraroDatabaseHelper.getInstance().clearAllTables();
        deviceSounds(app);
        // The shadow is kept so tests can read the alarm the reminder code schedules and its
        // trigger time.
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
    }

    /**
     * The device's part: a ringtone setting (a phone has one, Robolectric leaves it empty) and a
     * player for what the app opens (ringtone, reminder audio); each sound lasts two seconds.
     */
    static void deviceSounds(Application app) {
        RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE,
                Uri.parse("content://media/internal/audio/media/1"));
        // MediaInfo takes a duration and a preparation delay: every data source lasts 2000 ms and
        // is ready at once.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    /** A SILENT chat with one NON_UI_REMINDERS item, as the server sends it. */
    static void receiveReminder(String extraFields, Calendar first) {
        // The business is parsed into the API model and saved before the chat that names it
        // arrives.
        Business business = new Gson().fromJson("{\"id\":1,\"name\":\"Rembo\",\"via_name\":\"rembo\",\"active\":true}",
                Business.class);
        BusinessStore.saveBusiness(business);
        // extraFields is spliced in just before the closing brace, so it must be empty or start
        // with a comma. snooze_options "5,10" gives the snooze rows checked later, and
        // call_timeout 30 is the ringing time advanced in the first test.
        String reminder = "{\"id\":42,\"type\":\"call\",\"active\":true,\"display_title\":\"Drink water\","
                + "\"display_subtitle\":\"One glass\",\"will_receive_call\":true,\"call_timeout\":30,"
                + "\"snooze_options\":\"5,10\",\"allow_snooze\":true,\"allow_cancel\":true,"
                + "\"first_occurrence_time\":\"" + sdf.format(first.getTime()) + "\"" + extraFields + "}";
        // The reminder is the data of a NON_UI_REMINDERS item inside a SILENT message, the
        // envelope silentMessageReceived receives.
        String body = "{\"type\":\"SILENT\",\"text\":\"\",\"data\":{\"items\":[{\"type\":\"NON_UI_REMINDERS\",\"data\":"
                + reminder + "}]}}";
        ChatService.silentMessageReceived(business, new Chat("s1", body, business, 0, 0));
    }

    /**
     * Returns now plus the given hours, with seconds and milliseconds zeroed. For example,
     * 10:17:42.500 with 1 gives 11:17:00.000, so formatted strings and alarm millis match exactly.
     */
    static Calendar inHours(int hours) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /** Fires the reminder's alarm and brings up the screen its PendingIntent starts. */
    static ActivityController<ReminderCallActivity> ring(Application app) throws Exception {
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // send runs the PendingIntent as the alarm would at its trigger time; Robolectric records
        // the activity start instead of launching it.
        alarm.operation.send();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ReminderCallActivity.class.getName(), started.getComponent().getClassName());
        // resolveActivity returns null for an activity missing from the manifest, so this catches
        // a screen that could not start on a device.
        assertNotNull("declared in the manifest", app.getPackageManager().resolveActivity(started, 0));
        // setup takes the screen through create, start, postCreate and resume, so it is ringing
        // when returned.
        return Robolectric.buildActivity(ReminderCallActivity.class, started).setup();
    }

    /** Runs the service the screen started on leaving (ReminderService). */
    private void runStartedService() {
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ReminderService.class.getName(), service.getComponent().getClassName());
        assertNotNull("declared in the manifest", app.getPackageManager().resolveService(service, 0));
        // Robolectric records startService without running it, so the service is created and its
        // intent handled directly on this thread.
        ReminderService reminderService = Robolectric.buildService(ReminderService.class, service).create().get();
        reminderService.onHandleIntent(service);
        // Stopping itself here would drop a second reminder's intent queued behind this one.
        assertFalse(shadowOf(reminderService).isStoppedBySelf());
    }

    @Test
    public void unansweredCallRingsThenIsMissedAndTheOneTimeReminderEnds() throws Exception {
        // A reminder an hour ahead with no recurrence, so a missed call leaves it with no next
        // occurrence.
        receiveReminder("", inHours(1));
        ActivityController<ReminderCallActivity> controller = ring(app);
        ReminderCallActivity screen = controller.get();

        assertEquals("Drink water", ((TextView) screen.findViewById(R.id.display_text)).getText().toString());
        assertEquals("One glass", ((TextView) screen.findViewById(R.id.reminder_content)).getText().toString());
        Vibrator vibrator = app.getSystemService(Vibrator.class);
        assertTrue(shadowOf(vibrator).isVibrating());

        // Advancing the main looper by the reminder's 30-second call_timeout fires the missed-call
        // path.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("Called Missed", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertFalse(shadowOf(vibrator).isVibrating());

        // The screen starts the service when it is left, so pause has to come before
        // runStartedService.
        controller.pause();
        runStartedService();
        assertFalse(ReminderDao.getInstance().getReminder(42).isActive());
    }

    @Test
    public void answeredCallPlaysTheAudioAndTheDailyReminderMovesToTheNextDay() throws Exception {
        Calendar first = inHours(24);
        // Tomorrow at 18:00 matches the cron "0 0 18 * * ?", so the next occurrence is the same
        // hour one day later.
        first.set(Calendar.HOUR_OF_DAY, 18);
        first.set(Calendar.MINUTE, 0);
        receiveReminder(",\"is_daily_recurring\":true,\"cron\":\"0 0 18 * * ?\",\"end_time\":\""
                + sdf.format(inHours(24 * 30).getTime()).substring(0, 11) + "23:00:00\"", first);
        ActivityController<ReminderCallActivity> controller = ring(app);
        ReminderCallActivity screen = controller.get();

        screen.findViewById(R.id.answer_call).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.hangup_call).getVisibility());
        assertFalse(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
        // Running the posted work lets the player start before isPlaying is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.mediaPlayer.isPlaying());

        // The audio ends after two seconds, which completes the call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(screen.isFinishing());

        controller.pause();
        runStartedService();
        // The expected next time is first plus one day, checked both as the stored string and as
        // the alarm's trigger millis.
        first.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(sdf.format(first.getTime()), ReminderDao.getInstance().getReminder(42).getNextReminderTime());
        assertEquals(first.getTimeInMillis(), alarms.getNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void snoozeCallsAgainAfterTheChosenMinutes() throws Exception {
        receiveReminder("", inHours(1));
        ActivityController<ReminderCallActivity> controller = ring(app);
        ReminderCallActivity screen = controller.get();

        screen.findViewById(R.id.call_options).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView options = screen.findViewById(R.id.options_list);
        // Three rows with the 10-minute option at index 1, the second of the snooze_options
        // "5,10".
        assertEquals(3, options.getAdapter().getItemCount());
        TextView tenMinutes = (TextView) options.getChildAt(1);
        assertEquals("Call me after 10 minutes", tenMinutes.getText().toString());
        // tapped is read before the click, so the expected trigger is tapped + 600000 ms, accepted
        // within one minute either way.
        long tapped = System.currentTimeMillis();
        tenMinutes.performClick();
        StandIn.idleUntil("snooze", screen::isFinishing);

        long at = alarms.getNextScheduledAlarm().getTriggerAtMs();
        assertTrue(Math.abs(at - (tapped + 10 * 60_000)) < 60_000);
        // The stored next time is the alarm's own trigger time formatted with sdf.
        assertEquals(sdf.format(at), ReminderDao.getInstance().getReminder(42).getNextReminderTime());
        controller.pause();
        // Snoozing reschedules from the screen itself, so leaving it starts no ReminderService.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void alarmForAReminderNoLongerStoredClosesTheScreen() throws Exception {
        receiveReminder("", inHours(1));
        // The reminder is gone by the time its alarm fires.
        WelraroDatabaseHelper.getInstance().clearAllTables();
        // The alarm set when the reminder arrived is still pending after the tables are cleared,
        // and fires here directly.
        alarms.getNextScheduledAlarm().operation.send();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ReminderCallActivity.class.getName(), started.getComponent().getClassName());

        // An activity that finishes in onCreate is destroyed without being started.
        ActivityController<ReminderCallActivity> controller =
                Robolectric.buildActivity(ReminderCallActivity.class, started).create();
        assertTrue(controller.get().isFinishing());
        // The screen ends before ringing, so the device never starts vibrating.
        assertFalse(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
        controller.destroy();
    }
}
