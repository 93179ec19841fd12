package ai.welraro.android.sdk.messaging;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.welraro.android.sdk.InitData;
import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.Router;
import ai.welraro.android.sdk.SignUpData;
import ai.welraro.android.sdk.StandIn;
import ai.welraro.android.sdk.internal.PrefUtils;
import ai.welraro.reminders.utils.WelraroUtils;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * The chat jobs' common start, as the Reminders app runs it against the stand-in: the SDK set up
 * with the app's init data, the initial data sync, then a sign-up.
 */
public final class ChatJobs {

    /**
     * The class holds only static helpers.
     */
    private ChatJobs() {
    }

    public static void signUp(Application app) throws Exception {
        // The init data is the Reminders app's, as the app itself would pass it.
        signUp(app, WelraroUtils.getInitData(app));
    }

    public static void signUp(Application app, InitData initData) throws Exception {
        // This is a basic sign-up without the smart wallet; a test that needs the wallet signs up
        // on its own.
        StandIn.signUp(initData, new SignUpData.Builder(SignUpData.AUTH_TYPE_BASIC).userFullName("Ann Lee").build());
    }

    /** The agent of business viaName writes to the signed-up user through the stand-in. */
    public static JsonElement agentSays(Application app, String viaName, String body) throws Exception {
        JsonObject message = new JsonObject();
        message.addProperty("user_name", PrefUtils.getUsername(app));
        message.addProperty("business_via_name", viaName);
        message.addProperty("body", body);
        return StandIn.call("POST", "/stub/agent_message", message.toString());
    }

    /** Opens the channel as a host app does, through Router, and brings up the screen it starts. */
    public static ChatActivity openChannel(String viaName) {
        // The host is a throwaway: only the intent it is asked to start matters.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Router.launchChannel(host, viaName);
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    public static void waitToSee(ChatActivity chat, String text) {
        // This matches any visible text in the chat list that contains text, not only an exact
        // match.
        StandIn.idleUntil("\"" + text + "\" on screen", () -> shows(chat.findViewById(R.id.chat_list), text));
    }

    /** Waits until the user's MQTT client hears the stand-in (a "not typing" status gets through). */
    public static void waitForBroker(Application app) {
        StandIn.idleUntil("the MQTT subscription", () -> {
            try {
                return StandIn.call("POST", "/stub/typing", "{\"user_name\":\"" + PrefUtils.getUsername(app)
                        + "\",\"business_via_name\":\"rembo\",\"status\":false}")
                        .getAsJsonObject().get("published").getAsBoolean();
            } catch (IOException e) {
                // The wait condition cannot throw a checked exception, so the IOException is
                // wrapped.
                throw new UncheckedIOException(e);
            }
        });
    }

    /** Taps the text as a finger would: the click goes to the nearest clickable view holding it. */
    public static void tap(ChatActivity chat, String text) {
        tap(chat.findViewById(R.id.chat_list), text);
    }

    /** Taps the text shown under root, as tap(chat, text) does in the chat list. */
    public static void tap(View root, String text) {
        // This needs an exact text match, unlike waitToSee, which accepts a part.
        View view = find(root, text);
        assertTrue("\"" + text + "\" is shown", view != null);
        // Climbs from the text through its parents to the first clickable one, which gets the
        // click.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The first visible TextView whose hint is hint and that shows no text yet, or null. */
    public static TextView findEmpty(View view, String hint) {
        // A hidden or gone view ends the search there; its children are not looked at.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // String.valueOf turns a missing hint into "null", so a view with no hint never matches a
        // real hint.
        if (view instanceof TextView && ((TextView) view).getText().length() == 0
                && hint.equals(String.valueOf(((TextView) view).getHint()))) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            // The search is depth first with children in order, so the first match in layout order
            // wins.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findEmpty(((ViewGroup) view).getChildAt(i), hint);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first visible TextView under view showing exactly text, or null. */
    public static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** What the stand-in holds of the user's conversation with viaName. */
    public static String storedMessages(Application app, String viaName) {
        try {
            // User and via names go into the query as they are, without encoding.
            return StandIn.call("GET", "/stub/messages?user_name=" + PrefUtils.getUsername(app)
                    + "&business_via_name=" + viaName, null).toString();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The fields of the first message of the conversation whose body holds text, or null. */
    public static JsonObject sent(Application app, String viaName, String text) {
        // Every stored message needs fields with a body; the first whose body contains text is
        // returned.
        for (JsonElement message : JsonParser.parseString(storedMessages(app, viaName)).getAsJsonArray()) {
            JsonObject fields = message.getAsJsonObject().getAsJsonObject("fields");
            if (fields.get("body").getAsString().contains(text)) {
                return fields;
            }
        }
        return null;
    }

    /** True when a visible TextView under view shows text. */
    public static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        // This uses contains, unlike find, which needs the whole text.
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
