// Stands in for android.support.v4.app.TaskStackBuilder of the Android support library (v4): hands
// on to the framework android.app.TaskStackBuilder.
package android.support.v4.app;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public final class TaskStackBuilder {

    private final android.app.TaskStackBuilder mBuilder;

    private TaskStackBuilder(Context context) {
        mBuilder = android.app.TaskStackBuilder.create(context);
    }

    public static TaskStackBuilder create(Context context) {
        return new TaskStackBuilder(context);
    }

    public TaskStackBuilder addNextIntent(Intent nextIntent) {
        mBuilder.addNextIntent(nextIntent);
        return this;
    }

    public TaskStackBuilder addParentStack(ComponentName sourceActivityName) {
        mBuilder.addParentStack(sourceActivityName);
        return this;
    }

    public Intent[] getIntents() {
        return mBuilder.getIntents();
    }

    public PendingIntent getPendingIntent(int requestCode, int flags) {
        return mBuilder.getPendingIntent(requestCode, flags);
    }
}
