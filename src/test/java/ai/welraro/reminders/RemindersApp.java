package ai.welraro.reminders;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import ai.welraro.android.sdk.StandIn;
import ai.welraro.android.sdk.internal.PrefUtils;
import ai.welraro.reminders.messaging.RemindersChatActivity;
import ai.welraro.reminders.signup.SignUpActivity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The Reminders app as its user starts it, against the server stand-in: the launcher, sign-up in
 * the app's own screen, then the Rembo chat that sign-up opens. Does the host's part only.
 */
public final class RemindersApp {

    private RemindersApp() {
    }

    /**
     * The device plays the app's sounds: Robolectric's MediaPlayer.create answers null for a
     * source it holds no media info for.
     */
    public static void playsMedia() {
        // Every source gets an empty MediaInfo, so MediaPlayer.create returns a player rather than
        // null.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
    }

    /** From the launcher to the sign-up screen. */
    public static ActivityController<SignUpActivity> openSignUp(Application app) throws IOException {
        StandIn.start();
        StandIn.bindMqttService(app);
        playsMedia();
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Intent intent = shadowOf(launch).getNextStartedActivity();
        // Holds only on a first launch, with no user stored; a stored user would open the chat
        // instead.
        assertEquals(SignUpActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SignUpActivity.class, intent).setup();
    }

    /** Types the name into sign-up and taps submit; returns what the screen starts once done. */
    public static Intent submit(SignUpActivity signUp, String name) {
        ((EditText) signUp.findViewById(R.id.name)).setText(name);
        signUp.findViewById(R.id.submit).performClick();
        // Sign-up finishes itself once done; reading the next started activity earlier could find
        // nothing started yet.
        StandIn.idleUntil("sign-up to finish", signUp::isFinishing);
        return shadowOf(signUp).getNextStartedActivity();
    }

    /** Signs up as name from the launcher on and brings up the chat that sign-up opens. */
    public static ActivityController<RemindersChatActivity> signUpAndOpenChat(Application app, String name)
            throws IOException {
        // The intent sign-up starts is used as it is, so the chat gets whatever sign-up put in it.
        Intent chat = submit(openSignUp(app).get(), name);
        return Robolectric.buildActivity(RemindersChatActivity.class, chat).setup();
    }

    /** The agent of rembo writes to the signed-up user through the stand-in. */
    public static void agentSays(Application app, String body) throws IOException {
        JsonObject message = new JsonObject();
        message.addProperty("user_name", PrefUtils.getUsername(app));
        message.addProperty("business_via_name", app.getString(R.string.rembo_vianame));
        message.addProperty("body", body);
        StandIn.call("POST", "/stub/agent_message", message.toString());
    }

    /**
     * The agent sets a one-time reminder for the user at the given time: the stand-in sends it as
     * the server does, a SILENT chat holding a NON_UI_REMINDERS item.
     */
    public static void agentSetsReminder(Application app, long id, String title, Calendar at) {
        JsonObject reminder = new JsonObject();
        reminder.addProperty("id", id);
        reminder.addProperty("type", "reminder");
        reminder.addProperty("active", true);
        reminder.addProperty("display_title", title);
        reminder.addProperty("will_receive_call", false);
        // Local time, no zone, in US locale so the digits stay ASCII under any default locale:
        // 18:30:00 gives yyyy-MM-ddT18:30:00.
        reminder.addProperty("first_occurrence_time",
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(at.getTime()));
        JsonObject item = new JsonObject();
        item.addProperty("type", "NON_UI_REMINDERS");
        item.add("data", reminder);
        JsonArray items = new JsonArray();
        items.add(item);
        JsonObject data = new JsonObject();
        data.add("items", items);
        JsonObject hsl = new JsonObject();
        hsl.addProperty("type", "SILENT");
        hsl.addProperty("text", "");
        hsl.add("data", data);
        JsonObject message = new JsonObject();
        message.addProperty("user_name", PrefUtils.getUsername(app));
        message.addProperty("business_via_name", app.getString(R.string.rembo_vianame));
        // The body is itself JSON sent as a string: {type: SILENT, text: "", data: {items: [{type:
        // NON_UI_REMINDERS, data: reminder}]}}.
        message.addProperty("body", hsl.toString());
        // Goes through deliver, since a silent message sent before the device listens is lost.
        deliver("/stub/silent_message", message);
    }

    /**
     * Has the stand-in publish this to the user's device (typing status, silent message) once the
     * device listens on its topic: until then the stand-in reports it unpublished, lost.
     */
    public static void deliver(String path, JsonObject json) {
        StandIn.idleUntil("the user's device to listen for " + path, () -> {
            try {
                return StandIn.call("POST", path, json.toString()).getAsJsonObject().get("published").getAsBoolean();
            } catch (IOException e) {
                // The wait condition cannot throw a checked exception, so a failed call is
                // rethrown unchecked.
                throw new UncheckedIOException(e);
            }
        });
    }

    /** What the stand-in holds of the user's conversation with rembo. */
    public static String storedMessages(Application app) {
        try {
            // The conversation is looked up by user name and business via name.
            return StandIn.call("GET", "/stub/messages?user_name=" + PrefUtils.getUsername(app)
                    + "&business_via_name=" + app.getString(R.string.rembo_vianame), null).toString();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** True when a visible TextView under view shows text. */
    public static boolean shows(View view, String text) {
        // A view that is not visible hides its whole subtree, so the search stops there.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return false;
        }
        // contains: the text may be part of a longer line.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
