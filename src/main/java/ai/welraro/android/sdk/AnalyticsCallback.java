package ai.welraro.android.sdk;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import java.util.Map;

/**
 * Callback method which provides the {@link #logException(Throwable)}.
 */
@Keep
public interface AnalyticsCallback {
    /**
     * Log the event name with the custom attributes.
     *
     * @param eventName    Name of the event
     * @param eventActions Custom attributes of the event
     */
    void logEvent(@NonNull String eventName, @NonNull Map<String, Object> eventActions);

    /**
     * Method invoked, when the SDK also reports an exception. Use this method to log the exception
     *
     * @param throwable Exception
     */
    void logException(Throwable throwable);

    /**
     * Method invoked, when the SDK also reports an exception. Use this method to log the exception
     *
     * @param throwable Exception
     * @param message   Exception Message
     */
    void logException(Throwable throwable, String message);
}
