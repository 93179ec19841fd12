package ai.welraro.android.sdk;

import android.support.annotation.Keep;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * This exception is used to throw exceptions from the library classes.
 */
@Keep
public class WelraroException extends RuntimeException {
    /**
     * ERROR_UNKNOWN
     */
    public static final int ERROR_UNKNOWN = -1;

    /**
     * ERROR_LIBRARY_NOT_INITIALIZED
     */
    public static final int ERROR_LIBRARY_NOT_INITIALIZED = 0;

    /**
     * ERROR_SCHEDULED_DOWNTIME
     */
    public static final int ERROR_SCHEDULED_DOWNTIME = 1;

    /**
     * ERROR_WELRARO_OLD_USER_NOT_VALID
     */
    public static final int ERROR_WELRARO_OLD_USER_NOT_VALID = 2;

    /**
     * ERROR_CANNOT_USE_SMART_WALLET
     */
    public static final int ERROR_CANNOT_USE_SMART_WALLET = 3;

    /**
     * Error code for an invalid argument.
     */
    public static final int ERROR_ILLEGAL_ARGUMENT = 4;

    /**
     * Fixed serial version so that serialized instances stay compatible.
     */
    private static final long serialVersionUID = -7269055969951073566L;
    private final int error;

    /**
     * Constructs a {@code WelraroException} with no detail message.
     */
    public WelraroException() {
        // No message and no cause; toString therefore returns null.
        error = ERROR_UNKNOWN;
    }

    /**
     * Constructs a {@code WelraroException} with the specified detail message.
     *
     * @param message The detail message for this exception.
     */
    public WelraroException(String message) {
        this(ERROR_UNKNOWN, message);
    }

    /**
     * Constructs a {@code WelraroException} with the error code
     * and the specified detail message.
     *
     * @param error the detailed error ID
     * @param message The detail message for this exception.
     */
    public WelraroException(int error, String message) {
        super(message);
        this.error = error;
    }

    /**
     * Constructs a {@code WelraroException} with the specified detail message
     * and cause.
     *
     * @param message The detail message for this exception.
     * @param cause the cause (which is saved for later retrieval by the
     *        {@link #getCause()} method).  (A null value is permitted,
     *        and indicates that the cause is nonexistent or unknown.)
     */
    public WelraroException(String message, Throwable cause) {
        this(ERROR_UNKNOWN, message, cause);
    }

    /**
     * Constructs a {@code WelraroException} with the specified detail message
     * and cause.
     *
     * @param error the detailed error ID
     * @param message The detail message for this exception.
     * @param cause the cause (which is saved for later retrieval by the
     *        {@link #getCause()} method).  (A null value is permitted,
     *        and indicates that the cause is nonexistent or unknown.)
     */
    public WelraroException(int error, String message, Throwable cause) {
        super(message, cause);
        this.error = error;
    }

    /**
     * Constructs a {@code WelraroException} with the specified cause.
     *
     * @param cause The {@link Throwable} which caused the exception
     */
    public WelraroException(Throwable cause) {
        this(ERROR_UNKNOWN, cause);
    }

    /**
     * Constructs a {@code WelraroException} with the specified cause
     * and error code.
     *
     * @param error the detailed error ID
     * @param cause The {@link Throwable} which caused the exception
     */
    public WelraroException(int error, Throwable cause) {
        super(cause);
        this.error = error;
    }

    /**
     * Returns the error
     *
     * @return the error id of this exception
     */
    public int getError() {
        return error;
    }

    /**
     * Returns the detailed message
     *
     * @return the detail message string of this {@code WelraroException} instance
     */
    @Override
    public String toString() {
        return getMessage();
    }

    /*
     * Marks the error codes returned by {@link #getError()}.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Keep
    public @interface ErrorType {
    }

}
