/*
 * Static helpers that put a first name or an assistant name in place of bracketed placeholders in
 * message text.
 */
package ai.welraro.android.sdk.emoji;

import android.support.annotation.NonNull;

public class NamePlaceholders {

    public static String replaceFirstName(@NonNull final String message, @NonNull final String firstName) {
        // The unescaped dot matches any single character, and every occurrence is replaced.
        return message.replaceAll("\\[first.name\\]", firstName);
    }

    public static String replaceAssistantName(@NonNull final String message, @NonNull final String name) {
        return message.replaceAll("\\[assistant.name\\]", name);
    }
}
