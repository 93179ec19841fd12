package ai.welraro.android.sdk.messaging;

import ai.welraro.android.sdk.data.api.model.Task;

import android.support.annotation.Keep;

/**
 * This interface Provides methods for monitoring changes in messaging view(chats section of SDK)
 */
@Keep
public interface MessagingEventListener {
    /**
     * Raised when a task box item is tapped; the tapped task is passed as it stands.
     */
    void onTaskBoxItemClicked(Task task);
    void onUnreadMessageCountChanged(int count);
}
