package ai.welraro.reminders;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * The app's Application. It counts started activities and listens for TRIM_MEMORY_UI_HIDDEN, the
 * same two signals the SDK's AppManager2 uses, so screens can skip UI work (such as showing a
 * dialog fragment after onSaveInstanceState) while the app is in the background.
 */
public class AppManager extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * Null until onCreate runs.
     */
    private static AppManager instance;

    private int startedActivities = 0;
    /**
     * Starts true and stays so until the first activity starts.
     */
    private boolean appInBackground = true;

    public static AppManager getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(this);
    }

    public boolean isAppInBackground() {
        return appInBackground;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
        appInBackground = false;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        appInBackground = false;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Keeps the count from going below zero.
        if (startedActivities > 0) {
            startedActivities--;
        }
        // Only the last stop flips the flag. Going from A to B, B starts before A stops, so the
        // count goes 1, 2, 1 and the app stays in the foreground.
        if (startedActivities == 0) {
            appInBackground = true;
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Set even while activities still count as started; the next start or resume clears it.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            appInBackground = true;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
