/*
 * Runs the app end to end outside the test suite. main rebuilds the classpath with the unpacked
 * androidx.test jars in a new class loader and calls run through it. run starts StubServer on its
 * default ports and runs the inner Run class with JUnitCore, and Run.start plays the user's part
 * inside Robolectric. Run keeps the current activity, its controller and a map of services. step
 * advances the main looper in real time and builds each activity or service the app started, while
 * waitFor and settle repeat step until a condition or a deadline is met; each screen is printed as
 * a view tree and drawn to a PNG.
 */
package ai.welraro.start;

import static org.robolectric.Shadows.shadowOf;

import ai.welraro.android.sdk.internal.PrefUtils;
import ai.welraro.android.sdk.mqtt.MqttConnection;
import ai.welraro.stubserver.StubServer;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import dalvik.system.CloseGuard;

import org.eclipse.paho.android.service.MqttService;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Starts the Reminders app as its users do, in Robolectric: the server stand-in first, then the
 * app's MAIN/LAUNCHER activity. It does the host's part only (following started activities and
 * services, binding Paho's MqttService, idling the main looper) and prints each screen.
 *
 * <pre>
 * -Dstart.name=Alice   type a name into sign-up and tap submit, then show the chat
 * -Dstart.say=hello    then send a chat message, have the stand-in's agent answer, show the chat
 * -Dstart.reply=...    the agent's answer (default "Noted: " + start.say)
 * -Dstart.log=true     also print the app's android.util.Log output
 * </pre>
 */
public final class AppStart {

    private AppStart() {
    }

    public static void main(String[] args) throws Exception {
        // As on a device, and as surefire sets it for the tests: Retrofit then delivers its callbacks
        // on the main looper (a -Djava.vm.name on the command line is ignored by the JVM).
        System.setProperty("java.vm.name", "Dalvik");
        // Keeps a value given on the command line and sets false otherwise, so Robolectric always
        // sees an explicit value.
        System.setProperty("robolectric.usePreinstrumentedJars",
                System.getProperty("robolectric.usePreinstrumentedJars", "false"));
        File target = targetDir();
        // System properties are shared across class loaders, so printScreen inside the new loader
        // finds the target directory here.
        System.setProperty("start.target", target.getPath());
        // Robolectric's androidx.test classes come in .aar files that the pom unpacks under target/aar;
        // the run goes on in a class loader that holds them next to this classpath.
        List<URL> urls = new ArrayList<>(classpath());
        // Only the monitor and idling jars are added, each from target/aar/<name>/classes.jar.
        for (String aar : new String[]{"monitor", "idling"}) {
            urls.add(new File(target, "aar/" + aar + "/classes.jar").toURI().toURL());
        }
        // With the platform class loader as parent, the app, Robolectric and this class itself all
        // load from these URLs together rather than from the current loader.
        ClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader());
        Thread.currentThread().setContextClassLoader(loader);
        boolean ok = false;
        try {
            // run is loaded and called reflectively in the new loader, and its Boolean result
            // decides the exit code. An exception thrown inside run arrives wrapped in
            // InvocationTargetException, and its cause is printed. Any other exception still
            // reaches the finally block, which exits with 1.
            ok = (Boolean) loader.loadClass(AppStart.class.getName()).getMethod("run").invoke(null);
        } catch (InvocationTargetException e) {
            System.out.println("START FAILED: " + e.getCause());
            e.getCause().printStackTrace(System.out);
        } finally {
            // Ends the broker's, Paho's and OkHttp's threads too (exec:java would wait on them).
            System.exit(ok ? 0 : 1);
        }
    }

    public static boolean run() throws Exception {
        // The app's BaseUrl setting names 127.0.0.1:8181; the SDK appends port 5000 to the MQTT host.
        int[] ports;
        try {
            // start returns the ports it listens on, HTTP first and MQTT second, as printed below.
            ports = StubServer.start(StubServer.DEFAULT_HTTP_PORT, StubServer.DEFAULT_MQTT_PORT);
        } catch (IOException | RuntimeException e) {
            System.out.println("START FAILED: the server stand-in cannot listen on 127.0.0.1:"
                    + StubServer.DEFAULT_HTTP_PORT + " and :" + StubServer.DEFAULT_MQTT_PORT + " (in use?): " + e);
            return false;
        }
        System.out.println("Server stand-in: HTTP 127.0.0.1:" + ports[0] + ", MQTT 127.0.0.1:" + ports[1]);
        try {
            // Running Run as a JUnit test is what enters Robolectric's sandbox. Each failure's
            // trace is printed, and overall success is returned.
            Result result = new JUnitCore().run(Run.class);
            for (Failure failure : result.getFailures()) {
                System.out.println("START FAILED: " + failure.getTrace());
            }
            return result.wasSuccessful();
        } finally {
            // The server stops whether the run passed, failed or threw.
            StubServer.stop();
        }
    }

    private static List<URL> classpath() throws Exception {
        ClassLoader own = AppStart.class.getClassLoader();
        // Uses the current loader's URLs when it is a URLClassLoader; otherwise splits
        // java.class.path by the platform's path separator.
        if (own instanceof URLClassLoader) {
            return Arrays.asList(((URLClassLoader) own).getURLs());
        }
        List<URL> urls = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            urls.add(new File(entry).toURI().toURL());
        }
        return urls;
    }

    /** target/ of this build: the parent of the directory this class was loaded from. */
    private static File targetDir() throws Exception {
        // The code source is the directory of compiled test classes, so for target/test-classes
        // this returns target.
        return new File(AppStart.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile();
    }

    /** The run itself, inside Robolectric's sandbox. */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run {
        /**
         * Maps a class name to the one instance built for it, so repeated starts of a service
         * reach the same object.
         */
        private final Map<String, Service> services = new HashMap<>();
        private Application app;
        /**
         * Drives the lifecycle of current. open replaces both and uses the old controller to
         * pause, stop and, if finishing, destroy the activity before it.
         */
        private ActivityController<? extends Activity> controller;
        private Activity current;
        /**
         * Numbers the printed screens from 1.
         */
        private int screens;

        @Test
        public void start() throws Exception {
            app = RuntimeEnvironment.getApplication();
            // A user's device: it plays the media the app opens, and reports no leaked closeables
            // (CloseGuard is a StrictMode/debug-build check).
            ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
            CloseGuard.setEnabled(false);
            if (Boolean.getBoolean("start.log")) {
                ShadowLog.stream = System.out;
            }
            // Android creates Paho's service when MqttAndroidClient binds it; Robolectric needs the binder.
            Service mqtt = Robolectric.buildService(MqttService.class).create().get();
            services.put(MqttService.class.getName(), mqtt);
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class),
                    mqtt.onBind(new Intent(app, MqttService.class)));

            // The launcher intent is resolved from the app's own manifest through the package
            // manager.
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            System.out.println("Launcher: " + launcher.getComponent().getClassName());
            open(launcher);
            settle();
            printScreen();

            String name = System.getProperty("start.name");
            // Without start.name the run stops after the first screen; start.say gates the chat
            // step below in the same way.
            if (name == null) {
                return;
            }
            type(id("name"), name);
            click(id("submit"));
            // The activity is matched by simple name, so this class needs no compile-time
            // reference to the chat activity.
            waitFor(() -> current.getClass().getSimpleName().equals("RemindersChatActivity"), 30_000);
            settle();
            printScreen();

            String say = System.getProperty("start.say");
            if (say == null) {
                return;
            }
            type(id("messageEditText"), say);
            click(id("sendImage"));
            settle();
            printScreen();
            // The agent's message is posted only after MqttConnection reports connected, waiting
            // up to 15 s.
            waitFor(() -> MqttConnection.getInstance(app).isConnected(), 15_000);
            settle();
            String reply = System.getProperty("start.reply", "Noted: " + say);
            // The JSON is built by hand, with quote escaping each value; the business via name
            // comes from a string resource looked up by name.
            String answer = post("/stub/agent_message", "{\"user_name\":" + quote(PrefUtils.getUsername(app))
                    + ",\"business_via_name\":" + quote(app.getString(app.getResources().getIdentifier(
                    "rembo_vianame", "string", app.getPackageName()))) + ",\"body\":" + quote(reply) + "}");
            System.out.println("Stand-in agent message: " + answer);
            // Succeeds once the reply appears in any visible TextView of the current window.
            waitFor(() -> shows(current.getWindow().getDecorView(), reply), 15_000);
            settle();
            printScreen();
        }

        /** Starts an activity as Android does: the one before pauses, the new one comes up, the old one stops. */
        private void open(Intent intent) throws Exception {
            // The class is loaded by name from the intent's component and must extend Activity, or
            // asSubclass throws ClassCastException.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> previous = controller;
            if (previous != null) {
                previous.pause();
            }
            // setup creates, starts and resumes the new activity before the old one is stopped, in
            // the order the javadoc gives.
            controller = Robolectric.buildActivity(cls, intent).setup();
            current = controller.get();
            System.out.println("Started: " + cls.getName());
            if (previous != null) {
                previous.stop();
                // Only an activity that has finished is destroyed; others stay stopped, as in a
                // back stack.
                if (previous.get().isFinishing()) {
                    previous.destroy();
                }
            }
        }

        /** Idles the main looper (the clock going with real time) and follows what the app starts. */
        private void step() throws Exception {
            // Sleeping 20 ms and then idling the looper for 20 ms keeps Robolectric's clock close
            // to wall time, so real network answers and the app's timers advance together.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Intent next;
            // Activities are followed first, each opened in turn until the queue is empty; an
            // activity that starts another during open is picked up in the same loop.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                open(next);
            }
            while ((next = shadowOf(app).getNextStartedService()) != null) {
                String cls = next.getComponent().getClassName();
                System.out.println("Service started: " + cls);
                // A service is built and created on its first start only; later starts reuse that
                // instance.
                if (!services.containsKey(cls)) {
                    services.put(cls, Robolectric.buildService(Class.forName(cls).asSubclass(Service.class), next)
                            .create().get());
                }
                // The start id passed is the map's size at that moment, for example 2 once
                // MqttService and one other service are in it.
                services.get(cls).onStartCommand(next, 0, services.size());
            }
        }

        private void waitFor(BooleanSupplier condition, long millis) throws Exception {
            // The deadline is wall time. On timeout the current screen is printed before the
            // AssertionError, so the screen where things stalled can be seen.
            long end = System.currentTimeMillis() + millis;
            while (!condition.getAsBoolean()) {
                if (System.currentTimeMillis() > end) {
                    printScreen();
                    throw new AssertionError("timed out after " + millis + " ms waiting on " + current);
                }
                step();
            }
        }

        /** Runs 1.5 s (-Dstart.settle, ms), long enough for server answers and the frames after them. */
        private void settle() throws Exception {
            // start.settle, in ms, replaces the default 1500. Each step sleeps 20 ms, so the
            // default allows at most about 75 steps.
            long end = System.currentTimeMillis() + Long.getLong("start.settle", 1500);
            while (System.currentTimeMillis() < end) {
                step();
            }
        }

        private int id(String name) {
            // Ids are looked up by resource name at run time; a name that does not exist gives 0.
            return app.getResources().getIdentifier(name, "id", app.getPackageName());
        }

        private void type(int id, String text) {
            EditText field = current.findViewById(id);
            // Focus is requested first, as a tap on the field would give it, before the text is
            // set.
            field.requestFocus();
            field.setText(text);
            System.out.println("Typed into " + name(field) + ": " + text);
        }

        private void click(int id) {
            View view = current.findViewById(id);
            // Prints performClick's result, which is true when a click listener handled the click.
            System.out.println("Tapped " + name(view) + ": " + view.performClick());
        }

        private void printScreen() throws Exception {
            screens++;
            System.out.println();
            System.out.println("=== Screen " + screens + ": " + current.getClass().getName()
                    + (current.isFinishing() ? " (finishing)" : ""));
            View decor = current.getWindow().getDecorView();
            print(decor, "  ");
            // Only the latest dialog is printed, and only while it is showing.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("  Dialog on top:");
                print(dialog.getWindow().getDecorView(), "    ");
            }
            // Every screen writes the same file, so it holds the last screen printed.
            File png = new File(System.getProperty("start.target"), "start-screen.png");
            try {
                // The bitmap takes the decor's laid-out size; a zero width or height makes
                // createBitmap throw, and the catch then reports that there is no PNG.
                Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
                decor.draw(new Canvas(bitmap));
                try (OutputStream out = new FileOutputStream(png)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("  PNG (" + decor.getWidth() + "x" + decor.getHeight() + "): " + png);
            } catch (Throwable e) {
                System.out.println("  No PNG: Robolectric's graphics cannot draw the screen here: " + e);
            }
            System.out.println();
        }

        private void print(View view, String indent) {
            // A view that is not VISIBLE is left out together with all its children.
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
            String name = name(view);
            if (!name.isEmpty()) {
                line.append(" #").append(name);
            }
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                line.append(" \"").append(textView.getText()).append('"');
                // An empty field also prints its hint, so input fields read as they would on
                // screen.
                if (textView.getText().length() == 0 && textView.getHint() != null) {
                    line.append(" hint \"").append(textView.getHint()).append('"');
                }
            }
            System.out.println(line);
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    print(group.getChildAt(i), indent + "  ");
                }
            }
        }

        private static boolean shows(View view, String text) {
            if (view.getVisibility() != View.VISIBLE) {
                return false;
            }
            // Matching is by substring, so a reply shown inside a longer text still counts.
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

        private String name(View view) {
            try {
                // A view with no id gives an empty name. An id with no resource entry makes
                // getResourceEntryName throw a RuntimeException, which also yields an empty name.
                return view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                return "";
            }
        }

        private static String quote(String s) {
            // Backslashes are escaped before quotes, so the backslash added for a quote is not
            // doubled; for example a"b becomes "a\"b".
            return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
        }

        private static String post(String path, String json) throws Exception {
            // Posts straight to the default HTTP port, the same port run asked StubServer to
            // listen on.
            URL url = new URL("http://127.0.0.1:" + StubServer.DEFAULT_HTTP_PORT + path);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            // Statuses of 400 and above are read from the error stream because getInputStream
            // throws for them. The result is the status followed by the body, for example "200 "
            // and then the body text.
            try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                return status + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
    }
}
