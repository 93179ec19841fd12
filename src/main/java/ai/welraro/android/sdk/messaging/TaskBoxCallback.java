package ai.welraro.android.sdk.messaging;

import ai.welraro.android.sdk.data.api.model.Task;

import java.util.List;

/**
 * Receives a page of tasks together with the overall task count.
 */
public interface TaskBoxCallback {
    public void onTasksReceived(List<Task> tasks, int total);
}
