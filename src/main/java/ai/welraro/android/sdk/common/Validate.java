/*
 * Static checks for arguments, Retrofit responses and the current thread.
 */
package ai.welraro.android.sdk.common;

import android.os.Looper;
import android.support.annotation.NonNull;

import retrofit2.Response;

public class Validate {

    public static void notNull(Object object, String argumentName) {
        if (object == null) {
            throw new NullPointerException("Argument '" + argumentName
                    + "' cannot be null");
        }
    }

    /**
     * Never throws: it returns false for null or empty input.
     */
    public static boolean notNullNonEmpty(CharSequence sequence) {
        return notNullNonEmpty(sequence, false, sequence);
    }

    /**
     * Returns true only for a non-null sequence whose length is above zero; otherwise returns
     * false. With throwOnError it instead throws NullPointerException for null or
     * IllegalStateException for empty, each message prefixed by errorMessage.
     */
    public static boolean notNullNonEmpty(CharSequence sequence, boolean throwOnError,
                                          @NonNull CharSequence errorMessage) {
        if (sequence == null) {
            if (throwOnError)
                throw new NullPointerException(errorMessage + " cannot be null");
        } else {
            if (sequence.length() == 0) {
                if (throwOnError)
                    throw new IllegalStateException(errorMessage + " cannot be empty");
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when a response exists, Retrofit's isSuccessful holds and the body parsed to
     * non-null, so an empty 204 counts as unsuccessful.
     */
    public static <T> boolean isResponseSuccessful(Response<T> response) {
        return response != null &&
                response.isSuccessful()  &&
                response.body() != null;
    }

    /**
     * A thread with no Looper gets null from myLooper and so returns false.
     */
    public static boolean isOnMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
