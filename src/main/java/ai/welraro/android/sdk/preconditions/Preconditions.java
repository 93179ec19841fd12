/*
 * Static guards that throw when a condition fails and return the checked value, so a check can sit
 * inline in an assignment. Messages are passed through String.valueOf, so a null message becomes
 * the text "null".
 */
package ai.welraro.android.sdk.preconditions;

import java.util.Collection;

/**
 * Basic contract checking methods for sanity checks.
 */
public class Preconditions {

    public static void checkArgument(boolean expression, Object errorMessage) {
        if (!expression) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
    }

    public static <T> T checkNotNull(T object) {
        if (object == null) {
            throw new NullPointerException();
        }
        return object;
    }

    public static <T> T checkNotNull(T object, Object message) {
        if (object == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return object;
    }

    /**
     * A null collection throws NullPointerException, while an empty one throws
     * IllegalArgumentException, both with the same message.
     */
    public static <T extends Collection<?>> T checkNotEmpty(T collection, Object message) {
        if (collection == null) throw new NullPointerException(String.valueOf(message));
        if (collection.isEmpty()) throw new IllegalArgumentException(String.valueOf(message));
        return collection;
    }

}
