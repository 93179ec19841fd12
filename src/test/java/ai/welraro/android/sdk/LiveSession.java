package ai.welraro.android.sdk;

import ai.welraro.android.sdk.internal.PrefUtils;
import ai.welraro.reminders.utils.WelraroUtils;

import android.app.Activity;
import android.app.Application;

import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * The presence, real-time and push jobs' common start: a user signed up against the stand-in with
 * the Reminders app's init data, Paho's service bound, and the agent's side of the stand-in.
 */
public final class LiveSession {

    private LiveSession() {
    }

    public static Application signUp(String name) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        StandIn.bindMqttService(app);
        StandIn.signUp(WelraroUtils.getInitData(app),
                new SignUpData.Builder(SignUpData.AUTH_TYPE_BASIC).userFullName(name).build());
        return app;
    }

    /**
     * Starts a host activity, which brings the app to the foreground, and waits until the broker
     * has the user's topic subscribed.
     */
    public static ActivityController<Activity> foreground(Application app) {
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        // A typing status is published only when the broker has a subscriber for the user's topic,
        // so success here stands for that subscription.
        StandIn.idleUntil("the subscription to the user's topic", () -> agentTyping(app, "rembo", false));
        return host;
    }

    /** The agent's typing status; true when the broker had a subscription to deliver it to. */
    public static boolean agentTyping(Application app, String viaName, boolean status) {
        JsonObject typing = new JsonObject();
        typing.addProperty("user_name", PrefUtils.getUsername(app));
        typing.addProperty("business_via_name", viaName);
        typing.addProperty("status", status);
        // A missing "published" field throws rather than reading as false.
        return post("/stub/typing", typing).get("published").getAsBoolean();
    }

    /** The agent of viaName writes to the user; the answer holds the message's pk and push_id. */
    public static JsonObject agentSays(Application app, String viaName, String body) {
        JsonObject message = new JsonObject();
        message.addProperty("user_name", PrefUtils.getUsername(app));
        message.addProperty("business_via_name", viaName);
        message.addProperty("body", body);
        return post("/stub/agent_message", message);
    }

    /** The user as the stand-in holds it; "profile" has the fields the app last sent. */
    public static JsonObject user(Application app) {
        try {
            return StandIn.call("GET", "/stub/user?user_name=" + PrefUtils.getUsername(app), null).getAsJsonObject();
        } catch (IOException e) {
            // Wrapped unchecked so these helpers can run inside the lambdas given to idleUntil, as
            // in foreground above.
            throw new UncheckedIOException(e);
        }
    }

    /**
     * POSTs the JSON body. An answer that is not a JSON object throws.
     */
    public static JsonObject post(String path, JsonObject body) {
        try {
            return StandIn.call("POST", path, body.toString()).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
