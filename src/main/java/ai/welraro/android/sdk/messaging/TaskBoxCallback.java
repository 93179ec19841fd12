package ai.welraro.android.sdk.messaging;

import ai.welraro.android.sdk.data.api.model.Task;

import java.util.List;

/**
 * Receives the tasks of a business's task box together with the business id.
 */
public interface TaskBoxCallback {
    public void onTasksReceived(List<Task> tasks, int businessId);
}
